package app.teltazo.colordialog;

import android.view.View;

import app.teltazo.colordialog.ColorPickerDialog.Builder;

/**
 * Handles clicking the Cancel button, which simply dismisses the dialog.
 */
public class CancelClickListener implements View.OnClickListener {
	public final ColorPickerDialog dialog;

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}

	/**
	 * Closes the dialog and applies no color. Only the dialog reference is stored.
	 */
	public CancelClickListener(Builder builder, ColorPickerDialog dialog) {
		this.dialog = dialog;
	}
}
