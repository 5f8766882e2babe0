package app.bridge.dispatch;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.fenmevo.yxd.activity.web.WebViewActivity;

import rx.functions.Action1;

/**
 * Result of asking again for the permissions the app needs (showPermissionRequiredDialog). From
 * Android 11 a grant still needs all-files access, whose settings screen answers under request
 * code 1111; a denial shows the dialog again.
 */
public class FileManagerPermissionCallback implements Action1<Boolean> {

    private final WebViewActivity activity;

    public FileManagerPermissionCallback(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Boolean granted) {
        if (granted) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                Intent intent = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivityForResult(intent, 1111);
            }
        } else {
            activity.showPermissionRequiredDialog();
        }
    }
}
