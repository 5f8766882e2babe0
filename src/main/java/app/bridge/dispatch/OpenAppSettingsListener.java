package app.bridge.dispatch;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.fenmevo.yxd.activity.web.WebViewActivity;

/**
 * "Open settings" button of a permission dialog: opens this app's page of the system settings.
 * With a request code the activity gets the return under that code, to check the permissions
 * again.
 */
public class OpenAppSettingsListener implements DialogInterface.OnClickListener {

    private final WebViewActivity activity;
    private final int requestCode;

    public OpenAppSettingsListener(WebViewActivity activity) {
        this(activity, -1);
    }

    public OpenAppSettingsListener(WebViewActivity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        if (requestCode >= 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }
}
