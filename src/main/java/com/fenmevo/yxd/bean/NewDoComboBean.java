/*
 * Carries one purchase request as a flat Serializable record of 25 String fields and one list of
 * ProductpackageListBean options. Every scalar field is a String, counts such as buyNum and
 * serviceNum included, so the bean does no parsing or checking and returns exactly what was set.
 * ProductpackageListBean is the only nested type and the only place with numeric or boolean
 * fields.
 */
package com.fenmevo.yxd.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 套餐购买信息
 */
public class NewDoComboBean implements Serializable {

    /**
     * buyNum and serviceNum in this first group are Strings, so a value such as "3" must be parsed
     * by the reader, and a non-numeric value is stored without complaint.
     */
    private String productType;
    private String sealName;
    private String sealType;
    private String buyNum;
    private String generateSealWay;
    private String serviceNum;

    /**
     * These four style fields are free text; nothing here limits them to a set of allowed values.
     */
    private String shapeType;
    private String colorType;
    private String fontType;
    private String border;

    /**
     * A single String; this class does not fix whether it holds a path, a URL or encoded image
     * data.
     */
    private String signatureImg;

    /**
     * The send fields and the user fields are independent; setting one group never fills the
     * other.
     */
    private String sendContactsName;
    private String sendContactsPhone;
    private String sendEmail;
    private String sendAddress;
    private String sendZipCode;
    private String userName;
    private String userCardType;
    private String userCardNum;
    private String userPhone;
    private String userEmail;
    /**
     * The three image paths are stored as given, and no file is opened or checked when they are
     * set.
     */
    private String certApplyImgPath;
    private String managerCardImgPath;
    private String sealApplyImgPath;
    /**
     * Stored as plain text; the bean never parses it as a URI.
     */
    private String backUrl;
    /**
     * Held by reference and null until set: setProductpackageList stores the caller's list and
     * getProductpackageList returns that same list, so changes made through either side are
     * shared.
     */
    private List<ProductpackageListBean> productpackageList;

    public String getServiceNum() {
        return serviceNum;
    }

    public void setServiceNum(String serviceNum) {
        this.serviceNum = serviceNum;
    }

    public String getProductType() {
        return productType;
    }

    public String getSealName() {
        return sealName;
    }

    public String getSealType() {
        return sealType;
    }

    public String getBuyNum() {
        return buyNum;
    }

    public String getGenerateSealWay() {
        return generateSealWay;
    }

    public String getShapeType() {
        return shapeType;
    }

    public String getColorType() {
        return colorType;
    }

    public String getFontType() {
        return fontType;
    }

    public String getBorder() {
        return border;
    }

    public String getSignatureImg() {
        return signatureImg;
    }

    public String getSendContactsName() {
        return sendContactsName;
    }

    public String getSendContactsPhone() {
        return sendContactsPhone;
    }

    public String getSendEmail() {
        return sendEmail;
    }

    public String getSendAddress() {
        return sendAddress;
    }

    public String getSendZipCode() {
        return sendZipCode;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserCardType() {
        return userCardType;
    }

    public String getUserCardNum() {
        return userCardNum;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public String getCertApplyImgPath() {
        return certApplyImgPath;
    }

    public String getManagerCardImgPath() {
        return managerCardImgPath;
    }

    public String getSealApplyImgPath() {
        return sealApplyImgPath;
    }

    public String getBackUrl() {
        return backUrl;
    }

    public List<ProductpackageListBean> getProductpackageList() {
        return productpackageList;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public void setSealName(String sealName) {
        this.sealName = sealName;
    }

    public void setSealType(String sealType) {
        this.sealType = sealType;
    }

    public void setBuyNum(String buyNum) {
        this.buyNum = buyNum;
    }

    public void setGenerateSealWay(String generateSealWay) {
        this.generateSealWay = generateSealWay;
    }

    public void setShapeType(String shapeType) {
        this.shapeType = shapeType;
    }

    public void setColorType(String colorType) {
        this.colorType = colorType;
    }

    public void setFontType(String fontType) {
        this.fontType = fontType;
    }

    public void setBorder(String border) {
        this.border = border;
    }

    public void setSignatureImg(String signatureImg) {
        this.signatureImg = signatureImg;
    }

    public void setSendContactsName(String sendContactsName) {
        this.sendContactsName = sendContactsName;
    }

    public void setSendContactsPhone(String sendContactsPhone) {
        this.sendContactsPhone = sendContactsPhone;
    }

    public void setSendEmail(String sendEmail) {
        this.sendEmail = sendEmail;
    }

    public void setSendAddress(String sendAddress) {
        this.sendAddress = sendAddress;
    }

    public void setSendZipCode(String sendZipCode) {
        this.sendZipCode = sendZipCode;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserCardType(String userCardType) {
        this.userCardType = userCardType;
    }

    public void setUserCardNum(String userCardNum) {
        this.userCardNum = userCardNum;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public void setCertApplyImgPath(String certApplyImgPath) {
        this.certApplyImgPath = certApplyImgPath;
    }

    public void setManagerCardImgPath(String managerCardImgPath) {
        this.managerCardImgPath = managerCardImgPath;
    }

    public void setSealApplyImgPath(String sealApplyImgPath) {
        this.sealApplyImgPath = sealApplyImgPath;
    }

    public void setBackUrl(String backUrl) {
        this.backUrl = backUrl;
    }

    public void setProductpackageList(List<ProductpackageListBean> productpackageList) {
        this.productpackageList = productpackageList;
    }

    /**
     * Static nested, so it can be created without an outer NewDoComboBean. Its buyNum is separate
     * from the outer buyNum, and setting one leaves the other unchanged.
     */
    public static class ProductpackageListBean implements Serializable {

        private String packageId;
        private String dateType;
        /**
         * A double holds binary floating-point values, so 0.1 + 0.2 evaluates to
         * 0.30000000000000004; this class does no rounding.
         */
        private double price;
        private String buyNum;
        /**
         * Read through isCheck() and written through setCheck(boolean); the explicit false matches
         * the default for a boolean field.
         */
        private boolean isCheck = false;

        public boolean isCheck() {
            return isCheck;
        }

        public void setCheck(boolean check) {
            isCheck = check;
        }

        public String getPackageId() {
            return packageId;
        }

        public String getDateType() {
            return dateType;
        }

        public double getPrice() {
            return price;
        }

        public String getBuyNum() {
            return buyNum;
        }

        public void setPackageId(String packageId) {
            this.packageId = packageId;
        }

        public void setDateType(String dateType) {
            this.dateType = dateType;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public void setBuyNum(String buyNum) {
            this.buyNum = buyNum;
        }
    }
}
