/*
 * Checks that saveKeyBackUp writes a backup under the application's files directory and that
 * getKeyBackUp reads the same text back.
 */
package com.fenmevo.yxd.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The local key backup: written and read back from the app's own files. */
@RunWith(RobolectricTestRunner.class)
public class FileSaveToolsTest {

    @Test
    public void theKeyBackupIsKeptInTheAppsOwnFiles() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(FileSaveTools.saveKeyBackUp("10001", "key-data"));
        // For user 10001 the file is WisdomSeal/Key/10001.txt under getFilesDir(), so the id
        // becomes the file name.
        assertTrue(new File(app.getFilesDir(), "WisdomSeal/Key/10001.txt").exists());
        assertEquals("key-data", FileSaveTools.getKeyBackUp("10001"));
    }
}
