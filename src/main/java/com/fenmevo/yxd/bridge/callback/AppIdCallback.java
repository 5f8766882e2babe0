package com.fenmevo.yxd.bridge.callback;

import com.fenmevo.yxd.bridge.param.BaseParamObj;

/**
 * Reply to the page's "getAppId": the app id of the current project.
 */
public class AppIdCallback extends BaseParamObj {
    private String appId;

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
