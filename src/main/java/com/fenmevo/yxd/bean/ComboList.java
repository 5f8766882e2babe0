/*
 * Holds a list of IAllUsers, a list of iChildOrg and a total kept as a String, so a count in it
 * must be parsed by the reader. Getters return the stored list references, not copies.
 */
package com.fenmevo.yxd.bean;

import java.io.Serializable;
import java.util.List;

public class ComboList implements Serializable {
    private List<IAllUsers> iAllUsers;
    private List<iChildOrg> iChildOrgInfos;
    private String total;

    public String getTotal() {
        return total;
    }

    public List<IAllUsers> getiAllUsers() {
        return iAllUsers;
    }

    public List<iChildOrg> getiChildOrgInfos() {
        return iChildOrgInfos;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setiAllUsers(List<IAllUsers> iAllUsers) {
        this.iAllUsers = iAllUsers;
    }

    public void setiChildOrgInfos(List<iChildOrg> iChildOrgInfos) {
        this.iChildOrgInfos = iChildOrgInfos;
    }
}
