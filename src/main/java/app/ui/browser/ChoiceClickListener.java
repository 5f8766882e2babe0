/*
 * Handles a tap on a row of the choice menu. The row's position picks an action: 0 opens, 1
 * renames, 2 marks as move source and 3 deletes. The action runs on the item currently selected in
 * the activity, not on the tapped row's data, and the menu dialog is then dismissed whatever the
 * position.
 */
package app.ui.browser;

import android.view.View;

import com.fenmevo.yxd.activity.LocalFileSignActivity;

import app.seal.config.ApiResult;
import app.ui.handler.MenuItemCallback;

public class ChoiceClickListener implements View.OnClickListener {
    public final int index;
    public final ApiResult result;
    public final ChoiceAdapter adapter;

    public ChoiceClickListener(ChoiceAdapter adapter, ApiResult result, int index) {
        this.adapter = adapter;
        this.result = result;
        this.index = index;
    }

    @Override
    public void onClick(View v) {

        // The adapter's listener must be a MenuItemCallback, which carries both the activity to
        // act on and the dialog to close.
        MenuItemCallback menuCallback = ((MenuItemCallback)adapter.listener);
        switch (index) {
            case 0:
                menuCallback.activity.openItem(menuCallback.activity.selectedIndex, true);
                break;
            case 1:
                menuCallback.activity.fileAdapter.showRenameDialog(menuCallback.activity.selectedIndex);
                break;
            case 2:
                menuCallback.activity.fileAdapter.selectMoveTarget(menuCallback.activity.selectedIndex);
                break;
            case 3:
                menuCallback.activity.fileAdapter.confirmDelete(menuCallback.activity.selectedIndex);
                break;
            default:
                break;
        }
        menuCallback.dialog.dismiss();
    }
}
