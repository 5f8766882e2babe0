/*
 * Handles the reply to a seal-withdrawal request and drives the web view from its status.
 * Transport errors and cancellation produce nothing here.
 */
package app.bridge.dispatch;

import app.util.AppUtils;

import com.fenmevo.yxd.activity.web.WebViewActivity;
import com.fenmevo.yxd.bean.BackDate;

import org.xutils.common.Callback;

import app.helper.GsonHelper2;
import app.listener.HttpCallback;

public class StampResultCallback implements HttpCallback {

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
        // status must be non-null. "0000" toasts success and sends the web view back one page;
        // "9999" rebuilds the view; anything else toasts the server message.
        if (status.equals("0000")) {
            //撤章成功
            AppUtils.showCenterToast(activity,"撤章成功");
            activity.webView.goBack();
        } else if (status.equals("9999")) {
            // Status "9999" shows no toast; the user only sees the view rebuilt by initView.
            activity.initView();
        } else {
            AppUtils.showCenterToast(activity,message);
        }
    }

    @Override
    public void onError(Throwable throwable, boolean b) {

    }

    public StampResultCallback(WebViewActivity activity) {
        this.activity = activity;
    }
}
