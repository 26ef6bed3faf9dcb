/*
 * Shows the settings menu, where each row opens a sub-screen, and on every resume refreshes the
 * on/off labels for pregnancy mode, passcode protection and notifications. Deluxe users get the
 * export row hidden; other users get an ad loaded in its place. The account row opens login when
 * no user is stored and otherwise opens the backup screen for a result, and if that screen returns
 * RESTORE_CODE this menu closes too. Analytics tracking is started in onStart and stopped in
 * onStop.
 */
package com.solberix.tracker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;
import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.container.User;
import com.solberix.tracker.utils.NotificationsUtils;

public class ActivitySettings extends SuperActivity {

	/**
	 * Used both as the request code for the backup screen and as the result code that means this
	 * menu should close as well.
	 */
	private static final int RESTORE_CODE = 3000;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		// Deluxe hides the export row and its separator and loads no ad; the lite path requests an
		// ad into ad_view.
		if(ApplicationPeriodTrackerLite.isDeluxe()){
			//hide export
			findViewById(R.id.deluxe_export_layout).setVisibility(View.GONE);
			findViewById(R.id.export_separator).setVisibility(View.GONE);
		} else {
			//show ad
			AdView adView = (AdView) findViewById(R.id.ad_view);
			AdRequest request = new AdRequest(); 
			adView.loadAd(request);
		}

	}

	public void onClickAccount(View v) {

		User user = ApplicationPeriodTrackerLite.getLogedUser();
		Log.d("onClickAccount", "user->" + user);
		// With no stored user the person is sent to login, flagged as coming from settings; a
		// stored user goes to backup instead.
		if (user == null) {
			Intent i = new Intent(this, ActivityLogIn.class);
			i.putExtra("loaded_from_settings", true);
			startActivity(i);
		} else {
			Intent i = new Intent(this, ActivityBackup.class);
			// Started for a result so that onActivityResult can close this menu when the backup
			// screen asks for it.
			startActivityForResult(i, RESTORE_CODE);
		}
	}
	
	public void securityClick (View v){
		Intent i = new Intent(this, ActivitySecurity.class);
		startActivity(i);
	}

	public void onClickGeneral(View v) {

		Intent i = new Intent(this, ActivityGeneral.class);
		startActivity(i);
	}

	public void onClickReport(View v) {

		Intent i = new Intent(this, ActivityReports.class);
		startActivity(i);
	}

	public void onClickPregnancy(View v) {
		Intent i = new Intent(this, ActivityPregnancyLite.class);
		// Deluxe replaces the lite pregnancy screen with the full pregnancy mode screen.
		if (ApplicationPeriodTrackerLite.isDeluxe()) {
			i = new Intent(this, ActivityPregnancyMode.class);
		}
		startActivity(i);		
	}

	public void appearanceClick(View v) {
		Intent i = new Intent(this, ActivitySelectSkin.class);
		startActivity(i);
	}
	
	public void supportClick(View v){
		Intent i = new Intent(this, ActivitySupport.class);
		startActivity(i);
	}

	public void notificationsClick(View v){
		Intent i = new Intent(this, ActivityNotifications.class);
		startActivity(i);
	}
	
	public void deluxeExportClick(View v){
		Intent i = new Intent(this, ActivitySponsor.class);
		i.putExtra("from_settings", true);
		startActivity(i);
	}
	public void faqClick (View v){
		Intent i = new Intent(this, ActivityFAQ.class);
		startActivity(i);
	}
	
	public void homeClick(View v) {
		// Home acts like back and closes this menu.
		onBackPressed();
	}
	
	@Override
	protected void applySkin() {
		skinName = ApplicationPeriodTrackerLite.getSkin();
		setBackgroundById(R.id.layout_settings_titlebar);
		setBackgroundById(R.id.button_settings_home);
	}

	@Override
	protected void onResume() {
		super.onResume();
		applySkin();
		// Labels are rebuilt on each resume, so changes made in a sub-screen show when returning
		// here.
		updateValues();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case RESTORE_CODE:
			// Any other result, such as backing out of the backup screen, keeps the menu open.
			if (resultCode == RESTORE_CODE){ // just go home from here
				finish();
			}
			break;

		default:
			break;
		}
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

	/**
	 * Sets the three value labels from stored settings: pregnancy is hidden unless deluxe, and
	 * notifications read On when any alarm is set.
	 */
	private void updateValues(){
		//Pregnancy Mode
		TextView pregValue = (TextView)this.findViewById(R.id.textview_pregnancy_value);
		// INVISIBLE rather than GONE keeps the label's space in the layout for lite users.
		pregValue.setVisibility(View.INVISIBLE);

		if (ApplicationPeriodTrackerLite.isDeluxe()){
			pregValue.setText(getString(ApplicationPeriodTrackerLite.isPregnancyMode() ? R.string.on_text : R.string.off_text));
			pregValue.setVisibility(View.VISIBLE);
		}
		TextView securityValue = (TextView)this.findViewById(R.id.textview_security_value);
			securityValue.setText(getString(ApplicationPeriodTrackerLite.isPasswordProtected() ? R.string.on_text : R.string.off_text));
		TextView notValue = (TextView)this.findViewById(R.id.textview_notifications_value);
		// Notifications default to Off and switch to On at the first match: a non-empty custom
		// alarm list, or any non-empty alarm string among the six period, six fertility and six
		// ovulation slots at indexes 0 to 5. The || chain stops evaluating at the first true test.
		notValue.setText(getString(R.string.off_text));
		if (
				(NotificationsUtils.getCustomAlarmsFromPreferences() != null && NotificationsUtils.getCustomAlarmsFromPreferences().size() > 0) ||
				(ApplicationPeriodTrackerLite.getAlarmPeriod(0).length() > 0) ||
				(ApplicationPeriodTrackerLite.getAlarmPeriod(1).length() > 0) ||
				(ApplicationPeriodTrackerLite.getAlarmPeriod(2).length() > 0) ||
				(ApplicationPeriodTrackerLite.getAlarmPeriod(3).length() > 0) ||
				(ApplicationPeriodTrackerLite.getAlarmPeriod(4).length() > 0) ||
				(ApplicationPeriodTrackerLite.getAlarmPeriod(5).length() > 0) ||
				(ApplicationPeriodTrackerLite.getAlarmFertility(0).length() > 0) ||
				(ApplicationPeriodTrackerLite.getAlarmFertility(1).length() > 0) ||
				(ApplicationPeriodTrackerLite.getAlarmFertility(2).length() > 0) ||
				(ApplicationPeriodTrackerLite.getAlarmFertility(3).length() > 0) ||
				(ApplicationPeriodTrackerLite.getAlarmFertility(4).length() > 0) ||
				(ApplicationPeriodTrackerLite.getAlarmFertility(5).length() > 0) ||
				(ApplicationPeriodTrackerLite.getAlarmOvulation(0).length() > 0) ||
				(ApplicationPeriodTrackerLite.getAlarmOvulation(1).length() > 0) ||
				(ApplicationPeriodTrackerLite.getAlarmOvulation(2).length() > 0) ||
				(ApplicationPeriodTrackerLite.getAlarmOvulation(3).length() > 0) ||
				(ApplicationPeriodTrackerLite.getAlarmOvulation(4).length() > 0) ||
				(ApplicationPeriodTrackerLite.getAlarmOvulation(5).length() > 0)
				){
			notValue.setText(getString(R.string.on_text));
		}
	}

}
