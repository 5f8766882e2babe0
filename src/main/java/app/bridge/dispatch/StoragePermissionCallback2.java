/*
 * Handles the file-storage permission outcome for local file signing. When permission is granted
 * on Android 11 or later without all-files access, it opens this package's all-files-access
 * settings with request code 2222 and stops there. Otherwise it caches the parameter object as the
 * local signature bean and opens local file signing. On denial it replaces any open alert with a
 * non-cancelable prompt that links to app settings or dismisses, and it also sends an error to the
 * page.
 */
package app.bridge.dispatch;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.fenmevo.yxd.R;
import com.fenmevo.yxd.activity.web.WebViewActivity;

import com.fenmevo.yxd.common.DataCache;
import rx.functions.Action1;

public class StoragePermissionCallback2 implements Action1<Boolean> {
    private final WebViewActivity activity;

    public StoragePermissionCallback2(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Boolean granted) {
        if (granted) {
            activity.dismissPopup();
            // Below Android 11 the runtime grant alone is enough to continue.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (!Environment.isExternalStorageManager()) {  //未获取到权限时
                    Intent intent = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
                    StringBuilder str = new StringBuilder("package:");
                    intent.setData(Uri.parse(str.append(activity.getPackageName()).toString()));
                    // Returning here skips both the caching and the signing step; in this path
                    // neither runs.
                    activity.startActivityForResult(intent, 2222);
                    return;
                }
            }
            // SealBridgeHandler's sealList branch later reads this cached bean.
            DataCache.setLocalSignatureBean(DataCache.getParamObj());
            activity.openLocalFileSign();
        } else {
            activity.dismissPopup();
            // Any existing dialog is dismissed before its reference is overwritten, so only one
            // prompt stays on screen.
            if (activity.alertDialog != null) {
                activity.alertDialog.dismiss();
            }
            // 创建提示框
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            // 设置标题和提示内容
            alert.setTitle("温馨提示");
            alert.setMessage("文件存储相关权限未开启!\n为获得更好的体验服务，建议您打开权限以便体验一信盾产品的完整功能。");
            alert.setIcon(R.mipmap.ic_launcher);
            // 设置是否点击外部可关闭弹框
            alert.setCancelable(false);
            // 设置弹框的点击对象、文字和相应的监听实现
            alert.setPositiveButton("去打开",
                    new OpenAppSettingsListener(activity));
            alert.setNegativeButton("取消",
                    new DialogDismissListener(activity));
            // The dialog is kept on the activity so the next denial can dismiss it.
            activity.alertDialog = alert.create();
            activity.alertDialog.show();
            // The page gets this error as well as the dialog, so it does not wait for a reply.
            activity.sendErrorMessage("读取权限已关闭");
        }
    }
}
