/*
 * A static info screen for the community under a skinned title bar; leaving it plays the pop
 * animation.
 */
package com.solberix.tracker.social.activity;

import android.os.Bundle;
import android.view.View;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.activity.SuperActivity;

/**
 * Tells what the community is; opened from the profile's "About" row.
 */
public class ActivityAboutSocial extends SuperActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_social);
	}

	@Override
	protected void onResume() {
		super.onResume();
		applySkin();
	}

	@Override
	protected void applySkin() {
		skinName = ApplicationPeriodTrackerLite.getSkin();
		setBackgroundById(R.id.layout_about_social_titlebar);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super.onBackPressed finishes the activity, this sets its exit animation.
		// backClick routes through here, so the title-bar button gets the same pop.
		overridePendingTransition(R.anim.pop_in, R.anim.pop_out);
	}

	public void backClick(View v) {
		onBackPressed();
	}
}
