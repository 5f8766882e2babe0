package com.example.faceaddauth.data;

/**
 * What a caller hands to AZTFaceAuthSDK.brushFaceAuth: the face service's address, the account and
 * password the caller has there, the name and ID number of the person to check, and the caller's
 * business id for this check.
 */
public class FaceAuthBean {

    private String serviceUrl;
    private String account;
    private String password;
    private String certName;
    private String certNo;
    private String bizId;

    public String getServiceUrl() {
        return serviceUrl;
    }

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCertName() {
        return certName;
    }

    public void setCertName(String certName) {
        this.certName = certName;
    }

    public String getCertNo() {
        return certNo;
    }

    public void setCertNo(String certNo) {
        this.certNo = certNo;
    }

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }
}
