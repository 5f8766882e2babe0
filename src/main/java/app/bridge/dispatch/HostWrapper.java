/*
 * Handles one JSON message from the page with AsyncTask. doInBackground caches the raw text, sets
 * pageReady to false and parses it into a JsToBean. onPostExecute sets pageReady back to true and
 * hands a parsed bean to JsMethodDispatcher. Empty data, a missing Gson or a parse failure yields
 * null, so nothing is dispatched.
 */
package app.bridge.dispatch;

import android.os.AsyncTask;

import app.util.AppUtils;

import com.fenmevo.yxd.bridge.JsToBean;
import com.google.gson.Gson;

import app.log.Logger;
import app.helper.StringUtils;
import app.net.GsonProvider;
import com.fenmevo.yxd.common.DataCache;

/**
 * Parses one message of the page off the UI thread and dispatches the parsed request on the UI
 * thread; the dispatcher reaches the activity through {@link #outer}.
 */
public class HostWrapper extends AsyncTask<Void, Void, JsToBean> {

    public final JsBridgeHandler outer;
    private final String data;

    public HostWrapper(JsBridgeHandler outer, String data) {
        this.outer = outer;
        this.data = data;
    }

    @Override
    protected JsToBean doInBackground(Void... voids) {
        JsToBean nativeResponse = null;
        // Cleared while parsing and set again in onPostExecute, or earlier in the catch block.
        outer.activity.pageReady = false;
        AppUtils.logVerbose("nativeCallback:" + data);
        Logger.log("nativeCallback:" + data);
        if (!StringUtils.isStringEmpty(data)) {
            final String json = data;
            // Cached before parsing, so it is stored even when parsing fails.
            DataCache.setResJson(json);
            try {
                Gson gson = GsonProvider.Holder.instance.gson;
                // With no Gson instance the result stays null and nothing is dispatched.
                nativeResponse = gson != null ? gson.fromJson(json, JsToBean.class) : null;
            } catch (final Exception jsonException) {
                jsonException.printStackTrace();
                outer.activity.pageReady = true;
                // A toast needs the UI thread.
                outer.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.showCenterToast(outer.activity, "nativeCallback JSON Exception:" + jsonException);
                    }
                });
            }
        }
        return nativeResponse;
    }

    @Override
    protected void onPostExecute(final JsToBean nativeResponse) {
        outer.activity.pageReady = true;
        if (nativeResponse != null) {
            // onPostExecute already runs on the UI thread, so runOnUiThread runs the dispatcher at
            // once.
            outer.activity.runOnUiThread(new JsMethodDispatcher(this, nativeResponse));
        }
    }
}
