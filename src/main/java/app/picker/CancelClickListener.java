/*
 * Closes the rename dialog's AlertDialog on click, without reading the input or notifying any
 * callback.
 */
package app.picker;

import android.view.View;

public class CancelClickListener implements View.OnClickListener {

    public final RenameDialog dialog;

    public CancelClickListener(RenameDialog renameDialog) {
        this.dialog = renameDialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dialog.dismiss();
    }
}
