/*
 * A scan result with public fields. The one-argument constructor leaves codeContent null unless
 * the field is later set directly.
 */
package com.fenmevo.yxd.bridge.callback;

import com.fenmevo.yxd.bridge.param.BaseParamObj;

/**
 * 扫码返回的信息
 */
public class ScanCallback extends BaseParamObj {
    // 0:网关签章 1：二维码登录
    public String type;
    public String codeContent;

    public ScanCallback(String type) {
        this.type = type;
    }

    public ScanCallback(String type, String codeContent) {
        this.type = type;
        this.codeContent = codeContent;
    }
}
