/*
 * Draws a stroke as a chain of filled ellipses. generateSamples stores the smoother's curve
 * points, drawStroke pairs each point with its predecessor, and drawPoint fills the gap with
 * ellipses whose position and weight are interpolated between the two.
 */
package app.signature.stroke;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Draw a basic, oval type stroke.
 */
public class OvalStroke
		extends StrokeBrush {
	public OvalStroke(Context context) {
		super(context);
	}

	@Override
	public void generateSamples(final double strokeWidth) {
		// The parameter acts as a distance: 25 gives 25/10+1 = 3 samples, at t = 0, 1/3 and 2/3.
		double step = 1.0 / ((int) strokeWidth / 10 + 1);
		for (double t = 0; t < 1; t += step) {
			// curvePoint returns a new StrokePoint on each call, so it is stored without copying.
			StrokePoint point = smoother.curvePoint(t);
			points.add(point);
		}
	}

	@Override
	public void drawStroke(Canvas canvas) {
		for (int i = 1; i < points.size(); ++i) {
			StrokePoint point = points.get(i);

			drawPointIfMoved(canvas, point, paint);

			lastPoint = point;
		}
	}

	@Override
	@SuppressWarnings("CheckStyle")
	public void drawPoint(Canvas canvas, StrokePoint point, Paint paint) {
		// the distance between the two points
		double distance = Math.hypot((double) lastPoint.x - point.x,
				(double) lastPoint.y - point.y);

		// the addition in x and y for each iteration
		int step = paint.getStrokeWidth() < 6 ? 2 : (paint.getStrokeWidth() > 60 ? 4 : 3);

		// Ellipse spacing grows with paint width: 2, 3 or 4 units for widths under 6, from 6 to
		// 60, and over 60.
		int count = (int)(distance / step) + 1;

		double incrementX = ((double) point.x - lastPoint.x) / count;
		double incrementY = ((double) point.y - lastPoint.y) / count;

		double previousX = lastPoint.x;
		double previousY = lastPoint.y;

		double previousW = lastPoint.weight;
		double incrementW = ((double) point.weight - lastPoint.weight) / count;

		for (int i = 0; i < count; ++i)
		{
			RectF rect = new RectF();
			// Each ellipse is half the weight wide and the full weight tall.
			rect.set((float)(previousX - (previousW / 4)),
					(float)(previousY - (previousW / 2)),
					(float)(previousX + (previousW / 4)),
					(float)(previousY + (previousW / 2)));

			canvas.drawOval(rect, paint);

			previousX += incrementX;
			previousY += incrementY;

			previousW += incrementW;
		}
	}
}
