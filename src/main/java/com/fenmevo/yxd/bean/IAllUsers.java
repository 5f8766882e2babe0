/*
 * Serializable holder for three strings: isOrg, iContactId and iContactName. isOrg is a String,
 * not a boolean, so readers compare its text; accessors store and return values unchanged.
 */
package com.fenmevo.yxd.bean;

import java.io.Serializable;

public class IAllUsers implements Serializable {
    private String isOrg;
    private String iContactId;
    private String iContactName;

    public String getIsOrg() {
        return isOrg;
    }

    public String getiContactId() {
        return iContactId;
    }

    public String getiContactName() {
        return iContactName;
    }

    public void setIsOrg(String isOrg) {
        this.isOrg = isOrg;
    }

    public void setiContactId(String iContactId) {
        this.iContactId = iContactId;
    }

    public void setiContactName(String iContactName) {
        this.iContactName = iContactName;
    }
}
