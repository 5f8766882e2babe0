/*
 * Receives messages from the web page over the JS bridge and passes each non-empty payload to the
 * listener given at construction.
 */
package com.fenmevo.yxd.bridge;

import android.text.TextUtils;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;

public class HandlerCallBack implements BridgeHandler {

    private OnSendDataListener mSendDataListener;

    public HandlerCallBack(OnSendDataListener sendDataListener) {
        this.mSendDataListener = sendDataListener;
    }

    @Override
    public void handler(String data, CallBackFunction callBackFunction) {
        // Empty or null data is dropped and a null listener is skipped, but the reply below is
        // sent in all these cases, so the page still gets an acknowledgement.
        if (!TextUtils.isEmpty(data)) {
            if (mSendDataListener != null) {
                mSendDataListener.sendData(data);
            }
        }
        callBackFunction.onCallBack("Native已收到消息！");
    }
}
