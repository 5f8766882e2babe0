/*
 * Stand-in for the AndroidAutoSize library (me.jessyan.autosize), which is not available as a
 * Maven artifact here. Holds only the members this app calls.
 */
package me.jessyan.autosize;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;

/**
 * Scales the density of every activity so that the screen width equals the design width in dp.
 */
public class AutoSize {

    private static boolean initialized;

    /**
     * Reads the design width from the manifest meta-data "design_width_in_dp" and adapts each
     * activity as it is created. Without that meta-data no activity is adapted.
     */
    public static synchronized void initCompatMultiProcess(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;
        final AutoSizeConfig config = AutoSizeConfig.getInstance();
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                int width = info.metaData.getInt("design_width_in_dp", 0);
                if (width > 0) {
                    config.designWidthInDp = width;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Application app = (Application) context.getApplicationContext();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // In this stub, a missing design_width_in_dp only leaves activities unadapted,
                // while AndroidAutoSize's init refuses to start without it.
                if (config.designWidthInDp <= 0) {
                    return;
                }
                if (config.onAdaptListener != null) {
                    config.onAdaptListener.onAdaptBefore(activity, activity);
                }
                autoConvertDensity(activity, config.designWidthInDp);
                if (config.onAdaptListener != null) {
                    config.onAdaptListener.onAdaptAfter(activity, activity);
                }
            }

            // In this stub, an activity is not adapted again when it starts, unlike
            // AndroidAutoSize, which reapplies the adaptation in onActivityStarted.
            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private static void autoConvertDensity(Activity activity, int designWidthInDp) {
        DisplayMetrics appMetrics = activity.getApplication().getResources().getDisplayMetrics();
        int screenWidth = Math.min(appMetrics.widthPixels, appMetrics.heightPixels);
        if (screenWidth <= 0) {
            return;
        }
        float density = (float) screenWidth / designWidthInDp;
        float fontScale = appMetrics.density > 0 ? appMetrics.scaledDensity / appMetrics.density : 1f;
        float scaledDensity = density * fontScale;
        int densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
        DisplayMetrics activityMetrics = activity.getResources().getDisplayMetrics();
        for (DisplayMetrics metrics : new DisplayMetrics[]{activityMetrics, appMetrics}) {
            metrics.density = density;
            metrics.scaledDensity = scaledDensity;
            metrics.densityDpi = densityDpi;
        }
    }
}
