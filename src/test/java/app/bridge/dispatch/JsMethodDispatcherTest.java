/*
 * Robolectric tests that drive each bridge method of the web screen through PageBridge, sending
 * JSON messages the way the page does and checking the JSON reply, the shared preferences, the
 * loaded URL or the next activity started. setUp starts StubServer, grants permissions, prepares
 * external storage and opens the page against the returned port, and tearDown stops the server
 * after each test. Methods that answer at once go through call, which returns the reply. Methods
 * that open another screen are sent with sendRaw and settle; the test then feeds that screen's
 * result back with receiveResult and waits with awaitReply for a script newer than the one noted
 * by lastScript. Photos stands in for the media store so the picker finds exactly one photo.
 */
package app.bridge.dispatch;

import static com.fenmevo.yxd.activity.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmevo.yxd.activity.DocActivity;
import com.fenmevo.yxd.activity.LocalFileSignActivity;
import com.fenmevo.yxd.activity.setting.PdfActivity;
import com.fenmevo.yxd.activity.web.PageBridge;
import com.fenmevo.yxd.bean.doc.bean.FileInfo;
import com.fenmevo.yxd.common.CommonUtil;
import com.fenmevo.yxd.data.BaseData;
import com.xuexiang.xqrcode.ui.CaptureActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;

import app.util.AppUtils;
import server.StubServer;

/** Every JSToNative method of WebViewActivity, sent the way the page sends it. */
@RunWith(RobolectricTestRunner.class)
public class JsMethodDispatcherTest {

    /**
     * The Robolectric application, used for shared preferences, the package manager and permission
     * grants.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Opened fresh in setUp for every test; it exposes the activity and web view that the
     * assertions inspect.
     */
    private PageBridge page;

    @Before
    public void setUp() throws Exception {
        // The port returned here is passed to PageBridge.open, so the page talks to this stub
        // server.
        int port = StubServer.start(0);
        // Granted before the page opens, so bridge calls that need these permissions find them
        // already held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Called before open, so whatever it sets up is in place when the activity starts.
        PageBridge.externalStorage();
        page = PageBridge.open(port);
    }

    @After
    public void tearDown() {
        // Stops the server after every test so the next setUp starts its own.
        StubServer.stop();
    }

    /**
     * The shadow records activities started by the page and lets a test hand a result back through
     * receiveResult.
     */
    private ShadowActivity screen() {
        return shadowOf(page.activity);
    }

