/*
 * Adapts Glide to the picture selector's ImageEngine, so that library loads its full images, grid
 * thumbnails and album covers through Glide. Each load method first checks the context with
 * ActivityCompatHelper and returns quietly when the check fails. It then builds one Glide request.
 * Pause and resume forward straight to Glide for the context. getInstance hands out one shared
 * instance, and the private constructor blocks others.
 */
package app.helper;

import android.content.Context;
import android.widget.ImageView;

import com.fenmevo.yxd.R;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.utils.ActivityCompatHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

public class GlideImageEngine implements ImageEngine {

    private GlideImageEngine() {
    }

    /**
     * 加载图片
     *
     * @param context
     * @param url
     * @param imageView
     */
    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * 按指定宽高加载图片
     *
     * @param context
     * @param url
     * @param imageView
     * @param longImageWidth 宽
     * @param longImageHeight 高
     */
    @Override
    public void loadImage(Context context, ImageView imageView, String url, int longImageWidth, int longImageHeight) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        // override makes Glide decode at the given width and height instead of the view's measured
        // size.
        Glide.with(context).load(url).override(longImageWidth, longImageHeight).into(imageView);
    }

    /**
     * 加载相册目录
     *
     * @param context
     * @param url
     * @param imageView
     */
    @Override
    public void loadAlbumCover(Context context, String url, ImageView imageView) {
        // The sizeMultiplier of 0.5 shrinks the 180 by 180 target to 90 by 90, and CenterCrop runs
        // before RoundedCorners(8), so the rounding applies to the cropped square.
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        // Album covers use fixed values: 180 by 180 and 0.5F.
        // Both transformations are passed together in a single call.
        Glide.with(context).asBitmap().load(url).override(180, 180).sizeMultiplier(0.5F)
                .transform(new CenterCrop(), new RoundedCorners(8))
                .placeholder(R.drawable.ps_image_placeholder)
                .into(imageView);
    }

    /**
     * 加载图片列表图片
     *
     * @param context
     * @param url
     * @param imageView
     */
    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        // Thumbnails decode at 200 by 200 and are center-cropped to fill each grid cell.
        Glide.with(context).load(url).override(200, 200).centerCrop().placeholder(R.drawable.ps_image_placeholder).into(imageView);
    }


    @Override
    public void pauseRequests(Context context) {
        // Unlike the load methods, pause and resume skip the context check.
        Glide.with(context).pauseRequests();
    }

    @Override
    public void resumeRequests(Context context) {
        Glide.with(context).resumeRequests();
    }

    /**
     * The JVM creates INSTANCE only when this holder class is first used, on the first getInstance
     * call, and class initialization makes that creation thread-safe.
     */
    public static final class SingletonHolder {
        public static final GlideImageEngine INSTANCE = new GlideImageEngine();
    }

    public static GlideImageEngine getInstance() {
        return SingletonHolder.INSTANCE;
    }
}
