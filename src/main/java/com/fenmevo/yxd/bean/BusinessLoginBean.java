package com.fenmevo.yxd.bean;

import java.io.Serializable;

/**
 * The business platform's login data: access token and session id.
 */
public class BusinessLoginBean implements Serializable {

    private String token;
    private String sessionId;

    public String getToken() {
        return token;
    }

    public String getSessionId() {
        return sessionId;
    }
}
