/*
 * Opens ThirtPartyEntranceActivity from ACTION_SEND and ACTION_VIEW intents and checks how it gets
 * permissions, all-files access and the shared PDF before handing over to WebViewActivity. The two
 * nested providers answer the shared content URI: MailAttachments names the file and serves its
 * bytes, UnnamedAttachments gives only a size. PageBridge sets whether all-files access is
 * reported as granted, and tests turn it on before delivering the settings result. A denied
 * permission result must leave the screen opening nothing.
 */
package com.fenmevo.yxd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.fenmevo.yxd.activity.web.PageBridge;
import com.fenmevo.yxd.activity.web.WebViewActivity;
import com.fenmevo.yxd.data.BaseData;
import com.fenmevo.yxd.tools.SdTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.FileNotFoundException;
import java.io.File;
import java.nio.file.Files;

/** A PDF opened or shared from another app. */
@RunWith(RobolectricTestRunner.class)
public class ThirtPartyEntranceActivityTest {

    /** The sharing app's provider: one PDF, named but with no file path. */
    public static class MailAttachments extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The only column is DISPLAY_NAME, and its value carries a "../" prefix; the copy
            // still lands as localPDF/offer.pdf, so the name's directory part is not used.
            MatrixCursor row = new MatrixCursor(new String[]{MediaStore.MediaColumns.DISPLAY_NAME});
            row.addRow(new Object[]{"../offer.pdf"});
            return row;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            try {
                // Each open writes a fresh temp file and returns a read-only descriptor to it.
                File f = File.createTempFile("attachment", ".pdf");
                Files.write(f.toPath(), "%PDF-1.7 offer".getBytes());
                return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (java.io.IOException e) {
                throw new FileNotFoundException(e.toString());
            }
        }
        @Override public String getType(Uri uri) { return "application/pdf"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** A provider that has neither a file path nor a name for its file. */
    public static class UnnamedAttachments extends MailAttachments {
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Only SIZE is given, 14, the byte count of "%PDF-1.7 offer" (8 + 1 + 5), so the
            // screen gets no name to copy the file under.
            MatrixCursor row = new MatrixCursor(new String[]{OpenableColumns.SIZE});
            row.addRow(new Object[]{14});
            return row;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void aSharedPdfIsCopiedToTheAppsFolderAndHandedToTheWebShell() throws Exception {
        PageBridge.externalStorage();
        // With all-files access reported as off, the screen starts the manage-all-files settings
        // page for a result instead of copying.
        PageBridge.allFilesAccess(false);
        shadowOf(app).grantPermissions(PERMISSIONS);
        Robolectric.setupContentProvider(MailAttachments.class, "com.example.mail.files");
        Uri shared = Uri.parse("content://com.example.mail.files/attachment/7");
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, shared);

        ThirtPartyEntranceActivity entrance = Robolectric.buildActivity(ThirtPartyEntranceActivity.class, send).setup().get();
        ShadowActivity shadow = shadowOf(entrance);
        ShadowActivity.IntentForResult access = shadow.getNextStartedActivityForResult();
        assertEquals("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", access.intent.getAction());

        // Access is switched on before the result arrives, so handling that result goes on to copy
        // the file.
        PageBridge.allFilesAccess(true);
        shadow.receiveResult(access.intent, Activity.RESULT_OK, null);
        // The copy goes to the yxd/localPDF folder of the SD path under the provider's display
        // name, and BaseData.thirtpartyfilepath records where it went.
        File copy = new File(SdTool.getSDPath() + "/yxd/localPDF", "offer.pdf");
        assertEquals(copy.getPath(), BaseData.thirtpartyfilepath);
        assertEquals("%PDF-1.7 offer", new String(Files.readAllBytes(copy.toPath())));
        Intent web = shadow.getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The web shell is opened with its pdf extra set to "pdf", and the entrance finishes
        // behind it.
        assertEquals("pdf", web.getStringExtra("pdf"));
        assertTrue(entrance.isFinishing());
    }

    @Test
    public void aSharedFileWithoutANameStillOpensTheWebShell() {
        PageBridge.externalStorage();
        PageBridge.allFilesAccess(true);
        shadowOf(app).grantPermissions(PERMISSIONS);
        Robolectric.setupContentProvider(UnnamedAttachments.class, "com.example.unnamed.files");
        Uri shared = Uri.parse("content://com.example.unnamed.files/attachment/8");
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, shared);

        ThirtPartyEntranceActivity entrance = Robolectric.buildActivity(ThirtPartyEntranceActivity.class, send).setup().get();
        // With no name there is no copy and no recorded path, yet the web shell still opens.
        assertNull(BaseData.thirtpartyfilepath);
        assertEquals(WebViewActivity.class.getName(), shadowOf(entrance).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void allFilesAccessGrantedOnTheSecondAskAlsoHandsThePdfOn() throws Exception {
        PageBridge.externalStorage();
        PageBridge.allFilesAccess(false);
        shadowOf(app).grantPermissions(PERMISSIONS);
        Robolectric.setupContentProvider(MailAttachments.class, "com.example.mail.files");
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/pdf")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.example.mail.files/attachment/7"));
        ShadowActivity shadow = shadowOf(Robolectric.buildActivity(ThirtPartyEntranceActivity.class, send).setup().get());
        // Cancelling the first settings visit makes the screen show a dialog asking again.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted, which starts the settings page a second time
        // with request code 1111.
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult access = shadow.getNextStartedActivityForResult();
        assertEquals(1111, access.requestCode);

        PageBridge.allFilesAccess(true);
        shadow.receiveResult(access.intent, Activity.RESULT_OK, null);
        assertEquals(WebViewActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deniedPermissionsOpenNothing() {
        // No permissions are granted in this test, so the screen asks for them through an
        // RxPermissions fragment.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("file:///sdcard/a.pdf"), "application/pdf");
        ThirtPartyEntranceActivity entrance = Robolectric.buildActivity(ThirtPartyEntranceActivity.class, view).setup().get();
        android.app.Fragment request = entrance.getFragmentManager().findFragmentByTag("RxPermissionsRequest");
        // The result goes straight to that fragment, with -1, PERMISSION_DENIED, for each of the
        // four permissions.
        request.onRequestPermissionsResult(42, PERMISSIONS, new int[]{-1, -1, -1, -1});
        assertEquals("读取权限已关闭", ShadowToast.getTextOfLatestToast());
        // The only activity started is the permission request itself; the null that follows shows
        // no PDF screen was opened.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(entrance).getNextStartedActivity().getAction());
        assertNull(shadowOf(entrance).getNextStartedActivity());
    }
}
