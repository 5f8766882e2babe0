/*
 * Maps the server's reply to a device-key initialisation: code and message at the top level, plus
 * a nested DataBean carrying prikey, signCert and certAlgm, all exposed through getters only.
 */
package azt.com.bean;

/**
 * 初始化设备密钥时服务端的返回：code、message（Base64 GBK）、data
 */
public class GetCertInfoBean {

    private String code;
    private String message;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Static, so instances need no enclosing GetCertInfoBean.
     */
    public static class DataBean {

        private String prikey;
        private String signCert;
        private String certAlgm;

        public String getPrikey() {
            return prikey;
        }

        public String getSignCert() {
            return signCert;
        }

        public String getCertAlgm() {
            return certAlgm;
        }
    }
}