    @Test
    public void serviceConfigStoresTheServerAndReloads() throws Exception {
        // The reply carries code "0", echoes the callback name and echoes type in data; the stored
        // preference and the loaded URL are both expected to be CommonUtil.url.
        JSONObject reply = page.call("serviceConfig", "serviceConfigCallback", "{\"type\":\"3\"}");
        assertEquals("0", reply.getString("code"));
        assertEquals("serviceConfigCallback", reply.getString("callback"));
        assertEquals("3", reply.getJSONObject("data").getString("type"));
        assertEquals(CommonUtil.url, app.getSharedPreferences("ipConfig", Context.MODE_PRIVATE).getString("ipConfig", ""));
        assertEquals(CommonUtil.url, shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void reloadLoadsTheStartPageAgain() throws Exception {
        // Loads another page first, so the later URL check only passes if reload loaded the start
        // page again.
        page.webView.loadUrl("about:blank");
        JSONObject reply = page.call("reload", "reloadCallback", "{}");
        assertEquals("reloadCallback", reply.getString("callback"));
        assertEquals(CommonUtil.url, shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void timestampSwitchIsStoredAndRead() throws Exception {
        // Status is "1" for true and "2" for false; each set is followed by a get to show that the
        // value is persisted, not just echoed.
        assertEquals("1", page.call("setTimestampSwitch", "ts", "{\"timestampStatus\":true}")
                .getJSONObject("data").getString("status"));
        // A null third argument sends the method with no parameters.
        assertEquals("1", page.call("getTimestampSwitch", "ts", null).getJSONObject("data").getString("status"));
        assertEquals("2", page.call("setTimestampSwitch", "ts", "{\"timestampStatus\":false}")
                .getJSONObject("data").getString("status"));
        assertEquals("2", page.call("getTimestampSwitch", "ts", null).getJSONObject("data").getString("status"));
    }

    @Test
    public void appIdDeviceIdAndAppInfoDescribeThisInstallation() throws Exception {
        // getAppId answers with this static, so it is set before the call.
        BaseData.faceAuthAccount = "stubAppKey";
        assertEquals("stubAppKey", page.call("getAppId", "idCb", null).getJSONObject("data").getString("appId"));
        // The device id must match AppUtils.getDeviceId and is reused below to check the
        // appInitInfo reply.
        String deviceId = page.call("getDeviceId", "devCb", null).getJSONObject("data").getString("deviceId");
        assertEquals(AppUtils.getDeviceId(app), deviceId);
        JSONObject info = page.call("appInitInfo", "initCb", null).getJSONObject("data");
        assertEquals(deviceId, info.getString("deviceId"));
        assertEquals("android", info.getString("deviceType"));
        assertEquals(app.getPackageName(), info.getString("appBundId"));
    }

    @Test
    public void codeSignCompleteGoesBackToTheAppsOwnKey() throws Exception {
        // After the call faceAuthAccount must equal BaseData.mobileCertAccount, and the reply has
        // code "0" with an empty message.
        BaseData.faceAuthAccount = "stubAppKey";
        JSONObject reply = page.call("codeSignComplete", "doneCb", null);
        assertEquals("0", reply.getString("code"));
        assertEquals("", reply.getString("message"));
        assertEquals(BaseData.mobileCertAccount, BaseData.faceAuthAccount);
    }

    @Test
    public void scanOpensTheScannerAndSendsTheDecodedText() throws Exception {
        // Sent with sendRaw because the answer comes only after the scanner returns; settle gives
        // the dispatch time to start the scanner before the start is read.
        page.sendRaw(PageBridge.message("scan", "scanCb", "{\"type\":\"0\"}"));
        PageBridge.settle(300);
        Intent scan = screen().getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

        // Set before the scanner is built, so the built scanner finishes with this text as its
        // result.
        CaptureActivity.scanResult = "<softsign>QRDATA";
        ShadowActivity scanner = shadowOf(Robolectric.buildActivity(CaptureActivity.class, scan).setup().get());
        // Noted so that awaitReply waits for a script newer than this one.
        String before = page.lastScript();
        // The scanner's own result code and intent are fed back to the page's activity as if the
        // scanner had closed.
        screen().receiveResult(scan, scanner.getResultCode(), scanner.getResultIntent());
        JSONObject reply = page.awaitReply(before);
        assertEquals("scanCb", reply.getString("callback"));
        // The type is echoed and codeContent is the scanned text unchanged, prefix included.
        assertEquals("0", reply.getJSONObject("data").getString("type"));
        assertEquals("<softsign>QRDATA", reply.getJSONObject("data").getString("codeContent"));
    }

    @Test
    public void getFileOpensTheDocumentsAndSendsTheChosenFile() throws Exception {
        page.sendRaw(PageBridge.message("getFile", "fileCb", null));
        PageBridge.settle(300);
        ShadowActivity.IntentForResult docs = screen().getNextStartedActivityForResult();
        assertEquals(DocActivity.class.getName(), docs.intent.getComponent().getClassName());

        // An 8-byte file whose contents can be compared after the Base64 round trip.
        File pdf = new File(app.getCacheDir(), "contract.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4".getBytes());
        FileInfo chosen = new FileInfo();
        chosen.setFileLocalPath(pdf.getAbsolutePath());
        String before = page.lastScript();
        // The chosen file travels as a FileInfo under the "fileInfo" extra; the reply gives the
        // name, the extension as fileType, and the bytes Base64-encoded in "file".
        screen().receiveResult(docs.intent, android.app.Activity.RESULT_OK, new Intent().putExtra("fileInfo", chosen));
        JSONObject data = page.awaitReply(before).getJSONObject("data");
        assertEquals("contract.pdf", data.getString("fileName"));
        assertEquals("pdf", data.getString("fileType"));
        assertEquals("%PDF-1.4", new String(Base64.decode(data.getString("file"), Base64.DEFAULT)));
    }

    @Test
    public void updateLatestAppOpensTheAppStore() throws Exception {
        // Registers a store that resolves the market link for this package, so the bridge finds a
        // store; the test below registers none.
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.example.store";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName())), store);
        JSONObject reply = page.call("updateLatestApp", "updCb", "{\"updateUrl\":\"http://127.0.0.1:1/app.apk\"}");
        // Code "1" with the redirect message, and the started intent is the market link bound to
        // the registered store's package.
        assertEquals("1", reply.getString("code"));
        assertEquals("正在跳转应用市场...", reply.getString("message"));
        Intent market = screen().getNextStartedActivity();
        // The expected link spells out the package id, so this assumes the test application's
        // package is com.fenmevo.yxd.
        assertEquals("market://details?id=com.fenmevo.yxd", market.getDataString());
        assertEquals("com.example.store", market.getPackage());
    }

    @Test
    public void appVersionCheckWithoutAStoreDownloadsTheApk() throws Exception {
        // No store is registered here; the downloads package is installed instead, and the update
        // is expected to go through DownloadManager.
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(app.getPackageManager()).installPackage(downloads);
        String apk = BaseData.update_url + "/app.apk";
        JSONObject reply = page.call("appVersionCheck", "verCb", "{\"updateUrl\":\"" + apk + "\"}");
        assertEquals("1", reply.getString("code"));
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The bridge keeps the download id in "update_preferences" under "downloadId"; -1 means
        // none was stored, and the enqueued request found by that id must target the apk URL.
        long id = app.getSharedPreferences("update_preferences", Context.MODE_PRIVATE).getLong("downloadId", -1);
        assertEquals(Uri.parse(apk), shadowOf(shadowOf(dm).getRequest(id)).getUri());
    }

    @Test
    public void storeLoginTokenKeepsTheLogin() throws Exception {
        // Cleared first, so the final assertTrue shows storeLoginToken set it.
        BaseData.isLogin = false;
        JSONObject reply = page.call("storeLoginToken", "loginCb",
                "{\"loginToken\":\"tok-1\",\"userId\":\"alice\",\"idCard\":\"110101199001011234\"}");
        assertEquals("tok-1", reply.getJSONObject("data").getString("loginToken"));
        // The token is readable through AppUtils.getToken, while userId and idCard land in the
        // "YXD" preferences as "loginname" and "IdCard".
        assertEquals("tok-1", AppUtils.getToken(app));
        assertEquals("alice", app.getSharedPreferences("YXD", Context.MODE_PRIVATE).getString("loginname", ""));
        assertEquals("110101199001011234", app.getSharedPreferences("YXD", Context.MODE_PRIVATE).getString("IdCard", ""));
        assertTrue(BaseData.isLogin);
    }

    @Test
    public void viewFileSavesTheFileAndOpensIt() throws Exception {
        // All-files access is reported as granted here; the localSignature test reports it as
        // refused to reach the settings prompt.
        PageBridge.allFilesAccess(true);
        // NO_WRAP keeps the Base64 on one line, so it can sit inside the JSON string without raw
        // newlines.
        String content = Base64.encodeToString("%PDF-1.4 view".getBytes(), Base64.NO_WRAP);
        JSONObject reply = page.call("viewFile", "viewCb", "{\"fileName\":\"report.pdf\",\"file\":\"" + content + "\"}");
        assertEquals("report.pdf", reply.getJSONObject("data").getString("fileName"));
        // A longer wait than elsewhere, since the PDF screen starts after the reply has been sent.
        PageBridge.settle(700);
        Intent pdf = screen().getNextStartedActivity();
        assertEquals(PdfActivity.class.getName(), pdf.getComponent().getClassName());
        // The file is expected under its own name in the public Downloads folder, and that path is
        // handed to the PDF screen as "filepath".
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "report.pdf");
        assertEquals(saved.getAbsolutePath(), pdf.getStringExtra("filepath"));
        assertEquals("%PDF-1.4 view", new String(Files.readAllBytes(saved.toPath())));
    }

    @Test
    public void localSignatureAsksForFileAccessThenOpensLocalFileSign() throws Exception {
        // With access refused, the bridge first opens the all-files access settings under request
        // code 2222.
        PageBridge.allFilesAccess(false);
        page.sendRaw(PageBridge.message("localSignature", "localCb", "{\"type\":\"1\"}"));
        PageBridge.settle(300);
        ShadowActivity.IntentForResult access = screen().getNextStartedActivityForResult();
        assertEquals("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", access.intent.getAction());
        assertEquals(2222, access.requestCode);

        // Access is granted before the result comes back, so handling request 2222 goes on to
        // LocalFileSignActivity.
        PageBridge.allFilesAccess(true);
        screen().receiveResult(access.intent, android.app.Activity.RESULT_OK, null);
        Intent local = screen().getNextStartedActivity();
        assertEquals(LocalFileSignActivity.class.getName(), local.getComponent().getClassName());
        // The default of true means this only passes if isAdmin is sent explicitly as false.
        assertFalse(local.getBooleanExtra("isAdmin", true));
    }

    @Test
    public void storageWritesReadsAndGivesTheVersion() throws Exception {
        // Type "1" writes key and value to the "ipConfig" preferences, "2" reads the key back, and
        // "3" returns the app version as version_number without needing a key.
        JSONObject written = page.call("storage", "stCb", "{\"type\":\"1\",\"key\":\"theme\",\"value\":\"dark\"}").getJSONObject("data");
        assertEquals("dark", written.getString("value"));
        assertEquals("dark", app.getSharedPreferences("ipConfig", Context.MODE_PRIVATE).getString("theme", ""));
        JSONObject read = page.call("storage", "stCb", "{\"type\":\"2\",\"key\":\"theme\",\"value\":\"?\"}").getJSONObject("data");
        assertEquals("dark", read.getString("value"));
        JSONObject version = page.call("storage", "stCb", "{\"type\":\"3\",\"value\":\"?\"}").getJSONObject("data");
        assertEquals(AppUtils.getAppVersion(), version.getString("version_number"));
    }

    @Test
    public void storageReadsWithoutAValue() throws Exception {
        page.call("storage", "stCb", "{\"type\":\"1\",\"key\":\"theme\",\"value\":\"dark\"}");
        // The read leaves out "value" and must still answer with the stored one.
        JSONObject read = page.call("storage", "stCb", "{\"type\":\"2\",\"key\":\"theme\"}");
        assertEquals("dark", read.getJSONObject("data").getString("value"));
    }

    @Test
    public void aMessageWithoutMethodsIsIgnored() throws Exception {
        // A message with no "methods" field; no reply is checked, only that pageReady is still
        // true afterwards.
        page.sendRaw("{\"callback\":\"x\"}");
        PageBridge.settle(300);
        assertTrue(page.activity.pageReady);
    }

    /** The device's media store as the gallery reads it: one photo, its row and its file. */
    public static class Photos extends ContentProvider {
        /**
         * Static, so the test sets the file before registering the provider, and query and
         * openFile both use it.
         */
        static File photo;
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the uri, selection and sort, and returns one row holding just the requested
         * columns in projection order.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // date_added is in seconds, derived from lastModified in milliseconds divided by 1000;
            // width and height match the 640×480 bitmap written by the test.
            Map<String, Object> row = Map.of("_id", 1L, "_data", photo.getPath(), "mime_type", "image/jpeg",
                    "width", 640, "height", 480, "_size", photo.length(), "bucket_id", 1L,
                    "bucket_display_name", "Camera", "_display_name", photo.getName(), "date_added", photo.lastModified() / 1000);
            MatrixCursor cursor = new MatrixCursor(projection);
            MatrixCursor.RowBuilder line = cursor.newRow();
            for (String column : projection) {
                // A column not in the map gets 0, so any projection the picker asks for yields a
                // full row.
                line.add(row.getOrDefault(column, 0));
            }
            return cursor;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Every uri opens the same file read-only.
            return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * The picker only reads, so insert, delete and update do nothing.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void documentPhotoLetsThePickerCropThePhotoForThePage() throws Exception {
        // Placed under DCIM/Camera to match the "Camera" bucket name the provider reports.
        Photos.photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/card.jpg");
        Photos.photo.getParentFile().mkdirs();
        // 640 × 480 = 307,200 pixels, the size the provider row reports.
        int[] pixels = new int[640 * 480];
        for (int i = 0; i < pixels.length; i++) {
            // Every pixel is opaque, with its colour varying from pixel to pixel.
            pixels[i] = 0xFF000000 | (int) (i * 2654435761L);
        }
        try (FileOutputStream out = new FileOutputStream(Photos.photo)) {
            Bitmap.createBitmap(pixels, 640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Registered under the MediaStore authority, so the picker's media queries and file opens
        // reach Photos.
        Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
        // Granted here on top of the permissions from setUp.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the picker ignores a start within 600 ms of boot
        page.sendRaw(PageBridge.message("documentPhoto", "documentPhotoCallback", null));
        PageBridge.settle(300);
        Intent started = screen().getNextStartedActivity();
        assertEquals(PictureSelectorSupporterActivity.class.getName(), started.getComponent().getClassName());
        // Builds the picker from the very intent the page started.
        Activity picker = Robolectric.buildActivity(PictureSelectorSupporterActivity.class, started).setup().get();
        RecyclerView grid = picker.findViewById(com.luck.picture.lib.R.id.recycler);
        waitFor(() -> grid.findViewHolderForAdapterPosition(1) != null); // the camera tile, then the photo

        // Ticks the photo's check box, then presses complete to hand the selection back to the
        // page.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(com.luck.picture.lib.R.id.btnCheck).performClick();
        String before = page.lastScript();
        picker.findViewById(com.luck.picture.lib.R.id.ps_complete_select).performClick();
        // waitFor compares references with !=, so it waits until lastScript returns a different
        // String object from the one noted.
        waitFor(() -> page.lastScript() != before);
        JSONObject data = page.awaitReply(before).getJSONObject("data");
        // The CROP_ prefix and a square size from a 640×480 source show that the photo was cropped
        // before the reply.
        assertTrue(data.getString("fileName").startsWith("CROP_"));
        assertEquals("jpg", data.getString("suffixName"));
        byte[] jpeg = Base64.decode(data.getString("file"), Base64.DEFAULT);
        BitmapFactory.Options cropped = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without decoding pixels.
        cropped.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, cropped);
        assertEquals(0xFFD8, (jpeg[0] & 0xFF) << 8 | (jpeg[1] & 0xFF)); // a JPEG
        assertTrue(cropped.outWidth > 0);
        assertEquals(cropped.outWidth, cropped.outHeight);
    }

    @Test
    public void malformedMessageAndUnknownMethodTakeTheErrorPath() throws Exception {
        // Broken JSON yields no reply, a toast starting with "nativeCallback JSON Exception:" and
        // a page still marked ready; an unknown method name makes call return null.
        String before = page.lastScript();
        page.sendRaw("{\"methods\":");
        assertNull(page.awaitReply(before));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("nativeCallback JSON Exception:"));
        assertTrue(page.activity.pageReady);

        assertNull(page.call("noSuchMethod", "x", null));
        assertTrue(page.activity.pageReady);
    }
}
