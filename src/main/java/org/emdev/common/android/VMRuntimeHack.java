package org.emdev.common.android;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * Asks the Dalvik runtime to reserve heap up front (dalvik.system.VMRuntime.setMinimumHeapSize).
 * Runtimes without that call are left as they are.
 */
public class VMRuntimeHack {

    private static final String TAG = "VMRuntimeHack";

    /**
     * @param sizeMb heap to reserve in megabytes; 0 or less reserves nothing
     */
    public static void preallocateHeap(int sizeMb) {
        if (sizeMb <= 0) {
            return;
        }
        try {
            Class<?> cls = Class.forName("dalvik.system.VMRuntime");
            Object runtime = cls.getMethod("getRuntime").invoke(null);
            Method setMinimumHeapSize = cls.getMethod("setMinimumHeapSize", long.class);
            setMinimumHeapSize.invoke(runtime, sizeMb * 1024L * 1024L);
        } catch (Throwable th) {
            Log.w(TAG, "Heap preallocation not available: " + th);
        }
    }
}
