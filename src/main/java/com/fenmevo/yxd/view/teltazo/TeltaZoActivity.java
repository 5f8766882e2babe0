/*
 * Screen for capturing a signature. onCreate reads the page geometry and signing data from the
 * launching Intent, computes the sign area's vertical bounds into OverlayInputView's static
 * fields, and loads the pen width from SharedPreferences. The options menu offers color, pen
 * width, finish, clear and exit. Finishing crops the ink's bounding box, padded by the pen radius,
 * out of the view's bitmap. It encodes the crop as PNG and returns it with the pass-through extras
 * under result code 3. Pen width changes go through PaintSizeActivity, and its result is stored
 * back into the same preference before loadSettings runs again.
 */
package com.fenmevo.yxd.view.teltazo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.fenmevo.yxd.R;

import app.teltazo.colordialog.CancelClickListener;
import app.teltazo.colordialog.ColorGridLayoutListener;
import app.teltazo.colordialog.ColorPickerDialog;
import app.teltazo.colordialog.NoOpClickListener;
import app.teltazo.colordialog.PathModeListener;
import app.teltazo.colordialog.SaveModeClickListener;
import app.teltazo.sign.widget.tiles.TileCache;

import java.io.ByteArrayOutputStream;
import java.util.Objects;

import org.melrodex.ui.viewer.HintMessage;

/**
 * TeltaZo 展示手写文字控件
 */
public class TeltaZoActivity extends Activity {


    /**
     * Looked up in onCreate. finishWithResult and the menu handlers read its ink bounds and
     * bitmap, so they rely on onCreate having run.
     */
    public OverlayInputView inputView; // 核心签批类
    public float viewHeight;

    /**
     * pfxData, certPassword, page, num, zx and zy are read from the launching Intent and echoed
     * back unchanged in finishWithResult.
     */
    public byte[] pfxData;
    public int num;
    public String certPassword;
    public int page;
    public float scrollY;
    public String ideaOrWriteSign;
    public float screenHeight;
    public float zx;
    public float zy;

