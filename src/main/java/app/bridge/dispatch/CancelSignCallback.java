package app.bridge.dispatch;

import com.fenmevo.yxd.activity.web.WebViewActivity;
import com.fenmevo.yxd.bean.BackDate;
import com.fenmevo.yxd.bridge.callback.ScanCallback;

import org.xutils.common.Callback;

import app.helper.GsonHelper2;
import app.listener.HttpCallback;
import com.fenmevo.yxd.common.DataCache;

// 主动取消时终止签章流程的回调
public class CancelSignCallback implements HttpCallback {

    public final WebViewActivity activity;

    @Override
    public void onCancelled(Callback.CancelledException e) {

    }

    @Override
    public void onFinished(String arg0) {

    }

    /**
     * A transport error still reports code 22 to the web page. DataCache.getScanBean() must be
     * set for its type.
     */
    @Override
    public void onError(Throwable arg0, boolean arg1) {

        activity.sendMessageToWeb(22, "", new ScanCallback(DataCache.getScanBean().getType()));

    }

    @Override
    public void onSuccess(String s) {
        BackDate backDate = GsonHelper2.GsonHolder.INSTANCE.fromJson(s, BackDate.class);
        String message = backDate.getMsg();
        String status = backDate.getStatus();
        // status must be non-null. "0000" shows the cancelled message with code 33; anything
        // else shows the server message with 22.
        if (status.equals("0000")) {
            activity.showResultMessage(33, "已取消签章");
        } else {
            activity.showResultMessage(22, message);
        }
    }

    public CancelSignCallback(WebViewActivity activity) {
        this.activity = activity;
    }
}
