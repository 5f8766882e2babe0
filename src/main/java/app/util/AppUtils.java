package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONObject;
import com.fenmevo.yxd.bridge.JsToBean;
import com.fenmevo.yxd.bridge.callback.DocHashList;
import com.fenmevo.yxd.common.DataCache;
import com.fenmevo.yxd.data.BaseData;
import com.fenmevo.yxd.manage.SignManager;
import com.fenmevo.yxd.tools.AESUtil;
import com.fenmevo.yxd.tools.BaseTool;
import com.fenmevo.yxd.tools.FileUtil;
import com.fenmevo.yxd.tools.PDFFileTool;
import com.fenmevo.yxd.tools.SdTool;
import com.fenmevo.yxd.tools.SharedPreferencesTools;
import com.fenmevo.yxd.tools.ToastTool;
import com.fenmevo.yxd.tools.VersionTool;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.melrodex.AnySignApp;

import azt.com.view.dialog.WaitingDialog;

import java.io.File;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import app.seal.util.StringCallback;

/**
 * Static helpers of the app: logging, toasts, the loading dialog, the login data kept in the
 * preferences, the JSON replies sent to the web page, files and signing.
 */
public class AppUtils {

    private static final String TAG = ">>";

    private static final Gson GSON = new Gson();

    /** Characters a file or folder name may not contain. */
    private static final String ILLEGAL_NAME_CHARS = "\\/:*?\"<>|";

