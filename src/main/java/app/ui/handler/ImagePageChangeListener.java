/*
 * Keeps ImagePreviewActivity's page state in step with the ViewPager: only page selection acts,
 * resetting the page being left and updating currentIndex and the "n / total" label.
 */
package app.ui.handler;

import androidx.viewpager.widget.ViewPager;

import com.fenmevo.yxd.activity.ImagePreviewActivity;

/**
 * 图片页面改变监听器
 */
public class ImagePageChangeListener implements ViewPager.OnPageChangeListener {

    public final ImagePreviewActivity activity;

    public ImagePageChangeListener(ImagePreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        // This must read currentIndex before it is overwritten below, so the reset applies to the
        // page being left rather than the new one.
        activity.pageViews.get(activity.currentIndex).reset();

        //更新文字显示当前图片的位置
        activity.currentIndex = position;
        // Position is 1-based for display, e.g. position = 2 with 5 images shows "3 / 5".
        activity.indexTextView.setText(String.format("%1$d / %2$d", position + 1, activity.imageCount));
    }
}
