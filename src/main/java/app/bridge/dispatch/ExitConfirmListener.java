/*
 * Handles the close button during polling. It marks the activity destroyed, stops the poll and the
 * loading dialog, then builds a confirm prompt. The prompt's yes button cancels the signature and
 * its no button resumes polling.
 */
package app.bridge.dispatch;

import android.app.AlertDialog;
import android.view.View;

import com.fenmevo.yxd.activity.web.WebViewActivity;

public class ExitConfirmListener implements View.OnClickListener {

    public final WebViewActivity activity;

    @Override
    public void onClick(View v) {
        //回调结束后停止轮询
        activity.destroyed = true;
        if (activity.loadingDialog != null) {
            activity.loadingDialog.dismiss();
        }
        //无论点击哪项，停止轮询，停止未完成的回调
        activity.handler.removeCallbacks(activity.pollRunnable);
        activity.secondDialog = new AlertDialog.Builder(activity).setCancelable(false).setMessage("您确定关闭当前操作？如关闭将终止当前流程")
                .setPositiveButton("确定", new CancelSignListener(activity))
                .setNegativeButton("取消", new ResumeDialogListener(activity)).create();
        // The loading dialog was just dismissed, so the prompt appears whenever loadingDialog
        // exists. With no loading dialog, the prompt is built but never shown.
        if (activity.loadingDialog != null && !activity.loadingDialog.isShowing()){
            activity.secondDialog.show();
        }
    }

    public ExitConfirmListener(WebViewActivity activity) {
        this.activity = activity;
    }
}
