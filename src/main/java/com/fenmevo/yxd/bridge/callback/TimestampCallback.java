package com.fenmevo.yxd.bridge.callback;

import com.fenmevo.yxd.bridge.param.BaseParamObj;

/**
 * Reply to the page's get/setTimestampSwitch: status "1" on, "2" off.
 */
public class TimestampCallback extends BaseParamObj {
    private String status;

    public TimestampCallback(String status) {
        this.status = status;
    }
}
