/*
 * Returns the result of generating a device key pair: the p10 string and the private key string.
 * Both are set by the constructor and can be replaced through setters.
 */
package com.fenmevo.yxd.bridge.callback;

import com.fenmevo.yxd.bridge.param.BaseParamObj;

public class DeviceKeyBean extends BaseParamObj {
    //生成设备密钥对 返回数据
    private String p10;
    private String privateKey;

    public DeviceKeyBean(String p10, String privateKey) {
        this.p10 = p10;
        this.privateKey = privateKey;
    }

    public String getP10() {
        return p10;
    }

    public void setP10(String p10) {
        this.p10 = p10;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }
}
