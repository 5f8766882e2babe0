/*
 * Checks that clearObject removes only the named object: after saving seal and putting userId,
 * seal reads as an empty string while userId still reads 10001.
 */
package com.fenmevo.yxd.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Stored objects and values of the app's own preference file. */
@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesUtilTest {

    @Test
    public void clearingOneObjectKeepsTheOtherValues() {
        SharedPreferencesUtil prefs = SharedPreferencesUtil.init(RuntimeEnvironment.getApplication());
        prefs.saveObject("seal", "s1");
        prefs.putString("userId", "10001");
        prefs.clearObject("seal");
        assertEquals("", prefs.getString("seal"));
        assertEquals("10001", prefs.getString("userId"));
    }
}
