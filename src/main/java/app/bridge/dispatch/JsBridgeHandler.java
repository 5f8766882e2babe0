/*
 * Entry point for messages from the page's JavaScript. Each raw JSON string is logged twice and,
 * once the activity reports its page ready, handed to a new HostWrapper together with this
 * handler.
 */
package app.bridge.dispatch;

import app.util.AppUtils;

import com.fenmevo.yxd.activity.web.WebViewActivity;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import app.log.Logger;

/**
 * and js通信接口实现
 **/
public class JsBridgeHandler implements BridgeHandler {

    public final WebViewActivity activity;

    @Override
    public void handler(String nativeCallback, CallBackFunction callback) {
        AppUtils.logVerbose("=================JSToNative================json:" + nativeCallback);
        Logger.log("=================JSToNative================json:" + nativeCallback);
        // Messages that arrive before pageReady is true are dropped, not queued.
        if (!activity.pageReady) {
            return;
        }
        new HostWrapper(this, nativeCallback).execute();

    }

    public JsBridgeHandler(WebViewActivity activity) {
        this.activity = activity;
    }
}
