/*
 * Robolectric tests that drive TeltaZoActivity only through its options-menu item ids. Item 1
 * opens the colour dialog, item 6 starts PaintSizeActivity for a result, item 5 empties the pad,
 * and item 3 either saves or shows the hint toast. Native graphics mode lets the saved PNG be
 * decoded and its pixels counted.
 */
package com.fenmevo.yxd.view.teltazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TableLayout;

import com.fenmevo.yxd.R;
import com.fenmevo.yxd.view.signature.WritePenSignatureTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The TeltaZo handwriting pad: colour dialog, pen width screen, strokes saved as a PNG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TeltaZoActivityTest {

    /**
     * setup() takes the activity through create, start and resume, so its menu and input view
     * exist before any item is clicked.
     */
    private TeltaZoActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeltaZoActivity.class)
                .putExtra("viewHeight", 2000f).putExtra("screenheight", 470);
        return Robolectric.buildActivity(TeltaZoActivity.class, intent).setup().get();
    }

    @Test
    public void colourAndPenWidthChangeAndTheTextIsSaved() {
        TeltaZoActivity pad = open();
        shadowOf(pad).clickMenuItem(1);
        // Runs pending main-looper work so the colour dialog is showing before it is looked up.
        ShadowLooper.idleMainLooper();
        TableLayout table = ShadowDialog.getLatestDialog().findViewById(R.id.color_group);
        ViewGroup firstRow = (ViewGroup) table.getChildAt(0);
        ((ViewGroup) firstRow.getChildAt(1)).getChildAt(0).performClick(); // colors[1] = red
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Color.RED, pad.inputView.getPaint().getColor());

        shadowOf(pad).clickMenuItem(6);
        // Robolectric records the launch but does not start it, so the size screen is built by
        // hand from this same intent.
        Intent sizeIntent = shadowOf(pad).getNextStartedActivityForResult().intent;
        assertEquals(6, sizeIntent.getIntExtra("maxSizeScreen", 0));
        PaintSizeActivity sizes = Robolectric.buildActivity(PaintSizeActivity.class, sizeIntent).setup().get();
        ((SeekBar) sizes.findViewById(R.id.paint_size_seekbar)).setProgress(11);
        sizes.findViewById(R.id.paint_size_ok).performClick();
        // Hands the size screen's result code and intent back to the pad under the original
        // request intent.
        shadowOf(pad).receiveResult(sizeIntent, shadowOf(sizes).getResultCode(), shadowOf(sizes).getResultIntent());
        // A progress of 11 with maxSizeScreen 6 is expected to end as a width of 6. penWidth is
        // static, so this width stays set for later tests in the same process.
        assertEquals(6f, OverlayInputView.penWidth, 0f);

        // The expected minX of 40 is the smallest of the x values 40, 90 and 160 passed here.
        WritePenSignatureTest.stroke(pad.inputView, 40, 100, 90, 130, 160, 150);
        shadowOf(pad).clickMenuItem(3);
        assertEquals(3, shadowOf(pad).getResultCode());
        Intent result = shadowOf(pad).getResultIntent();
        assertEquals(40f, result.getFloatExtra("minX", 0), 0f);
        byte[] png = result.getByteArrayExtra("handWrittenData");
        Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
        int red = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                // Only exact opaque red counts, so blended edge pixels are left out. More than 300
                // shows the stroke was drawn in the chosen colour and width.
                if (image.getPixel(x, y) == Color.RED) {
                    red++;
                }
            }
        }
        assertTrue("red pixels: " + red, red > 300);
    }

    @Test
    public void nothingWrittenOrClearedGivesTheHint() {
        TeltaZoActivity pad = open();
        shadowOf(pad).clickMenuItem(3);
        assertEquals("你没有签名，请签名", ShadowToast.getTextOfLatestToast());

        WritePenSignatureTest.stroke(pad.inputView, 40, 100, 160, 150);
        shadowOf(pad).clickMenuItem(5);
        // Clearing the earlier toast makes sure the next assertion sees a toast shown after the
        // clear.
        ShadowToast.reset();
        shadowOf(pad).clickMenuItem(3);
        assertEquals("你没有签名，请签名", ShadowToast.getTextOfLatestToast());
        assertFalse(pad.isFinishing());
    }

    @Test
    public void anOpinionPadClosesWithoutACrash() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeltaZoActivity.class)
                .putExtra("isIdeaOrWriteSign", "1");
        // This intent carries no size extras. The test passes if setup and destroy finish without
        // throwing.
        Robolectric.buildActivity(TeltaZoActivity.class, intent).setup().destroy();
    }
}
