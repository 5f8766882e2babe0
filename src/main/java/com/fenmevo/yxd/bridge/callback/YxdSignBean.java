/*
 * Returns a signing result as p7Data and hashData strings. Both are set by the constructor in that
 * order, with no accessors.
 */
package com.fenmevo.yxd.bridge.callback;

import com.fenmevo.yxd.bridge.param.BaseParamObj;

public class YxdSignBean  extends BaseParamObj {
    //网关签章 返回数据
    private String p7Data;
    private String hashData;

    public YxdSignBean(String p7Data, String hashData) {
        this.p7Data = p7Data;
        this.hashData = hashData;
    }
}
