/*
 * Closes the given AlertDialog on click; the agreement hint dialog attaches it to its agree
 * button, so agreeing just dismisses the prompt.
 */
package app.ui.handler;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fenmevo.yxd.activity.WelcomeActivity;

/**
 * 点击后关闭对话框
 */
public class AgreementDismissListener implements View.OnClickListener {

    public final AlertDialog dialog;

    public AgreementDismissListener(WelcomeActivity welcomeActivity, AlertDialog progressDialog) {
        this.dialog = progressDialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
