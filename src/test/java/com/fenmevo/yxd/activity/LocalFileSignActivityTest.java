/*
 * Exercises the local PDF list on the cache "pdfs" folder, seeded with two files of known size and
 * age plus a bundled manual the screen copies in itself. Helpers drive the UI: sortBy picks from
 * the sort popup, choose opens a row's dialog and clicks an entry through a hand-bound
 * ChoiceAdapter holder, rename fills and confirms the rename dialog, and menu picks from a row's
 * popup. Tests cover sorting by name, date and size, renaming, deleting, refused names, refusing
 * to move a folder into its own subfolder, reloading after the folder vanishes, and the intent
 * exchange with ViewerActivity. The static AnySignApp.sortWay is reset before each test because it
 * persists across activities.
 */
package com.fenmevo.yxd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmevo.yxd.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.ui.browser.ChoiceAdapter;
import app.util.AppUtils;

import org.melrodex.AnySignApp;
import org.melrodex.ui.viewer.ViewerActivity;

/** Local signing: the PDFs of the app's folder are listed, sorted, renamed and deleted. */
@RunWith(RobolectricTestRunner.class)
public class LocalFileSignActivityTest {

    private LocalFileSignActivity screen;
    private File root;

    /**
     * Fills the file with size zero bytes and backdates it by age ms, so contract.pdf (3000 bytes,
     * 1,000,000 ms old) is larger and newer than budget.pdf (100 bytes, 2,000,000 ms old).
     */
    private File pdf(String name, int size, long age) throws IOException {
        File f = new File(root, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        f.setLastModified(System.currentTimeMillis() - age);
        return f;
    }

    @Before
    public void openWithTwoPdfs() throws IOException {
        // Value 1 gives name order, which the first assertion expects: budget, contract, then the
        // manual.
        AnySignApp.sortWay = 1;
        root = new File(AppUtils.getCachePath() + "/pdfs");
        root.mkdirs();
        pdf("contract.pdf", 3000, 1000_000);
        pdf("budget.pdf", 100, 2000_000);
        screen = Robolectric.buildActivity(LocalFileSignActivity.class).setup().get();
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        // The adapter's own file list, in the order shown on screen.
        for (File f : screen.fileAdapter.files) {
            names.add(f.getName());
        }
        return names;
    }

    private void sortBy(int itemId) {
        // The sort button shows a popup whose listener is then called with the chosen item
        // directly.
        screen.findViewById(R.id.action_sort).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
    }

    /** Opens the row's menu dialog and picks its entry (0 verify, 1 rename, 2 move, 3 delete). */
    private void choose(int row, int entry) {
        // Builds a fresh row view and taps its more icon, which shows a dialog holding a
        // RecyclerView of choices; the holder is created and bound for the entry so its click runs
        // the same handler as a real tap.
        screen.fileAdapter.getView(row, null, screen.fileListView).findViewById(R.id.ivMore).performClick();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.mRecyclerView);
        RecyclerView.Adapter adapter = list.getAdapter();
        ChoiceAdapter.ChoiceViewHolder holder = (ChoiceAdapter.ChoiceViewHolder) adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, entry);
        holder.itemLayout.performClick();
    }

    private void rename(int row, String name) {
        choose(row, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.getWindow().findViewById(R.id.et_dlg_rename)).setText(name);
        dialog.getWindow().findViewById(R.id.btn_dlg_rename_confirm).performClick();
    }

    /** Opens the row's popup menu and picks the item. */
    private void menu(int row, int itemId) {
        screen.fileAdapter.getView(row, null, screen.fileListView).findViewById(R.id.file_more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
    }

    @Test
    public void listsSortsRenamesAndDeletes() {
        // the bundled manual is copied in under the code's own file name, which sorts after ASCII names
        String manual = names().get(2);
        assertTrue(manual.endsWith(".pdf") && new File(root, manual).length() > 500);
        // Name order; the date sort then puts the newly copied manual first and budget (oldest)
        // last.
        assertEquals(List.of("budget.pdf", "contract.pdf", manual), names());
        sortBy(R.id.action_sort_date);
        assertEquals(List.of(manual, "contract.pdf", "budget.pdf"), names());
        sortBy(R.id.action_sort_size);
        // Size ascending: budget (100), the manual (over 500), contract (3000), so row 2 is now
        // contract.pdf.
        assertEquals(List.of("budget.pdf", manual, "contract.pdf"), names());

        rename(2, "lease");
        assertEquals("重命名成功", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(root, "lease.pdf").exists());
        assertFalse(new File(root, "contract.pdf").exists());
        assertTrue(names().contains("lease.pdf"));

        // Row 0 is budget.pdf under the size sort and entry 3 is delete; the delete confirmation
        // sits on the negative button.
        choose(0, 3);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(new File(root, "budget.pdf").exists());
        assertEquals(List.of(manual, "lease.pdf"), names());
    }

    @Test
    public void aFolderDeletedWhileAwayListsEmptyOnReturn() {
        // A second screen is set up, paused and stopped; the folder and its files are removed, and
        // restart and resume must reload to an empty list.
        ActivityController<LocalFileSignActivity> away = Robolectric.buildActivity(LocalFileSignActivity.class).setup().pause().stop();
        for (File f : root.listFiles()) {
            f.delete();
        }
        root.delete();
        away.restart().resume();
        assertTrue(away.get().fileAdapter.files.isEmpty());
    }

    @Test
    public void anEmptyNameIsRefused() {
        // A whitespace-only name shows the empty-name toast, then the failure toast, and
        // budget.pdf is kept.
        rename(0, "   ");
        assertTrue(ShadowToast.showedToast("文件名不能为空"));
        assertEquals("重命名失败", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(root, "budget.pdf").exists());
    }

    @Test
    public void renamingOntoAnotherFileIsRefused() {
        // Renaming budget onto contract is refused; the unchanged lengths show neither file was
        // overwritten.
        rename(0, "contract");
        assertTrue(ShadowToast.showedToast("文件名已存在"));
        assertEquals(100, new File(root, "budget.pdf").length());
        assertEquals(3000, new File(root, "contract.pdf").length());
    }

    @Test
    public void aFolderIsNotMovedIntoItsOwnSubfolder() throws IOException {
        new File(root, "docs/sub").mkdirs();
        pdf("docs/a.pdf", 10, 0);
        // Reloads the current folder so docs appears as a row.
        screen.refreshList(screen.buildCurrentPath());
        int docs = names().indexOf("docs");
        // Marks docs for moving, enters it, then confirms the move onto its own subfolder sub; the
        // assertions expect docs and a.pdf to stay where they were.
        menu(docs, R.id.more_move);
        screen.openItem(docs, false);
        menu(names().indexOf("sub"), R.id.more_move_confirm);
        assertTrue(new File(root, "docs/a.pdf").exists());
        assertFalse(new File(root, "docs/sub/docs").exists());
    }

    @Test
    public void openingAPdfStartsTheSigningViewerAndGetsItsResult() {
        // Grants storage permissions before the apply tap.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File manual = screen.fileAdapter.files.get(2);
        screen.fileAdapter.getView(2, null, screen.fileListView).findViewById(R.id.ivApply).performClick();
        // Advances 300 ms of looper time so a delayed start of the viewer runs.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ViewerActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.requestCode);
        // The viewer is started with request code 1, openType 4 and the manual's absolute path as
        // "pdfpath".
        assertEquals(4, started.intent.getIntExtra("openType", -1));
        assertEquals(manual.getAbsolutePath(), started.intent.getStringExtra("pdfpath"));

        ViewerActivity viewer = Robolectric.buildActivity(ViewerActivity.class, started.intent).setup().get();
        // Going back from the viewer sets result code 1 with the same path and signStatus "3".
        viewer.findViewById(R.id.viewer_back).performClick();
        assertEquals(1, shadowOf(viewer).getResultCode());
        Intent result = shadowOf(viewer).getResultIntent();
        assertEquals(manual.getAbsolutePath(), result.getStringExtra("PdfFilePath"));
        assertEquals("3", result.getStringExtra("signStatus"));
    }
}
