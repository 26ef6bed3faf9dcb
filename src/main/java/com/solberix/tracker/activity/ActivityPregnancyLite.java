/*
 * A static screen with a skinned title bar and back button; backClick leaves through
 * onBackPressed.
 */
package com.solberix.tracker.activity;

import android.os.Bundle;
import android.view.View;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;

/**
 * The lite edition's pregnancy screen: it tells that pregnancy mode is a deluxe feature.
 */
public class ActivityPregnancyLite extends SuperActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pregnancy_lite);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The skin is reapplied on each resume, so a skin changed elsewhere shows on return.
		applySkin();
	}

	public void backClick(View v) {
		onBackPressed();
	}

	@Override
	protected void applySkin() {
		// skinName is set first because setBackgroundById builds drawable names from it.
		skinName = ApplicationPeriodTrackerLite.getSkin();

		setBackgroundById(R.id.layout_pregnancy_lite_titlebar);
		setBackgroundById(R.id.button_pregnancy_lite_back);
	}
}
