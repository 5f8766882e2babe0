/*
 * Serializable holder of six String fields with one getter and one setter each and no validation,
 * so values come back exactly as set, null included.
 */
package com.fenmevo.yxd.bean;

import java.io.Serializable;

public class ContactPeopleInfo implements Serializable {
    /**
     * Two icontact fields (email and phone) sit beside four icontactOrg fields; the bean neither
     * links the groups nor checks any format.
     */
    private String icontactEmail;
    private String icontactOrgAddress;
    private String icontactOrgEmail;
    private String icontactOrgName;
    private String icontactOrgPhone;
    private String icontactPhone;

    public String getIcontactEmail() {
        return icontactEmail;
    }

    public String getIcontactOrgAddress() {
        return icontactOrgAddress;
    }

    public String getIcontactOrgEmail() {
        return icontactOrgEmail;
    }

    public String getIcontactOrgName() {
        return icontactOrgName;
    }

    public String getIcontactOrgPhone() {
        return icontactOrgPhone;
    }

    public String getIcontactPhone() {
        return icontactPhone;
    }

    public void setIcontactEmail(String icontactEmail) {
        this.icontactEmail = icontactEmail;
    }

    public void setIcontactOrgAddress(String icontactOrgAddress) {
        this.icontactOrgAddress = icontactOrgAddress;
    }

    public void setIcontactOrgEmail(String icontactOrgEmail) {
        this.icontactOrgEmail = icontactOrgEmail;
    }

    public void setIcontactOrgName(String icontactOrgName) {
        this.icontactOrgName = icontactOrgName;
    }

    public void setIcontactOrgPhone(String icontactOrgPhone) {
        this.icontactOrgPhone = icontactOrgPhone;
    }

    public void setIcontactPhone(String icontactPhone) {
        this.icontactPhone = icontactPhone;
    }
}
