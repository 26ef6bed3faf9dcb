/*
 * Shows the charts menu: each onClick handler apart from homeClick starts one chart activity, and
 * temperature and weight share one activity told apart by an extra. Skin backgrounds are reapplied
 * on every resume. Analytics tracking is started in onStart and stopped in onStop, and bitmap
 * pools are cleaned up on destroy. getDisplayMetrics fills a new DisplayMetrics from the default
 * display.
 */
package com.solberix.tracker.charts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;
import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.activity.SuperActivity;
import com.solberix.tracker.utils.BitmapPoolsCreator;

public class ActivityCharts extends SuperActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charts);
	}

	public void homeClick(View v) {
		onBackPressed();
	}

	@Override
	protected void applySkin() {
		// The skin name is fetched again on every call, and onResume calls this, so a skin changed
		// on another screen shows when the user comes back here.
		this.skinName=ApplicationPeriodTrackerLite.getSkin();
		setBackgroundById(R.id.layout_charts_titlebar);
		setBackgroundById(R.id.button_charts_home);
	}	

	@Override
	public void onDestroy() {
		super.onDestroy();
		BitmapPoolsCreator.cleanUpPools();
	}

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
	
	@Override
	protected void onResume() {
		super.onResume();
		applySkin();
	}
	
	public void onClickMenstrualCycle(View v) {
		Intent intent = new Intent(this, ActivityChartsMenstrualCycle.class);
		startActivity(intent);
	}

	public void onClickDaysInPeriod(View v) {
		Intent intent = new Intent(this, ActivityChartsDaysInPeriod.class);
		startActivity(intent);
	}

	public void onClickTemperature(View v) {
		Intent intent = new Intent(this, ActivityChartsTemperatureAndWeight.class);
		// The "type" extra, "temperature" here and "weight" in onClickWeight, is the only thing
		// that tells these two launches of the same activity apart.
		intent.putExtra("type", "temperature");
		startActivity(intent);
	}

	public void onClickWeight(View v) {
		Intent intent = new Intent(this, ActivityChartsTemperatureAndWeight.class);
		intent.putExtra("type", "weight");
		startActivity(intent);
	}

	public void onClickMoods(View v) {
		Intent intent = new Intent(this, ActivityChartsMoods.class);
		startActivity(intent);
	}

	public void onClickSymptoms(View v) {
		Intent intent = new Intent(this, ActivityChartsSymptoms.class);
		startActivity(intent);
	}

	public DisplayMetrics getDisplayMetrics() {
		DisplayMetrics dm = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(dm);            
		return dm;
	}
}
