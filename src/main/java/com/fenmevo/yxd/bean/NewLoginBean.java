package com.fenmevo.yxd.bean;

import java.io.Serializable;

/**
 * Reply of the authorised login {code, message, data}; code "200" is success.
 */
public class NewLoginBean extends BaseBean {

    private UserData data;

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

    }
}
