/*
 * Returns true when any argument is null or empty, and false when there are no arguments.
 */
package com.example.faceaddauth.utils;

import android.text.TextUtils;

public class InfoUtils {

    /**
     * 验证有无空值
     */
    public static boolean checkEmpty(String... strs) {
        for (String s : strs) {
            if (TextUtils.isEmpty(s))
                return true;
        }
        return false;
    }
}
