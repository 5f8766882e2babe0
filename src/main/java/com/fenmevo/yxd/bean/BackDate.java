package com.fenmevo.yxd.bean;

import com.google.gson.JsonElement;

import java.io.Serializable;

/**
 * Reply of the account service {status, msg, data}. Status "0000" is success; data is kept as a
 * JSON tree, so data.toString() gives its JSON text.
 */
public class BackDate implements Serializable {

    private String status;
    private String msg;
    private JsonElement data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public JsonElement getData() {
        return data;
    }

    public void setData(JsonElement data) {
        this.data = data;
    }
}
