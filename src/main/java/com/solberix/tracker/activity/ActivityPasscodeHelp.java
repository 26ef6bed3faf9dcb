package com.solberix.tracker.activity;

import android.os.Bundle;
import android.view.View;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;

/**
 * Explains the passcode lock, its secret question and how to reset it; opened from
 * ActivitySecurity.
 */
public class ActivityPasscodeHelp extends SuperActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passcode_help);
	}

	public void backClick(View v) {
		onBackPressed();
	}

	@Override
	protected void applySkin() {
		skinName = ApplicationPeriodTrackerLite.getSkin();
		setBackgroundById(R.id.layout_passcode_help_titlebar);
	}

	@Override
	protected void onResume() {
		super.onResume();
		applySkin();
	}
}
