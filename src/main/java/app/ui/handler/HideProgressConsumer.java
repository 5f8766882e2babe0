/*
 * Rx Consumer that hides the preview activity's toolbar whenever a Long arrives; the value itself
 * is ignored, so any emission triggers the hide.
 */
package app.ui.handler;

import android.view.View;

import com.fenmevo.yxd.activity.ImagePreviewActivity;

import io.reactivex.functions.Consumer;

/**
 * 定时结束后隐藏工具条 (after the toolbar's hide animation)
 */
public class HideProgressConsumer implements Consumer<Long> {

    public final ImagePreviewActivity activity;

    public HideProgressConsumer(ImagePreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Long aLong) {
        activity.toolbarView.setVisibility(View.GONE);
        // Clearing the animation after setting GONE detaches the finished hide animation from the
        // toolbar view.
        activity.toolbarView.clearAnimation();
    }
}
