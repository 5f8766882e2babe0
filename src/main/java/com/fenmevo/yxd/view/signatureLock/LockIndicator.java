/*
 * Fills the dot of each digit '1' to '9' found anywhere in the path string, whatever the order or
 * repetition; other characters are ignored.
 */
package com.fenmevo.yxd.view.signatureLock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Small 3x3 preview of the gesture being set: the dots whose digits ("1" top left to "9" bottom
 * right) are in the path are filled.
 */
public class LockIndicator extends View {

    private String path = "";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockIndicator(Context context) {
        this(context, null);
    }

    public LockIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPath(String path) {
        // A null path is stored as empty, which draws all nine dots hollow.
        this.path = path == null ? "" : path;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() / 3f;
        float h = getHeight() / 3f;
        float radius = Math.min(w, h) * 0.3f;
        for (int i = 0; i < 9; i++) {
            // Dot i sits at row i/3 and column i%3, so a path of "159" fills the diagonal from top
            // left to bottom right; each radius is 30% of the smaller third of the view.
            boolean on = path.indexOf((char) ('1' + i)) >= 0;
            paint.setStyle(on ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(on ? Color.rgb(0x27, 0x78, 0xFF) : Color.GRAY);
            canvas.drawCircle(w * (i % 3) + w / 2f, h * (i / 3) + h / 2f, radius, paint);
        }
    }
}
