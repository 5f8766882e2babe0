/*
 * Stand-in for the AndroidAutoSize library (me.jessyan.autosize), which is not available as a
 * Maven artifact here. Holds only the members this app calls.
 */
package me.jessyan.autosize.utils;

import android.util.Log;

public class AutoSizeLog {

    private static final String TAG = "AndroidAutoSize";

    public static void d(String message) {
        Log.d(TAG, message);
    }
}
