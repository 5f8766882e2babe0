package com.github.lzyzsd.jsbridge;

/**
 * Stand-in for the JsBridge library (not served): a native handler for messages sent by the page.
 */
public interface BridgeHandler {

    /** Called with the data the page sent; answer through function, which goes back to the page. */
    void handler(String data, CallBackFunction function);
}
