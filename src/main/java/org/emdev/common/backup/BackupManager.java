package org.emdev.common.backup;

/**
 * Keeps the limit of automatic settings backups.
 */
public class BackupManager {

    private static int maxNumberOfAutoBackups = 1;

    public static void setMaxNumberOfAutoBackups(int max) {
        maxNumberOfAutoBackups = max;
    }
}
