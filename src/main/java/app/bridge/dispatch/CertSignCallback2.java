/*
 * After a certificate lookup succeeds, reads the signing algorithm from the certificate record and
 * stores it on the activity and in DataCache. It then posts a saveScanQRSignData "sealData"
 * request built from the seal and certificate fields in params. The inner HTTP callback turns the
 * reply into either the sign wait dialog or an error with code 22, so success here leads to the
 * activity's wait state rather than a finished signature. The algorithm must be stored before the
 * request is built, because hashType is chosen from it.
 */
package app.bridge.dispatch;

import app.util.AppUtils;
import azt.com.mobile_interface.CertInfoResult;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.fenmevo.yxd.activity.web.WebViewActivity;
import com.fenmevo.yxd.bean.BackDate;
import com.fenmevo.yxd.bridge.ParamObj;
import com.fenmevo.yxd.tools.HttpSender;

import org.melrodex.pdfdroid.analysis.Xmlread;
import org.xutils.common.Callback;

import com.fenmevo.yxd.data.BaseData;
import app.helper.GsonHelper2;
import app.listener.HttpCallback;
import com.fenmevo.yxd.common.CommonUtil;
import com.fenmevo.yxd.common.DataCache;

/**
 * Receives the certificate lookup result. On "0000" it reports the chosen seal and certificate to
 * the scan-sign service; any other status shows errMsg with code 22.
 */
public class CertSignCallback2 implements CertInfoResult {

    public final WebViewActivity activity;
    /**
     * Supplies the user id, seal name, seal type, seal image and certificate data. getUserId,
     * getSealData and getCertData are trimmed, so each must return non-null.
     */
    public final ParamObj params;

    @Override
    public void getResult(String retCode, String errMsg, String certInfo) {


        // retCode must not be null. certInfo is read only on success.
        if (retCode.equals("0000")) {
            //证书信息第11项为算法类型
            String[] certInfoArr = certInfo.split("[||||]");
            // The pattern is a character class holding only '|', so the record is cut at every '|'
            // and index 10 is the eleventh field. For "a|b|c|d|e|f|g|h|i|j|2" the code is 2. A
            // record with fewer than eleven fields, or a non-integer in that place, throws here
            // instead of reporting an error.
            int algorithmCode = Integer.parseInt(certInfoArr[10]);
            String algorithmName = CommonUtil.getAlgorithmInfo(algorithmCode);
            activity.algorithm = algorithmName;
            AppUtils.logVerbose("saveScanQRCodeToken algorithm:" + algorithmName);
            DataCache.setScanSignCertInfo(activity.algorithm);
            JSONObject method = new JSONObject();
            JSONObject req = new JSONObject();
            JSONObject paramJson = new JSONObject();
            try {
                method.put("method", "saveScanQRSignData");
                req.put("uuid", activity.scanUuid);
                req.put("receiverid", "mobile");
                paramJson.put("operate", "sealData");
                paramJson.put("userId", params.getUserId().trim());
                paramJson.put("version", "1.0");
                // sealId is sent empty and sealDataType is fixed to "0". Only the name, type,
                // image, certificate and algorithm vary between calls.
                paramJson.put("sealId", "");
                paramJson.put("sealName", params.getSealName());
                paramJson.put("sealDataType", "0");
                paramJson.put("sealType", params.getSealType());
                paramJson.put("sealImg", params.getSealData().trim());
                paramJson.put("certData", params.getCertData().trim());
                paramJson.put("algorithm", activity.algorithm);
                // Only an exact "RSA" sends "sha1"; any other algorithm name sends "sm3".
                paramJson.put("hashType", activity.algorithm.equals("RSA") ? "sha1" : "sm3");
                // The seal parameters are encoded into sign_data, and the whole method object is
                // encoded again as the body, the same nesting the cancel request uses.
                req.put("sign_data", Xmlread.getFromBASE64ByteEncode(paramJson.toString()));
                method.put("req", req);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            new HttpSender(BaseData.BASE_URL,
                    "", Xmlread.getFromBASE64ByteEncode(method.toString()), activity, new HttpCallback() {
                @Override
                public void onSuccess(String s) {
                    BackDate backDate = GsonHelper2.GsonHolder.INSTANCE.fromJson(s, BackDate.class);
                    String message = backDate.getMsg();
                    String status = backDate.getStatus();
                    String data = backDate.getData() == null ? null : backDate.getData().toString();
                    // status must be non-null; data may be absent. Success only opens the sign
                    // wait dialog; any other status shows the server message with code 22.
                    if (status.equals("0000")) {
                        activity.showSignWaitDialog();
                    } else {
                        activity.showResultMessage(22, message);

                    }
                }

                // Transport errors show the error with code 22. Cancellation is ignored here, so
                // the user sees nothing on that path.
                @Override
                public void onError(Throwable throwable, boolean b) {
                    activity.showResultMessage(22, throwable.toString());
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {

                }

                @Override
                public void onFinished(String s) {

                }
            }).sendRequest(HttpSender.HttpMode.Post);
        } else {
            activity.showResultMessage(22, errMsg);
        }
    }

    public CertSignCallback2(WebViewActivity activity, ParamObj params) {
        this.activity = activity;
        this.params = params;
    }
}
