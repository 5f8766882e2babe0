/*
 * Seal data used when signing: image, name, seal and application ids, a byte array of the user's
 * seal image, type and state strings sent to the backend, and an int used only on the device.
 * sealType starts as "0", so an object never given a type reads as the default kind. The other
 * strings start null and sealDataType starts at 0.
 */
package com.fenmevo.yxd.bean.mobile;

import java.io.Serializable;

public class MobileSealSignBean implements Serializable {
    private String sealImg;
    private String sealName;
    private String sealId;
    private String applyId;
    /**
     * The setter stores the caller's array reference itself, so later changes to that array show
     * through the getter.
     */
    private byte[] sealUserImg;

    private String sealType = "0";// 0 电子公章（默认）1 图片印章 // 给后台的字段
    private String userCertType;//用户实名证书 0 个人实名证书 1 企业实名证书
    private String state;//网关状态 // 给后台的字段

    // 本地使用的字段
    private int sealDataType; // | 0-电子公章（兼容老数据） , 1-微章 , 2-印章图片

    public String getApplyId() {
        return applyId;
    }

    public void setApplyId(String applyId) {
        this.applyId = applyId;
    }

    public String getSealId() {
        return sealId;
    }

    public void setSealId(String sealId) {
        this.sealId = sealId;
    }

    public String getSealImg() {
        return sealImg;
    }

    public void setSealImg(String sealImg) {
        this.sealImg = sealImg;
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

    /**
     * Passing null replaces the "0" default, so the getter can then return null.
     */
    public void setSealType(String sealType) {
        this.sealType = sealType;
    }

    public byte[] getSealUserImg() {
        return sealUserImg;
    }

    public void setSealUserImg(byte[] sealUserImg) {
        this.sealUserImg = sealUserImg;
    }

    public String getUserCertType() {
        return userCertType;
    }

    public void setUserCertType(String userCertType) {
        this.userCertType = userCertType;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getSealDataType() {
        return sealDataType;
    }

    public void setSealDataType(int sealDataType) {
        this.sealDataType = sealDataType;
    }
}
