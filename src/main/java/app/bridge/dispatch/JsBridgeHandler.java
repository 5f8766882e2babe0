package app.bridge.dispatch;

import app.util.AppUtils;

import com.fenmevo.yxd.activity.web.WebViewActivity;
import com.fenmevo.yxd.bridge.JsToBean;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.Gson;

import org.emdev.ui.tasks.AsyncTask;

import seal.log.util.AppLogger;
import app.helper.StringUtils;
import app.net.GsonProvider;
import app.seal.util.SignParams;

/**
 * and js通信接口实现
 **/
public class JsBridgeHandler implements BridgeHandler {

    public final WebViewActivity activity;

    /**
     * Entry point for messages from JavaScript. Parsing runs off the UI thread, and the parsed
     * request is dispatched on the UI thread. callback is not used here.
     */
    @Override
    public void handler(String nativeCallback, CallBackFunction callback) {
        AppUtils.logVerbose("=================JSToNative================json:" + nativeCallback);
        AppLogger.log("=================JSToNative================json:" + nativeCallback);
        // While pageReady is false, incoming messages are dropped rather than queued, and no reply
        // goes back to the page.
        if (!activity.pageReady) {
            return;
        }
        final String data = nativeCallback;
        new AsyncTask<Void, Void, JsToBean>() {
            @Override
            protected JsToBean doInBackground(Void... voids) {
                JsToBean nativeResponse = null;
                // Cleared during the parse and set again in onPostExecute, whatever the outcome.
                activity.pageReady = false;
                AppUtils.logVerbose("nativeCallback:" + data);
                AppLogger.log("nativeCallback:" + data);
                if (!StringUtils.isStringEmpty(data)) {
                    final String json = data;
                    // The raw JSON is stored before parsing, so it is replaced even when parsing
                    // fails.
                    SignParams.paramJson = json;
                    try {
                        Gson gson = GsonProvider.Holder.INSTANCE.gson;
                        // A null Gson, empty data or a parse error all yield null, and a null
                        // result dispatches nothing.
                        nativeResponse = gson != null ? gson.fromJson(json, JsToBean.class) : null;
                    } catch (Exception jsonException) {
                        jsonException.printStackTrace();
                        activity.pageReady = true;
                        AppUtils.showCenterToast(activity, "nativeCallback JSON Exception:" + jsonException);
                    }
                }
                return nativeResponse;
            }

            @Override
            protected void onPostExecute(final JsToBean nativeResponse) {
                activity.pageReady = true;
                if (nativeResponse != null) {
                    activity.runOnUiThread(new JsMethodDispatcher(this, nativeResponse));
                }
            }
        }.execute();

    }

    public JsBridgeHandler(WebViewActivity activity) {
        this.activity = activity;
    }
}
