package com.github.lzyzsd.jsbridge;

/**
 * Stand-in for the JsBridge library (not served): receives the answer of the other side of the
 * bridge (the page's answer to a native call, or the native answer that is sent to the page).
 */
public interface CallBackFunction {

    void onCallBack(String data);
}
