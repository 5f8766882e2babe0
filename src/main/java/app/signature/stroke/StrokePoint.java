/*
 * A mutable point that carries position, weight and alpha, shared by the smoother and the brushes.
 */
package app.signature.stroke;

/*
 * Encapsulates functionality related to a stroke point.
 */
public class StrokePoint
{
	public float x;
	public float y;
	public float weight;

	/**
	 * Alpha defaults to opaque, and neither set nor copyFrom changes it.
	 */
	public int alpha = 255;

	public StrokePoint()
	{

	}

	public StrokePoint(float x, float y)
	{
		this.x = x;
		this.y = y;
	}

	public void set(float x, float y, float weight)
	{
		this.x = x;
		this.y = y;
		this.weight = weight;
	}

	public void copyFrom(StrokePoint point)
	{
		x = point.x;
		y = point.y;
		weight = point.weight;
	}

	@Override
	public String toString()
	{
		return "X = " + x + "; Y = " + y + "; W = " + weight;
	}
}
