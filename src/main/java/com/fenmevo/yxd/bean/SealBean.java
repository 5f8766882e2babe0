/*
 * Describes a seal as Serializable data: an image string, a name, a type kept as a string, and a
 * nested holder for the image's height and width DPI. Every accessor is a plain getter or setter,
 * so unset strings read as null.
 */
package com.fenmevo.yxd.bean;

import java.io.Serializable;

public class SealBean implements Serializable {

    private ImgPdiBean imgPdi;
    private String sealImg;
    private String sealName;
    private String sealType;

    public ImgPdiBean getImgPdi() {
        return imgPdi;
    }

    public void setImgPdi(ImgPdiBean imgPdi) {
        this.imgPdi = imgPdi;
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

    public void setSealType(String sealType) {
        this.sealType = sealType;
    }

    /**
     * Static nested type, so it can be built and serialized without an enclosing SealBean; both
     * DPI values stay at the int default of 0 until set.
     */
    public static class ImgPdiBean implements Serializable {

        private int heightDpi;
        private int widthDpi;

        public int getHeightDpi() {
            return heightDpi;
        }

        public void setHeightDpi(int heightDpi) {
            this.heightDpi = heightDpi;
        }

        public int getWidthDpi() {
            return widthDpi;
        }

        public void setWidthDpi(int widthDpi) {
            this.widthDpi = widthDpi;
        }
    }
}
