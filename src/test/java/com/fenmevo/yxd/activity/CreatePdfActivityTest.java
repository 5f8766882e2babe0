/*
 * Drives the PDF-making screen under Robolectric with native graphics. A content provider
 * registered under the "media" authority serves two generated PNGs; the screen's grid fragment
 * opens the Matisse picker, and the picker's result intent is fed back to the screen. The first
 * test picks both photos, checks the preview intent, swaps their order through the grid's
 * ItemTouchHelper callback and exports, then reads the PDF back with iText to check the page count
 * and the first image's width. The other two tests check that a cancelled pick or an unreadable
 * path leaves no fourteen-digit-named PDF in the output folder. The provider's static photos array
 * is state shared with DocActivityTest, and each setup overwrites it.
 */
package com.fenmevo.yxd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.fenmevo.yxd.R;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.zhihu.matisse.ui.MatisseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.gallery.ImageBrowserController;
import app.util.AppUtils;

/** Photos picked through the picker are reordered and made into a PDF, one page per photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreatePdfActivityTest {

    /** The device's media index, where the picker and the document scan look. */
    public static class Pictures extends ContentProvider {
        /**
         * Static, so the provider instance Robolectric creates and the tests see the same files;
         * DocActivityTest registers this same class and also sets this array before the screen
         * queries it.
         */
        static File[] photos = new File[0];

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the uri, selection and sort order and returns one row per file in photos. The
         * "_id" column gets a 1-based index and every other requested column gets the file's
         * absolute path, so with projection {"_id", "_data"} the rows are (1, wide.png path) and
         * (2, tall.png path); an empty photos array gives an empty cursor.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < photos.length; i++) {
                Object[] row = new Object[projection.length];
                for (int c = 0; c < row.length; c++) {
                    row[c] = "_id".equals(projection[c]) ? (Object) (i + 1) : photos[i].getAbsolutePath();
                }
                cursor.addRow(row);
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private File dir;
    private CreatePdfActivity screen;
    private ImageBrowserController grid;

    /**
     * Writes a solid blue w×h PNG into dir and returns it; the two photos differ only in size,
     * which is how the PDF check tells them apart.
     */
    private static File photo(File dir, String name, int w, int h) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    @Before
    public void open() throws IOException {
        // The folder passed to the screen as its "path" extra, and the one pdfs() scans for
        // output.
        dir = new File(AppUtils.getCachePath() + "/pdfs");
        dir.mkdirs();
        File pictures = RuntimeEnvironment.getApplication().getExternalFilesDir("DCIM");
        // wide.png is 300×100 and tall.png is 100×300; this order is the order the provider lists
        // them in and so the order of the picker's rows.
        Pictures.photos = new File[]{photo(pictures, "wide.png", 300, 100), photo(pictures, "tall.png", 100, 300)};
        // From here on, content queries against the "media" authority are answered from photos.
        Robolectric.setupContentProvider(Pictures.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        android.app.Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("sdcard");
        // Maps the app's uid to its package so the AppOpsManager mode set next can be matched to
        // this uid and package pair.
        shadowOf(app.getPackageManager()).setPackagesForUid(app.getApplicationInfo().uid, app.getPackageName());
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // The activity is taken through its full start lifecycle, and grid is the fragment it
        // places in contentFrame.
        screen = Robolectric.buildActivity(CreatePdfActivity.class, new Intent().putExtra("path", dir.getPath()))
                .setup().get();
        grid = (ImageBrowserController) screen.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
    }

    private File[] pdfs() {
        // Counts only names of exactly fourteen digits plus ".pdf", so other files in the folder
        // never make an export look successful.
        return dir.listFiles((d, name) -> name.matches("\\d{14}\\.pdf"));
    }

    @Test
    public void twoPickedPhotosAreReorderedIntoATwoPagePdf() throws Exception {
        grid.openPickerButton.performClick();
        // Lets the posted picker start run before the started intent is read.
        ShadowLooper.idleMainLooper();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        MatisseActivity picker = Robolectric.buildActivity(MatisseActivity.class, pick).setup().get();
        // The picker's content root: child 0 is the media list and child 1 the bottom bar, whose
        // last child is clicked as the confirm control.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) root.getChildAt(0);
        // Positions 0 and 1 select wide.png, then tall.png, in provider order.
        list.performItemClick(list, 0, 0);
        list.performItemClick(list, 1, 1);
        ViewGroup bar = (ViewGroup) root.getChildAt(1);
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        // Returns the picker's own result as RESULT_OK under the original request intent, which is
        // how the grid receives two items.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(2, grid.adapter.items.size());

        // drag the first photo onto the second
        RecyclerView cells = grid.recyclerView;
        // Gives the RecyclerView real bounds; without a layout pass
        // findViewHolderForAdapterPosition returns null for both cells.
        cells.measure(0, 0);
        cells.layout(0, 0, 1080, 1920);
        // Tapping the second cell opens ImagePreviewActivity with index 1, the tapped position.
        cells.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent preview = shadowOf(screen).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(1, preview.getIntExtra("index", -1));

        // The ItemTouchHelper is attached as the list's first item decoration; its callback is
        // read from the private mCallback field so onMove can be called directly instead of
        // simulating touch events.
        ItemTouchHelper helper = (ItemTouchHelper) cells.getItemDecorationAt(0);
        ItemTouchHelper.Callback drag = ReflectionHelpers.getField(helper, "mCallback");
        // Moving position 0 onto 1 puts tall.png first.
        drag.onMove(cells, cells.findViewHolderForAdapterPosition(0), cells.findViewHolderForAdapterPosition(1));
        assertTrue(grid.adapter.items.get(0).getPath().endsWith("tall.png"));

        grid.exportButton.performClick();
        assertEquals("PDF生成成功", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        PdfReader reader = new PdfReader(pdfs()[0].getPath());
        assertEquals(2, reader.getNumberOfPages());
        // Page 1's XObject resources; the first image's width is expected to be 100, which is
        // tall.png (100 wide) rather than wide.png (300), so the reorder reached the PDF.
        PdfDictionary images = reader.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
        PdfDictionary first = (PdfDictionary) PdfReader.getPdfObject(images.get(images.getKeys().iterator().next()));
        assertEquals(100, first.getAsNumber(PdfName.WIDTH).intValue());
        reader.close();
    }

    @Test
    public void nothingPickedMakesNoPdf() {
        grid.openPickerButton.performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        // A cancelled pick with no data leaves the grid empty, so export only shows the prompt
        // toast.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_CANCELED, null);
        grid.exportButton.performClick();
        assertEquals("请先选择要生成PDF的图片", ShadowToast.getTextOfLatestToast());
        assertEquals(0, pdfs().length);
    }

    @Test
    public void aPhotoThatCannotBeReadLeavesNoPdf() {
        grid.openPickerButton.performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The second path names a file that is never created, so export cannot read it; the paths
        // go under the "extra_result_selection_path" extra instead of through the picker UI.
        ArrayList<String> paths = new ArrayList<>(List.of(Pictures.photos[0].getPath(), new File(dir, "gone.png").getPath()));
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("extra_result_selection_path", paths));
        grid.exportButton.performClick();
        assertEquals("PDF生成失败", ShadowToast.getTextOfLatestToast());
        assertEquals(0, pdfs().length);
    }
}
