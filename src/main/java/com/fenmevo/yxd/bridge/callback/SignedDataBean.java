package com.fenmevo.yxd.bridge.callback;

import com.fenmevo.yxd.bridge.param.BaseParamObj;

/**
 * One document of a batch hash signature: its key, the signature (p7) and the state ("0" failed).
 */
public class SignedDataBean extends BaseParamObj {
    private String fileKey;
    private String signedData;
    private String state;

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public void setSignedData(String signedData) {
        this.signedData = signedData;
    }

    public void setState(String state) {
        this.state = state;
    }
}
