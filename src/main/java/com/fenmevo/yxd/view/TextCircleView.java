/*
 * A TextView that, after its normal drawing, paints a filled circle and centres a separate string
 * stored in its own text field, not the TextView's text. The setters change the two colours and
 * that string without calling invalidate, so a change appears only when the view next redraws.
 */
package com.fenmevo.yxd.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class TextCircleView extends TextView {

    public String text = "";
    public Paint paint;
    public int circleColor ;
    public int textColor ;

    public TextCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();//创建画笔
        circleColor = Color.parseColor("#5995F5");//蓝色
        textColor = Color.parseColor("#ffffff");//白色
    }

    public TextCircleView(Context context) {
        this(context, null);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int centreX = getWidth()/2; //圆心坐标 x
        // Both centre coordinates and the radius come from the width, so the circle fits a square
        // view and sits at the top of a taller one.
        int centreY =  getWidth()/2; //圆心坐标 y
        int backgroundRadius = getWidth()/2; //背景半径

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(circleColor);
        paint.setAntiAlias(true); // 设置画笔的锯齿效果
        paint.setStrokeWidth(1.5f);//设置画笔宽度
        canvas.drawCircle(centreX, centreY, backgroundRadius, paint); //绘制背景

        paint.setStrokeWidth(1f);
        // The text size is a fixed 50 px, whatever the view's size.
        paint.setTextSize(50);
        paint.setAntiAlias(true); // 设置画笔的锯齿效果
        paint.setTypeface(Typeface.MONOSPACE);
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.CENTER); //绘制文字对齐方式(圆心对齐)
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // The top metric is negative and the bottom positive, so this moves the baseline to centre
        // the glyphs vertically. For example, top -46 and bottom 12 give centreY + 17.
        int baseline = centreY - (fontMetrics.top + fontMetrics.bottom) / 2;
        canvas.drawText(text, centreX, baseline, paint);//绘制文字

    }

    public void setColorBackground(int CircleColor){
        this.circleColor = CircleColor;
    }

    public void setColorText(int TextColor){
        this.textColor = TextColor;
    }

    public void setTextCircle(String name){
        this.text = name;
    }
}
