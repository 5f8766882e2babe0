/*
 * Closes the clicked dialog for any button; the constructor does not keep the activity it
 * receives.
 */
package app.bridge.dispatch;

import android.content.DialogInterface;

import com.fenmevo.yxd.activity.web.WebViewActivity;

public class DialogDismissListener implements android.content.DialogInterface.OnClickListener {
    public DialogDismissListener(WebViewActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
