/*
 * Stops a running FileScanTask when the back key reaches the search dialog, by clearing the task's
 * scanning flag.
 */
package app.ui.handler;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.fenmevo.yxd.activity.LocalFileSignActivity;
import com.fenmevo.yxd.activity.LocalFileSignActivity.FileScanTask;

/**
 * 提示对话框取消监听器
 */
public class DialogKeyListener implements DialogInterface.OnKeyListener {

    public final FileScanTask task;

    public DialogKeyListener(LocalFileSignActivity activity, FileScanTask task) {
        this.task = task;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only events with repeat count 0 act, so holding back does not keep re-triggering it.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            task.scanning = false;
        }
        // Returning false leaves the key to the dialog's default handling, so the same back press
        // can still close it.
        return false;
    }
}
