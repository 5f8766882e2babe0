/*
 * Finishes the held BaseActivity when the clicked view is tapped, so any view given this listener
 * acts as a back button.
 */
package app.ui.handler;

import android.view.View;

import com.fenmevo.yxd.activity.BaseActivity;

/**
 * 点击返回，关闭当前页面
 */
public class BackClickListener implements View.OnClickListener {

    public final BaseActivity activity;

    public BackClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
