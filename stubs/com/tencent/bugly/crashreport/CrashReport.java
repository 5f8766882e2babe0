package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Bugly crash-report SDK (its real AAR reports to the vendor's servers, which
 * can't be reached here). initCrashReport installs an uncaught-exception handler that logs the
 * crash locally and hands on to the previous handler; nothing is sent anywhere.
 */
public class CrashReport {

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (previous instanceof Handler) {
            return;
        }
        Thread.setDefaultUncaughtExceptionHandler(new Handler(previous, appId));
    }

    private static class Handler implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler previous;
        private final String appId;

        Handler(Thread.UncaughtExceptionHandler previous, String appId) {
            this.previous = previous;
            this.appId = appId;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            Log.e("CrashReport", "crash in " + thread.getName() + " (app " + appId + ")", e);
            if (previous != null) {
                previous.uncaughtException(thread, e);
            }
        }
    }
}
