/*
 * Holds a static instance slot; construction touches the named MODE_PRIVATE preferences so the
 * system loads that file.
 */
package app.helper;

import android.content.Context;

public class PrefsHelper {
    public static PrefsHelper instance;

    public PrefsHelper(Context context, String prefs) {
        // 只加载偏好文件，不保留引用
        context.getSharedPreferences(prefs, Context.MODE_PRIVATE);
    }
}
