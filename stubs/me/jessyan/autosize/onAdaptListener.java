/*
 * Stand-in for the AndroidAutoSize library (me.jessyan.autosize), which is not available as a
 * Maven artifact here. Holds only the members this app calls.
 */
package me.jessyan.autosize;

import android.app.Activity;

/**
 * Called around the density adaptation of each activity.
 */
public interface onAdaptListener {

    void onAdaptBefore(Object target, Activity activity);

    void onAdaptAfter(Object target, Activity activity);
}
