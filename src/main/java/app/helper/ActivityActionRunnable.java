/*
 * Runs a centered toast of the stored text over the stored activity, packaged as a Runnable so it
 * can be posted and run later.
 */
package app.helper;

import android.app.Activity;

import app.util.AppUtils;

public final class ActivityActionRunnable implements Runnable {
    public final Activity activity;
    public final String text;

    @Override
    public final void run() {
        AppUtils.showCenterToast(this.activity, this.text);
    }

    public ActivityActionRunnable(Activity activity, String text) {
        this.activity = activity;
        this.text = text;
    }
}
