package com.yqt.autolayout.config;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Stand-in for the screen-adaptation library's configuration (not served): keeps the design size
 * and, on init, the screen size the layouts are scaled to.
 */
public class AutoLayoutConifg {
    private static final AutoLayoutConifg INSTANCE = new AutoLayoutConifg();

    private int designWidth;
    private int designHeight;
    private int screenWidth;
    private int screenHeight;

    public static AutoLayoutConifg getInstance() {
        return INSTANCE;
    }

    public AutoLayoutConifg useDynamicDesignSize(int width, int height) {
        designWidth = width;
        designHeight = height;
        return this;
    }

    public void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }
}
