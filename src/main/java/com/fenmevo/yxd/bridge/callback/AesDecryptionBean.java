/*
 * Carries the text from an AES decryption back over the bridge; the value is set only through the
 * constructor.
 */
package com.fenmevo.yxd.bridge.callback;

import com.fenmevo.yxd.bridge.param.BaseParamObj;

public class AesDecryptionBean extends BaseParamObj {
    //AES解密 返回数据
    private String decData;

    public AesDecryptionBean(String decData) {
        this.decData = decData;
    }
}
