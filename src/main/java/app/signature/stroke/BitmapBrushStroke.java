/*
 * Draws a stroke by stamping a colored brush bitmap along sampled curve points. setPaint must run
 * before drawing because it builds the stamp, filling a bitmap with the paint's RGB and masking it
 * with the brush image's alpha. generateSamples copies points from the shared smoother's current
 * segment and gives each one an alpha derived from its weight. drawStroke then walks consecutive
 * points, and drawPoint stamps between each pair with interpolated position, size and opacity.
 */
package app.signature.stroke;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.fenmevo.yxd.R;

/*
 * Represents an stroke that using a bitmap as brush type.
 */
public class BitmapBrushStroke extends StrokeBrush {

	public Bitmap stampBitmap;
	public Bitmap brushImage;

	public RectF stampRect = new RectF();
	public Rect stampBounds = new Rect();

	public BitmapBrushStroke(Context context)
	{
		super(context);

		// The brush image is decoded once per instance; setPaint derives the colored stamp from it
		// each time the paint changes.
		brushImage = BitmapFactory.decodeResource(context.getResources(),
				R.mipmap.brush);
	}

	@Override
	public void setPaint(Paint paint)
	{
		this.paint = paint;
		strokeWidth = paint.getStrokeWidth();

		Canvas stampCanvas = new Canvas();
		stampBitmap = Bitmap.createBitmap(brushImage.getWidth(), brushImage.getHeight(), Bitmap.Config.ARGB_8888);
		// The fill uses only the paint's RGB at full opacity; the DST_IN draw below keeps this
		// color only where the brush image has alpha.
		stampBitmap.eraseColor(Color.rgb(Color.red(paint.getColor()),
				Color.green(paint.getColor()), Color.blue(paint.getColor())));

		stampCanvas.setBitmap(stampBitmap);

		Paint maskPaint = new Paint();
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		stampCanvas.drawBitmap(brushImage, 0, 0, maskPaint);

		// The source rectangle covers only the top-left quarter of the stamp's width and height,
		// and that region is scaled into each stamp rectangle.
		stampBounds.set(0, 0, stampBitmap.getWidth() / 4, stampBitmap.getHeight() / 4);

	}

	@Override
	public Paint clonePaint(Paint paint) {
		return new Paint(paint);
	}

	@Override
	public void generateSamples(final double distance)
	{
		final int interval = 10;
		// Takes one sample per 10 units of distance, plus one. For example, distance 35 gives
		// 35/10+1 = 4 samples, a step of 0.25, and t = 0, 0.25, 0.5, 0.75.
		double step = 1.0 / ((int)distance / interval + 1);
		for (double t = 0; t < 1; t += step)
		{
			StrokePoint point = smoother.curvePoint(t);

			StrokePoint copy = new StrokePoint();
			copy.x = point.x;
			copy.y = point.y;
			copy.weight = point.weight;

			// Alpha scales with weight relative to half the stroke width: weight 5 with width 10
			// gives 5*255/10/2 = 63. The lines below clamp it to 10..255.
			int alpha = (int) ((point.weight * 255) / strokeWidth / 2);
			// Corrigera la opacidad
			if (alpha < 10)
				alpha = 10;
			else if (alpha > 255)
				alpha = 255;

			copy.alpha = alpha;

			points.add(copy);
		}
	}

	@Override
	public void drawStroke(Canvas canvas)
	{
		// Starts at index 1 because draw() sets lastPoint to element 0 before calling this.
		for (int i = 1; i < points.size(); ++i)
		{
			StrokePoint point = points.get(i);
			drawPointIfMoved(canvas, point, paint);
			lastPoint = point;
		}
	}

	/*
	 * Draws a point (stamp) in the stroke.
	 */
	@Override
	@SuppressWarnings("CheckStyle")
	public void drawPoint(Canvas canvas, StrokePoint point, Paint paint)
	{
		// the distance between the two points
		double distance = Math.hypot((double) lastPoint.x - point.x,
				(double) lastPoint.y - point.y);

		// the addition in x and y for each iteration
		int step = paint.getStrokeWidth() < 6 ? 1 :
				(paint.getStrokeWidth() > 60 ? 3 : 2);//间隔
		// Gives the number of stamps between the two points. It is at least one, so the divisions
		// below never divide by zero.
		int count = (int) (distance / step) + 1;

		double incrementX = ((double) point.x - lastPoint.x) / count;
		double incrementY = ((double) point.y - lastPoint.y) / count;

		double previousX = lastPoint.x;
		double previousY = lastPoint.y;

		double previousW = lastPoint.weight;
		double incrementW = ((double) point.weight - lastPoint.weight) / count;

		int previousAlpha = lastPoint.alpha;
		int incrementAlpha = (point.alpha - lastPoint.alpha) / count;

		// Widths below 1.5 are raised to 1.5 before each stamp is sized as a square centered on
		// the current position.
		for (int i = 0; i < count; ++i)
		{
			// Set size
			if (previousW < 1.5)
				previousW = 1.5;

			// Translate coordinates
			stampRect.set(
					(float) (previousX - previousW / 2),
					(float) (previousY - previousW / 2),
					(float) (previousX + previousW / 2),
					(float) (previousY + previousW / 2));

			// Each stamp uses a third of the interpolated alpha; for example, 255 becomes 85.
			paint.setAlpha( previousAlpha / 3 );//笔锋（alpha值0-255）
			// Draw the stamp
			canvas.drawBitmap(stampBitmap, stampBounds, stampRect, paint);

			previousX += incrementX;
			previousY += incrementY;

			previousW += incrementW;

			previousAlpha += incrementAlpha;
		}
	}
}
