/*
 * Passes each string from a StringCallback straight to the activity's postBridgeEvent, with no
 * parsing or filtering in between.
 */
package app.ui.handler;

import app.seal.util.StringCallback;
import com.fenmevo.yxd.activity.BaseActivity;

/**
 * 将回调结果交给Activity处理
 */
public class StringCallbackAdapter implements StringCallback {

    public final BaseActivity activity;

    public StringCallbackAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCallBack(String str) {
        activity.postBridgeEvent(str);
    }
}
