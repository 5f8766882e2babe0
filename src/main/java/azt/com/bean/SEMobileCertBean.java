/*
 * Holds a device signing-certificate reply. It mixes snake_case fields (cert_id, associater_id,
 * cer_data) with camelCase ones (keyPassword, certAlgm), and each getter keeps its field's exact
 * spelling.
 */
package azt.com.bean;

/**
 * 设备签名证书信息（account.mobileCert.signature.cert 的返回）
 */
public class SEMobileCertBean {

    private String cert_id;
    private String associater_id;
    private String keyPassword;
    private String cer_data;
    private String certAlgm;

    public String getCert_id() {
        return cert_id;
    }

    public String getAssociater_id() {
        return associater_id;
    }

    public String getKeyPassword() {
        return keyPassword;
    }

    public String getCer_data() {
        return cer_data;
    }

    public String getCertAlgm() {
        return certAlgm;
    }
}
