/*
 * Snapshot of the page-cache location, read as a string defaulting to "". save puts it into an
 * editor without committing. Its Diff says whether this is the first notification and whether the
 * location changed.
 */
package org.melrodex.common.settings;

import android.content.SharedPreferences;

/**
 * Settings of the document library: where the page cache lives ("" = the app's cache folder).
 */
public class LibSettings {

    static final String CACHE_LOCATION = "cacheLocation";

    public final String cacheLocation;

    LibSettings(SharedPreferences prefs) {
        cacheLocation = prefs != null ? prefs.getString(CACHE_LOCATION, "") : "";
    }

    void save(SharedPreferences.Editor editor) {
        editor.putString(CACHE_LOCATION, cacheLocation);
    }

    public static LibSettings current() {
        return SettingsManager.getLibSettings();
    }

    public static class Diff {

        private final boolean firstTime;
        private final boolean cacheLocationChanged;

        Diff(LibSettings olds, LibSettings news) {
            firstTime = olds == null;
            // On the first notification the location counts as changed without any comparison.
            // Later, "" against "" gives false, and "" against any path gives true.
            cacheLocationChanged = firstTime || !olds.cacheLocation.equals(news.cacheLocation);
        }

        public boolean isFirstTime() {
            return firstTime;
        }

        public boolean isCacheLocationChanged() {
            return cacheLocationChanged;
        }
    }
}
