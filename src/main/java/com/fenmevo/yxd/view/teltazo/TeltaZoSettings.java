/*
 * Fullscreen preference screen built from R.xml.azt_handnotepreference, whose image-type list is
 * preset when created from a separately named SharedPreferences file.
 */
package com.fenmevo.yxd.view.teltazo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.view.WindowManager;

import com.fenmevo.yxd.R;

public class TeltaZoSettings extends PreferenceActivity {

	Intent data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		addPreferencesFromResource(R.xml.azt_handnotepreference );

		data = getIntent();
		
		initSettings();
		
	}

	@SuppressWarnings("deprecation")
	private void initSettings() {
		// Mode 0 is MODE_PRIVATE; the image type falls back to "PNG" when the file has no entry.
		SharedPreferences settings = getSharedPreferences("net.flyingwind.teltazo_preferences", 0);

		// findPreference returns null if the XML lacks an imagetype key, which would make the next
		// line throw.
		ListPreference imageType = (ListPreference) this.findPreference("imagetype");
		imageType.setValue(settings.getString("imagetype", "PNG"));

	}


}
