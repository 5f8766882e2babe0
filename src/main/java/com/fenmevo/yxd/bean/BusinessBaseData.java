package com.fenmevo.yxd.bean;

import com.google.gson.JsonElement;

import java.io.Serializable;

/**
 * Reply envelope of the business platform {code, message, data}; code 0 is success and data is
 * kept as a JSON tree, so data.toString() gives its JSON text.
 */
public class BusinessBaseData implements Serializable {

    private int code;
    private String message;
    private JsonElement data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public JsonElement getData() {
        return data;
    }
}
