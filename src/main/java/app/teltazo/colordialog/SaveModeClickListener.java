/*
 * Saves the activity's current mode under the key pathMode in the private preferenceTest
 * preferences, then has the activity reload its settings.
 */
package app.teltazo.colordialog;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.fenmevo.yxd.view.teltazo.TeltaZoActivity;

public class SaveModeClickListener implements DialogInterface.OnClickListener {
	public final TeltaZoActivity activity;

	@Override
	public void onClick(DialogInterface dialog, int which) {

		// The preferences are reopened and stored on the activity before writing.
		activity.preferences = activity.getSharedPreferences("preferenceTest", Context.MODE_PRIVATE);
		Log.d("notedebug", "==============whichMode============" + activity.currentMode);
		activity.preferences.edit()
				.putInt("pathMode", activity.currentMode)
				.commit();
		// Runs after the synchronous commit, so any read of pathMode here sees the saved value.
		activity.loadSettings();

	}

	public SaveModeClickListener(TeltaZoActivity activity) {
		this.activity = activity;
	}
}
