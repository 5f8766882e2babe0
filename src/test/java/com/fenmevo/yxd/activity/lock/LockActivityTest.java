/*
 * Exercises the gesture-lock setup and unlock screens by synthesising touch strokes on the lock
 * pad, then checking toasts, hint text, result codes and the stored gesture value. The stored
 * value is either produced by the setup screen or written directly before an unlock screen is
 * built. Between strokes the main looper clock is advanced, so delayed resets scheduled by the pad
 * or screen run before the next stroke.
 */
package com.fenmevo.yxd.activity.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fenmevo.yxd.R;
import com.fenmevo.yxd.activity.LoginActivity;
import com.fenmevo.yxd.data.BaseData;
import com.fenmevo.yxd.tools.SharedPreferencesTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;


/** Setting a gesture lock, unlocking with the right pattern and failing with wrong ones, and the lock on the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LockActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Every screen in these tests is built with user id 10001 already stored.
        SharedPreferencesTools.saveUserId(app, "10001");
    }

    /** Drags one stroke through the given cells (digits 1-9, row by row) of the lock pad. */
    static void draw(View pad, String cells) {
        // All events share one down time and event time, so the stroke is one gesture with no time
        // passing between cells.
        long t = SystemClock.uptimeMillis();
        // Each cell is a third of the pad in each direction; a pad of zero size would put every
        // touch at 0,0.
        float w = pad.getWidth() / 3f, h = pad.getHeight() / 3f;
        for (int i = 0; i < cells.length(); i++) {
            // Digit '1' maps to index 0. For '6', n is 5, giving column 2 and row 1, so the touch
            // lands at (2.5w, 1.5h), that cell's centre. Characters outside 1-9 land off the grid.
            int n = cells.charAt(i) - '1';
            float x = w * (n % 3) + w / 2, y = h * (n / 3) + h / 2;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
            // Only the last cell is followed by an up event, which ends the stroke there; the
            // first cell presses down and the rest move.
            if (i == cells.length() - 1) {
                pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    @Test
    public void setupNeedsFourCellsAndTheSamePatternTwice() {
        LockSetupActivity setup = Robolectric.buildActivity(LockSetupActivity.class).setup().get();
        View pad = setup.findViewById(R.id.lock_pattern);

        // Three cells are below the four-cell minimum, so the recording is refused with the
        // too-short toast.
        draw(pad, "123");
        assertEquals(setup.getString(R.string.lockpattern_recording_incorrect_too_short), ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // 1236 is the first valid recording; the next stroke, 1254, differs, so the screen stays
        // open with the mismatch toast.
        draw(pad, "1236");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        draw(pad, "1254");
        assertEquals(setup.getString(R.string.lockpattern_two_error), ShadowToast.getTextOfLatestToast());
        assertFalse(setup.isFinishing());
        // Two seconds let the screen's delayed reset after the mismatch run; repeating 1236 then
        // matches the first recording and setup finishes.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        draw(pad, "1236");
        assertTrue(setup.isFinishing());
        // The expected stored value 0125 is the zero-based cell indices of 1236.
        assertEquals("0125", SharedPreferencesTools.getGesturesMd5(app));
    }

    @Test
    public void unlockWithTheRightPatternAndFailWithWrongOnes() {
        // Writes the value that setup produced for 1236, so drawing 1236 unlocks.
        SharedPreferencesTools.saveGesturesMd5(app, "0125");
        Intent intent = new Intent(app, LockActivity.class).putExtra("lockState", "1");
        LockActivity lock = Robolectric.buildActivity(LockActivity.class, intent).setup().get();
        View pad = lock.findViewById(R.id.lock_pattern);

        draw(pad, "1254");
        // One wrong stroke leaves four tries in the hint; the loop below shows that five wrong
        // strokes use them all up.
        assertEquals("密码错误，还可以再试4次", ((TextView) lock.findViewById(R.id.lock_password_hint)).getText().toString());
        assertFalse(lock.isFinishing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        draw(pad, "1236");
        assertTrue(lock.isFinishing());
        // A correct pattern finishes the screen with result code 1.
        assertEquals(1, shadowOf(lock).getResultCode());

        LockActivity second = Robolectric.buildActivity(LockActivity.class, intent).setup().get();
        View pad2 = second.findViewById(R.id.lock_pattern);
        // A fresh screen starts its own count: five wrong strokes clear the stored gesture and
        // close the screen.
        for (int i = 0; i < 5; i++) {
            draw(pad2, "1478");
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        assertEquals("", SharedPreferencesTools.getGesturesMd5(app));
        assertTrue(second.isFinishing());
    }

    @Test
    public void loginScreenAsksForTheGestureWhenOneIsSet() {
        SharedPreferencesTools.saveGesturesMd5(app, "0125");
        // The login screen sets this flag when it sends the user to the lock, so the flag is
        // cleared first to show that the login set it.
        BaseData.isLoginToLock = false;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The lock is started for a result, so its intent is read from the for-result queue;
        // lockState 1 asks for an unlock.
        Intent ask = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(LockActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals("1", ask.getStringExtra("lockState"));
        assertTrue(BaseData.isLoginToLock);
    }
}
