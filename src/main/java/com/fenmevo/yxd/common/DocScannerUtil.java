/*
 * Finds documents on shared storage by querying the media store for paths ending in the wanted
 * suffixes, newest first. The query runs on a new thread, and the list is posted to the main
 * thread. The callback runs only while the fragment is still added. fileType picks the suffix set:
 * TYPE_DOC_PDF gives pdf only, and any other value gives the office and text list.
 */
package com.fenmevo.yxd.common;

import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.fenmevo.yxd.bean.doc.bean.FileInfo;
import com.fenmevo.yxd.bean.doc.bean.FileTypeEnum;
import com.fenmevo.yxd.tools.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Looks up the documents on the device's shared storage in the media store, on a background
 * thread, and hands them to the callback on the main thread while the fragment is still added.
 */
public class DocScannerUtil {

    public interface DocScannerCallBack {
        /**
         * getDocFromLocal ignores the returned boolean.
         */
        boolean docScannerComplete(List<FileInfo> files);
    }

    public final Fragment fragment;
    public final int fileType;

    public DocScannerUtil(Fragment fragment, int fileType) {
        this.fragment = fragment;
        this.fileType = fileType;
    }

    /**
     * Suffixes of the files a scan of fileType collects.
     */
    public String[] getSuffixes() {
        if (fileType == FileTypeEnum.TYPE_DOC_PDF.getFileType()) {
            return new String[]{"pdf"};
        }
        return new String[]{"pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt"};
    }

    public void getDocFromLocal(final DocScannerCallBack callBack) {
        // Bound to the main looper before the thread starts, so the callback runs on the UI thread
        // whichever thread called getDocFromLocal.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<FileInfo> files = queryDocs();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (fragment.isAdded()) {
                            callBack.docScannerComplete(files);
                        }
                    }
                });
            }
        }).start();
    }

    private List<FileInfo> queryDocs() {
        List<FileInfo> files = new ArrayList<>();
        String[] suffixes = getSuffixes();
        StringBuilder where = new StringBuilder();
        String[] args = new String[suffixes.length];
        for (int i = 0; i < suffixes.length; i++) {
            where.append(i == 0 ? "" : " OR ").append(MediaStore.Files.FileColumns.DATA).append(" LIKE ?");
            // For example, suffixes {"pdf","doc"} give the where clause "_data LIKE ? OR _data
            // LIKE ?" with args "%.pdf" and "%.doc". The placeholders keep the suffixes out of the
            // SQL text.
            args[i] = "%." + suffixes[i];
        }
        Uri uri = MediaStore.Files.getContentUri("external");
        String[] projection = {MediaStore.Files.FileColumns.DATA};
        // requireContext throws if the fragment is detached. The catch below turns that, like any
        // query failure, into an empty or partial list.
        try (Cursor cursor = fragment.requireContext().getContentResolver().query(uri, projection, where.toString(), args,
                MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // A row's path may be null or may not be a regular file on disk. isFile drops such
                // rows, and checkSuffix checks the suffix again before a FileInfo is built.
                if (path != null && new File(path).isFile() && FileUtil.checkSuffix(path, suffixes)) {
                    files.add(FileUtil.getFileInfoFromFile(new File(path)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return files;
    }
}
