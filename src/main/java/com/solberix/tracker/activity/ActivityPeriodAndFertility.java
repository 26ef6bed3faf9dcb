/*
 * Settings hub screen whose click handlers open the cycle-number editor, abstinence mode or
 * pregnancy mode screens. In the non-deluxe build it hides the pregnancy row and its separator
 * when the screen is created. The skin is reapplied on every resume, and analytics tracking is
 * started and stopped with the activity.
 */
package com.solberix.tracker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;
import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;

public class ActivityPeriodAndFertility extends SuperActivity {

	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_period_and_fertility);

		// Both views must exist in the layout, since setVisibility is called on the lookup results
		// without a null check.
		if (!ApplicationPeriodTrackerLite.isDeluxe())
		{
			View v = findViewById(R.id.deluxe_pregnancy_separator);
			v.setVisibility(View.GONE);
			View v2 = findViewById(R.id.deluxe_pregnancy_layout);
			v2.setVisibility(View.GONE);
		}

	}

	/**
	 * The three number handlers open the same screen, and the "type" extra (1, 2 or 3) is the only
	 * thing that tells those launches apart.
	 */
	public void defaultCycleClick (View v)
	{
		Intent intent = new Intent(this, ActivitySettingsNumbers.class);
		intent.putExtra("type", 1);
		startActivity(intent);
	}

	public void periodLengthClick (View v)
	{
		Intent intent = new Intent(this, ActivitySettingsNumbers.class);
		intent.putExtra("type", 2);
		startActivity(intent);
	}

	public void defaultOvulationClick (View v)
	{
		Intent intent = new Intent(this, ActivitySettingsNumbers.class);
		intent.putExtra("type", 3);
		startActivity(intent);

	}

	/**
	 * Behaves like the system back key: this class has no onBackPressed override of its own.
	 */
	public void backClick (View v)
	{
		super.onBackPressed();
	}

	public void onClickAbstinenceMode (View v)
	{
		Intent intent = new Intent(this, ActivityAbstinenceMode.class);
		startActivity(intent);
	}

	public void onClickPregnancyMode (View v)
	{
		Intent intent = new Intent(this, ActivityPregnancyMode.class);
		startActivity(intent);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void applySkin() {
		skinName = ApplicationPeriodTrackerLite.getSkin();

		setBackgroundById(R.id.layout_period_and_fertility_titlebar);
		setBackgroundById(R.id.button_period_and_fertility_back);

	}

	/**
	 * Skin is reapplied on each resume, so a skin changed elsewhere shows when the user returns
	 * here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		applySkin();
	}

	/**
	 * Paired with the activityStop call in onStop so each visible session is tracked.
	 */
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

}
