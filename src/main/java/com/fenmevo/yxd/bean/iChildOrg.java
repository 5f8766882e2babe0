/*
 * One node of an organisation tree as Serializable data: office id and name, a flag for whether
 * sub-organisations exist, a user count, and the IAllUsers entries attached to this node.
 */
package com.fenmevo.yxd.bean;

import java.io.Serializable;
import java.util.List;

public class iChildOrg implements Serializable {

    private String officeId;
    private String orgName;
    /**
     * This is only a flag; the child organisations themselves are not held in this class.
     */
    private boolean hasChild;
    /**
     * Kept apart from the list and not updated when the list changes, so it can differ from the
     * list's size.
     */
    private int userSize;
    private List<IAllUsers> iAllUsers;//机构下挂的个人

    public String getOfficeId() {
        return officeId;
    }

    public void setOfficeId(String officeId) {
        this.officeId = officeId;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public boolean isHasChild() {
        return hasChild;
    }

    public void setHasChild(boolean hasChild) {
        this.hasChild = hasChild;
    }

    public int getUserSize() {
        return userSize;
    }

    public void setUserSize(int userSize) {
        this.userSize = userSize;
    }

    public List<IAllUsers> getiAllUsers() {
        return iAllUsers;
    }

    public void setiAllUsers(List<IAllUsers> iAllUsers) {
        this.iAllUsers = iAllUsers;
    }
}
