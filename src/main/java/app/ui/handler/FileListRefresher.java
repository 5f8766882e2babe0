/*
 * Reacts to file changes reported by FileListAdapter by reloading the list through refreshList on
 * the activity's current path; the ArrayList passed in is not read.
 */
package app.ui.handler;

import com.fenmevo.yxd.activity.LocalFileSignActivity;
import app.ui.browser.FileListAdapter;

import java.io.File;
import java.util.ArrayList;

/**
 * 文件列表刷新器
 */
public class FileListRefresher implements FileListAdapter.OnFileChangeListener {

    public final LocalFileSignActivity activity;

    public FileListRefresher(LocalFileSignActivity activity) {
        this.activity = activity;
    }

    @Override
    public void refreshFileList(ArrayList<File> files) {
        activity.refreshList(activity.buildCurrentPath());
    }
}
