/*
 * Carries the same two lists as ComboList but with no total and no Serializable; the fields are
 * public and start as null, so callers check before iterating.
 */
package com.fenmevo.yxd.bean;

import java.util.List;

public class ContactChirdBean {
    public List<IAllUsers> iAllUsers = null;
    public List<iChildOrg> iChildOrgInfos = null;

    public List<IAllUsers> getiAllUsers() {
        return iAllUsers;
    }

    public List<iChildOrg> getiChildOrgInfos() {
        return iChildOrgInfos;
    }

    public void setiAllUsers(List<IAllUsers> iAllUsers) {
        this.iAllUsers = iAllUsers;
    }

    public void setiChildOrgInfos(List<iChildOrg> iChildOrgInfos) {
        this.iChildOrgInfos = iChildOrgInfos;
    }

}
