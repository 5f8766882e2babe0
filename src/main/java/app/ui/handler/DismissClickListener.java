/*
 * Dismisses the given Dialog on click; MenuDialogShower attaches it to the cancel text of the
 * bottom file-action menu.
 */
package app.ui.handler;

import android.app.Dialog;
import android.view.View;

import com.fenmevo.yxd.activity.LocalFileSignActivity;

/**
 * 按钮点击后关闭对话框
 */
public class DismissClickListener implements View.OnClickListener {

    public final Dialog dialog;

    public DismissClickListener(LocalFileSignActivity activity, Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
