/*
 * Builds a JSON envelope with method "saveScanQRSignData" and a req object holding the uuid,
 * receiver "mobile" and a base64-encoded delete payload for the logged-in user. The encoded
 * payload is also stored on signParsing as revoke information. The whole envelope is then
 * base64-encoded and posted, and StampResultCallback handles the response. Position -1 sends
 * nothing.
 */
package app.bridge.dispatch;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.fenmevo.yxd.activity.web.WebViewActivity;
import com.fenmevo.yxd.bridge.callback.SignCodeParsing;
import com.fenmevo.yxd.tools.HttpSender;

import org.melrodex.pdfdroid.analysis.Xmlread;

import com.fenmevo.yxd.data.BaseData;
import app.util.AppUtils;
import com.bigkoo.alertview.OnItemClickListener;

/**
 * When an item is chosen, sends a delete request for the scan-signed record identified by uuid to
 * BaseData.BASE_URL.
 */
public class SignCodeDeleteListener implements OnItemClickListener {
    private final WebViewActivity activity;
    private final SignCodeParsing signParsing;
    private final String uuid;

    public SignCodeDeleteListener(WebViewActivity activity, SignCodeParsing signParsing, String uuid) {
        this.activity = activity;
        this.signParsing = signParsing;
        this.uuid = uuid;
    }

    @Override
    public void onItemClick(Object o, int position) {
        // Only -1 is skipped; every other position, whichever item it is, sends the delete.
        if (position != -1) {
            JSONObject json = new JSONObject();
            JSONObject req = new JSONObject();
            try {
                JSONObject reqData = new JSONObject();
                json.put("method", "saveScanQRSignData");
                req.put("uuid", uuid);
                req.put("receiverid", "mobile");
                reqData.put("operate", "delete");
                // The login name is trimmed so surrounding spaces do not reach the server's
                // userId.
                reqData.put("userId", AppUtils.getLoginName(activity).trim());
                reqData.put("version", "1.0");
                // The inner payload is encoded on its own before nesting, so it travels as a
                // base64 string inside an envelope that is encoded again below.
                String reqDataStr = Xmlread.getFromBASE64ByteEncode(reqData.toString());
                req.put("sign_data", reqDataStr);
                json.put("req", req);
                //设置撤销信息
                signParsing.setRevoSign(reqDataStr);
                AppUtils.logVerbose("json:" + json.toString());
            } catch (JSONException e) {
                // After a JSONException the request is still sent, carrying only the fields added
                // before the failure.
                e.printStackTrace();
            }
            String jsonStr = Xmlread.getFromBASE64ByteEncode(json.toString());
            new HttpSender(BaseData.BASE_URL, "", jsonStr, activity, new StampResultCallback(activity)).sendRequest(HttpSender.HttpMode.Post);
        }
    }
}
