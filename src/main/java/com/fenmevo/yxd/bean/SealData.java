/*
 * One entry of the seal list, with its text fields as the server sends them. It also has
 * sealUserImg, a byte array that the app fills later through setSealUserImg.
 */
package com.fenmevo.yxd.bean;

import java.io.Serializable;

/**
 * One seal of the seal list. sealUserImg holds the decoded seal image once it has been set.
 */
public class SealData implements Serializable {

    private String sealCode;
    private String sealName;
    private String sealType;
    private String sealImg;
    private String state;
    private String certType;
    /**
     * availableNum is text, not a number, so a caller that needs a count must parse it and handle
     * null or non-digit text.
     */
    private String availableNum;
    private String moulageData;
    private String algorithm;
    /**
     * Null until it is set. getSealUserImg returns the same array that was stored, so changes a
     * caller makes to it show through here.
     */
    private byte[] sealUserImg;

    public String getSealCode() {
        return sealCode;
    }

    public void setSealCode(String sealCode) {
        this.sealCode = sealCode;
    }

    public String getSealName() {
        return sealName;
    }

    public void setSealName(String sealName) {
        this.sealName = sealName;
    }

    public String getSealType() {
        return sealType;
    }

    public void setSealType(String sealType) {
        this.sealType = sealType;
    }

    public String getSealImg() {
        return sealImg;
    }

    public void setSealImg(String sealImg) {
        this.sealImg = sealImg;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCertType() {
        return certType;
    }

    /**
     * certType, availableNum and moulageData have getters but no setters, so they keep the values
     * the instance was built with.
     */
    public String getAvailableNum() {
        return availableNum;
    }

    public String getMoulageData() {
        return moulageData;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    public byte[] getSealUserImg() {
        return sealUserImg;
    }

    public void setSealUserImg(byte[] sealUserImg) {
        this.sealUserImg = sealUserImg;
    }
}
