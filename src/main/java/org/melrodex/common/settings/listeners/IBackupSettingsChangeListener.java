/*
 * Told the new backup settings, the previous ones (null at first) and their Diff.
 */
package org.melrodex.common.settings.listeners;

import org.melrodex.common.settings.BackupSettings;

public interface IBackupSettingsChangeListener {

    void onBackupSettingsChanged(BackupSettings oldSettings, BackupSettings newSettings, BackupSettings.Diff diff);
}
