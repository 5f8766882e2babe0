/*
 * Ends the app from the agreement hint dialog: it dismisses the dialog, then kills this process
 * through android.os.Process using its own pid.
 */
package app.ui.handler;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fenmevo.yxd.activity.WelcomeActivity;

import java.util.Objects;

/**
 * 协议提示 退出App
 */
public class ExitClickListener implements View.OnClickListener {

    public final WelcomeActivity activity;
    public final AlertDialog dialog;

    public ExitClickListener(WelcomeActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // A null activity throws here, after the dismiss but before the process is killed.
        Objects.requireNonNull(activity);
        android.os.Process.killProcess(android.os.Process.myPid());
        activity.finish();
    }
}
