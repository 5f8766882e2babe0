package com.fenmevo.yxd.bean;

import java.io.Serializable;

/**
 * Data of the business platform's api-token reply: the bearer token and the AES key the login
 * password is encrypted with.
 */
public class ApiInfoBean implements Serializable {

    private String apiToken;
    private String aesKey;

    public String getApiToken() {
        return apiToken;
    }

    public String getAesKey() {
        return aesKey;
    }
}
