/*
 * One entry of the certificate-list reply: apply id, device id, certificate algorithm and
 * signCert, each exposed through a getter only.
 */
package azt.com.bean;

/**
 * 证书列表元素（user.ud.cert.list.query 返回的 data 数组元素）
 */
public class MobileCertBean {

    private String applyId;
    private String deviceId;
    private String certAlgm;
    private String signCert;

    public String getApplyId() {
        return applyId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getCertAlgm() {
        return certAlgm;
    }

    public String getSignCert() {
        return signCert;
    }
}
