package org.melrodex.common.settings;

import android.content.Context;
import android.content.SharedPreferences;

import org.melrodex.common.settings.listeners.IAppSettingsChangeListener;
import org.melrodex.common.settings.listeners.IBackupSettingsChangeListener;
import org.melrodex.common.settings.listeners.ILibSettingsChangeListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Loads the reader settings from SharedPreferences, keeps the current values and tells the
 * registered listeners about them.
 */
public class SettingsManager {

    private static final String PREFS_NAME = "reader_settings";

    private static SharedPreferences prefs;
    private static AppSettings appSettings;
    private static BackupSettings backupSettings;
    private static LibSettings libSettings;

    /** The values the listeners were last told about; null until the first notification. */
    private static AppSettings appliedApp;
    private static BackupSettings appliedBackup;
    private static LibSettings appliedLib;

    private static final List<Object> listeners = new CopyOnWriteArrayList<>();

    /**
     * Loads the stored settings. Later calls keep the values already loaded.
     */
    public static synchronized void init(Context context) {
        if (prefs != null) {
            return;
        }
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        appSettings = new AppSettings(prefs);
        backupSettings = new BackupSettings(prefs);
        libSettings = new LibSettings(prefs);
    }

    /**
     * Registers a listener; it is called for each listener interface it implements.
     */
    public static void addListener(Object listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Books are opened only by the PDF reader, which keeps no book settings here.
     */
    public static boolean hasOpenedBooks() {
        return false;
    }

    /**
     * Hands the current settings to every listener, with a diff against the values they were
     * last told about (the first time there are none).
     */
    public static synchronized void applyCurrentSettings() {
        final AppSettings app = getAppSettings();
        final BackupSettings backup = getBackupSettings();
        final LibSettings lib = getLibSettings();
        for (Object listener : listeners) {
            if (listener instanceof IAppSettingsChangeListener) {
                ((IAppSettingsChangeListener) listener).onAppSettingsChanged(appliedApp, app,
                        new AppSettings.Diff(appliedApp, app));
            }
            if (listener instanceof IBackupSettingsChangeListener) {
                ((IBackupSettingsChangeListener) listener).onBackupSettingsChanged(appliedBackup, backup,
                        new BackupSettings.Diff(appliedBackup, backup));
            }
            if (listener instanceof ILibSettingsChangeListener) {
                ((ILibSettingsChangeListener) listener).onLibSettingsChanged(appliedLib, lib,
                        new LibSettings.Diff(appliedLib, lib));
            }
        }
        appliedApp = app;
        appliedBackup = backup;
        appliedLib = lib;
    }

    /**
     * Writes the current settings back to the preferences.
     */
    public static synchronized void onTerminate() {
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        appSettings.save(editor);
        backupSettings.save(editor);
        libSettings.save(editor);
        editor.commit();
    }

    static synchronized AppSettings getAppSettings() {
        if (appSettings == null) {
            appSettings = new AppSettings(prefs);
        }
        return appSettings;
    }

    static synchronized BackupSettings getBackupSettings() {
        if (backupSettings == null) {
            backupSettings = new BackupSettings(prefs);
        }
        return backupSettings;
    }

    static synchronized LibSettings getLibSettings() {
        if (libSettings == null) {
            libSettings = new LibSettings(prefs);
        }
        return libSettings;
    }
}
