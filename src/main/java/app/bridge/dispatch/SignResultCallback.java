/*
 * Reads a signature-service reply whose "response" field holds a second JSON string, then acts on
 * it according to resultMode, fixed at construction. On code "0", mode 1 opens the sign wait
 * dialog, 0 shows "已取消" with 33, 2 posts the summary to the activity's handler as message 1002,
 * and 3 shows success with 0. Other modes do nothing.
 */
package app.bridge.dispatch;

import android.os.Bundle;
import android.os.Message;

import app.util.AppUtils;

import com.fenmevo.yxd.activity.web.WebViewActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

import app.listener.HttpCallback;

public class SignResultCallback implements HttpCallback {

    public final WebViewActivity activity;
    public final int resultMode;

    @Override
    public void onCancelled(Callback.CancelledException e) {

        activity.showResultMessage(22,e.getMessage());
    }

    @Override
    public void onFinished(String s) {

    }

    @Override
    public void onSuccess(String s) {

        AppUtils.logVerbose("==============onSuccess==============");
        JSONObject result;
        try {
            result = new JSONObject(s);
            String response = result.getString("response");
            result = new JSONObject(response);
            String code = result.getString("code");
            AppUtils.logVerbose("==============code:" + code);
            // sub_msg and sub_code are read before code is checked. A reply missing either one
            // throws a JSONException and shows code 22, even when code is "0".
            String sub_msg = result.getString("sub_msg");
            String sub_code = result.getString("sub_code");
            if (codeEquals(code, "0")) {
                if (resultMode == 1) {
                    activity.showSignWaitDialog();
                } else if (resultMode == 0) {

                    activity.showResultMessage(33, "已取消");
                } else if (resultMode == 2) {
                    String summary = result.getString("summary");
                    Message msg = new Message();
                    msg.what = 1002;
                    Bundle mBundle = new Bundle();
                    mBundle.putString("data", summary);
                    msg.setData(mBundle);
                    activity.handler.sendMessage(msg);
                } else if (resultMode == 3) {
                    activity.showResultMessage(0, "签章成功");
                }

            } else {
                // Code 11200 with sub_code 100 shows sub_msg and stops. Any other failure with
                // sub_code 100 only closes a visible loading dialog, and all remaining failures
                // are silent.
                if (codeEquals(code, "11200") && codeEquals(sub_code, "100")) {
                    activity.showResultMessage(22, sub_msg);
                    return;
                }
                if (sub_code.equals("100") && activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                    activity.loadingDialog.dismiss();
                }
            }

        } catch (JSONException e) {
            activity.showResultMessage(22, e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Throwable throwable, boolean b) {
        // In mode 2, transport errors are not shown.
        if (resultMode != 2) {
            activity.showResultMessage(22, throwable.getMessage());
        }

    }

    /**
     * Compares by reference first, then with equals. s1 must be non-null unless both arguments are
     * the same object.
     */
    public boolean codeEquals(String s1,String s2){
        return s1 == s2 || s1.equals(s2);
    }

    public SignResultCallback(WebViewActivity activity, int resultMode) {
        this.activity = activity;
        this.resultMode = resultMode;
    }
}
