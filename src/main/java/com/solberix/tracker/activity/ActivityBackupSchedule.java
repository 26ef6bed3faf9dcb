/*
 * Lets the user choose a backup schedule of "Monthly" or "Manual", marking the chosen row with a
 * visible check image and bold text. Each tap writes the choice straight to the application
 * settings, so leaving by back keeps it too. The "from" extra picks which button is made visible:
 * back when it is "backup", done otherwise. Done returns result 8000 to the first-launch signup or
 * no-backup reminder flow, or else opens the backup screen with "from" set to "login".
 */
package com.solberix.tracker.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;

public class ActivityBackupSchedule extends SuperActivity {

	private boolean loadedFromFirstLaunchSignup;
	private boolean loadedFromNoBackupReminder;

	/**
	 * Only one of the two check images is visible at a time; every handler sets both together.
	 */
	private ImageView imageMonthly;
	private ImageView imageManual;

	private Button btnBack;
	private Button btnDone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_backup_schedule);

		imageMonthly = (ImageView) findViewById(R.id.image_monthly);
		imageManual = (ImageView) findViewById(R.id.image_manual);
		btnBack = (Button) findViewById(R.id.button_backup_schedule_back);
		btnDone = (Button) findViewById(R.id.button_backup_schedule_done);
		final TextView monthly = (TextView) findViewById(R.id.textview_monthly_schedule);
		final TextView manually = (TextView) findViewById(R.id.list_item_manual);

		// Any stored value other than "Monthly", compared without regard to case, is shown as
		// manual.
		if (ApplicationPeriodTrackerLite.getBackupSchedule().equalsIgnoreCase("Monthly")) {
			imageMonthly.setVisibility(View.VISIBLE);
			imageManual.setVisibility(View.INVISIBLE);
			monthly.setTypeface(null, Typeface.BOLD);
			manually.setTypeface(null, Typeface.NORMAL);
		} else {
			imageMonthly.setVisibility(View.INVISIBLE);
			imageManual.setVisibility(View.VISIBLE);
			monthly.setTypeface(null, Typeface.NORMAL);
			manually.setTypeface(null, Typeface.BOLD);

		}
		// Starts empty so that a missing bundle leads to the done button; getString can still
		// return null for an absent key, which the check below handles.
		String from = "";
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			from = bundle.getString("from");
			loadedFromFirstLaunchSignup = bundle.getBoolean("loaded_from_firstlaunchsignup");
			loadedFromNoBackupReminder = bundle.getBoolean("loaded_from_no_backup_reminder");
		}

		// matches applies "backup" as a regular expression to the whole string, so only the exact
		// text "backup" shows the back button.
		if (from != null && from.matches("backup")) {
			btnBack.setVisibility(View.VISIBLE);
		} else {
			btnDone.setVisibility(View.VISIBLE);
		}
	}
	public void backClick(View view) {
		onBackPressed();
	}

	/**
	 * Repeats the marking from onCreate for the monthly row and saves the choice at once.
	 */
	public void onClickMonthly(View view) {
		imageMonthly.setVisibility(View.VISIBLE);
		imageManual.setVisibility(View.INVISIBLE);
		final TextView monthly = (TextView) findViewById(R.id.textview_monthly_schedule);
		final TextView manually = (TextView) findViewById(R.id.list_item_manual);
		monthly.setTypeface(null, Typeface.BOLD);
		manually.setTypeface(null, Typeface.NORMAL);
		ApplicationPeriodTrackerLite.setBackupSchedule("Monthly");
	}
	/**
	 * Mirror of onClickMonthly that marks the manual row and saves "Manual".
	 */
	public void onClickManual(View view) {
		imageMonthly.setVisibility(View.INVISIBLE);
		imageManual.setVisibility(View.VISIBLE);
		final TextView monthly = (TextView) findViewById(R.id.textview_monthly_schedule);
		final TextView manually = (TextView) findViewById(R.id.list_item_manual);
		monthly.setTypeface(null, Typeface.NORMAL);
		manually.setTypeface(null, Typeface.BOLD);
		ApplicationPeriodTrackerLite.setBackupSchedule("Manual");

	}
	public void onClickDone(View view) {
		// Result 8000 differs from the 1500 that the other backup screens return to these flows.
		if(loadedFromFirstLaunchSignup || loadedFromNoBackupReminder) {
			setResult(8000);
			finish();
		} else {
			Intent intent = new Intent(this, ActivityBackup.class);
			intent.putExtra("from", "login");
			startActivity(intent);
			finish();
		}

	}

	@Override
	protected void applySkin() {
		skinName = ApplicationPeriodTrackerLite.getSkin();

		//set background
		setBackgroundById(R.id.layout_backup_schedule_titlebar);
		setBackgroundById(R.id.button_backup_schedule_back);
		setBackgroundById(R.id.button_backup_schedule_done);
	}

	@Override
	protected void onResume() {
		super.onResume();
		applySkin();
	}
}
