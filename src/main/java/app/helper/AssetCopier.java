/*
 * Copies bundled assets, either one file or a whole folder tree, from the AssetManager into a
 * directory on disk. copyAssets trims trailing separators from both paths and lists the asset
 * path. It then recurses into each subfolder, or opens each file and hands its stream to
 * copyStreamToFile. copyStreamToFile writes the bytes only if the target file does not exist yet.
 * An asset path that lists no children is treated as a single file.
 */
package app.helper;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import app.util.AppUtils;
import com.fenmevo.yxd.tools.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetCopier {
    public static final String SEPARATOR = File.separator;

    /**
     * Copies an asset file or folder into storagePath. It returns true when a folder walk ends, or
     * when assetsPath names a single file that copies successfully.
     */
    public static boolean copyAssets(Context context, String assetsPath, String storagePath) {
        AppUtils.logVerbose("storagePath:"+storagePath);
        if (TextUtils.isEmpty(storagePath)) {
            return false;
        }
        // Only one trailing separator is removed, so "/data/out/" becomes "/data/out" and later
        // joins give "/data/out/name" with no doubled separator.
        if (storagePath.endsWith(SEPARATOR)) {
            storagePath = storagePath.substring(0, storagePath.length() - 1);
        }

        // An empty asset path or a lone separator both become the empty string, which
        // AssetManager.list treats as the asset root.
        if (TextUtils.isEmpty(assetsPath) || assetsPath.equals(SEPARATOR)) {
            assetsPath = "";
        }
        else if (assetsPath.endsWith(SEPARATOR)) {
            assetsPath = assetsPath.substring(0, assetsPath.length() - 1);
        }

        AssetManager am = context.getAssets();
        String finalPath = "";
        InputStream is = null;
        boolean isSuccess;
        try {
            File file = new File(storagePath);
            if (!file.exists()) {
                file.mkdirs();
            }
            // A folder lists its children and a plain file lists none, which is how the two
            // branches below are told apart.
            String[] fileList = am.list(assetsPath);
            if (fileList.length > 0) {
                for (String name : fileList) {
                    if (!TextUtils.isEmpty(assetsPath)) {
                        // Example: assetsPath "docs" and name "a.pdf" give finalPath "docs/a.pdf",
                        // which is written to storagePath + "/a.pdf".
                        finalPath = assetsPath + SEPARATOR + name;
                    } else {
                        finalPath = name;
                    }
                    // A child with its own listing is a subfolder and is copied by recursion into
                    // a matching subdirectory; the recursive result is ignored.
                    String[] childFileList = am.list(finalPath);
                    if (!TextUtils.isEmpty(finalPath) && childFileList.length > 0) {
                        copyAssets(context, finalPath, storagePath + SEPARATOR + name);
                    } else {
                        is = am.open(finalPath);
                        copyStreamToFile(storagePath + SEPARATOR +name, is);
                    }

                }
                return true;
            } else {
                is = am.open(assetsPath);
                if(assetsPath.contains(SEPARATOR))
                {
                    String filename = assetsPath.substring(assetsPath.lastIndexOf(SEPARATOR), assetsPath.length());
                }
                // A single-file asset is written under a fixed PDF name inside storagePath, not
                // under its own asset name.
                isSuccess = copyStreamToFile(storagePath + SEPARATOR +"一信盾本地签署指南.pdf", is);
                if(isSuccess)
                    return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Never overwrites. If filePath already exists, nothing is read and the result is false. The
     * input stream is always closed.
     */
    public static boolean copyStreamToFile(String filePath, InputStream inputStream) {
        File outFile = new File(filePath);
        if (!outFile.exists()) {
            FileOutputStream fos = null;
            // Stays false until the output is fully written and closed; while false, the finally
            // block deletes the partial file.
            boolean done = false;
            try {
                fos = new FileOutputStream(outFile);
                int byteCount = 0;
                // available() may report 0, which would make read() return 0 forever
                byte[] buffer = new byte[Math.max(inputStream.available(), 1024)];
                while ((byteCount = inputStream.read(buffer)) != -1) {
                    fos.write(buffer, 0, byteCount);
                }
                fos.flush();
                fos.close();
                // Clearing fos after the explicit close means the finally block passes null to
                // closeQuietly rather than the closed stream.
                fos = null;
                done = true;
                inputStream.close();
                return true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                FileUtil.closeQuietly(fos);
                if (!done) {
                    outFile.delete();
                }
            }
        }
        // Reached when the target already existed or the copy threw; in both cases the input
        // stream is closed here.
        FileUtil.closeQuietly(inputStream);
        return false;
    }
}
