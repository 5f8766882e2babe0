/*
 * Immutable snapshot of four reader options read from SharedPreferences under the keys below. A
 * null prefs gives the defaults, 0 and false. save writes the same keys into an editor, and
 * current() returns the snapshot SettingsManager holds. Its Diff records only whether an earlier
 * snapshot existed.
 */
package org.melrodex.common.settings;

import android.content.SharedPreferences;

/**
 * Application-wide reader settings.
 */
public class AppSettings {

    static final String HEAP_PREALLOCATE = "heapPreallocate";
    static final String USE_EARLY_RECYCLING = "useEarlyRecycling";
    static final String USE_BITMAP_HACK = "useBitmapHack";
    static final String USE_NATIVE_TEXTURES = "useNativeTextures";

    /** Heap to preallocate, in megabytes; 0 preallocates nothing. */
    public final int heapPreallocate;
    public final boolean useEarlyRecycling;
    public final boolean useBitmapHack;
    public final boolean useNativeTextures;

    AppSettings(SharedPreferences prefs) {
        // A missing key and a null prefs both give 0.
        heapPreallocate = prefs != null ? prefs.getInt(HEAP_PREALLOCATE, 0) : 0;
        useEarlyRecycling = prefs != null && prefs.getBoolean(USE_EARLY_RECYCLING, false);
        useBitmapHack = prefs != null && prefs.getBoolean(USE_BITMAP_HACK, false);
        useNativeTextures = prefs != null && prefs.getBoolean(USE_NATIVE_TEXTURES, false);
    }

    /**
     * Only fills the editor; committing is left to the caller.
     */
    void save(SharedPreferences.Editor editor) {
        editor.putInt(HEAP_PREALLOCATE, heapPreallocate);
        editor.putBoolean(USE_EARLY_RECYCLING, useEarlyRecycling);
        editor.putBoolean(USE_BITMAP_HACK, useBitmapHack);
        editor.putBoolean(USE_NATIVE_TEXTURES, useNativeTextures);
    }

    public static AppSettings current() {
        return SettingsManager.getAppSettings();
    }

    public static class Diff {

        final boolean firstTime;

        Diff(AppSettings olds, AppSettings news) {
            // True only for the first notification, when no snapshot had been applied before.
            firstTime = olds == null;
        }
    }
}
