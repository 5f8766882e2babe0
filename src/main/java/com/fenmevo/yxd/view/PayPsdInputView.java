/*
 * An EditText that draws its own PIN cells: a bordered box with dividers and a highlighted current
 * cell, or an underline per cell, plus one filled dot per entered character. The constructor reads
 * style attributes, builds the paints and caps input at maxLength. onSizeChanged derives the cell
 * geometry that onDraw uses, so drawing depends on a size pass first. onTextChanged updates the
 * count and cursor cell, redraws, and hands a full-length entry to the completion listener, while
 * onSelectionChanged keeps the caret at the end.
 */
package com.fenmevo.yxd.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

import app.listener.ThemeStyleableIds;

/**
 * 密码输入框
 */
public class PayPsdInputView extends EditText {

    public int maxLength = 6; //密码的最大长度
    public int dotRadius = 10; //点的大小
    public int dotColor = Color.BLACK; //点的颜色
    public int lineColor = Color.GRAY; //横线的颜色
    public int borderColor = Color.GRAY; //边框的颜色
    public int borderWidth = 2; //边框的粗细
    public int dividerColor = Color.GRAY; //分隔线的颜色
    public int selectedColor = Color.BLUE; //选中框的颜色

    public int textLength = 0; //密码的长度
    public Paint dotPaint, linePaint, borderPaint, dividerPaint;
    public int cellWidth; //每一个格子的宽度
    public float halfCell;
    public float centerY;
    public float lineCenterX;
    public int lineLength;

    public RectF boxRect = new RectF();
    public RectF selectedRect = new RectF();

    public static final int BOX_INPUT_MODE = 0;//方框输入
    public static final int UNDERLINE_INPUT_MODE = 1;//下划线输入

    public int inputMode = BOX_INPUT_MODE; //默认方框输入
    public int cornerRadius = 0; //方框的圆角设置
    public Context context;

    public int viewWidth, viewHeight;

    public int cursorIndex = 0;

    public PayPsdInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Values are read by their position in the ThemeStyleableIds.toolbarAttrs array, so each
        // index must match that array's order.
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, ThemeStyleableIds.toolbarAttrs);
        maxLength = typedArray.getInt(5, maxLength);
        dotColor = typedArray.getColor(1, dotColor);
        lineColor = typedArray.getColor(0, lineColor);
        dotRadius = typedArray.getDimensionPixelOffset(7, dotRadius);
        borderWidth = typedArray.getDimensionPixelSize(3, borderWidth);
        dividerColor = typedArray.getColor(2, dividerColor);
        inputMode = typedArray.getInt(6, inputMode);
        cornerRadius = typedArray.getDimensionPixelOffset(8, cornerRadius);
        selectedColor = typedArray.getColor(4, selectedColor);
        typedArray.recycle();

        dotPaint = createPaint(5, Paint.Style.FILL, dotColor);
        linePaint = createPaint(2, Paint.Style.FILL, lineColor);
        // The border keeps the default borderColor at a 3 px stroke; the borderWidth read above
        // sets only the divider stroke.
        borderPaint = createPaint(3, Paint.Style.STROKE, borderColor);
        dividerPaint = createPaint(borderWidth, Paint.Style.FILL, dividerColor);

        setBackgroundColor(Color.TRANSPARENT);
        setCursorVisible(false); //隐藏光标
        // The LengthFilter stops text at maxLength, so textLength never goes past the cells that
        // onDraw lays out.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public final Paint createPaint(int strokelWidth, Paint.Style style, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokelWidth);
        paint.setStyle(style);
        paint.setColor(color);
        paint.setAntiAlias(true);
        return paint;
    }

    @Override
    public void onDraw(Canvas canvas) {

        // super.onDraw is never called, so the typed characters themselves never appear; only dots
        // are drawn for them.
        if (inputMode == BOX_INPUT_MODE) {
            // 绘制边框
            canvas.drawRoundRect(boxRect, cornerRadius, cornerRadius, borderPaint);
            // 绘制分格
            for (int i = 0; i < maxLength - 1; i++) {
                // Dividers sit at multiples of cellWidth. With maxLength 6 and cellWidth 100 they
                // fall at x = 100, 200, 300, 400 and 500.
                canvas.drawLine(cellWidth * (i + 1), 0, cellWidth * (i + 1),
                        viewHeight, dividerPaint);
            }//end for

            // 绘制选中框
            if (cursorIndex <= maxLength - 1) {
                selectedRect.set(cursorIndex * cellWidth, 0, (cursorIndex + 1) * cellWidth, viewHeight);
                // A new Paint is built on every draw for the highlight.
                canvas.drawRoundRect(selectedRect, cornerRadius, cornerRadius, createPaint(3, Paint.Style.STROKE, selectedColor));
            }
        } else if (inputMode == UNDERLINE_INPUT_MODE) {
            // 绘制横线
            for (int i = 0; i < maxLength; i++) {
                // halfCell + i * 2 * halfCell is the centre of cell i; both the underlines and the
                // dots use it.
                lineCenterX = halfCell + i * 2 * halfCell;
                canvas.drawLine(lineCenterX - lineLength / 2, viewHeight,
                        lineCenterX + lineLength / 2, viewHeight, linePaint);
            }
        }

        for (int i = 0; i < textLength; i++) {
            canvas.drawCircle(halfCell + i * 2 * halfCell,
                    centerY, dotRadius, dotPaint);
        }//end for
    }

    // 获取输入的密码字符串
    public String getPasswordString() {
        // trim drops any leading or trailing whitespace before the value is returned.
        return getText().toString().trim();
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // A collapsed caret is moved to the end so typing always appends, while a ranged selection
        // is left as it is.
        if (selStart == selEnd) {
            setSelection(getText().length());
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = h;
        viewWidth = w;

        // All of these are integer divisions. With w 650 and maxLength 6, cellWidth is 108 and
        // halfCell is 54, and the last 2 px get no cell.
        cellWidth = w / maxLength;
        halfCell = w / maxLength / 2;
        centerY = h / 2;

        // maxLength + 2 makes each underline shorter than a cell. With w 650 and maxLength 6 the
        // length is 81, and lineLength / 2 is 40 in integer division.
        lineLength = w / (maxLength + 2);

        boxRect.set(0,0,w,h);//绘制大框
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // This marks the next cell to fill. Typing a third character gives start 2 and lengthAfter
        // 1, so 3; deleting it gives start 2 and lengthAfter 0, so 2.
        cursorIndex = start+lengthAfter;
        textLength = text.toString().length();
        invalidate();
        // A full-length entry is handed to the listener set with getCompletePassword.
        if (completeListener != null && textLength == maxLength) {
            completeListener.onComplete(getPasswordString());
        }
    }

    public onCompleteListener completeListener;

    // 输入完成（达到最大长度）时回调
    public void getCompletePassword(onCompleteListener listener) {
        // Despite its name, this only stores the listener and returns nothing.
        this.completeListener = listener;
    }

    public interface onCompleteListener {
        void onComplete(String content);
    }

}
