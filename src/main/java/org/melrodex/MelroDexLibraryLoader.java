package org.melrodex;

/**
 * Loads the native libraries of the PDF reader. This build carries no native reader library
 * (the reader itself is not part of it), so load() only marks the step as done once.
 */
public class MelroDexLibraryLoader {

    private static boolean loaded;

    public static synchronized void load() {
        if (loaded) {
            return;
        }
        loaded = true;
    }
}
