package azt.com.tools;

import android.text.TextUtils;

/**
 * Input checks of the mobile-seal tools.
 */
public class InfoCheckUtils {

    /** True when any of the values is null or empty. */
    public static boolean checkEmpty(String... values) {
        for (String value : values) {
            if (TextUtils.isEmpty(value)) {
                return true;
            }
        }
        return false;
    }
}
