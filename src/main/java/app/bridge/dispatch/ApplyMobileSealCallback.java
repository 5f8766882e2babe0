/*
 * Handles the SDK's answer to a mobile seal application. A null result array is reported as a
 * failed application. Otherwise the first three entries are read: the first private key is saved
 * in shared preferences under a key derived from the cached parameter object, and the device key
 * and certificate data go back to the page through callBridge. Any exception, including an array
 * shorter than three, is reported as an error message.
 */
package app.bridge.dispatch;

import azt.com.mobile_interface.ApplyMobileSealResult;
import com.fenmevo.yxd.tools.SharedPreferencesTools;

import com.fenmevo.yxd.activity.BaseActivity;
import com.fenmevo.yxd.bridge.callback.DeviceKeyBean;

import com.fenmevo.yxd.common.DataCache;
import app.util.AppUtils;

/**
 * 电子签章申请证书
 */
public class ApplyMobileSealCallback implements ApplyMobileSealResult {

    private final BaseActivity activity;

    public ApplyMobileSealCallback(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Only a null result array counts as failure here; rel and msg are not read, so a non-null
     * array is processed whatever they say.
     */
    @Override
    public void getResult(boolean rel, String msg, String[] result) {
        if (result == null) {
            activity.sendErrorMessage("申请失败！");
            return;
        }
        try {
            String firstPrivateKey = result[0];
            String certData = result[1];
            String deviceKey = result[2];
            // 保存一级密钥
            String keyValue = DataCache.getKey(DataCache.getParamObj());
            // CertSignResultCallback2 later reads this key back with the same
            // DataCache.getKey(DataCache.getParamObj()) derivation.
            boolean saveStatus = SharedPreferencesTools.saveFirstPrivateKey(activity, keyValue, firstPrivateKey);
            AppUtils.logVerbose(new StringBuilder().append("保存状态:").append(saveStatus ? "成功" : "失败").toString());
            // 返回设备密钥
            DeviceKeyBean certSignBean = new DeviceKeyBean(deviceKey, certData);
            activity.callBridge(certSignBean);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.logVerbose("certApply Exception:" + e);
            // The message is appended with no separator, e.g. "applyMobileSeal" + "x" gives
            // "applyMobileSealx".
            activity.sendErrorMessage("applyMobileSeal" + e.getMessage());
        }
    }
}
