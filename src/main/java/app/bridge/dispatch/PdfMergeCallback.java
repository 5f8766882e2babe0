/*
 * Final step of the hash-signing chain, reading the reply to the signature upload. Code 0 shows
 * success with 0; any other code shows the code and server message with 22.
 */
package app.bridge.dispatch;

import com.fenmevo.yxd.activity.web.WebViewActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

import app.listener.HttpCallback;

public class PdfMergeCallback implements HttpCallback {

    public final WebViewActivity activity;

    @Override
    public void onCancelled(Callback.CancelledException e) {

    }

    @Override
    public void onFinished(String s) {

    }


    public PdfMergeCallback(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.getInt("code");
            if (code == 0) {
                activity.showResultMessage(0, "签名成功");
            } else {
                // For {"code":5,"message":"x"} the text is "uploadtMobilePdfMerge code：5:x". A
                // body that is not JSON, or that lacks code (or message on failure), goes to the
                // catch below.
                String message = jsonObject.getString("message");
                activity.showResultMessage(22, "uploadtMobilePdfMerge code：" + code + ":" + message);
            }

        } catch (JSONException e) {

            activity.showResultMessage(22, "uploadtMobilePdfMerge JSONException:失败:" + e.getMessage());

            e.printStackTrace();
        }
    }

    @Override
    public void onError(Throwable throwable, boolean b) {

    }
}
