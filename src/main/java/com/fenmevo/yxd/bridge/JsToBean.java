package com.fenmevo.yxd.bridge;

import com.fenmevo.yxd.bridge.param.BaseParamObj;

/**
 * One call from the page, read by Gson from the JSON the page sends: the method to run, the name
 * of the page callback that gets the reply, and the call's parameters. The same bean carries the
 * callback name, message and success flag of a native reply.
 */
public class JsToBean extends BaseParamObj {
    private String methods;
    private String callback;
    private String message;
    /** Null while a reply is not marked, so an unmarked reply counts as succeeded. */
    private Boolean suceed;
    private ParamObj paramObj;

    public String getMethods() {
        return methods;
    }

    public void setMethods(String methods) {
        this.methods = methods;
    }

    public String getCallback() {
        return callback;
    }

    public void setCallback(String callback) {
        this.callback = callback;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSuceed(boolean suceed) {
        this.suceed = suceed;
    }

    public ParamObj getParamObj() {
        return paramObj;
    }
}
