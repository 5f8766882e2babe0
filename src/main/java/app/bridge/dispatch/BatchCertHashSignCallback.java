/*
 * Receives the result of a batch hash signing from SignManager and passes the whole bean unchanged
 * to the page through the activity's callBridge.
 */
package app.bridge.dispatch;

import com.fenmevo.yxd.activity.web.WebViewActivity;
import com.fenmevo.yxd.bridge.callback.BatchHashSignBean;
import com.fenmevo.yxd.manage.SignManager;

/**
 * 批量HASH签名结果：每个文件的签名（失败的 state 为 "0"）回传给 JS。
 */
public class BatchCertHashSignCallback implements SignManager.BatchHashSignCallback {

    private final WebViewActivity activity;

    public BatchCertHashSignCallback(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(BatchHashSignBean signResultInfo) {
        activity.callBridge(signResultInfo);
    }
}
