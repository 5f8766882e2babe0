/*
 * Draws a signature by feeding each touch point to the smoother of a stroke brush and painting the
 * sampled curve onto an off-screen ARGB bitmap the size of the view; onDraw only copies that
 * bitmap to the screen. Between events brush.points holds a single point, the end of the previous
 * segment, so each move paints just the new piece. hasDraw records whether any segment was painted
 * and is cleared whenever the bitmap is erased or replaced.
 */
package com.fenmevo.yxd.view.signature.pen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.signature.stroke.OvalStroke;
import app.signature.stroke.StrokeBrush;
import app.signature.stroke.StrokePoint;

/**
 * 签名画板：把触摸轨迹用笔刷画到透明的bitmap上
 */
public class NewDrawPenView extends View {

    public Bitmap bitmap;
    public Canvas canvas;
    public Paint paint;
    public StrokeBrush brush;
    public boolean hasDraw = false;

    public NewDrawPenView(Context context) {
        this(context, null);
    }

    public NewDrawPenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        // A width of 15 equals what setPenSize(5) sets, since both multiply by 3.
        paint.setStrokeWidth(5 * 3);
        brush = new OvalStroke(context);
        brush.setPaint(paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The bitmap is only replaced when the size really differs; replacing it discards the
        // strokes, which is why hasDraw goes back to false.
        if (w > 0 && h > 0 && (bitmap == null || bitmap.getWidth() != w || bitmap.getHeight() != h)) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            hasDraw = false;
        }
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        if (bitmap != null) {
            c.drawBitmap(bitmap, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (canvas == null) {
            // Until the view has a size there is no bitmap to draw on, and returning false on the
            // down event drops the whole gesture.
            return false;
        }
        StrokePoint point = new StrokePoint();
        point.set(event.getX(), event.getY(), (float) brush.strokeWidth);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                brush.points.clear();
                // 起点填满平滑器，第一段曲线从落笔处开始
                brush.smoother.addPoint(point);
                brush.smoother.addPoint(point);
                brush.smoother.addPoint(point);
                brush.points.add(brush.smoother.curvePoint(1));
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                StrokePoint last = brush.points.get(brush.points.size() - 1);
                if (last.x == point.x && last.y == point.y) {
                    // 原地不动（例如只点了一下）不算签名
                    break;
                }
                brush.smoother.addPoint(point);
                // The distance from the previous point goes to the brush with the new point, e.g.
                // 5 for a move from (0,0) to (3,4).
                brush.generateSamples(Math.hypot(point.x - last.x, point.y - last.y));
                brush.points.add(brush.smoother.curvePoint(1));
                brush.draw(canvas);
                hasDraw = true;
                // 保留最后一个点，下一段从这里接上
                StrokePoint end = brush.points.get(brush.points.size() - 1);
                brush.points.clear();
                brush.points.add(end);
                invalidate();
                break;
            default:
                // Cancel and other actions, such as a second finger, are not consumed.
                return false;
        }
        return true;
    }

    public boolean getHasDraw() {
        return hasDraw;
    }

    /**
     * 0：清空画板
     */
    public void setCanvasCode(int code) {
        // Codes other than 0 do nothing.
        if (code == 0 && bitmap != null) {
            bitmap.eraseColor(Color.TRANSPARENT);
            hasDraw = false;
            invalidate();
        }
    }

    public void setPenColor(int color) {
        paint.setColor(color);
        // Hands the changed paint to the brush again so that later strokes use it.
        brush.setPaint(paint);
    }

    public void setPenSize(int size) {
        paint.setStrokeWidth(size * 3);
        brush.setPaint(paint);
    }
}
