package com.fenmevo.yxd.bean;

import java.io.Serializable;

/**
 * One row of an index-sorted contact list: the decoded name, its index letter ("A".."Z" or "#")
 * and the contact it stands for.
 */
public class SortModel implements Serializable {
    private String name;
    private String sortLetters;
    private IAllUsers iAllUsers;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public IAllUsers getIAllUsers() {
        return iAllUsers;
    }

    public void setIAllUsers(IAllUsers iAllUsers) {
        this.iAllUsers = iAllUsers;
    }
}
