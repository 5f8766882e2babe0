/*
 * Turns a file or content URI for an opened document into a filesystem path. getOpenFilePath
 * chooses the strategy: a file URI gives its path directly, a realPath containing media goes
 * through a MediaStore query of the data column, and one containing fileprovider is resolved by
 * finding the FileProvider that owns the URI's authority and calling its internal path mapping
 * through reflection. Any other case yields null.
 */
package com.fenmevo.yxd.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class OtherOpenTool {

    public static String getOpenFilePath(Activity activity, Uri uri, String realPath) {
        String filePathByPDF = null;
        // The URI needs a scheme and realPath must be non-null; realPath is tested for media
        // before fileprovider, so a string holding both takes the MediaStore route.
        if (uri.getScheme().equals("file")) {
            filePathByPDF = uri.getPath();
        } else {
            if (realPath.contains("media")) {//media类型
                filePathByPDF = getFilePathFromContentUri(uri, activity);
            } else if (realPath.contains("fileprovider")) {//fileprovider
                filePathByPDF = getFPUriToPath(activity, uri);
            }
        }
        return filePathByPDF;
    }

    public static String getFilePathFromContentUri(Uri selectedVideoUri, Activity activity) {
        // Returns the empty string, not null, when the cursor is null, empty or lacks the data
        // column.
        String filePath = "";
        String[] filePathColumn = {MediaStore.MediaColumns.DATA};

        // managedQuery hands the cursor to the Activity to manage, which is why it is closed here
        // only below API 14.
        Cursor cursor = activity.managedQuery(selectedVideoUri, filePathColumn, null, null, null);

        if (cursor != null) {
            //查询出来Uri所对应的文件的物理路径
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            if (cursor.moveToFirst() && columnIndex >= 0) {
                filePath = cursor.getString(columnIndex);
            }
            try {
                // Build.VERSION.SDK is the API level as a string; a parse failure is only logged.
                int version = Integer.parseInt(Build.VERSION.SDK);
                if (version < 14) {
                    cursor.close();// 4.0以下版本关闭
                }
            } catch (Exception e) {
                Log.e("hexy", "error:" + e);
            }
        }
        return filePath;
    }

    public static String getFPUriToPath(Context context, Uri contentUri) {
        try {
            final PackageManager pm = context.getPackageManager();
            // Every installed package that declares providers is scanned, since the URI names only
            // an authority, not the owning app.
            List<PackageInfo> packageInfos = pm.getInstalledPackages(PackageManager.GET_PROVIDERS);
            if (packageInfos == null) {
                return null;
            }
            final String provider = FileProvider.class.getName();
            for (PackageInfo packageInfo : packageInfos) {
                ProviderInfo[] providers = packageInfo.providers;
                if (providers != null) {
                    for (ProviderInfo providerInfo : providers) {
                        // The first provider with a matching authority ends the scan of that
                        // package's providers through the break, whether or not it is FileProvider
                        // itself; other packages are still scanned.
                        if (contentUri.getAuthority().equals(providerInfo.authority)) {
                            //authority相同
                            if (providerInfo.name.equalsIgnoreCase(provider)) {
                                //就是FileProvider本身
                                try {
                                    // getPathStrategy and PathStrategy.getFileForUri are
                                    // non-public members of androidx FileProvider, reached by
                                    // reflection; the first is invoked with a null receiver, so it
                                    // must be static.
                                    Method m = FileProvider.class.getDeclaredMethod("getPathStrategy", Context.class, String.class);
                                    m.setAccessible(true);
                                    Object pathStrategy = m.invoke(null, context, contentUri.getAuthority());
                                    if (pathStrategy != null) {
                                        Class<?> pathStrategyClass = Class.forName(FileProvider.class.getName() + "$PathStrategy");
                                        Method m2 = pathStrategyClass.getDeclaredMethod("getFileForUri", Uri.class);
                                        m2.setAccessible(true);
                                        Object f = m2.invoke(pathStrategy, contentUri);
                                        if (f instanceof File) {
                                            return ((File) f).getAbsolutePath();
                                        }
                                    }
                                } catch (NoSuchMethodException e) {
                                    // Reflection failures are printed and the scan moves on; when
                                    // no path is found the method ends with null.
                                    e.printStackTrace();
                                } catch (InvocationTargetException e) {
                                    e.printStackTrace();
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
