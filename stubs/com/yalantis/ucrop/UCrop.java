/*
 * Unlike uCrop, whose start opens its crop activity through the fragment's startActivityForResult,
 * start here calls the fragment's onActivityResult itself, before start returns when no image
 * engine is set.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import androidx.fragment.app.Fragment;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Stand-in for uCrop (the library is not served). It has no crop screen: start() loads the source
 * picture, cuts the largest centred area of the requested aspect ratio out of it, writes that as
 * JPEG to the destination and hands the result to the fragment under the request code, with the
 * extras the picture selector reads (output Uri, width, height, aspect ratio).
 */
public class UCrop {

    public static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
    public static final String EXTRA_OUTPUT_CROP_ASPECT_RATIO = "com.yalantis.ucrop.CropAspectRatio";
    public static final String EXTRA_OUTPUT_IMAGE_WIDTH = "com.yalantis.ucrop.ImageWidth";
    public static final String EXTRA_OUTPUT_IMAGE_HEIGHT = "com.yalantis.ucrop.ImageHeight";
    public static final String EXTRA_ERROR = "com.yalantis.ucrop.Error";
    public static final int RESULT_ERROR = 96;

    private final Uri source;
    private final Uri destination;
    private final ArrayList<String> dataSource;
    private Options options = new Options();
    private UCropImageEngine imageEngine;

    private UCrop(Uri source, Uri destination, ArrayList<String> dataSource) {
        this.source = source;
        this.destination = destination;
        this.dataSource = dataSource;
    }

    public static UCrop of(Uri source, Uri destination, ArrayList<String> dataSource) {
        return new UCrop(source, destination, dataSource);
    }

    public UCrop withOptions(Options options) {
        this.options = options;
        return this;
    }

    public void setImageEngine(UCropImageEngine engine) {
        this.imageEngine = engine;
    }

    public void start(final Context context, final Fragment fragment, final int requestCode) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int max = Math.max(metrics.widthPixels, metrics.heightPixels);
        // The engine may call back again when its request is cleared later; only the first
        // answer counts.
        UCropImageEngine.OnCallbackListener<Bitmap> onLoaded = new UCropImageEngine.OnCallbackListener<Bitmap>() {
            private boolean delivered;

            @Override
            public void onCall(Bitmap bitmap) {
                if (!delivered) {
                    delivered = true;
                    deliver(context, fragment, requestCode, bitmap);
                }
            }
        };
        if (imageEngine != null) {
            imageEngine.loadImage(context, source, max, max, onLoaded);
        } else {
            onLoaded.onCall(decode(context, source));
        }
    }

    private static Bitmap decode(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    private void deliver(Context context, Fragment fragment, int requestCode, Bitmap bitmap) {
        Intent data = new Intent();
        if (bitmap == null) {
            data.putExtra(EXTRA_ERROR, new IllegalStateException("cannot load " + source));
            fragment.onActivityResult(requestCode, RESULT_ERROR, data);
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float ratio = options.aspectRatioX > 0 && options.aspectRatioY > 0
                ? options.aspectRatioX / options.aspectRatioY : (float) width / height;
        int cropWidth = width;
        int cropHeight = Math.round(width / ratio);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = Math.round(height * ratio);
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
        try (OutputStream out = context.getContentResolver().openOutputStream(destination)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            data.putExtra(EXTRA_ERROR, e);
            fragment.onActivityResult(requestCode, RESULT_ERROR, data);
            return;
        }
        data.putExtra(MediaStore.EXTRA_OUTPUT, destination);
        data.putExtra(EXTRA_OUTPUT_URI, destination);
        data.putExtra(EXTRA_OUTPUT_CROP_ASPECT_RATIO, (float) cropWidth / cropHeight);
        data.putExtra(EXTRA_OUTPUT_IMAGE_WIDTH, cropWidth);
        data.putExtra(EXTRA_OUTPUT_IMAGE_HEIGHT, cropHeight);
        fragment.onActivityResult(requestCode, Activity.RESULT_OK, data);
    }

    /**
     * Crop settings; only the aspect ratio is used.
     */
    public static class Options {
        float aspectRatioX;
        float aspectRatioY;

        /**
         * Unlike uCrop's Options, which pass every setting on to the crop screen, only these two
         * values are kept here.
         */
        public void withAspectRatio(float x, float y) {
            aspectRatioX = x;
            aspectRatioY = y;
        }
    }
}
