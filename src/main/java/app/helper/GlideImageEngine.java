package app.helper;

import android.content.Context;
import android.widget.ImageView;

import com.fenmevo.yxd.R;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.utils.ActivityCompatHelper;

import e.e.a.b_2;
import e.e.a.e_2;
import e.e.a.j.j_2;
import e.e.a.j.o;
import e.e.a.j.s.c.i_2;
import e.e.a.j.s.c.v;
import e.e.a.n.a;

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
        // Skips loading when the context is not fit for a request.
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        e_2 builder = b_2.d(context).l();
        builder.K = url;
        builder.N = true;
        builder.x(imageView);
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
        e_2 builder = b_2.d(context).l();
        builder.K = url;
        builder.N = true;
        ((e_2) builder.h(longImageWidth, longImageHeight)).x(imageView);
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
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        e_2 builder = b_2.d(context).k();
        builder.K = url;
        builder.N = true;
        // Album covers use fixed values: 180 by 180 and 0.5F.
        a options = ((e_2) builder.h(180, 180)).o(0.5F);
        // Both transformations go in one array, so they are passed together in a single call.
        o[] transformations = {new i_2(), new v(8)};
        ((e_2) ((e_2) options.q(new j_2<>(transformations), true))
                .i(R.drawable.ps_image_placeholder))
                .x(imageView);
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
        e_2 builder = b_2.d(context).l();
        builder.K = url;
        builder.N = true;
        ((e_2) ((e_2) ((e_2) builder.h(200, 200)).b()).i(R.drawable.ps_image_placeholder)).x(imageView);
    }


    @Override
    public void pauseRequests(Context context) {
        b_2.d(context).n();
    }

    @Override
    public void resumeRequests(Context context) {
        b_2.d(context).o();
    }

    /**
     * Holder idiom. INSTANCE is built on first access to SingletonHolder, and the private
     * constructor keeps it the only instance.
     */
    public static final class SingletonHolder {
        public static final GlideImageEngine INSTANCE = new GlideImageEngine();
    }
}
