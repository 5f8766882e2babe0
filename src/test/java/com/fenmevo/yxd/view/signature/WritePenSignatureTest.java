/*
 * Drives the WritePenSignature activity with synthetic touch strokes and checks both the saved
 * result and the refusal to save a pad without ink. Native graphics mode makes drawing real, so
 * the result PNG can be decoded and its pixels counted.
 */
package com.fenmevo.yxd.view.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fenmevo.yxd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The handwriting signature pad: strokes from touch events, saved as a PNG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WritePenSignatureTest {

    /**
     * Takes x,y pairs: the first becomes ACTION_DOWN, the last ACTION_UP and those between
     * ACTION_MOVE, with event times t, t+2, t+4 and so on; four pairs give DOWN, MOVE, MOVE, UP,
     * while a single pair gives only DOWN.
     */
    public static void stroke(View view, float... xy) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i, action, xy[i], xy[i + 1], 0);
            view.dispatchTouchEvent(e);
            // Each event is recycled after dispatch to return it to the MotionEvent pool.
            e.recycle();
        }
    }

    @Test
    public void strokesAreSavedAsTheSignatureImage() throws Exception {
        WritePenSignature pad = Robolectric.buildActivity(WritePenSignature.class).setup().get();
        // signature_color_5 selects the ink; the pixel check below expects #3366ff.
        pad.findViewById(R.id.signature_color_5).performClick();
        stroke(pad.penView, 40, 200, 80, 220, 140, 260, 200, 240);
        pad.findViewById(R.id.signature_completeButton).performClick();
        // Saving ends by finishing the activity, so the loop waits up to 50 rounds of 50 ms for
        // it.
        for (int i = 0; i < 50 && !pad.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // Result code 5 with the PNG bytes under handWrittenData.
        assertEquals(5, shadowOf(pad).getResultCode());
        byte[] png = shadowOf(pad).getResultIntent().getByteArrayExtra("handWrittenData");
        Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
        // The stroke spans x 40 to 200, so a width inside 100..200 means the saved image is sized
        // to the drawn area.
        assertTrue(image.getWidth() > 100 && image.getWidth() < 200);
        int ink = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int p = image.getPixel(x, y);
                // Only fully opaque pixels of exactly the chosen colour count, so blended edges
                // are ignored; more than 200 shows the strokes were drawn.
                if (Color.alpha(p) == 255 && p == Color.parseColor("#3366ff")) {
                    ink++;
                }
            }
        }
        assertTrue("blue ink pixels: " + ink, ink > 200);
    }

    @Test
    public void anEmptyOrClearedPadIsNotSaved() {
        WritePenSignature pad = Robolectric.buildActivity(WritePenSignature.class).setup().get();
        stroke(pad.penView, 60, 200, 60, 200); // a tap leaves no ink
        pad.findViewById(R.id.signature_completeButton).performClick();
        assertEquals("没有签名，请签名", ShadowToast.getTextOfLatestToast());

        // A real stroke followed by clear must be refused too; the toast is reset so the check
        // sees a new toast, not the one from the first attempt.
        stroke(pad.penView, 40, 200, 140, 260);
        pad.findViewById(R.id.signature_clear_button).performClick();
        ShadowToast.reset();
        pad.findViewById(R.id.signature_completeButton).performClick();
        assertEquals("没有签名，请签名", ShadowToast.getTextOfLatestToast());
        assertFalse(pad.isFinishing());
    }
}
