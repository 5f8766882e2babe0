package com.fenmevo.yxd.bean;

import java.io.Serializable;

/**
 * Reply envelope {code, message} of the seal service. Code "0" means success; subclasses add the
 * data and may narrow isSuccess.
 */
public class BaseBean implements Serializable {

    private String code;
    private String message;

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

    public boolean isSuccess() {
        return "0".equals(code);
    }
}
