/*
 * Adapts the SDK's verification result to a SignatureHelper.VerifyCallback: result code "0000"
 * calls onSuccess with a fixed message, and any other code calls onError with the SDK's
 * description.
 */
package app.helper;

import app.util.AppUtils;

import azt.com.mobile_interface.SignatureVerifyResult;

public final class SignatureVerifyCallback implements SignatureVerifyResult {
    public final SignatureHelper.VerifyCallback callback;

    public SignatureVerifyCallback(SignatureHelper.VerifyCallback callback) {
        this.callback = callback;
    }

    @Override
    public void getResult(String resultCode, String resultDesc, String extarJSON) {
        AppUtils.logVerbose("========signatureVerify=====:"+resultCode);
        if (resultCode.equals("0000")) {
            // 秘钥验证成功
            callback.onSuccess("秘钥验证成功");
        } else {
            callback.onError(resultDesc);
        }
    }
}
