/*
 * Parses a JSON response body and hands the string found at data.timestampResponse to a
 * VerifyCallback, turning parse failures, a missing field, transport errors and cancellations into
 * onError messages.
 */
package app.listener;

import app.helper.SignatureHelper.VerifyCallback;
import app.util.AppUtils;
import org.json.JSONObject;

/**
 * 解析时间戳响应并转发到应用层回调
 * Parses the timestamp response and forwards it to the application TSA callback API.
 */
public final class TimestampCallback2 implements HttpCallback {
    public final VerifyCallback callback;

    public TimestampCallback2(VerifyCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(String response) {
        try {
            JSONObject responseJson = new JSONObject(response);
            // getJSONObject throws JSONException when "data" is absent or not an object; the catch
            // below then reports that exception's text through onError.
            JSONObject data = responseJson.getJSONObject("data");
            if (data != null && data.has("timestampResponse")) {
                String timestampResponse = data.getString("timestampResponse");
                callback.onSuccess(timestampResponse);
                // The log call runs after the callback, so the value is logged only once onSuccess
                // has returned normally.
                AppUtils.logVerbose("timestampResponse:" + timestampResponse);
            } else {
                callback.onError("getTimestamp返回数据有误！");
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError("" + e);
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        callback.onError(ex.toString());
    }

    @Override
    public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
        callback.onError(cex.toString());
    }

    @Override
    public void onFinished(String result) {
    }
}
