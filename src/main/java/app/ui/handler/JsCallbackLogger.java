/*
 * Logs whatever data the JS bridge returns to a handler call, prefixed with "callHandler data = ";
 * the activity argument is not kept.
 */
package app.ui.handler;

import app.log.Logger;
import com.fenmevo.yxd.activity.BaseActivity;
import com.github.lzyzsd.jsbridge.CallBackFunction;

/**
 * 打印JS回调数据
 */
public class JsCallbackLogger implements CallBackFunction {

    public JsCallbackLogger(BaseActivity activity) {

    }

    @Override
    public void onCallBack(String data) {
        Logger.log("callHandler data = " + data);
    }
}
