/*
 * Checks the document chooser against the media provider class from CreatePdfActivityTest, here
 * filled with small files that begin with a PDF header. openAndScan builds the screen and polls
 * the main looper until its list holds at least two rows or about two seconds pass, because the
 * scan's results arrive asynchronously. One test binds and taps the last row and reads the
 * FileInfo from the result intent; the other expects an empty scan to leave a single row over
 * empty data.
 */
package com.fenmevo.yxd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmevo.yxd.R;
import com.fenmevo.yxd.bean.doc.bean.FileInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The document chooser (bridge getFile): the device's PDFs under their folder, one handed back. */
@RunWith(RobolectricTestRunner.class)
public class DocActivityTest {

    @Before
    public void mediaIndex() {
        Robolectric.setupContentProvider(CreatePdfActivityTest.Pictures.class, "media");
    }

    private static File pdf(String name) throws IOException {
        // Writes just the 9-byte PDF header line into the app's external Documents folder.
        File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("Documents"), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write("%PDF-1.4\n".getBytes());
        }
        return f;
    }

    /**
     * The one-element array carries the built activity back to the caller alongside the adapter;
     * the loop stops at 2 rows or after 40 rounds of 50 ms, and the final idle runs anything
     * posted after the count was reached.
     */
    private RecyclerView.Adapter openAndScan(DocActivity[] screen) throws InterruptedException {
        screen[0] = Robolectric.buildActivity(DocActivity.class).setup().get();
        RecyclerView list = screen[0].findViewById(R.id.rlv_doc);
        for (int i = 0; i < 40 && list.getAdapter().getItemCount() < 2; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        return list.getAdapter();
    }

    @Test
    public void listsTheDevicePdfsAndHandsOneBack() throws Exception {
        CreatePdfActivityTest.Pictures.photos = new File[]{pdf("offer.pdf"), pdf("terms.pdf")};
        DocActivity[] screen = new DocActivity[1];
        RecyclerView.Adapter adapter = openAndScan(screen);
        assertEquals(3, adapter.getItemCount()); // the "PDF" folder, expanded, and its two files

        RecyclerView list = screen[0].findViewById(R.id.rlv_doc);
        // The holder for row 2 is created and bound by hand, so no layout pass is needed before
        // the click.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(list, adapter.getItemViewType(2));
        adapter.onBindViewHolder(row, 2);
        row.itemView.performClick();
        assertTrue(screen[0].isFinishing());
        FileInfo chosen = (FileInfo) shadowOf(screen[0]).getResultIntent().getSerializableExtra("fileInfo");
        assertTrue(chosen.getFileLocalPath().endsWith(".pdf"));
    }

    @Test
    public void noDocumentsShowsTheEmptyView() throws Exception {
        CreatePdfActivityTest.Pictures.photos = new File[0];
        DocActivity[] screen = new DocActivity[1];
        RecyclerView.Adapter adapter = openAndScan(screen);
        // With no documents the loop never sees two rows and just runs out; the extra sleep and
        // idle let late posts settle before the single row (with empty data) is checked.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(1, adapter.getItemCount());
        assertTrue(((com.fenmevo.yxd.adapter.ExpandableItemAdapter) adapter).getData().isEmpty());
    }
}
