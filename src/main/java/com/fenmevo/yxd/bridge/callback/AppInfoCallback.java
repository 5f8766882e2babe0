/*
 * Reply bean that native code fills through setters before it goes to the page as JSON. It has
 * setters only, so native code writes it and never reads it back.
 */
package com.fenmevo.yxd.bridge.callback;

import com.fenmevo.yxd.bridge.param.BaseParamObj;

/**
 * Reply to the page's "appInitInfo": the device and the app.
 */
public class AppInfoCallback extends BaseParamObj {
    /**
     * Every field is a String, versions and ids included. A field left unset stays null in the
     * reply.
     */
    private String osVersion;
    private String appName;
    private String deviceId;
    private String deviceType;
    private String deviceModelName;
    private String appBundId;
    private String deviceName;
    private String appVersion;

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setDeviceModelName(String deviceModelName) {
        this.deviceModelName = deviceModelName;
    }

    public void setAppBundId(String appBundId) {
        this.appBundId = appBundId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }
}
