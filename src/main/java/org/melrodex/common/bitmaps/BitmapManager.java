/*
 * Holds the reader's page-bitmap options in static fields set by the setters, plus a shared pool
 * of bitmaps. clear recycles every pooled bitmap under the pool's lock, empties the pool, and logs
 * the count with the current options.
 */
package org.melrodex.common.bitmaps;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the page-bitmap options of the reader and the pool of bitmaps kept for reuse.
 */
public class BitmapManager {

    private static final String TAG = "BitmapManager";

    private static int partSize = 128;
    private static boolean useEarlyRecycling;
    private static boolean useBitmapHack;
    private static boolean useNativeTextures;

    private static final List<Bitmap> pool = new ArrayList<>();

    public static void setPartSize(int size) {
        partSize = size;
    }

    public static void setUseEarlyRecycling(boolean use) {
        useEarlyRecycling = use;
    }

    public static void setUseBitmapHack(boolean use) {
        useBitmapHack = use;
    }

    public static void setUseNativeTextures(boolean use) {
        useNativeTextures = use;
    }

    /**
     * Recycles every pooled bitmap; msg starts the log line.
     */
    public static void clear(String msg) {
        int count;
        // Counting, recycling and clearing share one lock, so the logged count matches what was
        // removed.
        synchronized (pool) {
            count = pool.size();
            for (Bitmap bitmap : pool) {
                // Recycling is skipped for bitmaps already recycled.
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            pool.clear();
        }
        // The log call runs outside the lock. msg is prepended as is, with no separator added.
        Log.d(TAG, msg + "recycled " + count + " bitmaps (part size " + partSize
                + ", early recycling " + useEarlyRecycling + ", bitmap hack " + useBitmapHack
                + ", native textures " + useNativeTextures + ")");
    }
}
