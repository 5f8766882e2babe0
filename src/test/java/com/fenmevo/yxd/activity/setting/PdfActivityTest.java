/*
 * Checks the PDF preview screen and the pdf.js assets it relies on. The screen is built with a
 * title and a file path, and its webView3 must load the bundled viewer page with the path as the
 * file parameter. The test then parses that page for the scripts and styles it references and
 * opens each one from the assets.
 */
package com.fenmevo.yxd.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.AssetManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The PDF preview: the bundled pdf.js viewer page is loaded with the file, and what it needs is bundled. */
@RunWith(RobolectricTestRunner.class)
public class PdfActivityTest {

    @Test
    public void opensTheFileInTheBundledViewer() throws IOException {
        Intent intent = new Intent().putExtra("title", "offer.pdf").putExtra("filepath", "/sdcard/Download/offer.pdf");
        PdfActivity screen = Robolectric.buildActivity(PdfActivity.class, intent).setup().get();
        // The path goes into the URL unencoded, straight after file=.
        assertEquals("file:///android_asset/pdfjs/web/viewer.html?file=/sdcard/Download/offer.pdf",
                shadowOf(screen.webView3).getLastLoadedUrl());

        AssetManager assets = screen.getAssets();
        String page;
        try (InputStream in = assets.open("pdfjs/web/viewer.html")) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Matches src and href attributes in double quotes and a workerSrc assignment in single
        // quotes; each match sets only one of the two groups.
        Matcher refs = Pattern.compile("(?:src|href)=\"([^\"]+)\"|workerSrc = '([^']+)'").matcher(page);
        int found = 0;
        while (refs.find()) {
            String ref = refs.group(1) != null ? refs.group(1) : refs.group(2);
            // References starting with ../ resolve from pdfjs, so ../a.js becomes pdfjs/a.js; all
            // others resolve from pdfjs/web.
            String path = ref.startsWith("../") ? "pdfjs/" + ref.substring(3) : "pdfjs/web/" + ref;
            try (InputStream in = assets.open(path)) {
                // Each asset must exist and be non-empty; open throws for a missing one, and a
                // first read of -1 fails the assertion.
                assertTrue(path, in.read() != -1);
            }
            found++;
        }
        assertEquals(4, found); // pdf.js, its worker, the viewer component and its style sheet
    }
}
