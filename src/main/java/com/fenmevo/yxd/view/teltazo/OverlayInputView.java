/*
 * Accepts touches only between the static signAreaTop and signAreaBottom, draws each move as one
 * straight segment from the previous accepted point onto an ARGB buffer bitmap, and shows that
 * buffer in onDraw. The minX to maxY fields grow to enclose every accepted touch point, so callers
 * can find where ink was put. The buffer, its canvas and tileCache are created together on each
 * size change, which drops earlier strokes.
 */
package com.fenmevo.yxd.view.teltazo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.teltazo.sign.widget.tiles.TileCache;

/**
 * 签批输入层：在签批区域内把笔迹画到缓冲图上，并记录笔迹的范围
 */
public class OverlayInputView extends View {

    // 签批区域的上下边界（TeltaZoActivity / HandTextView 设定）
    public static int signAreaTop;
    public static int signAreaBottom;
    // 笔宽和笔迹边距（TeltaZoActivity.loadSettings 设定）
    public static float penWidth = 3f;
    public static float penRadius = 3f;

    // 笔迹范围，-1 表示没有笔迹
    public float minX = -1, maxX = -1, minY = -1, maxY = -1;
    public TileCache tileCache;
    public Bitmap bufferBitmap;
    public int backgroundColor = 0;

    private final Paint paint = new Paint();
    private final Path path = new Path();
    private Canvas bufferCanvas;
    private float lastX, lastY;

    public OverlayInputView(Context context) {
        this(context, null);
    }

    public OverlayInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            bufferBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bufferCanvas = new Canvas(bufferBitmap);
            tileCache = new TileCache(bufferBitmap, 256);
        }
    }

    public Paint getPaint() {
        return paint;
    }

    public void setFilterDatas(MaskFilter filter) {
        paint.setMaskFilter(filter);
    }

    public Bitmap getBitmap() {
        return bufferBitmap;
    }

    public void resetDrawing() {
        // Clears only the path; the buffer and the ink range keep their contents.
        path.reset();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bufferBitmap != null) {
            canvas.drawBitmap(bufferBitmap, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // signAreaBottom only limits when it lies below signAreaTop on screen (greater than it),
        // so leaving both at 0 accepts any y of 0 or more. A refused down event drops the gesture,
        // and a refused move leaves lastX/lastY at the last accepted point.
        if (bufferCanvas == null || y < signAreaTop || (signAreaBottom > signAreaTop && y > signAreaBottom)) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                path.reset();
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // The path holds one segment at a time, and penWidth is read for each segment, so
                // a new width applies from the next move.
                path.reset();
                path.moveTo(lastX, lastY);
                path.lineTo(x, y);
                paint.setStrokeWidth(penWidth);
                bufferCanvas.drawPath(path, paint);
                invalidate();
                break;
            default:
                return false;
        }
        lastX = x;
        lastY = y;
        // -1 marks an empty range, so the first accepted point, down events included, sets both
        // ends; a down at x 50 followed by a move to 20 gives minX 20 and maxX 50.
        minX = minX == -1 ? x : Math.min(minX, x);
        maxX = maxX == -1 ? x : Math.max(maxX, x);
        minY = minY == -1 ? y : Math.min(minY, y);
        maxY = maxY == -1 ? y : Math.max(maxY, y);
        return true;
    }
}
