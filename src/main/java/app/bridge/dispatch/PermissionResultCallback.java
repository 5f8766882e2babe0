package app.bridge.dispatch;

import com.fenmevo.yxd.activity.web.WebViewActivity;

import java.util.List;

import com.permissionx.guolindev.callback.RequestCallback;

/**
 * 扫一扫回调处理
 */
public class PermissionResultCallback implements RequestCallback {

    private final WebViewActivity activity;

    public PermissionResultCallback(WebViewActivity activity) {
        this.activity = activity;
    }

    /**
     * 扫一扫调起
     *
     * @param allGranted       用户是否同意权限
     * @param permissionList   用户允许的权限
     * @param noPermissionList 用户拒绝的权限
     */
    @Override
    public void onResult(boolean allGranted, List<String> permissionList, List<String> noPermissionList) {
        // Only allGranted decides; the granted and denied lists are not read here.
        if (allGranted) {
            activity.scanQrCode();
        } else {
            // A denial reaches the page as an error, and no scan is started.
            activity.sendErrorMessage("权限不足");
        }
    }
}
