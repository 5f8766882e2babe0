/*
 * Robolectric tests of ImageCompressEngine that write real JPEGs to the app's external DCIM
 * folder, pass their URIs to onStartCompress and collect the callback's source-to-result pairs in
 * a map. Two photos must each come back once as a smaller CMP_ file, and an empty list must answer
 * once with no result. Native graphics mode makes encoding produce real JPEG sizes.
 */
package app.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/** The picker's compression engine: each picked photo comes back as a smaller compressed copy. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCompressEngineTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a 700×500 bitmap of random pixels seeded from the name, so a name gives the same
     * image every run, and saves it at JPEG quality 100 to give a large source.
     */
    private Uri photo(String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(700, 500, Bitmap.Config.ARGB_8888);
        Random random = new Random(name.hashCode());
        int[] pixels = new int[700 * 500];
        for (int i = 0; i < pixels.length; i++) {
            // nextInt's bound is exclusive and alpha is forced to 0xFF, so every pixel is opaque.
            pixels[i] = 0xFF000000 | random.nextInt(0xFFFFFF);
        }
        bitmap.setPixels(pixels, 0, 700, 0, 0, 700, 500);
        File f = new File(context.getExternalFilesDir("DCIM"), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return Uri.fromFile(f);
    }

    @Test
    public void bothPhotosComeBackCompressed() throws Exception {
        ArrayList<Uri> picked = new ArrayList<>();
        picked.add(photo("one.jpg"));
        picked.add(photo("two.jpg"));
        Map<String, String> results = new LinkedHashMap<>();
        new ImageCompressEngine().onStartCompress(context, picked, (source, compressed) -> results.put(source, compressed));
        // Results arrive later, so this idles the main looper and sleeps 50 ms per round, up to
        // 100 rounds (about 5 s), until both are in.
        for (int i = 0; i < 100 && results.size() < 2; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(2, results.size());
        for (Uri uri : picked) {
            // Results are keyed by the source's file path, not by its URI string.
            File compressed = new File(results.get(uri.getPath()));
            File original = new File(uri.getPath());
            assertNotEquals(original, compressed);
            assertTrue(compressed.getName().startsWith("CMP_"));
            assertTrue(compressed.length() > 0 && compressed.length() < original.length());
        }
    }

    @Test
    public void nothingPickedAnswersOnceWithoutAResult() {
        Map<String, String> results = new LinkedHashMap<>();
        // An empty list gives one callback without any looper idling, and no non-null result is
        // stored under the empty source.
        new ImageCompressEngine().onStartCompress(context, new ArrayList<>(), (source, compressed) -> results.put(source, compressed));
        assertEquals(1, results.size());
        assertNull(results.get(""));
    }
}
