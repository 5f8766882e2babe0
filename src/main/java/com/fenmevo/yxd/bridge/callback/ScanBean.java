/*
 * A scan result holding a type string and the scanned code content, both required by its only
 * constructor.
 */
package com.fenmevo.yxd.bridge.callback;

import com.fenmevo.yxd.bridge.param.BaseParamObj;

/**
 * 扫码返回的信息
 */
public class ScanBean extends BaseParamObj {
    private String type;
    private String codeContent;

    public ScanBean(String type, String codeContent) {
        this.type = type;
        this.codeContent = codeContent;
    }
}
