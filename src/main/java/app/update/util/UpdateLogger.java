package app.update.util;

import android.util.Log;

/**
 * Log of the app update download; writes only while enabled.
 */
public class UpdateLogger {
    private static final UpdateLogger instance = new UpdateLogger();

    public boolean enabled = false;

    public static UpdateLogger getInstance() {
        return instance;
    }

    public void log(String msg) {
        if (enabled) {
            Log.d("Logger", msg);
        }
    }
}
