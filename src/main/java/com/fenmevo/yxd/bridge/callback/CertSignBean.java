/*
 * Pairs the text that was signed with its signature for return over the bridge. The field names
 * differ by one letter: signedData is the input text and signData is the signature. Both are
 * Strings, so the compiler cannot catch the two constructor arguments being passed in the wrong
 * order.
 */
package com.fenmevo.yxd.bridge.callback;

import com.fenmevo.yxd.bridge.param.BaseParamObj;

public class CertSignBean extends BaseParamObj {
    private String signedData;//被签名的文本数据
    private String signData;//签名后的数据

    public CertSignBean(String signedData, String signData) {
        this.signedData = signedData;
        this.signData = signData;
    }

    public String getSignData() {
        return signData;
    }

    public void setSignData(String signData) {
        this.signData = signData;
    }

    public String getSignedData() {
        return signedData;
    }

    public void setSignedData(String signedData) {
        this.signedData = signedData;
    }
}
