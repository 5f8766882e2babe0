/*
 * Two static checks. One scans ActivityManager's running-process list to see whether the app's own
 * process is in the foreground. The other reads the stored gesture hash through
 * SharedPreferencesTools to see whether a gesture lock has been set.
 */
package com.fenmevo.yxd.tools;

import android.app.ActivityManager;
import android.content.Context;

import azt.com.tools.InfoCheckUtils;

import java.util.List;

public class AppTool {


    public static boolean isAppOnFreground(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am
                .getRunningAppProcesses();
        // getRunningAppProcesses can return null, which counts as not being in the foreground.
        if (appProcesses == null)
            return false;
        // Only a process whose name equals the package name counts, so processes the app runs
        // under other names are ignored.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }


//检查是否有密码，成功返回true
    public static boolean checkHaveLock(Context  context) {
        // Any value that InfoCheckUtils.checkEmpty judges non-empty means a lock is set.
        String lockMd5 = SharedPreferencesTools.getGesturesMd5(context);
        return !InfoCheckUtils.checkEmpty(lockMd5);
    }
}
