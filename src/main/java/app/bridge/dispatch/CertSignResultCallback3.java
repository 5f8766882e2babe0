package app.bridge.dispatch;

import azt.com.mobile_interface.CertInfoResult;

import com.fenmevo.yxd.activity.web.WebViewActivity;
import com.fenmevo.yxd.bridge.callback.CertSignCallback;
import com.fenmevo.yxd.manage.SignManager;

import com.fenmevo.yxd.common.CommonUtil;
import com.fenmevo.yxd.common.DataCache;
import app.util.AppUtils;

/**
 * 证书HASH签名：证书解析成功后，用本地保存的一级密钥对 hashData 签名，签名结果回传给 JS。
 */
public class CertSignResultCallback3 implements CertInfoResult {
    private final WebViewActivity activity;

    public CertSignResultCallback3(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void getResult(String retCode, String errMsg, String certInfoStr) {
        if (!retCode.equals("0000")) {
            activity.sendErrorMessage(errMsg);
            return;
        }
        // Fields are split on single pipes, so the algorithm code sits at index 10.
        String[] certInfoArr = certInfoStr.split("[||||]");
        String algorithm = CommonUtil.getAlgorithmInfo(Integer.parseInt(certInfoArr[10]));
        AppUtils.logVerbose("certHashSign algorithm:" + algorithm);
        // The key pair of this call is the one the signature is made with.
        DataCache.setCertSelBean(DataCache.getParamObj());
        DataCache.setCertInfo(algorithm);
        final String hashData = DataCache.getParamObj().getHashData();
        String keyValue = DataCache.getKey(DataCache.getParamObj());
        AppUtils.signHashAndVerify(activity, hashData, keyValue, hashType(DataCache.getParamObj().getHashType()),
                new SignManager.SignAsynCollBck() {
                    @Override
                    public void onResult(String signData7) {
                        activity.callBridge(new CertSignCallback(hashData, signData7));
                    }

                    @Override
                    public void onSignError(String message) {
                        activity.sendErrorMessage(message);
                    }
                });
    }

    /** Digest algorithm of the page as the signing interface takes it: 1 to 4, anything else 2. */
    private static int hashType(String type) {
        try {
            int value = Integer.parseInt(type);
            return value >= 1 && value <= 4 ? value : 2;
        } catch (NumberFormatException e) {
            return 2;
        }
    }
}
