package app.teltazo.colordialog;

import android.app.Dialog;
import android.content.Context;

/**
 * Swatch clicks apply a color only while listener is non-null. It must then be a
 * TeltaZoActivity.ColorChooseListener.
 */
public class ColorPickerDialog extends Dialog {

	//color picker dialog listener
	public ColorSelectionListener listener;
	public Context context;

	//the builder class of this dialog
	public static class Builder {
		public String title;
		public int[] colors;
		public ColorSelectionListener listener;
		public Context context;

		public Builder(Context context) {
			this.context = context;
		}
	}

	//constructor of the color picker dialog
	public ColorPickerDialog(Context context, int theme, ColorSwatchClickListener listener) {
		super(context, theme);
		this.context = context;
	}

	//utility method to get a darker color
	public final int deepenColor(int color) {
		float[] hsv = new float[3];
		android.graphics.Color.colorToHSV(color, hsv);
		// Used for pressed and focused swatches. Saturation goes up 0.1 and value down 0.2, so S
		// 0.5, V 0.9 becomes S 0.6, V 0.7.
		hsv[1] += .1f;
		hsv[2] -= .2f;
		return (android.graphics.Color.HSVToColor(hsv));
	}

	//the color picker dialog listener, checked before a picked color is applied
	public interface ColorSelectionListener {

	}
}
