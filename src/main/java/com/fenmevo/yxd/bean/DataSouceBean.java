package com.fenmevo.yxd.bean;

/**
 * Reply of the open API {code, message, data} whose data is one string (e.g. the token that a
 * checked sign password returns). Code "200" is success.
 */
public class DataSouceBean extends BaseBean {

    private String data;

    public String getData() {
        return data;
    }

    @Override
    public boolean isSuccess() {
        return "200".equals(getCode());
    }
}
