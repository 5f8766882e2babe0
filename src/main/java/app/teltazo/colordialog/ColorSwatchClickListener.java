package app.teltazo.colordialog;

import android.view.View;

import com.fenmevo.yxd.view.teltazo.TeltaZoActivity;

/**
 * OnClickListener class used by color swatches.
 */
public class ColorSwatchClickListener implements View.OnClickListener {
	/**
	 * With no listener set, a click does nothing and the dialog stays open. Otherwise the listener
	 * must be a TeltaZoActivity.ColorChooseListener, or the cast fails.
	 */
	public final ColorPickerDialog dialog;
	public final View swatch;

	@Override
	public void onClick(View view) {
		if (dialog.listener != null) {
			((TeltaZoActivity.ColorChooseListener) dialog.listener).activity.paint
					.setColor((int) swatch.getTag());
			dialog.dismiss();
		}
	}

	public ColorSwatchClickListener(ColorPickerDialog dialog, View swatch) {
		this.dialog = dialog;
		this.swatch = swatch;
	}

}
