/*
 * Runs after the SDK reads the selected certificate. When the return code is "0000", the algorithm
 * code in field 10 is mapped to a name and cached. In every case the seal list activity then
 * returns result code 8001 with MobileSealBeanFlag set and finishes.
 */
package app.bridge.dispatch;

import android.content.Intent;

import azt.com.mobile_interface.CertInfoResult;

import com.fenmevo.yxd.activity.web.WebViewSealListActivity;

import com.fenmevo.yxd.common.CommonUtil;
import com.fenmevo.yxd.common.DataCache;
import app.util.AppUtils;

/**
 * 读取证书算法后返回结果并关闭页面
 */
public class CertForwardCallback implements CertInfoResult {
    private final WebViewSealListActivity activity;

    public CertForwardCallback(WebViewSealListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void getResult(String retCode, String errMsg, String certInfo) {
        if (retCode.equals("0000")) {
            // "[||||]" is a character class that matches a single '|', so every pipe splits:
            // "a|b||c" gives ["a","b","","c"], and index 10 is the eleventh field.
            String[] certInfoArr = certInfo.split("[||||]");
            // parseInt throws NumberFormatException on a non-numeric field, and nothing here
            // catches it.
            String algorithm = CommonUtil.getAlgorithmInfo(Integer.parseInt(certInfoArr[10]));
            AppUtils.logVerbose("saveScanQRCodeToken algorithm:" + algorithm);
            DataCache.setCertInfo(algorithm);
        }
        // Also runs on failure, so the caller gets the same result and flag whatever retCode was;
        // errMsg is not used.
        Intent intent = new Intent();
        intent.putExtra("MobileSealBeanFlag", true);
        activity.setResult(8001, intent);
        activity.finish();
    }
}
