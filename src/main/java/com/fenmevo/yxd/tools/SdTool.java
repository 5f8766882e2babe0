/*
 * Chooses the app's storage root and creates directories beneath it. getSDPath picks Downloads on
 * Android Q and later, otherwise the app's external or internal cache, and the other path helpers
 * build on that root; mkdirs prefixes relative paths with it and makedir creates each missing
 * level in turn.
 */
package com.fenmevo.yxd.tools;

import android.os.Build;
import android.os.Environment;

import java.io.File;

import org.melrodex.AnySignApp;

public class SdTool {

    /**
     * 获取SD卡路径
     */
    public static String getSDPaths() {
        File sdDirectory;
        // 判断sd卡是否存在
        boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState());
        boolean isRemovable = Environment.isExternalStorageRemovable();
        // The external storage root is used when storage is unmounted and removable, or before Android Q.
        // Otherwise the Downloads directory is used from Android Q on.
        if (!sdCardExist && isRemovable) {
            sdDirectory = Environment.getExternalStorageDirectory();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                sdDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            } else {
                sdDirectory = Environment.getExternalStorageDirectory();
            }
        }
        return sdDirectory.toString();
    }

    /**
     * 方法描述：判断一个文件是否存在，返回true或false
     */
    public static boolean isFileExist(String strFile) {
        File myFile = new File(strFile);
        return myFile.exists();
    }

    public static File creatSDDir(String dirName) {
        File dir = new File(dirName);
        // The mkdirs result is ignored, so the returned File may not exist.
        dir.mkdirs();
        return dir;
    }

    public static String getSDPath() {
        // 判断sd卡是否存在
        boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(
                Environment.getExternalStorageState()
        );
        boolean isRemovable = Environment.isExternalStorageRemovable();
        File dir;
        // Mounted or non-removable storage uses Downloads from Q on and the external cache dir
        // before Q; otherwise the internal cache dir is used.
        if (sdCardExist || !isRemovable) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            }else {
                dir = AnySignApp.getInstance().getExternalCacheDir();
            }
        } else {
            dir = AnySignApp.getInstance().getCacheDir();
        }
        // getExternalCacheDir can return null when shared storage is unavailable; the fallback
        // then builds the /Android/data/<package>/cache/ path by hand.
        if (dir != null) {
            return dir.getPath();
        } else {
            final String cacheDir = "/Android/data/" + AnySignApp.getInstance().getPackageName() + "/cache/";
            return Environment.getExternalStorageDirectory().getPath() + cacheDir;
        }
    }

    public static String getImagesPath() {
        String absolutePath = getSDPath();
        // Resolves to <root>/yxd/images and creates it on first use.
        String path = absolutePath + File.separator + "yxd" + File.separator + "images";
        if (!isFileExist(path)) {
            creatSDDir(path);
        }
        return path;
    }

    public static String mkdirs(String path){
        String sdRoot = SdTool.getSDPath();

        // Any path that contains the root string anywhere is used as is; others get it prefixed,
        // with a slash added only when missing, e.g. docs/a and /docs/a both become <root>/docs/a.
        if (path.indexOf(SdTool.getSDPath())==-1){
            path =sdRoot + (path.indexOf("/")== 0? "" : "/") + path;
        }
        // An existing path is returned unchanged; otherwise makedir's result, null when a level
        // cannot be created, is returned.
        if(!new File(path).exists()) {
            path =  makedir(path);

            if (path == null) {
                path = null;
            }
        }
        return path;
    }

    private static String makedir(String path) {

        String sdRoot = SdTool.getSDPath();

        // replace drops every occurrence of the root, so splitting on / leaves only the relative
        // segments, with empty ones from leading or doubled slashes skipped below.
        String tmpPath = path.replace(sdRoot,  "");
        String[] pathArray = tmpPath.split("/");

        StringBuffer newPath = new StringBuffer(sdRoot);

        for (String value : pathArray ) {
            if ("".equals(value)) {
                continue;
            }
            if (value.equals(sdRoot)) {
                continue;
            }
            newPath.append("/");
            newPath.append(value);
            // Each level is created in order from the root, e.g. <root>/yxd then
            // <root>/yxd/images, and the first failure returns null.
            File file = new File(newPath.toString());
            if (!file.exists() && !file.mkdirs()){
                return null;
            }
        }
        return newPath.toString();
    }
}
