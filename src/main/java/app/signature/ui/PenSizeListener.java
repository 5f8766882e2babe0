/*
 * Applies seek bar changes to the signature's maximum pen size. It shows the new size, saves it in
 * preferences and passes it to the pen view.
 */
package app.signature.ui;

import android.widget.SeekBar;

import com.fenmevo.yxd.view.signature.WritePenSignature;

public class PenSizeListener implements SeekBar.OnSeekBarChangeListener {
	public final WritePenSignature signature;

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress is offset by one, so the smallest size is 1 rather than 0.
		signature.maxPenSize = progress + 1;
		signature.paintSizeText.setText(signature.maxPenSize + "");
		signature.preferences
				.edit()
				.putInt("WriteSignature_maxSize", signature.maxPenSize)
				.commit();
		signature.penView.setPenSize(signature.maxPenSize);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	public PenSizeListener(WritePenSignature signature) {
		this.signature = signature;
	}
}
