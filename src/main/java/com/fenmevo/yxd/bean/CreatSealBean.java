/*
 * Holds the applicant's name, mobile and ID card number, the chosen product type, the purchase
 * count and the price while the form is filled in. Each field is written through its own setter.
 * It is Serializable, so it can travel in an Intent or Bundle.
 */
package com.fenmevo.yxd.bean;

import java.io.Serializable;

/**
 * The new seal application being filled in: applicant and the chosen package.
 */
public class CreatSealBean implements Serializable {

    private String userName;
    private String mobile;
    private String idcardNumber;
    private String productType;
    /**
     * The purchase count is kept as a string, unlike price, which is a double.
     */
    private String buyNumber;
    private double price;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setIdcardNumber(String idcardNumber) {
        this.idcardNumber = idcardNumber;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public void setBuyNumber(String buyNumber) {
        this.buyNumber = buyNumber;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
