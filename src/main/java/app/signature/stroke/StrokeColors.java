package app.signature.stroke;

import android.graphics.Color;

/**
 * Constants for colors definition.
 */
public interface StrokeColors
{
	/**
	 * Six hex digits, so the color is fully opaque. It is parsed once when the interface is
	 * initialised.
	 */
	int highlightColor = Color.parseColor("#66cc66");
}
