/*
 * Copies a PDF file to another location and converts a picked URI into a local file path. For
 * content URIs it reads the MediaStore data column; when the provider has none, it copies the
 * stream into cacheImagePath under the reported display name and returns the copy's path. Other
 * URIs use their path part directly.
 */
package com.fenmevo.yxd.tools;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.melrodex.pdfdroid.analysis.FileUtils;

public class PDFFileTool {


    /**
     * 将file文件写入到指定目录下
     *
     * @param fromPath 文件存储路径
     * @param toPath 文件写入到另外一个文件夹的路径
     * @return 是否成功
     */
    public static boolean writeFile(Context context, String fromPath, String toPath) {

        File files = new File(fromPath);
        // FileUtils.getPDFFileData reads the source and FileUtil.writeFile stores it at toPath; a
        // false result also shows a short toast.
        Boolean flag = FileUtil.writeFile(toPath, FileUtils.getPDFFileData(files));
        if (!flag) {
            Toast.makeText(context, "文件写入有误", Toast.LENGTH_SHORT).show();
        }
        return flag;
    }

    /**
     * @param context uri2Path获取文件绝对路径
     * @param imgUri 图片地址
     * @param cacheImagePath 可选存储路径
     * @return 图片存储绝对路径
     */
    public static String getFileFromUri(Context context, Uri imgUri,String cacheImagePath) {
        if (null == imgUri) return null;
        String filePath = null;
        // Any scheme other than content, such as file, takes its path part as is; the file is not
        // checked for existence.
        if (imgUri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            // 以 content:// 开头的，比如 content://media/extenral/images/media/17766
            filePath = getFilePathFromContentUri(context, imgUri,cacheImagePath);
        } else {
            // 以 file:// 等其他形式开头的
            filePath = new File(imgUri.getPath()).getAbsolutePath();
        }
        return filePath;
    }

    private static String getFilePathFromContentUri(Context context, Uri selectedVideoUri, String cacheImagePath) {
        if (null == selectedVideoUri) return null;
        String filePath = null;
        String[] filePathColumn = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME};
        ContentResolver contentResolver = context.getContentResolver();
        // DISPLAY_NAME is requested alongside DATA so a name is available for the copy when the
        // provider has no data column.
        Cursor cursor = contentResolver.query(selectedVideoUri, filePathColumn, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                // A present data column wins even if its value is null, in which case null is
                // returned and no copy is made.
                if (columnIndex > -1) {
                    filePath = cursor.getString(columnIndex);
                } else {
                    // 没有_data列时，用流把内容复制到缓存目录下的同名文件，返回该文件路径
                    int nameIndex = cursor.getColumnIndex(filePathColumn[1]);
                    String fileName = nameIndex > -1 ? getPlainFileName(cursor.getString(nameIndex)) : null;
                    if (fileName != null) {
                        filePath = getPathFromInputStreamUri(context, selectedVideoUri, cacheImagePath + "/" + fileName);
                    }
                }
            }
            // The cursor is closed on every path that opened one, including an empty result.
            cursor.close();
        }
        return filePath;
    }

    private static String getPlainFileName(String displayName) {
        if (displayName == null) return null;
        String name = new File(displayName).getName();
        // File.getName strips any directory parts, e.g. ../../doc.pdf becomes doc.pdf, so the copy
        // is written directly inside cacheImagePath; names that reduce to empty, . or .. are
        // rejected.
        if (name.isEmpty() || ".".equals(name) || "..".equals(name)) return null;
        return name;
    }

    /**
     * 用流拷贝文件到另一个文件中，一般用于读取手机相册图片后，需要将其上传，可保存到cacheFile中，然后上传cacheFile
     *
     * @param context context
     * @param uri uri
     * @param cacheFile cacheFile
     * @return String
     */
    private static String getPathFromInputStreamUri(Context context, Uri uri, String cacheFile) {
        String filePath = null;
        // 内容提供者，使用ContentProvider读取
        if (uri.getAuthority() != null) {
            InputStream inputStream = null;
            try {
                ContentResolver contentResolver = context.getContentResolver();
                inputStream = contentResolver.openInputStream(uri);
                // openInputStream may return null; createTemporalFileFrom then returns null,
                // getPath throws and the catch leaves filePath null, as it does for any read or
                // write failure.
                File file = createTemporalFileFrom(context, inputStream, cacheFile);
                filePath = file.getPath();
            } catch (Exception ignored) {
            } finally {
                try {
                    // The input stream is owned and closed here; createTemporalFileFrom closes
                    // only its output.
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (Exception ignored) {}
            }
        }
        return filePath;
    }

    private static File createTemporalFileFrom(Context context, InputStream inputStream, String cacheFile) throws IOException {
        if (inputStream == null) return null;
        byte[] buffer = new byte[8 * 1024];
        File file = new File(cacheFile);
        //存在则delete
        SdTool.mkdirs(file.getAbsolutePath());

        if(file.exists()){
            file.delete();
        }
        OutputStream output = new FileOutputStream(file);
        try {
            int count = 0;
            // Copies in 8 KB chunks until read reports -1 at end of stream.
            while ((count = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }

            output.flush(); // Finish writing
        } finally {
            try {
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }
}
