/*
 * Told the new library settings, the previous ones (null at first) and their Diff.
 */
package org.melrodex.common.settings.listeners;

import org.melrodex.common.settings.LibSettings;

public interface ILibSettingsChangeListener {

    void onLibSettingsChanged(LibSettings oldSettings, LibSettings newSettings, LibSettings.Diff diff);
}
