/*
 * Finishes the held DocActivity when its view is clicked, which closes the document preview
 * screen.
 */
package app.ui.handler;

import android.view.View;

import com.fenmevo.yxd.activity.DocActivity;

/**
 * 点击关闭文档预览，关闭当前activity
 */
public class DocFinishClickListener implements View.OnClickListener {

    public final DocActivity activity;

    public DocFinishClickListener(DocActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
