/*
 * Image helpers built on android.graphics: subsampled decoding within a size bound, Bitmap to
 * Base64 PNG, file bytes to Base64, and an in-place horizontal mirror of an image file.
 * AsyncTaskUtils calls fileMirrorRotation and then fileToBase64 on the same file, so the encoded
 * text reflects the flipped JPEG.
 */
package com.fenmevo.yxd.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    public static Bitmap getBitmap(String path, int reqWidth,
                                   int reqHeight) {
        // 首先不加载图片,仅获取图片尺寸
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // 当inJustDecodeBounds设为true时,不会加载图片仅获取图片尺寸信息
        options.inJustDecodeBounds = true;
        // 此时仅会将图片信息会保存至options对象内,decode方法不会返回bitmap对象
        BitmapFactory.decodeFile(path, options);
        // 计算压缩比例，如inSampleSize=4返回的图片是图片大小的1/4
        // 利用计算的比例值获取压缩后的图片对
        int h = options.outHeight;
        int w = options.outWidth;
        int be = 1;
        // Doubles the sample size until both scaled sides fit; e.g. a 4000x3000 image with a
        // 1000x1000 limit tries 1, 2 and 4, and stops at 4 because 1000 and 750 no longer exceed
        // the limit.
        while (h / be > reqHeight || w / be > reqWidth) {
            be *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = be;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(path, options);
    }
    public static String convertIconToString(Bitmap bitmap)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);// 参数100表示不压缩

        byte[] appicon = baos.toByteArray();// 转为byte数组
        // DEFAULT flags insert line breaks into the text, unlike the NO_WRAP output of
        // fileToBase64.
        return Base64.encodeToString(appicon,Base64.DEFAULT);

    }

    public static String fileToBase64(File file) {
        String base64 = null;
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // available() is taken as the whole file size and one read fills the buffer; read's
            // return value is passed as the length, so only the bytes actually read are encoded.
            byte[] bytes = new byte[in.available()];
            int length = in.read(bytes);
            base64 = Base64.encodeToString(bytes, 0, length,
                    Base64.NO_WRAP);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return base64;
    }

    public static String fileToBase64(byte[] bytes) {
        return Base64.encodeToString(bytes, 0, bytes.length,
                Base64.NO_WRAP);
    }

    //左右镜像
    public static boolean fileMirrorRotation(File file) {
        Bitmap bp = BitmapFactory.decodeFile(file.getAbsolutePath());
        Paint paint = new Paint();
        // The output is RGB_565 on a white background, so transparency becomes white, and the file
        // is rewritten as JPEG whatever its original format.
        Bitmap mBitmap = Bitmap.createBitmap(bp.getWidth(), bp.getHeight(),
                Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(mBitmap);
        canvas.drawColor(Color.WHITE);

        Matrix matrix = new Matrix();
        // Scaling x by -1 flips the image around the left edge, then translating by the width
        // moves it back into view; e.g. with width 100, a pixel at x=10 goes to -10 and then to
        // 90.
        matrix.setScale(-1, 1);// 从上面的矩阵翻转
        matrix.postTranslate(bp.getWidth(), 0);// 右移宽度
        canvas.drawBitmap(bp, matrix, paint);

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
