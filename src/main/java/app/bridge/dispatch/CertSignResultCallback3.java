/*
 * Takes the result of parsing a certificate and, on success, signs the page's hashData with it. On
 * "0000" the algorithm comes from field 10 of the certificate info and is stored in DataCache
 * along with the current request's parameters. SignManager.yxdSign then signs asynchronously: a
 * signature reaches the page through callBridge, and a failure reaches it as an error message.
 */
package app.bridge.dispatch;

import azt.com.mobile_interface.CertInfoResult;

import com.fenmevo.yxd.activity.web.WebViewActivity;
import com.fenmevo.yxd.bridge.callback.CertSignCallback;
import com.fenmevo.yxd.manage.SignManager;

import com.fenmevo.yxd.common.CommonUtil;
import com.fenmevo.yxd.common.DataCache;
import app.util.AppUtils;

/**
 * 证书HASH签名：证书解析成功后，由 SignManager.yxdSign 用页面给出的私钥和证书对 hashData 签名，签名结果回传给 JS。
 */
public class CertSignResultCallback3 implements CertInfoResult {
    private final WebViewActivity activity;

    public CertSignResultCallback3(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void getResult(String retCode, String errMsg, String certInfoStr) {
        // Any code other than "0000" ends the call here with the library's message.
        if (!retCode.equals("0000")) {
            activity.sendErrorMessage(errMsg);
            return;
        }
        // The brackets make a character class, so each single '|' splits; "a||b" gives "a", "",
        // "b", and index 10 counts those empty pieces.
        String[] certInfoArr = certInfoStr.split("[||||]");
        String algorithm = CommonUtil.getAlgorithmInfo(Integer.parseInt(certInfoArr[10]));
        AppUtils.logVerbose("certHashSign algorithm:" + algorithm);
        // The key pair of this call is the one the signature is made with.
        DataCache.setCertSelBean(DataCache.getParamObj());
        DataCache.setCertInfo(algorithm);
        // Read now so the async result still reports this request's hash.
        final String hashData = DataCache.getParamObj().getHashData();
        SignManager.yxdSign(activity, hashType(DataCache.getParamObj().getHashType()), new SignManager.YxdSignAsynCollBck() {
            @Override
            public void onResult(String signatureValue, String hash_value) {
                activity.callBridge(new CertSignCallback(hashData, signatureValue));
            }

            @Override
            public void onSignError() {
                activity.sendErrorMessage("签名失败");
            }
        });
    }

    /** The page's digest type as a number; yxdSign maps unknown values itself. */
    private static int hashType(String type) {
        try {
            return Integer.parseInt(type);
        } catch (NumberFormatException e) {
            // Any non-numeric type, and also null (parseInt throws NumberFormatException), becomes
            // 2. For example, "3" gives 3 and "SHA256" gives 2.
            return 2;
        }
    }
}
