/*
 * Looks up the system DownloadManager on the first call and returns the same object on later
 * calls.
 */
package app.update.download;

import android.app.DownloadManager;
import android.content.Context;

/**
 * Holds the system DownloadManager used for the app update download.
 */
public class DownloadManagerHelper {
    public static DownloadManagerHelper instance;

    private DownloadManager downloadManager;

    public DownloadManager getDownloadManager(Context context) {
        if (downloadManager == null) {
            // Going through the application context keeps the cached service from holding a
            // short-lived activity.
            downloadManager = (DownloadManager) context.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
        }
        return downloadManager;
    }
}
