package com.fenmevo.yxd.manage;

import android.app.Activity;

/**
 * The update check's holder for the screen that runs it (login, home, about).
 */
public class UpdateManager {

    private final Activity activity;

    public UpdateManager(Activity activity) {
        this.activity = activity;
    }
}
