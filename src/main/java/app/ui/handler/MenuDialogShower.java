/*
 * Handles file-list actions for LocalFileSignActivity. Every action first records the row position
 * in selectedIndex; action 1 rebuilds the shared entries list and shows a bottom grid of four file
 * operations, action 3 opens the file at that position, and other codes do nothing more. Menu
 * picks go to MenuItemCallback and the cancel text to DismissClickListener.
 */
package app.ui.handler;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.seal.config.ApiResult;
import app.ui.browser.ChoiceAdapter;
import app.ui.browser.FileListAdapter;
import com.fenmevo.yxd.R;
import com.fenmevo.yxd.activity.LocalFileSignActivity;

/**
 * 菜单对话框显示器
 */
public class MenuDialogShower implements FileListAdapter.FileActionListener {

    public final LocalFileSignActivity activity;

    public MenuDialogShower(LocalFileSignActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMenuAction(int action, int pos) {
        activity.selectedIndex = pos;
        switch (action) {
            case 1:
                // Clearing first stops entries from growing by four items each time the menu
                // opens.
                activity.entries.clear();
                ApiResult protesPdf = new ApiResult();
                // ApiResult serves here as a menu item: message is the label and code holds a
                // mipmap drawable id.
                protesPdf.message = "验证签章";
                protesPdf.code = R.mipmap.yan;
                activity.entries.add(protesPdf);
                ApiResult renamePdf = new ApiResult();
                renamePdf.message = "修改文件名称";
                renamePdf.code = R.mipmap.yp;
                activity.entries.add(renamePdf);
                ApiResult shiftPdf = new ApiResult();
                shiftPdf.message = "移入文件夹";
                shiftPdf.code = R.mipmap.re;
                activity.entries.add(shiftPdf);
                ApiResult deletePdf = new ApiResult();
                deletePdf.message = "删除";
                deletePdf.code = R.mipmap.de;
                activity.entries.add(deletePdf);

                Dialog dialog = new Dialog(activity, R.style.DialogTheme);
                View view = View.inflate(activity, R.layout.dialog, null);
                dialog.setContentView(view);
                Window window = dialog.getWindow();
                // Bottom gravity, full width and wrapped height make the dialog sit across the
                // bottom of the screen.
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(R.style.main_menu_animStyle);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.show();

                RecyclerView mRecyclerView = dialog.findViewById(R.id.mRecyclerView);
                // Three columns lay the four entries out in two rows, three then one.
                mRecyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
                mRecyclerView.setAdapter(new ChoiceAdapter(activity, activity.entries, new MenuItemCallback(activity, dialog)));
                dialog.findViewById(R.id.tv_cancel).setOnClickListener(new DismissClickListener(activity, dialog));
                break;
            case 3:
                activity.openItem(pos, false);
                break;
        }
    }
}
