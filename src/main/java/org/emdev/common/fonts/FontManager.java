/*
 * Scans /system/fonts once and keeps its .ttf, .otf and .ttc files, matched case-insensitively, in
 * an unmodifiable list. Later init calls return at once.
 */
package org.emdev.common.fonts;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Finds the font files of the system once, for the reader's text rendering.
 */
public class FontManager {

    private static final String SYSTEM_FONTS = "/system/fonts";

    private static List<File> systemFonts;

    public static synchronized void init() {
        if (systemFonts != null) {
            return;
        }
        List<File> fonts = new ArrayList<>();
        File[] files = new File(SYSTEM_FONTS).listFiles();
        // listFiles gives null when the folder cannot be read. The list then stays empty but is
        // still stored, so no rescan happens.
        if (files != null) {
            for (File file : files) {
                String name = file.getName().toLowerCase();
                if (name.endsWith(".ttf") || name.endsWith(".otf") || name.endsWith(".ttc")) {
                    fonts.add(file);
                }
            }
        }
        systemFonts = Collections.unmodifiableList(fonts);
    }
}
