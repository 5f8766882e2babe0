/*
 * Holds one downloadable certificate entry: associaterId, associaterName, certid and certAlgm, all
 * read through getters, with certid the only field that also has a setter.
 */
package azt.com.bean;

/**
 * 可下载的设备证书列表条目（服务端 certList 的元素）
 */
public class DownloadMobileCert {

    private String associaterId;
    private String associaterName;
    private String certid;
    private String certAlgm;

    public String getAssociaterId() {
        return associaterId;
    }

    public String getAssociaterName() {
        return associaterName;
    }

    public String getCertid() {
        return certid;
    }

    public void setCertid(String certid) {
        this.certid = certid;
    }

    public String getCertAlgm() {
        return certAlgm;
    }
}
