/*
 * Checks and requests single runtime permissions through the application context from AnySignApp.
 */
package com.fenmevo.yxd.tools.createpdf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import org.melrodex.AnySignApp;

/**
 * android 6.0 权限判断工具
 */

public class PermissionUtils {

    /***
     * 检验权限
     * @param permission
     * @return
     */
    public static boolean checkPermission(String permission) {
        boolean result = false;
        // Used if the package lookup fails.
        int targetSdkVersion = 24;
        try {
            final PackageInfo info = AnySignApp.getAppContext().getPackageManager().getPackageInfo(
                    AnySignApp.getAppContext().getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Below API 23 permissions are granted at install, so the check reports true. On newer
        // systems, an app targeting below 23 is checked with PermissionChecker instead of the
        // plain context check.
        if (Build.VERSION.SDK_INT >= 23){
            if (targetSdkVersion >= 23) {
                int r = AnySignApp.getAppContext().checkSelfPermission(permission);
                result = (r == PackageManager.PERMISSION_GRANTED);
            } else {
                result = (PermissionChecker.checkSelfPermission(AnySignApp.getAppContext(), permission)
                        == PermissionChecker.PERMISSION_GRANTED);
            }
        }else {
            result = true;
        }

        return result;
    }


    /***
     * 请求权限
     * @param activity
     * @param permission
     */
    public static void requestPermission(Activity activity, String permission) {
        // The result arrives in the activity's onRequestPermissionsResult with request code 2.
        ActivityCompat.requestPermissions(activity, new String[]{permission},2);

    }

}
