package app.bridge.dispatch;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.fenmevo.yxd.activity.web.WebViewActivity;
import com.permissionx.guolindev.callback.RequestCallback;

import java.util.List;

/**
 * 文件读写权限回调（查看文件）
 */
public class StoragePermissionCallback implements RequestCallback {

    private final WebViewActivity activity;

    public StoragePermissionCallback(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean allGranted, List<String> permissionList, List<String> noPermissionList) {
        if (allGranted) {
            // From Android 11 the file is written to the shared Downloads folder only with
            // all-files access; the settings screen answers under request code 3333, which opens
            // the file once access is given.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                Intent intent = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivityForResult(intent, 3333);
                return;
            }
            activity.viewFile();
        } else {
            activity.sendErrorMessage("权限不足");
        }
    }
}
