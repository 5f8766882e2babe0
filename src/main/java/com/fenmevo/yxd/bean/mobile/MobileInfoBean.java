package com.fenmevo.yxd.bean.mobile;

import java.io.Serializable;

/**
 * The signed-in user's data handed to the mobile-seal screens: server address, token, user id,
 * name and ID card number.
 */
public class MobileInfoBean implements Serializable {

    private String serverUrl;
    private String token;
    private String userId;
    private String name;
    private String idcard;

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }
}
