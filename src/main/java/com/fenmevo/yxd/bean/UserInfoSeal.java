/*
 * Describes one of the user's seals: its name, a numeric type with its display text, creation
 * date, default flag, id, source code, and an in-memory Bitmap of the seal image. The fields are
 * public and also have getters and setters, so code may use either path with the same effect. The
 * class is Serializable even though it holds a Bitmap, because that field is transient; after Java
 * deserialization it comes back null and must be set again.
 */
package com.fenmevo.yxd.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

public class UserInfoSeal implements Serializable {
    public String sealName;//印章名字 String
    public int sealType;// (一代表正式印章,二代表正式图片印章,三代表正式模板印章)int
    public String sealTypeText;// 印章类型（电子公章/图片印章/模板印章）String
    public String createDate;// 印章创建时间String
    // Set from the separately fetched image, never read from JSON; transient keeps Gson (and
    // serialization) off the Bitmap.
    public transient Bitmap sealBit;// 印章图片Bitmap
    public boolean sealDefault;// 是否是默认印章true和false
    public String sealId;// 印章id电子印章不传递此参数 String
    /**
     * An int with no range check, so values other than 0 or 1 pass through unchanged.
     */
    public int sealSource;//印章来源 （0：新增 1：继承）

    public String getSealName() {
        return sealName;
    }

    public void setSealName(String sealName) {
        this.sealName = sealName;
    }

    public int getSealType() {
        return sealType;
    }

    public void setSealType(int sealType) {
        this.sealType = sealType;
    }

    public String getSealTypeText() {
        return sealTypeText;
    }

    public void setSealTypeText(String sealTypeText) {
        this.sealTypeText = sealTypeText;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public Bitmap getSealBit() {
        return sealBit;
    }

    public void setSealBit(Bitmap sealBit) {
        this.sealBit = sealBit;
    }

    public boolean isSealDefault() {
        return sealDefault;
    }

    public void setSealDefault(boolean sealDefault) {
        this.sealDefault = sealDefault;
    }

    public String getSealId() {
        return sealId;
    }

    public void setSealId(String sealId) {
        this.sealId = sealId;
    }

    public int getSealSource() {
        return sealSource;
    }

    public void setSealSource(int sealSource) {
        this.sealSource = sealSource;
    }
}
