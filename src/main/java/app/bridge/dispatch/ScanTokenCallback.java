/*
 * Turns the reply to a scan-sign token save into the final result. Status "0000" shows success
 * with code 0, any other status shows a fixed failure text with 22, and a transport error shows
 * the exception message with 22.
 */
package app.bridge.dispatch;

import com.fenmevo.yxd.activity.web.WebViewActivity;
import com.fenmevo.yxd.bean.BackDate;

import org.xutils.common.Callback;

import app.helper.GsonHelper2;
import app.listener.HttpCallback;

public class ScanTokenCallback implements HttpCallback {

    public final WebViewActivity activity;

    @Override
    public void onCancelled(Callback.CancelledException e) {

    }

    @Override
    public void onFinished(String s) {

    }

    @Override
    public void onSuccess(String s) {
        BackDate backDate = GsonHelper2.GsonHolder.INSTANCE.fromJson(s, BackDate.class);
        String message = backDate.getMsg();
        String status = backDate.getStatus();
        // status must be non-null. On failure the server message is not shown; the user sees a
        // fixed text instead.
        if (status.equals("0000")) {
            activity.showResultMessage(0, "签名成功");
        } else {
            activity.showResultMessage(22, "扫码签失败");

        }
    }

    @Override
    public void onError(Throwable throwable, boolean b) {

        // If the exception message is "timeout", the text is "saveSignQRCodeToken
        // onError:timeout"; a null message appears as "null".
        activity.showResultMessage(22, "saveSignQRCodeToken onError:" + throwable.getMessage());
    }

    public ScanTokenCallback(WebViewActivity activity) {
        this.activity = activity;
    }
}
