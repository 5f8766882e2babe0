/*
 * Handles the storage permission result for CreatePdfActivity: when granted, it either sends the
 * user to the system all-files-access settings or opens the document picker; when denied, it shows
 * a toast.
 */
package app.ui.handler;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import app.util.AppUtils;
import com.fenmevo.yxd.activity.CreatePdfActivity;

/**
 * 处理权限请求结果
 */
public class PermissionResultHandler implements rx.functions.Action1<Boolean> {

    public final CreatePdfActivity activity;

    public PermissionResultHandler(CreatePdfActivity activity) {
        this.activity = activity;
    }

    /**
     * granted must not be null, or the unboxing throws.
     */
    @Override
    public void call(Boolean granted) {
        if (granted) {
            // On Android 11 (API 30, R) and newer the runtime grant is not treated as enough;
            // without external storage manager access the settings screen opens first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                // 申请所有文件访问权限
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                // The "package:" URI scopes the settings page to this app's own entry.
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                // The result comes back to the activity under storageRequestCode.
                activity.startActivityForResult(intent, activity.storageRequestCode);
            } else {
                // 权限已具备，开始读取文档
                activity.selectionView.openPicker();
            }
        } else {
            // 拒绝权限申请
            AppUtils.showToast(activity, "禁止此权限无法读取到PDF文档，请在设置中对本App开放权限");
        }
    }
}
