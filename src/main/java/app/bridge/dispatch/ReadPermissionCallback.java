/*
 * Runs after WebViewActivity's permission request. When permission is granted, it reports local
 * certificate presence as isExist "1" if stored or "2" if not, through callBridge. A denial shows
 * a toast and sends the "读取权限已关闭" error.
 */
package app.bridge.dispatch;

import com.fenmevo.yxd.activity.web.WebViewActivity;
import com.fenmevo.yxd.bridge.callback.DeviceCallback;

import app.helper.StringUtils;
import com.fenmevo.yxd.common.CommonUtil;
import app.util.AppUtils;
import rx.functions.Action1;

//文件读取权限
public class ReadPermissionCallback implements Action1<Boolean> {
    private final WebViewActivity activity;

    public ReadPermissionCallback(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Boolean granted) {
        if (granted) {//用户允许
            // An empty stored certificate string counts as absent, so the page receives "2".
            boolean isStringEmpty = StringUtils.isStringEmpty(CommonUtil.getCert(activity));
            AppUtils.logVerbose(new StringBuilder("key:").append(isStringEmpty ? "不存在" : "存在").toString());
            DeviceCallback deviceCallback = new DeviceCallback();
            deviceCallback.setIsExist(isStringEmpty ? "2" : "1");
            activity.callBridge(deviceCallback);
        } else {
            AppUtils.showToast(activity, "禁止此权限无法读取到PDF文档，请在设置中对本App开放权限");
            activity.sendErrorMessage("读取权限已关闭");
        }
    }
}
