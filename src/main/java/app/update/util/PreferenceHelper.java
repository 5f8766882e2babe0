package app.update.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences of the app update download, such as the id of the last download ("downloadId").
 */
public class PreferenceHelper {
    private static PreferenceHelper instance;

    public final SharedPreferences preferences;

    private PreferenceHelper(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("update_preferences", Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceHelper get(Context context) {
        if (instance == null) {
            instance = new PreferenceHelper(context);
        }
        return instance;
    }
}
