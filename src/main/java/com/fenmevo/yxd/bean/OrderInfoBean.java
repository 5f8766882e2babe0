/*
 * Holds one order as a flat Serializable record of 20 String fields plus a list of ServiceListBean
 * entries. Money amounts, dates and states at this level are Strings, so the bean neither parses
 * nor compares them. ServiceListBean is the only part with numeric types, a double price and an
 * int years. Every getter returns exactly what its setter stored.
 */
package com.fenmevo.yxd.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 订单详情
 */
public class OrderInfoBean implements Serializable {

    /**
     * The invoice fields are set one by one and never derived from each other;
     * invoiceAddressAndPhone is separate from invoiceAddress and invoicePhone, so setting those
     * two does not change it.
     */
    private String invoiceAchieveEmail;
    private String invoiceOpeningBank;
    private String invoiceOpeningAccount;
    /**
     * payMode and payWay are distinct fields, each set on its own with no link between them.
     */
    private String payMode;
    private String invoiceType;
    private String payWay;
    private String invoiceAddress;
    /**
     * createDate and payDate are text in whatever format was set, so comparing them as strings
     * orders by characters, which matches time order only if the format sorts that way.
     */
    private String createDate;
    /**
     * orderPrice and realMoney are both Strings with no arithmetic between them here; a difference
     * such as "100.00" minus "80.00" needs both parsed first.
     */
    private String orderPrice;
    private String invoiceTopicTitle;
    private String invoiceTaxpayerOid;
    private String orderState;
    private String orderCode;
    private String invoiceContact;
    private String invoiceTopicType;
    private String invoicePhone;
    private String realMoney;
    private String invoiceAddressAndPhone;
    private String payDate;
    private String serviceSendState;
    /**
     * Null until setServiceList is called; getServiceList returns the stored list itself, not a
     * copy.
     */
    private List<ServiceListBean> serviceList;

    public String getServiceSendState() {
        return serviceSendState;
    }

    public void setServiceSendState(String serviceSendState) {
        this.serviceSendState = serviceSendState;
    }

    public String getInvoiceAchieveEmail() {
        return invoiceAchieveEmail;
    }

    public String getInvoiceOpeningBank() {
        return invoiceOpeningBank;
    }

    public String getInvoiceOpeningAccount() {
        return invoiceOpeningAccount;
    }

    public String getPayMode() {
        return payMode;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    public String getPayWay() {
        return payWay;
    }

    public String getInvoiceAddress() {
        return invoiceAddress;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getOrderPrice() {
        return orderPrice;
    }

    public String getInvoiceTopicTitle() {
        return invoiceTopicTitle;
    }

    public String getInvoiceTaxpayerOid() {
        return invoiceTaxpayerOid;
    }

    public String getOrderState() {
        return orderState;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public String getInvoiceContact() {
        return invoiceContact;
    }

    public String getInvoiceTopicType() {
        return invoiceTopicType;
    }

    public String getInvoicePhone() {
        return invoicePhone;
    }

    public String getRealMoney() {
        return realMoney;
    }

    public String getInvoiceAddressAndPhone() {
        return invoiceAddressAndPhone;
    }

    public String getPayDate() {
        return payDate;
    }

    public List<ServiceListBean> getServiceList() {
        return serviceList;
    }

    public void setInvoiceAchieveEmail(String invoiceAchieveEmail) {
        this.invoiceAchieveEmail = invoiceAchieveEmail;
    }

    public void setInvoiceOpeningBank(String invoiceOpeningBank) {
        this.invoiceOpeningBank = invoiceOpeningBank;
    }

    public void setInvoiceOpeningAccount(String invoiceOpeningAccount) {
        this.invoiceOpeningAccount = invoiceOpeningAccount;
    }

    public void setPayMode(String payMode) {
        this.payMode = payMode;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public void setPayWay(String payWay) {
        this.payWay = payWay;
    }

    public void setInvoiceAddress(String invoiceAddress) {
        this.invoiceAddress = invoiceAddress;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setOrderPrice(String orderPrice) {
        this.orderPrice = orderPrice;
    }

    public void setInvoiceTopicTitle(String invoiceTopicTitle) {
        this.invoiceTopicTitle = invoiceTopicTitle;
    }

    public void setInvoiceTaxpayerOid(String invoiceTaxpayerOid) {
        this.invoiceTaxpayerOid = invoiceTaxpayerOid;
    }

    public void setOrderState(String orderState) {
        this.orderState = orderState;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public void setInvoiceContact(String invoiceContact) {
        this.invoiceContact = invoiceContact;
    }

    public void setInvoiceTopicType(String invoiceTopicType) {
        this.invoiceTopicType = invoiceTopicType;
    }

    public void setInvoicePhone(String invoicePhone) {
        this.invoicePhone = invoicePhone;
    }

    public void setRealMoney(String realMoney) {
        this.realMoney = realMoney;
    }

    public void setInvoiceAddressAndPhone(String invoiceAddressAndPhone) {
        this.invoiceAddressAndPhone = invoiceAddressAndPhone;
    }

    public void setPayDate(String payDate) {
        this.payDate = payDate;
    }

    public void setServiceList(List<ServiceListBean> serviceList) {
        this.serviceList = serviceList;
    }

    /**
     * One entry per service in the order. Like the outer class, it declares
     * Serializable.
     */
    public static class ServiceListBean implements Serializable {

        /**
         * Several names here (productType, sealType, sealName, serviceNum) also appear in
         * NewDoComboBean, but nothing in either class links an entry to such an object.
         */
        private String applyDate;
        private String orgName;
        private String payState;
        private String relateName;
        private String productType;
        private String sealType;
        private String sealName;
        /**
         * price is a double, while the order-level orderPrice and realMoney are Strings, so the
         * two need converting before they can be compared.
         */
        private double price;
        private String serviceNum;
        /**
         * An int that stays 0 when never set, which a reader cannot tell apart from an explicit 0.
         */
        private int years;
        /**
         * serviceStep and serviceType are free-text Strings with no check on their values.
         */
        private String serviceStep;
        private String serviceType;
        public String getApplyDate() {
            return applyDate;
        }

        public String getOrgName() {
            return orgName;
        }

        public String getPayState() {
            return payState;
        }

        public String getRelateName() {
            return relateName;
        }

        public String getProductType() {
            return productType;
        }

        public String getSealType() {
            return sealType;
        }

        public String getSealName() {
            return sealName;
        }

        public double getPrice() {
            return price;
        }

        public String getServiceNum() {
            return serviceNum;
        }

        public int getYears() {
            return years;
        }

        public String getServiceStep() {
            return serviceStep;
        }

        public String getServiceType() {
            return serviceType;
        }

        public void setApplyDate(String applyDate) {
            this.applyDate = applyDate;
        }

        public void setOrgName(String orgName) {
            this.orgName = orgName;
        }

        public void setPayState(String payState) {
            this.payState = payState;
        }

        public void setRelateName(String relateName) {
            this.relateName = relateName;
        }

        public void setProductType(String productType) {
            this.productType = productType;
        }

        public void setSealType(String sealType) {
            this.sealType = sealType;
        }

        public void setSealName(String sealName) {
            this.sealName = sealName;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public void setServiceNum(String serviceNum) {
            this.serviceNum = serviceNum;
        }

        public void setYears(int years) {
            this.years = years;
        }

        public void setServiceStep(String serviceStep) {
            this.serviceStep = serviceStep;
        }

        public void setServiceType(String serviceType) {
            this.serviceType = serviceType;
        }
    }
}
