/*
 * Holds an ImagePreviewActivity for GalleryViewPager callbacks but overrides no method, so every
 * GalleryListener callback keeps the interface's own behaviour.
 */
package app.ui.handler;

import com.fenmevo.yxd.activity.ImagePreviewActivity;
import com.fenmevo.yxd.view.creatpdf.gallery.GalleryViewPager;

/**
 * 画廊页面监听器
 */
public class GalleryPageListener implements GalleryViewPager.GalleryListener {

    public final ImagePreviewActivity activity;

    public GalleryPageListener(ImagePreviewActivity activity) {
        this.activity = activity;
    }
}
