package org.melrodex.common.cache;

import android.content.Context;

import org.emdev.BaseDroidApp;

import java.io.File;

/**
 * Holds where the document page cache lives. An empty location means the app's cache folder.
 */
public class CacheManager {

    private static File cacheLocation;

    /**
     * Moves the cache to location, creating the folder. With moveFiles the files of the previous
     * location are moved along.
     */
    public static synchronized void setCacheLocation(String location, boolean moveFiles) {
        File newDir;
        if (location == null || location.isEmpty()) {
            Context context = BaseDroidApp.context;
            if (context == null) {
                return;
            }
            newDir = new File(context.getCacheDir(), "pages");
        } else {
            newDir = new File(location);
        }
        if (!newDir.exists()) {
            newDir.mkdirs();
        }
        File oldDir = cacheLocation;
        cacheLocation = newDir;
        if (moveFiles && oldDir != null && !oldDir.equals(newDir)) {
            File[] files = oldDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    File target = new File(newDir, file.getName());
                    if (!file.renameTo(target)) {
                        file.delete();
                    }
                }
            }
        }
    }
}
