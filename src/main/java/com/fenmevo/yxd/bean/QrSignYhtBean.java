/*
 * Holds the fields of a cloud-contract QR code read from its JSON. account and password stay AES
 * text here, since this class does not decode them. url and sealId can be replaced through their
 * setters.
 */
package com.fenmevo.yxd.bean;

import java.io.Serializable;

/**
 * The JSON of a "<aztQrSignYHT>" (cloud contract) QR code. account and password are AES text.
 */
public class QrSignYhtBean implements Serializable {

    private String account;
    private String password;
    /**
     * key has only a getter, so it keeps whatever the code's JSON gave it.
     */
    private String key;
    private String url;
    private String sealId;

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

    public String getKey() {
        return key;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSealId() {
        return sealId;
    }

    public void setSealId(String sealId) {
        this.sealId = sealId;
    }
}
