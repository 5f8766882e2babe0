/*
 * Negative button of the close prompt, undoing ExitConfirmListener. It clears destroyed, shows the
 * loading dialog again and reposts the poll runnable after 500 ms.
 */
package app.bridge.dispatch;

import android.content.DialogInterface;

import com.fenmevo.yxd.activity.web.WebViewActivity;

public class ResumeDialogListener implements DialogInterface.OnClickListener {

    public final WebViewActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        //继续轮询
        activity.destroyed = false;
        if (activity.loadingDialog != null){
            activity.loadingDialog.show();
        }
        activity.handler.postDelayed(activity.pollRunnable,500);
    }

    public ResumeDialogListener(WebViewActivity activity) {
        this.activity = activity;
    }
}
