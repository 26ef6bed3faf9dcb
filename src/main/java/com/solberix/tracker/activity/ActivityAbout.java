/*
 * Shows the installed version name inside the about text under a skinned title bar; backClick
 * leaves through onBackPressed.
 */
package com.solberix.tracker.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;

/**
 * Shows the app's name and version; opened from ActivitySupport.
 */
public class ActivityAbout extends SuperActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		try {
			// The version name is read for this very package and fed to the about_version format
			// string as its argument. On NameNotFoundException the trace is only logged, and the
			// view keeps its layout text.
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.textview_about_version)).setText(getString(R.string.about_version, version));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void backClick(View v) {
		onBackPressed();
	}

	@Override
	protected void applySkin() {
		// Sets skinName itself instead of calling super, and does so first because
		// setBackgroundById builds drawable names from it.
		skinName = ApplicationPeriodTrackerLite.getSkin();
		setBackgroundById(R.id.layout_about_titlebar);
	}

	@Override
	protected void onResume() {
		super.onResume();
		applySkin();
	}
}
