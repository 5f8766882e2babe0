/*
 * Holds the state that brushes share: the point list, the smoother, the paint and the last drawn
 * point. Subclasses fill points in generateSamples and implement drawStroke and drawPoint. draw
 * sets the fill style and seeds lastPoint with the first point before delegating, so drawStroke
 * can pair each point with its predecessor. setPaint must be called before draw, because draw
 * dereferences paint.
 */
package app.signature.stroke;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import java.util.ArrayList;

/*
 * The base class for all strokes brushes.
 */
public abstract class StrokeBrush extends StrokeBase {
	public ArrayList<StrokePoint> points = new ArrayList<>();
	public BezierSmoother smoother;
	public Paint paint;
	public ArrayList<StrokePoint> samples;

	public double strokeWidth;
	public double previousWidth;

	public StrokePoint origin;
	public StrokePoint lastPoint;
	public double lastPressure;
	public Context context;

	public StrokeBrush(Context context) {
		samples = new ArrayList<>();
		origin = new StrokePoint(0, 0);

		smoother = new BezierSmoother();
		this.context = context;
	}

	public void setPaint(Paint paint) {
		this.paint = paint;
		strokeWidth = paint.getStrokeWidth();
	}

	/**
	 * Width shrinks exponentially with the blended velocity (0.6*position + 0.4*m) times
	 * log(2*speed). For example, speed 0.5 gives log(1) = 0, so the result equals strokeWidth.
	 */
	public double computeWidth(double position, double m, double m2, double speed) {
		final double fAccelFactor = 0.6;
		double curvature = Math.log(speed * 2);

		double velocity = (fAccelFactor * position) + ((1 - fAccelFactor) * m);

		double speedFactor = -(velocity * curvature);
		double fs = strokeWidth * Math.exp(speedFactor);
		double power = m2 * .01f;

		return fs;
	}


	public TouchPoint createPoint(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		float pressure = event.getPressure();
		// All values come from pointer index 0.
		int toolType = event.getToolType(0);
		return new TouchPoint(x, y, pressure, toolType);
	}

	public abstract void generateSamples(final double strokeWidth);

	/**
	 * Returns null here; BitmapBrushStroke overrides this to copy the paint.
	 */
	public Paint clonePaint(Paint paint) {
		return null;
	}

	public void draw(Canvas canvas) {
		paint.setStyle(Paint.Style.FILL);
		 // Draw samples
		 if (points == null) {
			 return;
		 }

		 if (points.size() < 1)
			 return;

		 // A single point is only read, not drawn
		 if (points.size() < 2)
			 points.get(0);
		 else {
			 lastPoint = points.get(0);

			 drawStroke(canvas);
		 }
	}

	public abstract void drawStroke(Canvas canvas);

	/**
	 * Skips a point that sits at lastPoint's exact position; lastPoint itself is advanced by
	 * drawStroke, not here.
	 */
	public void drawPointIfMoved(Canvas canvas, StrokePoint point, Paint paint) {
		if (lastPoint.x == point.x && lastPoint.y == point.y)
			return;

		drawPoint(canvas, point, paint);
	}

	public abstract void drawPoint(Canvas canvas, StrokePoint point, Paint paint);
}
