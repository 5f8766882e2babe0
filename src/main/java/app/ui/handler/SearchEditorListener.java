/*
 * Runs a file search when the keyboard's search action fires in LocalFileSignActivity: a non-empty
 * trimmed keyword hides the keyboard, shows a progress dialog and starts a FileScanTask over the
 * current path, while empty input reloads the full list.
 */
package app.ui.handler;

import android.app.AlertDialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.fenmevo.yxd.R;
import com.fenmevo.yxd.activity.LocalFileSignActivity;
import com.fenmevo.yxd.activity.LocalFileSignActivity.FileScanTask;

/**
 * 搜索编辑器监听器
 */
public class SearchEditorListener implements TextView.OnEditorActionListener {

    public final LocalFileSignActivity activity;

    public SearchEditorListener(LocalFileSignActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // The text is trimmed before the check, so input of only spaces counts as empty and
            // refreshes the list instead.
            if (!activity.searchEditText.getText().toString().trim().isEmpty()) {
                ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                String keyword = activity.searchEditText.getText().toString().trim();
                // 展示提示正在搜索
                activity.suppressBack = true;
                // show() precedes setContentView because AlertDialog installs its own layout on
                // first show; hintTextView is then looked up in query_dialog.
                activity.generalDialog = new AlertDialog.Builder(activity).create();
                activity.generalDialog.setCanceledOnTouchOutside(false);
                activity.generalDialog.show();
                activity.generalDialog.getWindow().setContentView(R.layout.query_dialog);
                activity.hintTextView = activity.generalDialog.getWindow().findViewById(R.id.query_tv);
                // 开始搜索
                FileScanTask task = activity.new FileScanTask(activity.hintTextView, activity.buildCurrentPath(), keyword, activity.fileAdapter, activity.generalDialog);
                // After execute(), the dialog gets a key listener so a back press clears
                // task.scanning through DialogKeyListener.
                task.execute();
                // 点击后退
                activity.generalDialog.setOnKeyListener(new DialogKeyListener(activity, task));
            } else {
                //如果搜索内容为空，则直接刷新文件列表
                activity.refreshList(activity.buildCurrentPath());
            }
        }
        // Returning false for every action leaves the event unconsumed, so the editor's default
        // handling also runs.
        return false;
    }
}
