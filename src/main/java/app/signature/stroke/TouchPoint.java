package app.signature.stroke;

/*
 * A raw touch sample: position, pressure and the tool (finger, stylus) that made it.
 */
public class TouchPoint extends StrokePoint
{
	public float pressure;
	public int toolType;

	public TouchPoint(float x, float y, float pressure, int toolType)
	{
		super(x, y);
		this.pressure = pressure;
		this.toolType = toolType;
	}
}
