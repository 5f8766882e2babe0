/*
 * A Serializable version of the same pair of signed text and signature, using public fields and a
 * two-argument constructor, which is its only constructor.
 */
package com.fenmevo.yxd.bridge.callback;

import java.io.Serializable;

public class CertSignCallback implements Serializable {
    public String signedData;//被签名的文本数据
    public String signData;//签名后的数据

    public CertSignCallback(String signedData, String signData) {
        this.signedData = signedData;
        this.signData = signData;
    }
}
