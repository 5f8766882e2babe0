package com.fenmevo.yxd.bean;

import java.io.Serializable;

/**
 * The JSON of a "<aztYXDPCQrSign>" QR code. prjAccount and prjPwd are AES text (AES.jiemii).
 */
public class QrCodeResult implements Serializable {

    private String prjAccount;
    private String prjPwd;
    private String type;
    private String authCode;

    public String getPrjAccount() {
        return prjAccount;
    }

    public String getPrjPwd() {
        return prjPwd;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAuthCode() {
        return authCode;
    }

}
