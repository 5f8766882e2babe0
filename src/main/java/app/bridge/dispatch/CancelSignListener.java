/*
 * Confirms giving up an in-progress signature from the close prompt. It clears the activity's
 * handler and closes both dialogs. Then it acts on signType: 1 posts a cancel request for the scan
 * session, 2 calls sealDocument(0, ""), and any other value only closes the dialogs.
 */
package app.bridge.dispatch;

import android.content.DialogInterface;

import com.fenmevo.yxd.activity.web.WebViewActivity;
import com.fenmevo.yxd.tools.HttpSender;

import org.melrodex.pdfdroid.analysis.Xmlread;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppUtils;
import com.fenmevo.yxd.data.BaseData;

public class CancelSignListener implements DialogInterface.OnClickListener {

    public final WebViewActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A null token removes every pending callback and message on the handler, including the
        // poll runnable, so no poll fires after the user cancels.
        activity.handler.removeCallbacksAndMessages(null);
        if (activity.loadingDialog != null) {
            activity.loadingDialog.dismiss();
        }
        dialog.dismiss();


        AppUtils.logVerbose("=============scanSignType===========:" + activity.signType);
        if (activity.signType == 1) {
            WebViewActivity.destroyData(activity);
            AppUtils.logVerbose("===============主动取消签章============");
            JSONObject method = new JSONObject();
            JSONObject signData = new JSONObject();
            JSONObject reqParam = new JSONObject();
            try {
                method.put("method", "saveScanQRSignData");
                reqParam.put("uuid", activity.scanUuid);
                reqParam.put("receiverid", "mobile");
                signData.put("operate", "cancel");
                reqParam.put("sign_data", Xmlread.getFromBASE64ByteEncode(signData.toString()));
                method.put("req", reqParam);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The payload is nested. The inner {"operate":"cancel"} object goes through
            // Xmlread.getFromBASE64ByteEncode into sign_data, and the whole method object goes
            // through it again to form the body. A JSONException is only logged, so the request is
            // still sent with whatever keys were already set.
            new HttpSender(BaseData.BASE_URL, "", Xmlread.getFromBASE64ByteEncode(method.toString()), activity, new CancelSignCallback(activity), false).sendRequest(HttpSender.HttpMode.Post);
        } else if (activity.signType == 2) {
            activity.sealDocument(0, "");
        }
    }

    public CancelSignListener(WebViewActivity activity) {
        this.activity = activity;
    }
}
