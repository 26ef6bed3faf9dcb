/*
 * Final step of backup setup, which stores "Monthly" as the backup schedule as soon as it opens.
 * Done either returns result 1500 when opened from the first-launch signup or no-backup reminder
 * flow, or otherwise opens the backup screen, and it finishes in both cases.
 */
package com.solberix.tracker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;

public class ActivityBackupAlmost extends SuperActivity {

	private boolean loadedFromFirstLaunchSignupPage;
	private boolean loadedFromNoBackupReminder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_backup_almost);

		// Written in onCreate, so the schedule becomes monthly even if the user leaves with back
		// instead of done.
		ApplicationPeriodTrackerLite.setBackupSchedule("Monthly");

		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			loadedFromFirstLaunchSignupPage = bundle.getBoolean("loaded_from_firstlaunchsignup");
			loadedFromNoBackupReminder = bundle.getBoolean("loaded_from_no_backup_reminder");
		}
	}

	public void doneClick(View view) {
		// Extras absent means both flags are false, so done opens the backup screen.
		if(loadedFromFirstLaunchSignupPage || loadedFromNoBackupReminder) {
			setResult(1500);
		} else {
			Intent intent = new Intent(this, ActivityBackup.class);
			startActivity(intent);
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void applySkin() {
		skinName = ApplicationPeriodTrackerLite.getSkin();

		//set background
		setBackgroundById(R.id.layout_backup_almost_titlebar);
		setBackgroundById(R.id.button_backup_almost_done);
	}

	@Override
	protected void onResume() {
		super.onResume();
		applySkin();
	}
}
