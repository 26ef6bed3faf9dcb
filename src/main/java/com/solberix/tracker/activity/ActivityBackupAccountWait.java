/*
 * Read-only screen that shows the logged-in user's email and the stored backup schedule; with no
 * logged-in user both texts stay as laid out. Its one action returns result 1222 and goes back,
 * while the account and schedule row handlers do nothing.
 */
package com.solberix.tracker.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.container.User;

public class ActivityBackupAccountWait extends SuperActivity {

	private TextView textAccount;
	private TextView textSchedule;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_backup_account_wait);

		textAccount = (TextView) findViewById(R.id.text_account);
		textSchedule = (TextView) findViewById(R.id.text_backup_schedule);

		User user = ApplicationPeriodTrackerLite.getLogedUser();

		if (user != null) {
			textAccount.setText(user.getEmail());
			textSchedule.setText(ApplicationPeriodTrackerLite.getBackupSchedule());
		}
	}

	public void backToDataClick(View view) {
		// Returns 1222, the same code the account resend screen uses after a resend or a logout.
		setResult(1222);
		onBackPressed();
	}
	public void onClickAccount(View view) {
		//Nothing for now
	}
	public void onClickBackupSchedule(View view) {
		//Nothing for now

	}

	@Override
	protected void applySkin() {
		skinName = ApplicationPeriodTrackerLite.getSkin();

		//set background
		setBackgroundById(R.id.layout_backup_account_wait_titlebar);
		setBackgroundById(R.id.button_backup_account_wait_data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		applySkin();
	}
}
