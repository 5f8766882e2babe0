/*
 * Closes the image preview by finishing the held ImagePreviewActivity on click; nothing else is
 * done before it finishes.
 */
package app.ui.handler;

import android.view.View;

import com.fenmevo.yxd.activity.ImagePreviewActivity;

/**
 * 点击关闭图片预览
 */
public class ImageFinishClickListener implements View.OnClickListener {

    public final ImagePreviewActivity activity;

    public ImageFinishClickListener(ImagePreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
