package com.fenmevo.yxd.bridge;

import com.fenmevo.yxd.bridge.param.BaseParamObj;

/**
 * Envelope of a native reply to the page: code ("0" on success), message and the data.
 */
public class BaseNativeCallback<T> extends BaseParamObj {
    private String code;
    private String message;
    private T data;

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setData(T data) {
        this.data = data;
    }
}
