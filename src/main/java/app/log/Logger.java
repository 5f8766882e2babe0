package app.log;

import android.util.Log;

import lib.log.core.AppLogger;
import lib.log.core.LogFilter;

/**
 * The app's debug log. A line goes to android.util.Log only when a filter registered in
 * {@link AppLogger.LogRegistryHolder#filters} lets its priority and tag through.
 */
public class Logger {

    private static final String TAG = "AnySign";

    public static void d(String message) {
        log(Log.DEBUG, TAG, message);
    }

    public static void log(String message) {
        log(Log.DEBUG, TAG, message);
    }

    public static void log(int priority, String tag, String message) {
        for (LogFilter filter : AppLogger.LogRegistryHolder.filters) {
            if (filter.isLoggable(priority, tag)) {
                Log.println(priority, tag == null ? TAG : tag, String.valueOf(message));
                return;
            }
        }
    }
}
