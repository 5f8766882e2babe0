package org.emdev.common.cache;

import android.content.Context;

import java.io.File;

/**
 * Sets up the reader's cache folder inside the app's cache directory.
 */
public class CacheManager {

    private static File cacheDir;

    public static synchronized void init(Context context) {
        if (cacheDir != null) {
            return;
        }
        File dir = new File(context.getCacheDir(), "reader");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        cacheDir = dir;
    }
}
