package app.update.download;

/**
 * Marks that an app update has been started in this process; DownloadUtils.downloadApk creates
 * it once.
 */
public class UpdateManager {
    public static UpdateManager instance;
}
