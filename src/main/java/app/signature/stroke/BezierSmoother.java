/*
 * Smooths input points into quadratic Bezier segments. Each added point shifts the stored points
 * along, so a segment runs from the previous midpoint (oldest) to the new midpoint (current) and
 * bends toward the previous raw point (previous). Callers add a point, then sample curvePoint for
 * p from 0 up to 1.
 */
package app.signature.stroke;

public class BezierSmoother
{
	public StrokePoint previous = new StrokePoint();
	public StrokePoint current = new StrokePoint();
	public StrokePoint latest = new StrokePoint();
	public StrokePoint oldest = new StrokePoint();

	public void addPoint(StrokePoint point)
	{
		float x = point.x;
		float y = point.y;

		float weight = point.weight;

		// Rotate objects
		oldest.copyFrom(current);
		previous.copyFrom(latest);

		// The end anchor is the midpoint between the last raw point and the new one, so
		// consecutive segments meet at shared midpoints.
		current.set(
				average(latest.x, x),
				average(latest.y, y),
				average(latest.weight, weight));

		latest.x = x;
		latest.y = y;
		latest.weight = weight;
	}

	public StrokePoint curvePoint(double p)
	{
		float x = (float)(quadraticValue(oldest.x, previous.x, current.x, p));
		float y = (float)(quadraticValue(oldest.y, previous.y, current.y, p));

		// Weight is interpolated linearly between the two anchors; the control point has no effect
		// on it.
		float weight = (float)(oldest.weight + (current.weight - (double) oldest.weight) * p);

		StrokePoint point = new StrokePoint();
		point.set(x, y, weight);

		return point;
	}

	public final float average(float a, float b)
	{
		return (a + b) / 2;
	}

	@SuppressWarnings({ "CheckStyle", "NumericOverflow" })
	public final double quadraticValue(double a, double b, double c, double p)
	{
		// Expanded form of (1-p)²a + 2p(1-p)b + p²c; for example a=0, b=10, c=0, p=0.5 gives 10 -
		// 5 + 0 = 5.
		return (b - a) * 2f * p + (c - b * 2f + a) * p * p + a;
	}
}
