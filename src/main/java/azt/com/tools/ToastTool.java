/*
 * Shows short or long toasts from a resource ID or a string; the string variants center the toast
 * on screen.
 */
package azt.com.tools;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastTool {
    /**
     * Keeps the default toast position, unlike the two string overloads, which center it.
     */
    public static void showToast(Context c, int strID) {
        Toast.makeText(c, strID, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context c, String strTxt) {
        Toast toast = Toast.makeText(c, strTxt, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showToastLong(Context c, String strTxt) {
        Toast toast = Toast.makeText(c, strTxt, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
