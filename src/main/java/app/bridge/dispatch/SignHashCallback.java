/*
 * Middle step of the hash-signing chain. It reads the server's computed hashes and picks the one
 * that matches the certificate algorithm. It signs that hash on the device through
 * AppUtils.signHashAndVerify. A non-empty signature is uploaded to startMobilePdfMerge, where
 * PdfMergeCallback reports the outcome. Each failure on the way shows a message with code 22,
 * except transport errors on the hash request, which this callback does not report.
 */
package app.bridge.dispatch;

import app.util.AppUtils;

import com.fenmevo.yxd.activity.web.WebViewActivity;
import com.fenmevo.yxd.bean.DataBean;
import com.fenmevo.yxd.bean.DataVal;
import com.fenmevo.yxd.bridge.ParamObj;
import com.fenmevo.yxd.tools.HttpSender;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

import com.fenmevo.yxd.data.SDKMobileSSLData;
import app.helper.StringUtils;
import app.helper.GsonHelper2;
import app.listener.HttpCallback;
import com.fenmevo.yxd.manage.SignManager;
import com.fenmevo.yxd.common.DataCache;

public class SignHashCallback implements HttpCallback {

    public final WebViewActivity activity;

    @Override
    public void onCancelled(Callback.CancelledException e) {

    }

    @Override
    public void onFinished(String s) {

    }

    @Override
    public void onSuccess(String s) {

        DataBean dataBean = GsonHelper2.GsonHolder.INSTANCE.fromJson(s, DataBean.class);
        String message = dataBean.message;
        String code = dataBean.code;

        // code must be non-null. A code of "0" with no data falls to the else branch and shows the
        // server message.
        if (code.equals("0") && dataBean.data != null) {

            // data is serialised again and parsed as DataVal, which carries both HASH256 and
            // HASHSM3.
            DataVal dataVal = GsonHelper2.GsonHolder.INSTANCE.fromJson(dataBean.data.toString(), DataVal.class);
            String hex;
            int hashTypeSignValue;
            // SDKMobileSSLData.signCertInfo must already hold the algorithm. "RSA" takes the SHA-256 hash
            // with hash type 3; any other algorithm takes the SM3 hash with type 4. The field and
            // the type must change together.
            if (SDKMobileSSLData.signCertInfo.getAlgorithm().equals("RSA")) {
                // An algorithm of "rsa" in lower case does not match, so it takes the SM3 path
                // with type 4.
                hex = dataVal.HASH256;
                hashTypeSignValue = 3;//sha256
            } else {
                hex = dataVal.HASHSM3;
                hashTypeSignValue = 4;//sm3
            }
            //手机端进行签名
            String projectKey = DataCache.getKey(DataCache.getScanBean());
            AppUtils.signHashAndVerify(activity, hex, projectKey, hashTypeSignValue, new SignManager.SignAsynCollBck() {
                @Override
                public void onResult(String s) {
                    //验证签名成功后向后台上传签名值
                    if (!StringUtils.isStringEmpty(s)) {
                        int flag = WebViewActivity.defaultFlag;
                        //验证签名成功后向后台上传签名值
                        JSONObject tokenRequestBody = new JSONObject();
                        ParamObj paramObj = DataCache.getScanBean();
                        try {
                            tokenRequestBody.put("token", paramObj.getOldToken());
                            tokenRequestBody.put("key", paramObj.getCodeUuid());
                            tokenRequestBody.put("userId", paramObj.getUserId().trim());
                            tokenRequestBody.put("sealId", paramObj.getSealCode());
                            // The upload repeats the token, key and user id sent with the hash
                            // request, and adds the seal code and the signature value.
                            tokenRequestBody.put("signResult", s);
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                        //验证签名成功后向后台上传签名值
                        new HttpSender(paramObj.getUrl() + "/startMobilePdfMerge", "上传签名值", tokenRequestBody.toString(), activity, new PdfMergeCallback(activity)
                        ).sendRequest(HttpSender.HttpMode.AZT);
                    } else {
                        activity.showResultMessage(22, "验证签名signHash失败！");
                    }
                }

                @Override
                public void onSignError(String s) {

                    activity.showResultMessage(22, "验证签名失败:" + s);
                }
            });

        } else {
            activity.showResultMessage(22, message);
        }
    }

    @Override
    public void onError(Throwable throwable, boolean b) {

    }

    public SignHashCallback(WebViewActivity activity) {
        this.activity = activity;
    }
}
