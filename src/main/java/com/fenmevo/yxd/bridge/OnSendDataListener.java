/*
 * Single-method callback that HandlerCallBack uses to pass on each non-empty string that arrives
 * over the bridge.
 */
package com.fenmevo.yxd.bridge;

public interface OnSendDataListener {

    /**
     * 发送通知
     */
    void sendData(String data);

}
