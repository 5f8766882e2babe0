/*
 * Helpers for three jobs: building an MD5 request signature, fetching and installing the app's
 * update APK through the system DownloadManager, and copying a PDF file. downloadApk keeps one
 * download id in preferences across calls. Each call first looks at the download that id names. It
 * then installs a finished APK, waits on a download still in progress, or discards the entry and
 * enqueues a fresh download whose id replaces the stored one. createSign and savePdfFile share no
 * state with it.
 */
package app.helper;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.fenmevo.yxd.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import com.fenmevo.yxd.data.BaseData;
import app.update.download.DownloadManagerHelper;
import app.update.download.UpdateManager;
import app.update.util.PreferenceHelper;
import app.update.util.UpdateLogger;
import app.util.AppUtils;

import org.melrodex.pdfdroid.analysis.FileUtils;

public class DownloadUtils {

    /**
     * Builds the signature from the string values of every key except "sign" whose value is
     * non-null, plus the secret. These are sorted as strings, joined with no separator, and
     * MD5-hashed over UTF-8 into 32 lowercase hex digits. Keys only select values; their names and
     * order never enter the hash. For {a:"b", c:"a"} and secret "s" the hashed text is "abs".
     * Returns "" if MD5 or UTF-8 is unavailable.
     */
    public static String createSign(JSONObject paramData) {
        String sign = "";
        String faceAuthAccount = BaseData.faceAuthAccount;
        String secret = BaseData.faceAuthPwd;

        // 这里取 sign加密用到的参数
        ArrayList<String> signValues = new ArrayList<>();
        Iterator<String> iterator = paramData.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (!key.equals("sign") && paramData.getString(key) != null) {
                signValues.add(paramData.getString(key));
            }
        }
        signValues.add(secret);
        // The account is only logged; it plays no part in the signature.
        AppUtils.logVerbose("getSigns faceAuthAccount:" + faceAuthAccount);
        // Natural String order, so "10" sorts before "9" and uppercase letters before lowercase.
        Collections.sort(signValues);
        String joined = TextUtils.join("", signValues);
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(joined.getBytes("utf-8"));
            byte[] digest = md5.digest();
            // 转16进制字符串
            int i;
            StringBuffer buf = new StringBuffer("");
            // Each byte is widened to 0..255 and padded to two digits: byte -1 becomes 255 and
            // "ff", byte 10 becomes "0a".
            for (int offset = 0; offset < digest.length; offset++) {
                i = digest[offset];
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            sign = buf.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sign;
    }

