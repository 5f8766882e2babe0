/*
 * Completes a certificate signing request in three steps. After the SDK returns certificate info,
 * the algorithm code is mapped to a name and cached. The locally stored first private key then
 * signs the cached private key, certificate data and algorithm name through
 * SignatureHelper.signData. The signed data is checked asynchronously with verifySignature, and
 * only a successful check sends a CertSignCallback holding the cached sign data and the signed
 * data to the page. Each failing step reports an error message.
 */
package app.bridge.dispatch;

import azt.com.mobile_interface.CertInfoResult;
import com.fenmevo.yxd.tools.SharedPreferencesTools;

import com.fenmevo.yxd.activity.BaseActivity;
import com.fenmevo.yxd.bridge.callback.CertSignCallback;

import java.util.ArrayList;

import app.helper.SignatureHelper;
import com.fenmevo.yxd.common.CommonUtil;
import com.fenmevo.yxd.common.DataCache;
import app.util.AppUtils;

public class CertSignResultCallback2 implements CertInfoResult {
    private final BaseActivity activity;

    public CertSignResultCallback2(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void getResult(String retCode, String errMsg, String certInfoStr) {
        // Any code other than "0000" is forwarded to the page as an error.
        if (retCode.equals("0000")) {
            // The character class splits on every single '|', so field 10 is the eleventh
            // pipe-separated value.
            String[] certInfoArr = certInfoStr.split("[||||]");
            // 获取key值
            String keyValue = DataCache.getKey(DataCache.getParamObj());
            // 获取算法类别
            String algorithm = CommonUtil.getAlgorithmInfo(Integer.parseInt(certInfoArr[10]));
            AppUtils.logVerbose("certSign algorithm:" + algorithm);
            DataCache.setCertInfo(algorithm);
            // 获取保存在本地的一级密钥
            String firstPrivateKey = SharedPreferencesTools.getFirstPrivateKey(activity, keyValue);
            // The list order is fixed: private key, certificate data, then the algorithm name
            // derived above.
            ArrayList<String> signParams = new ArrayList<>();
            signParams.add(DataCache.getParamObj().getPrivateKey());
            signParams.add(DataCache.getParamObj().getCertData());
            signParams.add(algorithm);
            ArrayList<String> check = SignatureHelper.signData(activity, firstPrivateKey, signParams);
            // 0:调用成功
            AppUtils.logVerbose("check.get(0):" + check.get(0));
            // Status "0" marks success, and index 1 then holds the signed data; any other status
            // becomes the generic "秘钥验证失败" error.
            if (check.get(0).equals("0")) {
                String signedData = check.get(1);
                AppUtils.logVerbose("signedData:" + check.get(1));
                // The reply happens inside the callback, so the page gets no answer until
                // verification finishes; the pubKey passed to onSuccess is not used.
                SignatureHelper.verifySignature(signedData, new SignatureHelper.VerifyCallback() {
                    @Override
                    public void onSuccess(String pubKey) {
                        // 验证通过后返回签名数据
                        AppUtils.logVerbose("秘钥验证成功");
                        // getSignData is read from the cached parameter object when verification
                        // succeeds, not when signing began.
                        activity.callBridge(new CertSignCallback(DataCache.getParamObj().getSignData(), signedData));
                    }

                    @Override
                    public void onError(String error) {
                        AppUtils.logVerbose(error);
                        activity.sendErrorMessage(error);
                    }
                });
            } else {
                AppUtils.logVerbose("秘钥验证失败,请重新下载");
                activity.sendErrorMessage("秘钥验证失败");
            }
        } else {
            AppUtils.logVerbose("getCertInfo failed:" + retCode + " " + errMsg);
            activity.sendErrorMessage(errMsg);
        }
    }
}
