package com.fenmevo.yxd.view;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Dialogs of the password change screen.
 */
public class AlertDialogChangePassword {

    /** Tells the user that the new password and its confirmation differ. */
    public static void showPwDiffDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage("两次输入的新密码不一致，请重新输入")
                .setPositiveButton("确定", null)
                .show();
    }
}
