/*
 * Builds the notifications settings screen. Three fixed buttons open ActivityAlert with a name key
 * and a localized title, and the add button opens ActivityCustomAlert with no extras. Each stored
 * custom alarm becomes a tappable row that carries its parsed fields to ActivityCustomAlert.
 */
package com.solberix.tracker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.utils.NotificationsUtils;

import java.util.ArrayList;

/**
 * Settings → Notifications: the period, fertility and ovulation alerts, each opening
 * ActivityAlert, and the custom alarms, each opening ActivityCustomAlert in edit mode.
 */
public class ActivityNotifications extends SuperActivity {

	/**
	 * The container the alarm rows are inflated into; it is set in onCreate and filled from
	 * onResume on.
	 */
	private LinearLayout customAlarmsLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notifications);
		customAlarmsLayout = (LinearLayout) findViewById(R.id.layout_custom_alarms);
	}

	@Override
	protected void applySkin() {
		skinName = ApplicationPeriodTrackerLite.getSkin();
		setBackgroundById(R.id.layout_notifications_titlebar);
	}

	@Override
	protected void onResume() {
		super.onResume();
		applySkin();
		// Rebuilt on every resume, as ActivityCustomAlert adds, edits and deletes alarms.
		showCustomAlarms();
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

	public void backClick(View v) {
		onBackPressed();
	}

	public void periodClick(View v) {
		// "Period", "Fertility" and "Ovulation" travel as fixed keys in "activity_name", while the
		// title shown is the localized string.
		openAlert("Period", R.string.period_alert_title);
	}

	public void fertilityClick(View v) {
		openAlert("Fertility", R.string.fertility_alert_title);
	}

	public void ovulationClick(View v) {
		openAlert("Ovulation", R.string.ovulation_alert_title);
	}

	public void addCustomAlertClick(View v) {
		startActivity(new Intent(this, ActivityCustomAlert.class));
	}

	private void openAlert(String activityName, int titleId) {
		Intent i = new Intent(this, ActivityAlert.class);
		i.putExtra("activity_name", activityName);
		i.putExtra("activity_title", getString(titleId));
		startActivity(i);
	}

	/**
	 * One row per stored alarm; its first field is the name.
	 */
	private void showCustomAlarms() {
		// The container is cleared first so repeated resumes don't stack duplicate rows.
		customAlarmsLayout.removeAllViews();
		ArrayList<String> alarms = NotificationsUtils.getCustomAlarmsFromPreferences();
		// With no stored list the area simply stays empty.
		if (alarms == null) {
			return;
		}
		for (String alarm : alarms) {
			// The list is final so each row's listener captures its own alarm's fields, not the
			// last one from the loop.
			final ArrayList<String> alarmInfo = NotificationsUtils.getArrayFromCommaSeparatedString(alarm);
			// Inflated with attachToRoot false, so that addView below attaches it exactly once,
			// using the parent for its layout params.
			TextView row = (TextView) getLayoutInflater().inflate(R.layout.item_custom_alarm, customAlarmsLayout, false);
			row.setText(alarmInfo.get(0));
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(ActivityNotifications.this, ActivityCustomAlert.class);
					// The whole parsed field list is passed, not only the name shown on the row.
					i.putExtra("alarm_information", alarmInfo);
					startActivity(i);
				}
			});
			customAlarmsLayout.addView(row);
		}
	}
}
