/*
 * A BaseNativeCallback that reports whether a device key pair exists, together with the device id.
 * isExist is a String flag rather than a boolean, so callers compare it with "1" or "0".
 */
package com.fenmevo.yxd.bridge.callback;

import com.fenmevo.yxd.bridge.BaseNativeCallback;

// 是否存在设备公私钥对
public class DeviceCallback extends BaseNativeCallback {
    /*设备唯一标识*/
    public String deviceId;

    public String isExist;//1 代表存在 0 不存在

    public DeviceCallback() {
    }

    /**
     * Leaves isExist null until it is set.
     */
    public DeviceCallback(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getIsExist() {
        return isExist;
    }

    public void setIsExist(String isExist) {
        this.isExist = isExist;
    }
}
