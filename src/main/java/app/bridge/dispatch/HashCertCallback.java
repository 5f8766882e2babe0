/*
 * First step of the hash-signing chain. On a successful certificate lookup it records the
 * algorithm and asks the server at the scan bean's URL to compute the PDF hash. The reply goes to
 * SignHashCallback, which signs the hash and hands the upload result to PdfMergeCallback. A failed
 * lookup shows errMsg with code 22.
 */
package app.bridge.dispatch;

import azt.com.mobile_interface.CertInfoResult;

import com.fenmevo.yxd.activity.web.WebViewActivity;
import com.fenmevo.yxd.bridge.ParamObj;
import com.fenmevo.yxd.tools.HttpSender;

import org.json.JSONException;
import org.json.JSONObject;

import com.fenmevo.yxd.common.CommonUtil;
import com.fenmevo.yxd.common.DataCache;

/**
 * 获取hash值
 *
 */
public class HashCertCallback implements CertInfoResult {

    public final WebViewActivity activity;

    @Override
    public void getResult(String retCode, String errMsg, String certInfo) {

        //得到正确结果后扫码逻辑
        if (retCode.equals("0000")) {
            //证书信息第11项为算法类型
            String[] certInfoArr = certInfo.split("[||||]");
            // This parsing matches the seal flow: split on each '|' and read the eleventh field as
            // an integer. A short or non-numeric record throws before any request is made.
            int algorithmCode = Integer.parseInt(certInfoArr[10]);
            String algorithmName = CommonUtil.getAlgorithmInfo(algorithmCode);
            activity.algorithm = algorithmName;
            DataCache.setScanSignCertInfo(algorithmName);

            //获取URL参数
            ParamObj paramObj = DataCache.getScanBean();
            JSONObject tokenRequestBody = new JSONObject();
            try {
                tokenRequestBody.put("token", paramObj.getOldToken());
                tokenRequestBody.put("key", paramObj.getCodeUuid());
                tokenRequestBody.put("userId", paramObj.getUserId().trim());
            } catch (JSONException e) {
                e.printStackTrace();

            }
            //请求计算hash值
            new HttpSender(paramObj.getUrl() + "/countMobilePdfHash", "获取hash值", tokenRequestBody.toString(), activity, new SignHashCallback(activity), false).sendRequest(HttpSender.HttpMode.AZT);
        } else {
            activity.showResultMessage(22, errMsg);
        }
    }

    public HashCertCallback(WebViewActivity activity) {
        this.activity = activity;
    }
}