    public static void logVerbose(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    // ---------------------------------------------------------------- toasts and dialogs

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showCenterToast(Context context, String msg) {
        ToastTool.showToast(context, msg);
    }

    /**
     * Puts a spinner with a "loading" text into the dialog.
     */
    public static void setupWaitingDialog(Context context, Dialog dialog) {
        WaitingDialog.createCustomDialog(context, dialog);
    }

    /**
     * Sets up the loading dialog and shows it, unless the activity is already closing.
     */
    public static void showLoadingDialog(Activity activity, Dialog dialog) {
        setupWaitingDialog(activity, dialog);
        dialog.setCancelable(false);
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    // ---------------------------------------------------------------- login data in the preferences

    public static String getToken(Context context) {
        return SharedPreferencesTools.getToken(context);
    }

    public static void saveToken(Context context, String token) {
        SharedPreferencesTools.saveToken(context, token);
    }

    public static String getLoginName(Context context) {
        return SharedPreferencesTools.getUserId(context);
    }

    public static void saveGesturesMd5(Context context, String md5) {
        SharedPreferencesTools.saveGesturesMd5(context, md5);
    }

    public static void savePreference(Context context, String key, String value) {
        SharedPreferencesTools.saveKey(context, key, value);
    }

    public static boolean isTimeStampEnabled(Context context) {
        return SharedPreferencesTools.getTimeTempStatus(context);
    }

    // ---------------------------------------------------------------- replies to the web page

    /**
     * The reply for the page: {"code": "<code>", "callback": ..., "message": ..., "data": ...}.
     * The code is written as a string; data is left out when null.
     */
    public static <T> String buildCallbackJson(int code, String callback, String msg, T data) {
        JsonObject json = new JsonObject();
        json.addProperty("code", String.valueOf(code));
        json.addProperty("callback", callback);
        json.addProperty("message", msg);
        if (data != null) {
            json.add("data", GSON.toJsonTree(data));
        }
        return GSON.toJson(json);
    }

    /**
     * Builds the reply for the callback and message of jsToBean, code 0 when it is marked as
     * succeeded (or not marked at all) and 1 when not, and hands it to callback.
     */
    public static <T> void sendWithCallback(JsToBean jsToBean, T data, StringCallback callback) {
        JsonObject bean = GSON.toJsonTree(jsToBean).getAsJsonObject();
        JsonElement succeed = bean.get("suceed");
        int code = succeed == null || succeed.isJsonNull() || succeed.getAsBoolean() ? 0 : 1;
        String json = buildCallbackJson(code, jsToBean.getCallback(), jsToBean.getMessage(), data);
        callback.onCallBack(json);
    }

    /**
     * The common fields of an open-API request: version, appId, timestamp, nonce and the user
     * verification data of the chosen certificate, plus the device id when addDeviceId is set.
     */
    public static JSONObject buildUserJson(Context context, boolean addDeviceId) {
        JSONObject json = new JSONObject();
        json.put("version", "1.0");
        json.put("appId", BaseData.faceAuthAccount);
        json.put("timestamp", System.currentTimeMillis());
        json.put("nonce", "" + new Random().nextInt(1000000));
        if (DataCache.getCertSelBean() != null) {
            json.put("userVerityData", DataCache.getCertSelBean().getUserVerityData());
            json.put("userVerityType", DataCache.getCertSelBean().getUserVerityType());
        }
        if (addDeviceId) {
            json.put("deviceId", getDeviceId(context));
        }
        return json;
    }

    // ---------------------------------------------------------------- files

    /**
     * The app's storage root (see SdTool.getSDPath).
     */
    public static String getCachePath() {
        return SdTool.getSDPath();
    }

    /**
     * Creates the folder with its parents when missing and returns it.
     */
    public static File ensureDirectory(String path) {
        return SdTool.creatSDDir(path);
    }

    /**
     * The file content, or null when the file does not exist or cannot be read.
     */
    public static byte[] readFileBytes(String path) {
        return FileUtil.readFileByte(path);
    }

    public static Boolean writeFile(String path, byte[] data) {
        return FileUtil.writeFile(path, data);
    }

    public static void deleteRecursively(File file) {
        FileUtil.deleteDir(file);
    }

    /**
     * 0 for a PDF file, 1 for any other file.
     */
    public static int getFileType(String path) {
        return path != null && path.toLowerCase().endsWith(".pdf") ? 0 : 1;
    }

    /**
     * 0 when the name is that of a PDF file, 1 otherwise.
     */
    public static int checkPdfType(String name) {
        return getFileType(name);
    }

    public static boolean containsIllegalChars(String name) {
        for (int i = 0; i < name.length(); i++) {
            if (ILLEGAL_NAME_CHARS.indexOf(name.charAt(i)) >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The file behind a file:// or content:// uri; content is copied to yxd/localPDF when the
     * provider gives no file path.
     */
    public static File getFileFromUri(Activity activity, Uri uri) {
        String path = PDFFileTool.getFileFromUri(activity, uri, getCachePath() + "/yxd/localPDF");
        return path == null ? null : new File(path);
    }

    /**
     * Opens the system share sheet for the file.
     */
    public static void shareFile(Activity activity, File file) {
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(getFileType(file.getName()) == 0 ? "application/pdf" : "*/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, file.getName()));
    }

    public static String encodeBase64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    // ---------------------------------------------------------------- PDF and signing

    /**
     * Opens the PDF at path in the signing viewer (ViewerActivity, through
     * BaseTool.openAnySignPdfFile) with mode as its open type and password as the certificate's
     * password; the viewer's result comes back to activity with request code 1.
     */
    public static void openPdfForSign(Activity activity, String path, String url, String account, String password,
                                      int mode, Thread signThread, boolean signAfterOpen) {
        logVerbose("openPdfForSign mode " + mode + ": " + path);
        BaseTool.openAnySignPdfFile(activity, path, password, null, null, mode, null);
    }

    /**
     * Signs the Base64 hash with the device key stored under keyId (see
     * SignManager.execSignAsyn) and reports the PKCS#7 result to listener.
     */
    public static void signHashAndVerify(Activity activity, String hash, String keyId, int hashType,
                                         SignManager.SignAsynCollBck listener) {
        SignManager.execSignAsyn(activity, hash, keyId, hashType, listener);
    }

    /**
     * Signs every document hash of the list (see SignManager.BatchSign).
     */
    public static void signDocuments(Activity activity, int hashType, List<DocHashList> docHashList,
                                     SignManager.BatchHashSignCallback callback) {
        SignManager.BatchSign(activity, hashType, docHashList, callback);
    }

    // ---------------------------------------------------------------- device and app

    /**
     * A stable id of this device: made once from ANDROID_ID (or a random UUID) and then kept in
     * the preferences.
     */
    public static String getDeviceId(Context context) {
        String deviceId = SharedPreferencesTools.getDeviceID(context);
        if (deviceId == null || deviceId.isEmpty()) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (deviceId == null || deviceId.isEmpty()) {
                deviceId = UUID.randomUUID().toString().replace("-", "");
            }
            SharedPreferencesTools.saveDeviceID(context, deviceId);
        }
        return deviceId;
    }

    /**
     * The versionName of the app, "" when it cannot be read.
     */
    public static String getAppVersion() {
        String version = VersionTool.getVersionName(AnySignApp.getAppContext());
        return version == null ? "" : version;
    }

    /**
     * The package of an installed app store that can show this app's page, "" when there is none.
     */
    public static String getMarketPackage() {
        Context context = AnySignApp.getAppContext();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, 0);
        if (infos != null && !infos.isEmpty()) {
            return infos.get(0).activityInfo.packageName;
        }
        return "";
    }

    // ---------------------------------------------------------------- misc

    /**
     * Decrypts the AES text of a signing QR code (see AESUtil.decrypts); "" when it fails.
     */
    public static String aesDecrypt(String data) {
        return AESUtil.decrypts(data);
    }

    /**
     * Keeps the soft keyboard closed when the screen opens; it shows once an input is tapped.
     */
    public static void setupActivity(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * The current time as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getCurrentTimeString() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
    }
}
