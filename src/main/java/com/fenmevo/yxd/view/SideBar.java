/*
 * Draws the 27 index labels in equal horizontal bands from top to bottom and maps the height of a
 * touch to one of those bands. The touch handler keeps the chosen index in choose, and onDraw
 * reads it to colour that label. Each change of band updates the optional popup TextView and calls
 * the listener once. Lifting or cancelling resets choose to -1 and hides the popup, and either
 * collaborator may be left null.
 */
package com.fenmevo.yxd.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The index bar beside a contact list: the letters A to Z and "#" from top to bottom. Touching
 * or sliding over a letter shows it in the given TextView and reports it to the listener;
 * lifting the finger hides the TextView again.
 */
public class SideBar extends View {

    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener listener;
    private TextView textDialog;
    private int choose = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextView(TextView textDialog) {
        this.textDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // Integer division, so leftover pixels gather below the last label; the text is 70% of a
        // band but at least 1, so a view shorter than 27 pixels still gets a valid text size.
        int cell = height / LETTERS.length;
        paint.setTextSize(Math.max(cell * 0.7f, 1f));
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#3585FF") : Color.parseColor("#868686"));
            float x = width / 2f - paint.measureText(LETTERS[i]) / 2f;
            // The baseline is the bottom edge of band i, so with 20-pixel bands the label "A" sits
            // on y=20 and "#" on y=540.
            canvas.drawText(LETTERS[i], x, cell * (i + 1), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Scales the touch height to a band: on a 540-pixel bar, y=100 gives 100/540*27 = 5, the
        // letter "F".
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            if (textDialog != null) {
                textDialog.setVisibility(View.INVISIBLE);
            }
        } else if (index != choose && index >= 0 && index < LETTERS.length) {
            choose = index;
            if (textDialog != null) {
                textDialog.setText(LETTERS[index]);
                textDialog.setVisibility(View.VISIBLE);
            }
            if (listener != null) {
                listener.onTouchingLetterChanged(LETTERS[index]);
            }
        }
        invalidate();
        // The event is always consumed, so this view keeps receiving the moves of the gesture.
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
