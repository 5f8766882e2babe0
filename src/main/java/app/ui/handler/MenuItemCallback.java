/*
 * Carries the LocalFileSignActivity and the open menu Dialog for ChoiceAdapter item picks; it
 * overrides no ChoiceListener method, so picks follow the interface's own behaviour.
 */
package app.ui.handler;

import android.app.Dialog;

import app.ui.browser.ChoiceAdapter;
import com.fenmevo.yxd.activity.LocalFileSignActivity;

/**
 * 菜单项回调
 */
public class MenuItemCallback implements ChoiceAdapter.ChoiceListener {

    public final LocalFileSignActivity activity;
    public final Dialog dialog;

    public MenuItemCallback(LocalFileSignActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
}
