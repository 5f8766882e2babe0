/*
 * Holds a Gson JsonElement payload, left unparsed, beside public String code and message fields.
 */
package com.fenmevo.yxd.bean;

import com.google.gson.JsonElement;

import java.io.Serializable;

public class DataBean implements Serializable {

    public JsonElement data;
    public String code;
    public String message;
}
