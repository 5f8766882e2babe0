/*
 * Records the chosen dialog item index as the activity's current mode without saving it;
 * SaveModeClickListener writes it to preferences.
 */
package app.teltazo.colordialog;

import android.content.DialogInterface;

import com.fenmevo.yxd.view.teltazo.TeltaZoActivity;

public class PathModeListener implements DialogInterface.OnClickListener {
	public final TeltaZoActivity activity;
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.currentMode = which;
	}

	public PathModeListener(TeltaZoActivity activity) {
		this.activity = activity;
	}
}
