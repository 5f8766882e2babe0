/*
 * Told the new app settings, the previous ones (null at first) and their Diff.
 */
package org.melrodex.common.settings.listeners;

import org.melrodex.common.settings.AppSettings;

public interface IAppSettingsChangeListener {

    void onAppSettingsChanged(AppSettings oldSettings, AppSettings newSettings, AppSettings.Diff diff);
}
