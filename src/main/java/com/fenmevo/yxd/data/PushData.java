/*
 * Serializable bean that carries seal data: an ID card number, the seal's name, code, type and
 * image, and certData. Each value is a String with its own getter and setter. Nothing here checks,
 * converts or derives any value, and the fields have no dependence on each other.
 */
package com.fenmevo.yxd.data;

import java.io.Serializable;

public class PushData implements Serializable {

    private String idCard;			    //身份证号
    private String sealName;			//印章名称
    private String sealCode;			//印章代码
    private String sealType;			//印章类型
    private String certData;
    private String sealImg;			    //印章图片


    public String getCertData() {
        return certData;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getSealCode() {
        return sealCode;
    }

    public String getSealImg() {
        return sealImg;
    }

    public String getSealName() {
        return sealName;
    }

    public String getSealType() {
        return sealType;
    }

    /**
     * Setters store whatever they are given, null included, and getters return it unchanged.
     */
    public void setCertData(String certData) {
        this.certData = certData;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public void setSealCode(String sealCode) {
        this.sealCode = sealCode;
    }

    public void setSealImg(String sealImg) {
        this.sealImg = sealImg;
    }

    public void setSealName(String sealName) {
        this.sealName = sealName;
    }

    public void setSealType(String sealType) {
        this.sealType = sealType;
    }
}
