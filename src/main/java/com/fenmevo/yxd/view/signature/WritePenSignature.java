/*
 * Runs a signature screen where the user draws on a pen view, picks one of six colors and a stroke
 * size, and can slide the tool bar away or back. On confirm, a background thread crops the drawn
 * bitmap to its non-transparent bounds and encodes it as PNG. It then posts the bytes to a handler
 * on the main thread, which closes the loading dialog and returns them to the caller with result
 * code 5 under "handWrittenData". The starting pen size is read from shared preferences in
 * onCreate.
 */
package com.fenmevo.yxd.view.signature;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenmevo.yxd.R;
import com.fenmevo.yxd.view.signature.pen.NewDrawPenView;
import com.yqt.autolayout.AutoLayoutActivity;

import app.signature.ui.PenSizeListener;
import app.util.AppUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;

/**
 * 使用Pen实现签名Activity
 */
public class WritePenSignature extends AutoLayoutActivity implements View.OnClickListener {

    /*功能划条*/
    public RelativeLayout functionBar;
    /*画笔工具栏*/
    public Button functionShowButton;
    /*工具栏是否显示*/
    public Boolean functionBarShown = true;
    /*工具栏容器*/
    public RelativeLayout functionShowLayout;
    /*画笔大小Text*/
    public TextView paintSizeText;
    /*最大笔的size值*/
    public int maxPenSize;
    /**
     * Opened in onCreate on the "preferenceTest" file and read there for the stored pen size.
     */
    public SharedPreferences preferences = null;
    /*画笔大小条*/
    public SeekBar paintSizeSeekBar;
    //签名画板
    public NewDrawPenView penView;
    public ImageView backButton;
    //画笔颜色
    public View color1View;
    /**
     * Each small swatch is paired with its enlarged twin; selectColor hides the chosen small view
     * and shows its big view, so at most one big view is visible.
     */
    public View color1BigView;
    public View color2View;
    public View color2BigView;
    public View color3View;
    public View color3BigView;
    public View color4View;
    public View color4BigView;
    public View color5View;
    public View color5BigView;
    public View color6View;
    public View color6BigView;
    //清除按钮
    public ImageView clearButton;
    //完成按钮
    public ImageView completeButton;
    //工具栏显示动画
    public TranslateAnimation slideUpAnimation;
    //工具栏隐藏动画
    public TranslateAnimation slideDownAnimation;
    //loadingDialog
    public Dialog loadingDialog;

