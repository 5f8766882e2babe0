/*
 * Carries the signature string from parameter encryption back over the bridge.
 */
package com.fenmevo.yxd.bridge.callback;

import com.fenmevo.yxd.bridge.param.BaseParamObj;

public class ParamEncryptionBean extends BaseParamObj {
    //参数加密 返回数据
    private String sign;

    public ParamEncryptionBean(String sign) {
        this.sign = sign;
    }
}
