package com.fenmevo.yxd.bean;

import java.io.Serializable;

/**
 * Reply of the authorised login {code, message, data}; code "200" is success.
 */
public class NewLoginBean implements Serializable {

    private String code;
    private String message;
    private UserData data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public UserData getData() {
        return data;
    }

    public void setData(UserData data) {
        this.data = data;
    }

    /**
     * The authorised user: ID card number (Base64 text) and authorisation id.
     */
    public static class UserData implements Serializable {
        private String idCard;
        private String authorizeId;

        public String getIdCard() {
            return idCard;
        }

        public void setIdCard(String idCard) {
            this.idCard = idCard;
        }

        public String getAuthorizeId() {
            return authorizeId;
        }

        public void setAuthorizeId(String authorizeId) {
            this.authorizeId = authorizeId;
        }
    }
}
