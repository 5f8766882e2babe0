package com.fenmevo.yxd.tools;

/**
 * Guard against repeated taps: isFastClick() is true when the given time (1000 ms by default) has
 * passed since the last accepted tap, and then counts this tap as the last one.
 */
public class BtnClikTimeUtil {

    private static long lastClickTime;

    public static boolean isFastClick() {
        return isFastClick(1000);
    }

    public static synchronized boolean isFastClick(int minDelayMillis) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime >= minDelayMillis) {
            lastClickTime = now;
            return true;
        }
        return false;
    }
}
