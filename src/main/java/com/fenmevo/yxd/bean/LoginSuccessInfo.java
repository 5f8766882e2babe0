/*
 * Read-only holder of the logged-in user's fields. It has no setters and no constructor, so its
 * values arrive only when an instance is filled from data, such as the stored login JSON. Each
 * getter returns its field as it was filled.
 */
package com.fenmevo.yxd.bean;

import java.io.Serializable;

/**
 * The logged-in user as the account service returns it in the login reply's data (and in
 * getUserAuditState); the app keeps its JSON text in the preferences (saveLogininfo).
 */
public class LoginSuccessInfo implements Serializable {

    private String token;
    private String userId;
    private String loginName;
    private String name;
    private String idCard;
    /**
     * Kept as an int, so when the reply leaves this field out it reads as 0 rather than null, and
     * 0 cannot be told apart from absent.
     */
    private int userType;
    private String officeId;
    /**
     * auditstate is text, while authState below is an int. The two names differ only in spelling,
     * so check which one a caller reads.
     */
    private String auditstate;
    private int authState;
    private String haveSignPwd;
    private String accountCancellation;
    private String topOfficeId;
    private String topOfficeName;
    private String topOfficeEmali;
    private String officeAuditState;

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getName() {
        return name;
    }

    public String getIdCard() {
        return idCard;
    }

    public int getUserType() {
        return userType;
    }

    public String getOfficeId() {
        return officeId;
    }

    public String getAuditstate() {
        return auditstate;
    }

    public int getAuthState() {
        return authState;
    }

    public String getHaveSignPwd() {
        return haveSignPwd;
    }

    public String getAccountCancellation() {
        return accountCancellation;
    }

    public String getTopOfficeId() {
        return topOfficeId;
    }

    public String getTopOfficeName() {
        return topOfficeName;
    }

    public String getTopOfficeEmali() {
        return topOfficeEmali;
    }

    public String getOfficeAuditState() {
        return officeAuditState;
    }
}
