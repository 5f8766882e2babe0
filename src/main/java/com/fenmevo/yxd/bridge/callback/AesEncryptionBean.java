/*
 * Carries the result of an AES encryption back as a bridge parameter object; its one field is set
 * by the constructor and has no accessors.
 */
package com.fenmevo.yxd.bridge.callback;

import com.fenmevo.yxd.bridge.param.BaseParamObj;

public class AesEncryptionBean extends BaseParamObj {
    //AES加密 返回数据
    private String encryptedData;

    public AesEncryptionBean(String encryptedData) {
        this.encryptedData = encryptedData;
    }
}