    /**
     * 下载sd卡本地apk安装文件
     */
    public static void downloadApk(final Context context, String downloadUrl) {
        AppUtils.logVerbose("=========upDownFile=========");
        // Does nothing for a null or empty URL.
        if (StringUtils.isStringEmpty(downloadUrl)) {
            return;
        }

        // The application context is used for every system call below, so the Context passed in is
        // only read for the two strings.
        final Context appContext = context.getApplicationContext();
        String apkName = context.getResources().getString(R.string.app_name);
        String apkDesc = context.getString(R.string.system_download_description);
        // 确保更新管理单例已创建
        synchronized (UpdateManager.class) {
            if (UpdateManager.instance == null) {
                UpdateManager.instance = new UpdateManager();
            }
        }
        // Turns on the update logger, which also gates the Log.e and Log.d calls further down.
        UpdateLogger.getInstance().enabled = true;
        // Starts as disabled, so any failure reading the setting is treated like a disabled
        // download provider.
        int enabled = 0;
        try {
            int settingEnabled = appContext.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
            // The DEFAULT and ENABLED states count as usable; the three disabled states do not.
            if (settingEnabled == PackageManager.COMPONENT_ENABLED_STATE_DISABLED || settingEnabled == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER || settingEnabled == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
                enabled = 0;
            } else {
                enabled = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With the download provider disabled nothing is enqueued: the user is told, then sent to
        // its app details page when some activity can show it.
        if (enabled == 0) {
            Toast.makeText(appContext, R.string.system_download_component_disable, Toast.LENGTH_SHORT).show();
            Intent downloadManagerDetailIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            downloadManagerDetailIntent.setData(Uri.parse("package:com.android.providers.downloads"));
            boolean isStartResolve = downloadManagerDetailIntent.resolveActivity(appContext.getPackageManager()) != null;
            if (isStartResolve) {
                appContext.startActivity(downloadManagerDetailIntent);
            }
        } else {
            // -1 means no download has been recorded yet, which skips straight to a new download.
            long downloadId = PreferenceHelper.get(appContext).preferences.getLong("downloadId", -1L);
            UpdateLogger.getInstance().log("local download id is " + downloadId);
            if (downloadId != -1) {
                if (DownloadManagerHelper.instance == null) {
                    DownloadManagerHelper.instance = new DownloadManagerHelper();
                }
                DownloadManagerHelper helper = DownloadManagerHelper.instance;
                DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
                Cursor statusCursor = helper.getDownloadManager(appContext).query(query);
                // Stays -1 when the cursor is null or has no row, for example after the entry was
                // removed; that case falls through to a new download.
                int downloadStatus = -1;
                if (statusCursor != null) {
                    try {
                        if (statusCursor.moveToFirst()) {
                            downloadStatus = statusCursor.getInt(statusCursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                        }
                    } finally {
                        statusCursor.close();
                    }
                }
                if (downloadStatus == -1) {
                    UpdateLogger.getInstance().log("downloadId=" + downloadId + " ,status = STATUS_UN_FIND");
                } else if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL) {
                    UpdateLogger.getInstance().log("downloadId=" + downloadId + " ,status = STATUS_SUCCESSFUL");
                    Uri uri = helper.getDownloadManager(appContext).getUriForDownloadedFile(downloadId);
                    if (uri != null) {
                        String filePath = null;
                        // From API 24 the path is read from the DATA column through the content
                        // resolver; on older versions the URI's own path is taken as the file
                        // path.
                        if (Build.VERSION.SDK_INT >= 24) {
                            Cursor cursor = appContext.getContentResolver().query(uri, null, null, null, null);
                            if (cursor != null) {
                                try {
                                    cursor.moveToFirst();
                                    filePath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    cursor.close();
                                }
                            }
                        } else {
                            filePath = uri.getPath();
                        }
                        PackageInfo packageInfo = null;
                        // A missing path or file leaves packageInfo null, so the old download is
                        // removed and a new one is made.
                        if (filePath != null && new File(filePath).exists()) {
                            packageInfo = appContext.getPackageManager().getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
                        }
                        // 本地apk与当前应用同包名且版本更高时直接安装
                        boolean installLocalApk = false;
                        if (packageInfo != null) {
                            try {
                                PackageInfo saveApkInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
                                if (UpdateLogger.getInstance().enabled) {
                                    Log.e("Logger", "apk file packageName=" + packageInfo.packageName + ",versionName=" + packageInfo.versionName);
                                    Log.e("Logger", "current app packageName=" + saveApkInfo.packageName + ",versionName=" + saveApkInfo.versionName);
                                }
                                // Installs only an APK of this same package with a strictly higher
                                // versionCode. With 12 installed, a file with 13 installs, while a
                                // file with 12 is discarded.
                                if (packageInfo.packageName.equals(saveApkInfo.packageName) && packageInfo.versionCode > saveApkInfo.versionCode) {
                                    installLocalApk = true;
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                                // If the app's own package info cannot be found, the file is
                                // installed anyway.
                                installLocalApk = true;
                            }
                        }
                        if (installLocalApk) {
                            if (UpdateLogger.getInstance().enabled) {
                                Log.d("Logger", "start install UI with local apk");
                            }
                            // NEW_TASK is needed because the activity is started from the
                            // application context; the read grant lets the installer open the
                            // download URI.
                            Intent localIntent = new Intent(Intent.ACTION_VIEW);
                            localIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            localIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            appContext.startActivity(localIntent);
                            return;
                        }
                        // Removes the download entry and its file, then falls through to enqueue a
                        // new download.
                        helper.getDownloadManager(appContext).remove(downloadId);
                    }
                } else if (downloadStatus == DownloadManager.STATUS_FAILED) {
                    // A failed download is only logged, then replaced by a new one below.
                    UpdateLogger.getInstance().log("download failed " + downloadId);
                } else {
                    // Paused, pending, running or any other status means the download is still
                    // going: it is logged and the method returns without starting another.
                    StringBuilder sb = new StringBuilder();
                    sb.append("downloadId=");
                    sb.append(downloadId);
                    switch (downloadStatus) {
                        case DownloadManager.STATUS_PAUSED:
                            sb.append(" ,status = STATUS_PAUSED");
                            break;
                        case DownloadManager.STATUS_PENDING:
                            sb.append(" ,status = STATUS_PENDING");
                            break;
                        case DownloadManager.STATUS_RUNNING:
                            sb.append(" ,status = STATUS_RUNNING");
                            break;
                        default:
                            sb.append(" ,status = ");
                            sb.append(downloadStatus);
                            break;
                    }
                    UpdateLogger.getInstance().log(sb.toString());
                    return;
                }
            }
            // Reached with no stored id, an unknown or failed download, or a finished one that was
            // not installed.
            if (DownloadManagerHelper.instance == null) {
                DownloadManagerHelper.instance = new DownloadManagerHelper();
            }
            DownloadManagerHelper downloadHelper = DownloadManagerHelper.instance;
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
            // Both mobile data and Wi-Fi are allowed, roaming is not.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            request.setAllowedOverRoaming(false);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            request.allowScanningByMediaScanner();
            // The notification shows while downloading and stays after completion.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setVisibleInDownloadsUi(true);
            // Saved as yxd.apk in the app's external files Downloads folder, with the app name and
            // description shown in the notification.
            request.setDestinationInExternalFilesDir(appContext, Environment.DIRECTORY_DOWNLOADS, "yxd.apk");
            request.setTitle(apkName);
            request.setDescription(apkDesc);
            long newDownloadId = downloadHelper.getDownloadManager(appContext).enqueue(request);
            // Storing the new id is what lets the next call find and inspect this download; apply
            // writes it asynchronously.
            PreferenceHelper.get(appContext).preferences.edit().putLong("downloadId", newDownloadId).apply();
            UpdateLogger.getInstance().log("apk download start, downloadId is " + newDownloadId);
        }
    }

    /**
     * Reads the source file's bytes with FileUtils.getPDFFileData and writes them to outputPath,
     * toasting when the write reports failure; returns that write result.
     */
    public static boolean savePdfFile(Context context, final String sourcePath, final String outputPath) {
        File file = new File(sourcePath);
        byte[] pdfData = FileUtils.getPDFFileData(file);
        Boolean writeResult = AppUtils.writeFile(outputPath, pdfData);
        if (!writeResult) {
            Toast.makeText(context, "文件写入有误", Toast.LENGTH_SHORT).show();
        }
        return writeResult;
    }

}
