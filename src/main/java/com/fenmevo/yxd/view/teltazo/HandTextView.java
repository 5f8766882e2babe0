/*
 * A drawing surface for handwritten signatures. It paints a white background, a red-outlined box
 * 150 px tall just above the bottom edge with a centered label, blue dashed guide lines above that
 * box, every stored HandText path in its own color, and a vertical cursor line at the padding
 * origin. Each onDraw also writes the box's top and bottom into OverlayInputView's static
 * sign-area fields, so those bounds follow this view's current size. Both constructors call
 * initPaint, so the paint and both stacks exist before the first draw.
 */
package com.fenmevo.yxd.view.teltazo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.teltazo.colordialog.ColorDialogPlaceholder;

import java.util.Objects;
import java.util.Stack;

/** 
 * 绘制手写签名区的核心类
 */
@SuppressLint("WrongCall")
public class HandTextView extends View {
	
	
	
	/**
	 * Strokes are drawn from index 0 upward, so later entries paint over earlier ones.
	 */
	public Stack<HandText> texts;
	public Stack<HandText> redoTexts;

	
	public HandTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public HandTextView(Context context) {
		super(context);
		initPaint();
	}

	// 内填充
	public Rect padding = new Rect(10, 10, 10, 10);
	
	// view helper
	public ColorDialogPlaceholder drawHelper = new ColorDialogPlaceholder();    
	
	/**
	 * The guide-line pitch is lineHeight + lineGap. With 60 and 8, the lines sit at y = 68, 136,
	 * 204 and so on.
	 */
	public int lineWidth = 5, lineGap = 8;//控制线的 宽和间隔
	public int lineHeight = 60;//线间隔
	
    /**
     * paintColor is restored on the shared paint after the strokes are drawn, and the cursor line
     * uses it.
     */
    public int penColor = Color.RED, paintColor = Color.WHITE;
	public boolean drawing = true;
	
	
	/**
	 * Builds the shared stroke paint and allocates both stacks. onDraw iterates texts without a
	 * null check, so this must run first.
	 */
	public void initPaint(){
		paint = new Paint();
		paint.setColor(paintColor);
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		
		
		
		texts = new Stack<HandText>();
		redoTexts = new Stack<HandText>();
	}
	public Paint paint;
	
	public int lastX = 0, lastY = 0;
	public int offsetX = 0, offsetY = 0;
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.WHITE);//底板（背景色）

		RectF bounds = new RectF();
		
		// The cursor and the offsets reset to the padding origin on every draw. With the default
		// padding, the cursor starts at (10, 10).
		offsetX = lastX = padding.left;
		offsetY = lastY = padding.top;
		Objects.requireNonNull(drawHelper);
		
		int width = getWidth();
		int height = getHeight();
		//画一个红色的框框
		int drawHeight = 150;

		// For a height of 800, starty = 645 and endy = 795. The box spans x from 15 to width - 15.
		int starty = height - drawHeight - 5;
		int endy = height - 5 ;

		Paint mpaint = new Paint();
		mpaint.setStyle(Paint.Style.STROKE);
		mpaint.setColor(Color.RED);
		Rect rect = new Rect(15, starty, width-15, endy);

		canvas.drawRect(rect, mpaint);


		mpaint.setTextSize(60);
		float penWidth = OverlayInputView.penWidth;
		// The static sign-area bounds are overwritten on every draw, replacing the values set in
		// TeltaZoActivity.onCreate.
		OverlayInputView.signAreaTop = starty;
		OverlayInputView.signAreaBottom = endy;
		String str = "签批区域";
		// The label has 4 characters, so x = 15 + (width - 30) / 2 - 120 and the baseline is
		// starty + 105. For a width of 720 and starty of 645, that gives (240, 750).
		canvas.drawText(str, 0, str.length(), 15+((width-30)/2-str.length()*30),starty+((endy-starty)/2+30) ,mpaint);
		// starty is passed as the height, so only lines above the box are drawn. With starty 645,
		// n = 645 / 68 = 9 lines, the last at y = 612.
		drawGuideLines(mpaint,width, starty, canvas);
		HandText styledText;
		int n = texts.size();
		for (int i = 0; i < n; ++i) {
			styledText = texts.get(i);
			Path path = styledText.path;
			path.computeBounds(bounds, true);
			Matrix matrix = new Matrix();
			// The shared paint is recolored per stroke, which is why it is reset to paintColor
			// after the loop.
			paint.setColor(styledText.color);
			canvas.drawPath(path, paint);
		}
		paint.setColor(paintColor);
		paint.setColor(paintColor);
		canvas.drawLine(lastX, lastY, lastX, lastY + lineHeight, paint);// 绘制光标竖线
		
	}
	
	/**
	 * Sets STROKE style, blue color and a 5-on/5-off dash effect on the caller's paint. These stay
	 * on that paint after the method returns.
	 */
	public final void drawGuideLines(Paint paint, int width, int height, Canvas canvas){
		int n = (height / (lineHeight + lineGap));
		for(int i = 0; i < n; ++i){
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.BLUE);
			Path path = new Path();
			path.moveTo(0, (i + 1) * (lineHeight + lineGap));
			path.lineTo(width, (i + 1) * (lineHeight + lineGap));
			PathEffect effect = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
			paint.setPathEffect(effect);
			canvas.drawPath(path, paint);
		}
	}
	
}