    /**
     * 处理签名图片生成的结果
     */
    public Handler resultHandler = new Handler() {
        // Built with the no-argument Handler constructor, so it runs on the looper of the thread
        // that created the activity, the main thread, where cancelling the dialog and finishing
        // are allowed.
        @Override
        public void handleMessage(Message msg) {
            // Only code 1 is handled, matching the what set in uploadSignature; any other code is
            // ignored.
            switch (msg.what) {
                case 1:
                    // 获取Bundle数据
                    Bundle bundle = msg.getData();
                    // 获取bitmapByteArray
                    byte[] bitmapByteArray = bundle.getByteArray("signatureBitmap");
                    // A null array arrives when the pen view has no bitmap, so the dialog is
                    // closed and the screen stays open for the user to sign.
                    if (null == bitmapByteArray) {
                        // 关闭ProgressDialog ，取消dialog显示
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.cancel();
                        }
                        AppUtils.showCenterToast(WritePenSignature.this, "\u6ca1\u6709\u7b7e\u540d\uff0c\u8bf7\u7b7e\u540d");
                        return;
                    }
                    // 关闭ProgressDialog ，取消dialog显示
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.cancel();
                    }
                    // The PNG bytes go back in the result Intent; a caller must check for result
                    // code 5 to read "handWrittenData".
                    Intent intent = new Intent();
                    intent.putExtra("handWrittenData", bitmapByteArray);
                    WritePenSignature.this.setResult(5, intent);
                    WritePenSignature.this.finish();
                    break;
            }

        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.azt_writesignature_pen_activity);
        preferences = getSharedPreferences("preferenceTest", Context.MODE_PRIVATE);
        penView = findViewById(R.id.signature_pad);
        backButton = findViewById(R.id.signature_back);
        clearButton = findViewById(R.id.signature_clear_button);
        completeButton = findViewById(R.id.signature_completeButton);
        functionShowButton = findViewById(R.id.signature_function_show_btn);
        functionShowLayout = findViewById(R.id.signature_function_show_relat);
        functionBar = findViewById(R.id.signature_function_bar);
        paintSizeText = findViewById(R.id.signature_paint_size);
        paintSizeSeekBar = findViewById(R.id.signature_paint_size_seekbar);
        color1View = findViewById(R.id.signature_color_1);
        color2View = findViewById(R.id.signature_color_2);
        color3View = findViewById(R.id.signature_color_3);
        color4View = findViewById(R.id.signature_color_4);
        color5View = findViewById(R.id.signature_color_5);
        color6View = findViewById(R.id.signature_color_6);
        color1BigView = findViewById(R.id.signature_color_1_big);
        color2BigView = findViewById(R.id.signature_color_2_big);
        color3BigView = findViewById(R.id.signature_color_3_big);
        color4BigView = findViewById(R.id.signature_color_4_big);
        color5BigView = findViewById(R.id.signature_color_5_big);
        color6BigView = findViewById(R.id.signature_color_6_big);

        color1View.setOnClickListener(this);
        color2View.setOnClickListener(this);
        color3View.setOnClickListener(this);
        color4View.setOnClickListener(this);
        color5View.setOnClickListener(this);
        color6View.setOnClickListener(this);
        backButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        functionShowButton.setOnClickListener(this);
        functionShowLayout.setOnClickListener(this);

        // Falls back to 5 when nothing is stored. The seek bar progress is the size minus one, so
        // size 5 shows as progress 4 and progress 0 stands for size 1.
        maxPenSize = preferences.getInt("WriteSignature_maxSize", 5);
        paintSizeText.setText("" + maxPenSize);
        paintSizeSeekBar.setProgress(maxPenSize - 1);
        paintSizeSeekBar.setOnSeekBarChangeListener(new PenSizeListener(this));

        // Starts on swatch 2, so "#fe0000" is the pen color until the user picks another.
        selectColor(2);

        // Created once with the loading style, shown only on confirm, and cancelled by
        // resultHandler.
        loadingDialog = new Dialog(this, R.style.loading_dialog);

        AppUtils.setupWaitingDialog(this, loadingDialog);

        // Slides the bar in from one of its own heights above (Y from -1 to 0) over 500 ms.
        slideUpAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF,
                0f, Animation.RELATIVE_TO_SELF, -1f,
                Animation.RELATIVE_TO_SELF, 0f);
        slideUpAnimation.setDuration(500);

        // Reverse of slideUpAnimation: moves the bar from its place to one own height above.
        slideDownAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f);
        slideDownAnimation.setDuration(500);
        // The stored size is pushed to the pen view so strokes match the number shown in
        // paintSizeText.
        penView.setPenSize(maxPenSize);

    }


    /**
     * Resets every swatch to its small form, then enlarges only the one for index, and sets the
     * pen color to that swatch's hex value.
     */
    public final void selectColor(int index) {
        color1View.setVisibility(View.VISIBLE);
        color2View.setVisibility(View.VISIBLE);
        color3View.setVisibility(View.VISIBLE);
        color4View.setVisibility(View.VISIBLE);
        color5View.setVisibility(View.VISIBLE);
        color6View.setVisibility(View.VISIBLE);
        color1BigView.setVisibility(View.GONE);
        color2BigView.setVisibility(View.GONE);
        color3BigView.setVisibility(View.GONE);
        color4BigView.setVisibility(View.GONE);
        color5BigView.setVisibility(View.GONE);
        color6BigView.setVisibility(View.GONE);
        // Black stays for index 1 and for any index outside 1 to 6; in the latter case no big view
        // is shown.
        String color = "#000000";
        if (index == 1) {
            color1View.setVisibility(View.GONE);
            color1BigView.setVisibility(View.VISIBLE);
        } else if (index == 2) {
            color2View.setVisibility(View.GONE);
            color2BigView.setVisibility(View.VISIBLE);
            color = "#fe0000";
        } else if (index == 3) {
            color3View.setVisibility(View.GONE);
            color3BigView.setVisibility(View.VISIBLE);
            color = "#ff9900";
        } else if (index == 4) {
            color4View.setVisibility(View.GONE);
            color4BigView.setVisibility(View.VISIBLE);
            color = "#66cc66";
        } else if (index == 5) {
            color5View.setVisibility(View.GONE);
            color5BigView.setVisibility(View.VISIBLE);
            color = "#3366ff";
        } else if (index == 6) {
            color6View.setVisibility(View.GONE);
            color6BigView.setVisibility(View.VISIBLE);
            color = "#999999";
        }
        penView.setPenColor(Color.parseColor(color));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回按钮
            case R.id.signature_back:
                WritePenSignature.this.finish();
                break;
            //清除签名
            case R.id.signature_clear_button:
                // Clearing is left to the pen view through canvas code 0.
                penView.setCanvasCode(0);
                break;
            //签名完成
            case R.id.signature_completeButton:
                // Stops before any thread starts when nothing was drawn, showing the same toast as
                // the handler's null case.
                if (!penView.getHasDraw()) {
                    AppUtils.showCenterToast(WritePenSignature.this, "\u6ca1\u6709\u7b7e\u540d\uff0c\u8bf7\u7b7e\u540d");
                    break;
                }
                // The order is toast, then dialog, then the background thread; the dialog stays up
                // until resultHandler cancels it.
                AppUtils.showCenterToast(WritePenSignature.this, "\u624b\u5199\u7b7e\u540d\u5236\u4f5c\u4e2d\uff0c\u8bf7\u7a0d\u540e...");
                // ProgressDialog显示
                loadingDialog.show();
                //后台生成签名图片
                uploadSignature();
                break;
            case R.id.signature_function_show_btn:
            case R.id.signature_function_show_relat:
                // Visibility changes right after startAnimation, so the bar keeps its final state
                // once the 500 ms animation ends. INVISIBLE keeps its layout space, and the flag
                // records which animation runs on the next click.
                if (functionBarShown) {
                    functionShowButton.setBackgroundResource(R.drawable.signature_down_btn);
                    functionBar.startAnimation(slideDownAnimation);
                    functionBar.setVisibility(View.INVISIBLE);
                    functionBarShown = false;
                } else {
                    functionShowButton.setBackgroundResource(R.drawable.signature_upward_btn);
                    functionBar.startAnimation(slideUpAnimation);
                    functionBar.setVisibility(View.VISIBLE);
                    functionBarShown = true;
                }
                break;
            case R.id.signature_color_1:
                selectColor(1);
                break;
            case R.id.signature_color_2:
                selectColor(2);
                break;
            case R.id.signature_color_3:
                selectColor(3);
                break;
            case R.id.signature_color_4:
                selectColor(4);
                break;
            case R.id.signature_color_5:
                selectColor(5);
                break;
            case R.id.signature_color_6:
                selectColor(6);
                break;
        }
    }

    /**
     * 在后台线程生成签名图片，并把结果发送给resultHandler
     */
    private void uploadSignature() {
        // Scanning every pixel row and column can be slow on a large canvas, so cropping and
        // encoding run off the main thread.
        new Thread() {
            @Override
            public void run() {
                // Null when the pen view has no bitmap; bitmap2ByteArray then returns null and the
                // handler shows its toast.
                Bitmap signatureBitmap = nowHaveDrawCanvas();
                Message saveMsg = resultHandler.obtainMessage();
                Bundle bundle = new Bundle();
                // Code 1 and key "signatureBitmap" must match what resultHandler reads.
                saveMsg.what = 1;
                bundle.putByteArray("signatureBitmap", bitmap2ByteArray(signatureBitmap));
                saveMsg.setData(bundle);
                resultHandler.sendMessage(saveMsg);
            }
        }.start();
    }

    /**
     * 裁剪掉画板四周没有绘制内容的透明区域
     */
    private Bitmap nowHaveDrawCanvas() {
        // Reads the pen view's bitmap field directly rather than copying it.
        NewDrawPenView view = penView;
        if (view.bitmap == null) {
            return null;
        }
        int height = view.bitmap.getHeight();
        int width = view.bitmap.getWidth();

        // 从上往下找第一行有内容的像素
        int[] rowPixels = new int[width];
        // Stays 0 if no row has content, so a blank bitmap crops from row 0.
        int top = 0;
        for (int y = 0; y < height; y++) {
            // Copies one full row into rowPixels (stride width, height 1). Any nonzero ARGB value
            // counts as drawn, so only fully transparent 0x00000000 pixels count as empty.
            view.bitmap.getPixels(rowPixels, 0, width, 0, y, width, 1);
            boolean found = false;
            for (int x = 0; x < width; x++) {
                if (rowPixels[x] != 0) {
                    top = y;
                    found = true;
                    break;
                }
            }
            if (found) {
                break;
            }
        }

        // 从下往上找最后一行有内容的像素
        int bottomLimit = height - 1;
        // Scans upward from the last row; stays 0 when no row has content.
        int bottom = 0;
        for (int y = bottomLimit; y >= 0; y--) {
            view.bitmap.getPixels(rowPixels, 0, width, 0, y, width, 1);
            boolean found = false;
            for (int x = 0; x < width; x++) {
                if (rowPixels[x] != 0) {
                    bottom = y;
                    found = true;
                    break;
                }
            }
            if (found) {
                break;
            }
        }

        // 从左往右找第一列有内容的像素
        int[] columnPixels = new int[height];
        int left = 0;
        for (int x = 0; x < width; x++) {
            // Copies column x with stride 1, so each row's pixel lands in consecutive slots of
            // columnPixels.
            view.bitmap.getPixels(columnPixels, 0, 1, x, 0, 1, height);
            boolean found = false;
            for (int y = 0; y < height; y++) {
                if (columnPixels[y] != 0) {
                    left = x;
                    found = true;
                    break;
                }
            }
            if (found) {
                break;
            }
        }

        // 从右往左找最后一列有内容的像素
        int rightLimit = width - 1;
        int right = 0;
        // The loop stops at column 1; right keeps 0 when no column in that range has content.
        for (int x = rightLimit; x > 0; x--) {
            view.bitmap.getPixels(columnPixels, 0, 1, x, 0, 1, height);
            boolean found = false;
            for (int y = 0; y < height; y++) {
                if (columnPixels[y] != 0) {
                    right = x;
                    found = true;
                    break;
                }
            }
            if (found) {
                break;
            }
        }

        // The scans start at index 0, so left and top cannot be negative here; these checks only
        // pin them to 0.
        if (left <= 0) {
            left = 0;
        }
        if (top <= 0) {
            top = 0;
        }
        // The crop width is cropRight - left + 1. For example, left 10 and right 110 give 101 columns
        // starting at column 10; the same rule applies to rows with cropBottom - top + 1.
        int cropRight = right <= rightLimit ? right : rightLimit;
        int cropBottom = bottom > bottomLimit ? bottomLimit : bottom;
        // On a blank bitmap all four bounds stay 0, giving a 1 by 1 crop at the origin. Bounds
        // left 10, right 110, top 20, bottom 59 give a 101 by 40 bitmap.
        return Bitmap.createBitmap(view.bitmap, left, top, cropRight - left + 1, cropBottom - top + 1);
    }

    /**
     * 将bitmap中的值转换为byteArray
     *
     * @param bm 签名或者手写
     * @return 返回bm bitmap转换成的ByteArray
     */
    private byte[] bitmap2ByteArray(Bitmap bm) {
        // Null passes through as a null byte array, which the handler treats as no signature.
        if (null == bm) {
            return null;
        }
        int size = bm.getWidth() * bm.getHeight();
        // 声明一个字节数组缓存流对象
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality value; it keeps alpha, so uncovered pixels stay
        // transparent in the bytes.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);

        // The pixels are erased only after compress has written them to baos, so the returned
        // bytes still hold the signature.
        if (bm.isMutable()) {
            bm.eraseColor(Color.WHITE);
        }
        new BufferedOutputStream(baos, size);
        // Returns a fresh copy of everything compress wrote.
        return baos.toByteArray();
    }

}
