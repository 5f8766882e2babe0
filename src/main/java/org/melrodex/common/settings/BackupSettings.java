/*
 * Snapshot of the automatic-backup limit, 1 when the key is missing or prefs is null. save puts it
 * into an editor without committing. Its Diff marks the first notification.
 */
package org.melrodex.common.settings;

import android.content.SharedPreferences;

/**
 * Settings of the automatic settings backups.
 */
public class BackupSettings {

    static final String MAX_NUMBER_OF_AUTO_BACKUPS = "maxNumberOfAutoBackups";

    public final int maxNumberOfAutoBackups;

    BackupSettings(SharedPreferences prefs) {
        maxNumberOfAutoBackups = prefs != null ? prefs.getInt(MAX_NUMBER_OF_AUTO_BACKUPS, 1) : 1;
    }

    void save(SharedPreferences.Editor editor) {
        editor.putInt(MAX_NUMBER_OF_AUTO_BACKUPS, maxNumberOfAutoBackups);
    }

    public static BackupSettings current() {
        return SettingsManager.getBackupSettings();
    }

    public static class Diff {

        final boolean firstTime;

        Diff(BackupSettings olds, BackupSettings news) {
            firstTime = olds == null;
        }
    }
}