    // 颜色选择框中的可选颜色
    public int[] colors = {Color.BLACK, Color.RED, 0xFFFF9600, Color.YELLOW, Color.GREEN, 0xFF00FF96, Color.BLUE, Color.MAGENTA, 0xFF8F8F8F};


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.azt_handtext);
        inputView = this.findViewById(R.id.handtextinputview);
        Intent intent = getIntent();
        float viewWidth = intent.getFloatExtra("viewWidth", 0);
        viewHeight = intent.getFloatExtra("viewHeight", 0);

        intent.getFloatExtra("currentmoblieScrollX", 0);

        float zoom = intent.getFloatExtra("zoom", 1); //当前放大倍数
        scrollY = intent.getFloatExtra("currentmoblieScrollY", 0);

        page = intent.getIntExtra("page", 0);
        num = intent.getIntExtra("num", 0);
        zx = intent.getFloatExtra("zx", 0);
        zy = intent.getFloatExtra("zy", 0);
        // The screen height arrives as an int extra and is widened to float.
        screenHeight = intent.getIntExtra("screenheight", 0);
        pfxData = intent.getByteArrayExtra("pfxData");
        certPassword = intent.getStringExtra("certPassword");
        intent.getFloatExtra("bottomHeight", 0);
        // 根据滚动位置计算签批区域的上下边界
        if (scrollY <= 0) {
            // Example: scrollY = -100, viewHeight = 1000, screenHeight = 1920. top = 100, and
            // since 1920 - 1100 = 820 > 0, bottom = 1099.
            OverlayInputView.signAreaTop = (int) -scrollY;
            if ((int) (screenHeight - (viewHeight - scrollY)) > 0) {
                // 签批区域下边界开始值-1
                OverlayInputView.signAreaBottom = (int) (viewHeight - scrollY - 1);
            } else if ((int) (screenHeight - (viewHeight - scrollY)) <= 0) {
                // 签批区域下边界开始值
                OverlayInputView.signAreaBottom = (int) (viewHeight - scrollY);
            }
        } else if (scrollY > 0) {
            // Example: scrollY = 300, viewHeight = 1000, screenHeight = 600. top = 0, and since
            // 600 - 700 = -100 ≤ 0, bottom = 700.
            OverlayInputView.signAreaTop = 0;
            if ((int) (screenHeight - (viewHeight - scrollY)) > 0) {
                // 签批区域下边界开始值-1
                OverlayInputView.signAreaBottom = (int) (viewHeight - scrollY - 1);
            } else if ((int) (screenHeight - (viewHeight - scrollY)) <= 0) {
                // 签批区域下边界开始值
                OverlayInputView.signAreaBottom = (int) (viewHeight - scrollY);
            }
        }

        // Sets the static penWidth and penRadius.
        loadSettings();
        // A missing or empty mode defaults to "2", the signature-image mode handled by menu items
        // 3 and 5.
        ideaOrWriteSign = intent.getStringExtra("isIdeaOrWriteSign");
        if (ideaOrWriteSign == null || "".equals(ideaOrWriteSign)) {
            ideaOrWriteSign = "2";
        }

        EmbossMaskFilter paintFilter = new EmbossMaskFilter(new float[]{1, 1, 1}, 0.4f, 6, 3.5f);
        BlurMaskFilter blurFilter = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if ("1".equals(ideaOrWriteSign)) {
            Objects.requireNonNull(inputView);
        }
    }

    /**
     * 子窗口返回
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked, not the request code. A missing or zero maxSize falls
        // back to 6, matching loadSettings' default, so the pen width never becomes zero.
        if (resultCode == 1) {  // 笔粗
            Bundle bd = data.getExtras();
            int maxSize = bd.getInt("maxSize");

            if (maxSize == 0) {
                maxSize = 6;
            }
            preferences = getSharedPreferences("preferenceTest", MODE_PRIVATE);
            preferences.edit().putInt("maxSizeScreen", maxSize).commit();
            loadSettings(); // 重新设定笔粗
        }
    }


    public SharedPreferences preferences = null;
    public final String[] modeNames = {"笔峰模式", "常规模式"};
    /**
     * Indexes modeNames and is the initial selection in the mode dialog.
     */
    public int pathMode = 0; // 0 笔峰模式，1 常规模式
    public int currentMode = 0;

    /**
     * 加载设置
     */
    public final void loadSettings() {
        // Writes maxSize back so the default of 6 is persisted on first run. Both penWidth and
        // penRadius become half of it: 6 gives 3.0.
        preferences = getSharedPreferences("preferenceTest", MODE_PRIVATE);
        pathMode = preferences.getInt("pathMode", 0);
        int maxSize = preferences.getInt("maxSizeScreen", 6);
        preferences.edit().putInt("maxSizeScreen", maxSize).commit();
        OverlayInputView.penWidth = OverlayInputView.penRadius = 0.5f * maxSize;
    }


    /**
     * 颜色选择回调，选中的颜色由 ColorSwatchClickListener 设到 activity.paint
     */
    public static class ColorChooseListener implements ColorPickerDialog.ColorSelectionListener {
        public final TeltaZoActivity activity;

        public ColorChooseListener(TeltaZoActivity activity) {
            this.activity = activity;
        }
    }

    public static final int DEFAULT_FLAG;

    static {
        DEFAULT_FLAG = 0;
    }

    public Paint paint;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event, with repeat count 0, cancels. It finishes with null data, and
        // the method still returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 按下了返回键
            if (event.getRepeatCount() == 0) {// 不是长按，cancel
                finishWithResult(null);
            }
        }
        return false;
    }

    /**
     * Returns the ink bounds plus the pass-through extras under result code 3. Null data means the
     * user cancelled. bitmapWidth and bitmapHeight are always 0.
     */
    public void finishWithResult(byte[] data) {
        Intent result = new Intent();
        result.putExtra("handWrittenData", data);
        result.putExtra("minX", inputView.minX);
        result.putExtra("minY", inputView.minY);
        result.putExtra("maxX", inputView.maxX);
        result.putExtra("maxY", inputView.maxY);
        result.putExtra("pfxData", pfxData);
        result.putExtra("certPassword", certPassword);
        result.putExtra("page", page);
        result.putExtra("isIdeaOrWriteSign", ideaOrWriteSign);
        result.putExtra("zx", zx);
        result.putExtra("zy", zy);
        Objects.requireNonNull(inputView);
        result.putExtra("bitmapWidth", 0);
        Objects.requireNonNull(inputView);
        result.putExtra("bitmapHeight", 0);
        result.putExtra("num", num);
        setResult(3, result);
        finish();
    }

    /**
     * 菜单生成
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        //menu中add的第一个参数是group的id，第二个是该项的id值，用于在onOptionsItemSelected中判断所选中的菜单项。
        int colorItemId = 1, clearItemId = 5, finishItemId = 3, cancelItemId = 4, paintSizeId = 6;
        // Item ids 1, 3, 4, 5 and 6 are added here. No item with id 2 is added in this method.
        menu.add(0, colorItemId, 0, "颜色").setShortcut('3', 'c');
        menu.add(0, paintSizeId, 0, "笔宽");
        menu.add(0, finishItemId, 0, "完成签名");
        menu.add(0, clearItemId, 0, "清除");
        menu.add(0, cancelItemId, 0, "退出").setShortcut('9', 'x');
        return true;
    }


    /**
     * 选择菜单
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu selection first returns the view's paint to plain drawing, whatever the item:
        // no xfermode, full alpha and no filter.
        paint = inputView.getPaint();

        paint.setXfermode(null); //设置是否为橡皮擦模式
        paint.setAlpha(0xFF);
        inputView.setFilterDatas(null); //滤镜设置为无效果

        switch (item.getItemId()) {
            case 1:
                // Builder fields are copied into the dialog by hand. The color table is given to
                // ColorGridLayoutListener on global layout, and the builder's listener receives
                // the chosen color.
                ColorPickerDialog.Builder builder = new ColorPickerDialog.Builder(this);
                builder.title = "选择一种颜色";
                builder.colors = colors;
                builder.listener = new ColorChooseListener(this);
                ColorPickerDialog colorPickerDialog = new ColorPickerDialog(builder.context, R.style.CustomTheme, null);
                colorPickerDialog.setContentView(R.layout.azt_color_picker_dialog_layout);
                TableLayout tl = colorPickerDialog.findViewById(R.id.color_group);
                tl.getViewTreeObserver().addOnGlobalLayoutListener(new ColorGridLayoutListener(builder, tl, colorPickerDialog));
                colorPickerDialog.listener = builder.listener;
                TextView mDialogTitle = colorPickerDialog.findViewById(R.id.dialog_title);
                mDialogTitle.setText(builder.title);
                View cancelButton = colorPickerDialog.findViewById(R.id.close_button);
                cancelButton.setOnClickListener(new CancelClickListener(builder, colorPickerDialog));
                colorPickerDialog.setCanceledOnTouchOutside(true);
                colorPickerDialog.show();
                return true;
            case 2:
                android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(this);
                dialogBuilder.setTitle("模式设置");
                dialogBuilder.setSingleChoiceItems(modeNames, pathMode, new PathModeListener(this));

                dialogBuilder.setPositiveButton(getString(R.string.ok), new SaveModeClickListener(this));

                dialogBuilder.setNegativeButton(getString(R.string.cancel), new NoOpClickListener(this));

                dialogBuilder.create();
                dialogBuilder.show();
                break;

            case 3:// 完成签名
                if ("2".equals(ideaOrWriteSign)) {
                    Bitmap bm = null;
                    // A bound of -1 means no ink, since clearing sets all four to -1. In that case
                    // bm stays null and the user is asked to sign.
                    if (inputView.maxX != -1 && inputView.minX != -1 && inputView.maxY != -1 && inputView.minY != -1) {
                        //校准x y点(保证最大)
                        if (inputView.maxX % 1 > 0) {
                            inputView.maxX = inputView.maxX + 1;
                        }
                        if (inputView.minX % 1 > 0 && inputView.minX > 1) {
                            inputView.minX = inputView.minX - 1;
                        }
                        if (inputView.maxY % 1 > 0) {
                            inputView.maxY = inputView.maxY + 1;
                        }
                        if (inputView.minY % 1 > 0 && inputView.minY > 1) {
                            inputView.minY = inputView.minY - 1;
                        }
                        // 边距向上取整
                        float margin = OverlayInputView.penRadius;
                        // With penRadius 3.0 the margin stays 3. With 2.5 it becomes 3.5.
                        if (margin % 1 > 0) {
                            margin += 1;
                        }
                        //需要處理的區域(以上區域的最大或最小值)
                        int bmWidth = (int) (inputView.maxX - inputView.minX + 2 * margin);
                        int bmHeight = (int) (inputView.maxY - inputView.minY + 2 * margin);
                        Rect srcRect = new Rect((int) (inputView.minX - margin), (int) (inputView.minY - margin),
                                (int) (inputView.maxX + margin), (int) (inputView.maxY + margin));
                        Rect dstRect = new Rect(0, 0, bmWidth, bmHeight);
                        Bitmap source = inputView.getBitmap();
                        // A non-positive size or a missing source bitmap leaves bm null, which
                        // shows the no-signature hint.
                        if (bmWidth > 0 && bmHeight > 0 && source != null) {
                            bm = Bitmap.createBitmap(bmWidth, bmHeight, source.getConfig());
                            if (bm != null) {
                                Canvas canvas = new Canvas(bm);
                                int backgroundColor = inputView.backgroundColor;
                                // A background color of 0 skips the fill, so areas without ink
                                // stay transparent in the PNG.
                                if (backgroundColor != 0) {
                                    canvas.drawColor(backgroundColor);
                                }
                                canvas.drawBitmap(source, srcRect, dstRect, null);
                            }
                        }
                    }
                    if (bm != null) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality argument does not change the output.
                        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        finishWithResult(baos.toByteArray());
                    } else {
                        HintMessage.presentation(TeltaZoActivity.this, "你没有签名，请签名");
                    }
                } else if ("1".equals(ideaOrWriteSign)) {

                    // Mode 1 reads an image type (JPEG when set to "JPEG", otherwise PNG) and a
                    // quality that defaults to 80.
                    SharedPreferences pref = getSharedPreferences("net.flyingwind.teltazo_preferences", MODE_PRIVATE);
                    //取得set type
                    String _imageType = pref.getString("imagetype", "PNG");
                    Bitmap.CompressFormat imagetype = _imageType.equals("JPEG") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
                    //取得set quality
                    int imageQuality = pref.getInt("imagequality", 80);
                    throw new NullPointerException();
                }
                break;
            case 4:// 退出
                finishWithResult(null);
                break;
            case 5:// 一键清除
                if ("2".equals(ideaOrWriteSign)) {

                    // Resetting the bounds makes a later finish report "no signature" until new
                    // ink is drawn.
                    inputView.minX = inputView.maxX = inputView.minY = inputView.maxY = -1;
                    // With tiles, each tile is filled with color 0 in SRC mode, which makes every
                    // pixel fully transparent. Each is marked dirty and the view is redrawn.
                    // Without tiles, the buffer bitmap is recycled and dropped.
                    if (inputView.tileCache != null) {
                        inputView.resetDrawing();
                        TileCache tileCache = inputView.tileCache;
                        PorterDuff.Mode mode = PorterDuff.Mode.SRC;
                        for (int i = 0; i < tileCache.tiles.length; i++) {
                            TileCache.Tile tile = tileCache.tiles[i];
                            tileCache.getCanvas(tile).drawColor(0, mode);
                            tile.dirty = true;
                        }
                        inputView.invalidate();
                    } else {
                        if (null != inputView.bufferBitmap) {
                            inputView.bufferBitmap.recycle();
                            inputView.bufferBitmap = null;
                        }
                    }
                } else if ("1".equals(ideaOrWriteSign)) {
                    throw new NullPointerException();
                }
                break;
            case 6://修改笔宽
                // The stored width, with 0 mapped to 6, is passed to PaintSizeActivity under
                // request code 1. onActivityResult handles the result.
                preferences = getSharedPreferences("preferenceTest", MODE_PRIVATE);
                int maxSizeScreen = preferences.getInt("maxSizeScreen", 6);

                if (maxSizeScreen == 0) {
                    maxSizeScreen = 6;
                }
                Intent intent = new Intent();
                intent.setClass(TeltaZoActivity.this, PaintSizeActivity.class);
                intent.putExtra("maxSizeScreen", maxSizeScreen);
                startActivityForResult(intent, 1);
                break;
            // Ids not handled above go to the framework's default handling.
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
