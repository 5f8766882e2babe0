/*
 * Runs after the seal list page's permission request. When permission is granted, it reports
 * whether a local certificate is stored by setting isExist to "1" if present or "2" if absent, and
 * sends this through sendToBridge. A denial shows a toast and sends an error.
 */
package app.bridge.dispatch;

import com.fenmevo.yxd.activity.web.WebViewSealListActivity;
import com.fenmevo.yxd.bridge.callback.DeviceCallback;

import app.helper.StringUtils;
import com.fenmevo.yxd.common.CommonUtil;
import app.util.AppUtils;
import rx.functions.Action1;

/**
 * 检测本地私钥是否存在
 */
public class DeviceKeyCheckCallback implements Action1<Boolean> {

    private final WebViewSealListActivity activity;

    public DeviceKeyCheckCallback(WebViewSealListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Boolean granted) {
        if (granted) {//用户允许
            // 判断私钥是否已经存储,存储则返回1,没有存储则返回2
            boolean isStringEmpty = StringUtils.isStringEmpty(CommonUtil.getCert(activity));
            AppUtils.logVerbose(new StringBuilder("key:").append(isStringEmpty ? "不存在" : "存在").toString());
            DeviceCallback deviceCallback = new DeviceCallback();
            deviceCallback.setIsExist(isStringEmpty ? "2" : "1");
            // ReadPermissionCallback makes the same check for WebViewActivity but replies through
            // callBridge.
            activity.sendToBridge(deviceCallback);
        }
        else {
            AppUtils.showToast(activity, "禁止此权限无法读取到PDF文档，请在设置中对本App开放权限");
            activity.sendErrorMessage("读取权限已关闭");
        }
    }
}
