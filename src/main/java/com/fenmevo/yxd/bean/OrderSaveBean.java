/*
 * Holds the details of one order as a Serializable object: order number, apply time as a long,
 * product type, service number, seal type, related name, buy count, and a payment payload of open
 * type. Every accessor is a plain getter or setter with no checks, so null strings, a zero time or
 * a zero count are stored exactly as given.
 */
package com.fenmevo.yxd.bean;

import java.io.Serializable;

public class OrderSaveBean implements Serializable {

    private String orderNum;
    private long applyTime;
    private String productType;
    /**
     * Typed as Object so any payment payload fits; whoever reads it must cast it back to the type
     * that was stored.
     */
    private Object appPayData;
    private String serviceNum;
    private String sealType;
    private String relateName;
    /**
     * Stays at the int default of 0 until set, and the setter does not reject zero or negative
     * counts.
     */
    private int buyNumber;

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public long getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(long applyTime) {
        this.applyTime = applyTime;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public Object getAppPayData() {
        return appPayData;
    }

    public void setAppPayData(Object appPayData) {
        this.appPayData = appPayData;
    }

    public String getServiceNum() {
        return serviceNum;
    }

    public void setServiceNum(String serviceNum) {
        this.serviceNum = serviceNum;
    }

    public String getSealType() {
        return sealType;
    }

    public void setSealType(String sealType) {
        this.sealType = sealType;
    }

    public String getRelateName() {
        return relateName;
    }

    public void setRelateName(String relateName) {
        this.relateName = relateName;
    }

    public int getBuyNumber() {
        return buyNumber;
    }

    public void setBuyNumber(int buyNumber) {
        this.buyNumber = buyNumber;
    }
}
