/*
 * Judges a permission-request result. When anything was denied, it shows a dialog whose positive
 * button opens this app's system settings page, while cancel simply closes it. The boolean is
 * settled before the dialog appears and does not depend on what the user taps, so a caller acts on
 * denial at once rather than waiting for the user to return from settings.
 */
package azt.com.tools.permission.requestresult;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

/**
 * 权限请求结果处理：有权限被拒绝时提示用户到应用设置中开启
 */
public class RequestPermissionsResultSetApp implements IRequestPermissionsResult {

    private static final RequestPermissionsResultSetApp requestPermissionsResult = new RequestPermissionsResultSetApp();

    public static RequestPermissionsResultSetApp getInstance() {
        return requestPermissionsResult;
    }

    @Override
    public boolean doRequestPermissionsResult(final Activity activity, String[] permissions, int[] grantResults) {
        // Starts false for an empty grantResults, which Android delivers when the request was
        // interrupted, so an empty result counts as denied and shows the dialog.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        if (!granted) {
            new AlertDialog.Builder(activity)
                    .setTitle("权限申请")
                    .setMessage("所需权限被拒绝，请到应用设置中开启权限")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // The package URI points the details screen at this app rather than at
                            // a general settings list.
                            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                            activity.startActivity(intent);
                        }
                    })
                    .show();
        }
        return granted;
    }
}
