package org.emdev;

import android.app.Application;
import android.content.Context;

import org.melrodex.common.settings.SettingsManager;

/**
 * Base Application of the reader framework: keeps the application context for static helpers
 * and applies the stored reader settings.
 */
public class BaseDroidApp extends Application {

    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    /**
     * Loads the stored settings (once) and hands the current values to the registered listeners.
     */
    protected void initSetting() {
        SettingsManager.init(this);
        SettingsManager.applyCurrentSettings();
    }
}
