/*
 * A dialog click handler that ignores every click; its constructor takes an activity and keeps
 * nothing.
 */
package app.teltazo.colordialog;

import android.content.DialogInterface;

import com.fenmevo.yxd.view.teltazo.TeltaZoActivity;

public class NoOpClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

	public NoOpClickListener(TeltaZoActivity activity) {
	}
}
