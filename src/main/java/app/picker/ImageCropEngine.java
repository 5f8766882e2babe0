package app.picker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.luck.picture.lib.engine.CropFileEngine;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropImageEngine;

import java.util.ArrayList;

public class ImageCropEngine implements CropFileEngine {

    @Override
    public void onStartCrop(Fragment fragment, Uri srcUri, Uri destinationUri, ArrayList<String> dataSource, int requestCode) {
        UCrop.Options options = new UCrop.Options();
        // Equal ratio values, 360 to 360, give a square 1:1 crop.
        options.withAspectRatio(360f,360f);
        UCrop uCrop = UCrop.of(srcUri, destinationUri, dataSource);
        uCrop.withOptions(options);
        uCrop.setImageEngine(new UCropImageEngine() {
            @Override
            public void loadImage(Context context, String url, ImageView imageView) {
                // This overload requests a fixed 180, 180 size. The bitmap overload below uses the
                // caller's maxWidth and maxHeight.
                e.e.a.e_2 request = e.e.a.b_2.d(context).l();
                request.K = url;
                request.N = true;
                ((e.e.a.e_2) request.h(180, 180)).x(imageView);
            }

            @Override
            public void loadImage(Context context, Uri url, int maxWidth, int maxHeight, OnCallbackListener<Bitmap> call) {

                e.e.a.e_2 request = e.e.a.b_2.d(context).k();
                request.K = url;
                request.N = true;
                e.e.a.e_2 sizedRequest = (e.e.a.e_2) request.h(maxWidth, maxHeight);
                e.e.a.n.f.c_2 target = new e.e.a.n.f.c_2() {
                    @Override
                    public void b(Object resource, e.e.a.n.g.b_2 transition) {
                        Bitmap bitmap = (Bitmap) resource;
                        // call may be null, so each path checks it. This path passes the loaded
                        // Bitmap and the other passes null, so the caller must handle a null
                        // result.
                        if (call != null){
                            call.onCall(bitmap);
                        }
                    }

                    @Override
                    public void g(Drawable placeholder) {
                        if (call != null) {
                            call.onCall(null);
                        }
                    }
                };
                sizedRequest.w(target, null, sizedRequest, e.e.a.p.e_2.a);
            }
        });
        // The fragment is passed so the crop result returns to it under requestCode.
        // requireActivity throws IllegalStateException if the fragment is not attached.
        uCrop.start(fragment.requireActivity(), fragment, requestCode);
    }
}
