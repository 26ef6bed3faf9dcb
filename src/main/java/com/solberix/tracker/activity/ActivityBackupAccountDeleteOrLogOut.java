/*
 * Account screen opened from the backup screen: it shows the logged-in email read-only and offers
 * log out, password reset, email change and account deletion. Network calls run on plain threads
 * that store their reply in a field and post a runnable to handler, so dialogs and the loading
 * overlay change only on the main thread. Log-out clears local account data first, then tells the
 * server, and returns result 1222 so the backup screen closes too.
 */
package com.solberix.tracker.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.container.User;
import com.solberix.tracker.utils.CustomDialog;
import com.solberix.tracker.utils.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityBackupAccountDeleteOrLogOut extends ActivityBackupSupport {

	/**
	 * Raw server replies; each click nulls both first, so mRunnable reports only the latest
	 * request.
	 */
	String resetPassResult, resetEmailResult;

	private final Handler handler = new Handler();
	/**
	 * Loading overlay shown while a request runs; mRunnable and runInGui hide it.
	 */
	private RelativeLayout progress;
	/**
	 * Read once in onCreate; log-out keeps using its token after the stored user has been cleared.
	 */
	private User user;
	private EditText email;
	/**
	 * For a reply containing "200", the "email" of its "response" object is formatted into the
	 * message; a "401" reply gets a failure dialog.
	 */
	private Runnable mRunnable = new Runnable() {
		public void run() {

			if(!isFinishing()) {
				if (progress != null) {
					progress.setVisibility(View.INVISIBLE);
				}

				// Both null means the request returned nothing, which gets the generic error.
				if (resetPassResult != null || resetEmailResult != null) {

					if (resetPassResult != null) {
						if (resetPassResult.contains("200")) {
							try {
								JSONObject nameResponse = new JSONObject(resetPassResult).optJSONObject("response");
								if (nameResponse != null) {
									String email = nameResponse.optString("email");
									new CustomDialog(ActivityBackupAccountDeleteOrLogOut.this, getString(R.string.info),
											String.format(getString(R.string.activity_log_in_please_check), email)).show();
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else if (resetPassResult.contains("401")) {
							new CustomDialog(ActivityBackupAccountDeleteOrLogOut.this, getString(R.string.error), getString(R.string.activity_log_in_reset_password)).show();
						}
					}

					if (resetEmailResult != null) {
						if (resetEmailResult.contains("200")) {
							try {
								JSONObject nameResponse = new JSONObject(resetEmailResult).optJSONObject("response");
								if (nameResponse != null) {
									String email = nameResponse.optString("email");
									new CustomDialog(ActivityBackupAccountDeleteOrLogOut.this, getString(R.string.info),
											String.format(getString(R.string.account_change_email), email)).show();
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else if (resetEmailResult.contains("401")) {
							new CustomDialog(ActivityBackupAccountDeleteOrLogOut.this,
									getString(R.string.error),
									getString(R.string.reset_email_failed)).show();
						}
					}
				} else {
					new CustomDialog(ActivityBackupAccountDeleteOrLogOut.this,
							getString(R.string.error),
							getString(R.string.activity_backup_custom_dialog_there_was)).show();
				}
			}
		}
	};

	/**
	 * Runs after the server logout; "never" is the value the backup screen shows as having no
	 * backup.
	 */
	private Runnable runInGui = new Runnable() {
		public void run() {
			if(progress != null) {
				progress.setVisibility( View.INVISIBLE);
			}
			ApplicationPeriodTrackerLite.clearMonthlyBackup();
			ApplicationPeriodTrackerLite.setLastBackup("never");
			// 1222 tells the backup screen, which opened this one with that request code, to
			// finish as well.
			setResult(1222);
			// finish, unlike onBackPressed, may run after the screen has saved its state or is gone.
			finish();
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_backup_account_delete);

		progress = (RelativeLayout) findViewById(R.id.layout_loading);

		email = (EditText) findViewById(R.id.edittext_email);
		// The email is shown but cannot be edited here.
		email.setEnabled(false);
		user = ApplicationPeriodTrackerLite.getLogedUser();
		if (user != null) {
			email.setText(user.getEmail());
		}
	}

	public void cancelClick(View v) {
		onBackPressed();
	}

	/**
	 * Local credentials, schedule and user are cleared before the network call, so the account is
	 * logged out locally whatever the server replies.
	 */
	public void logOutClick(View v) {
		progress.setVisibility(View.VISIBLE);
		ApplicationPeriodTrackerLite.getAmazonClientMgr().clearCredentials();
		ApplicationPeriodTrackerLite.setBackupSchedule("");
		ApplicationPeriodTrackerLite.logoutUser();

		new Thread() {
			@Override
			public void run() {
				if (user != null) {
					HttpClient.logout(user.getToken());
				}
				handler.post(runInGui);
			}
		}.start();
	}

	public void changePassClick(View v) {
		resetPassResult = null;
		resetEmailResult = null;

		// Runs only for a stored user with a non-empty email; otherwise an error dialog is shown.
		if (user != null && user.getEmail().length() != 0) {

			progress.setVisibility(View.VISIBLE);

			new Thread() {
				@Override
				public void run() {
					resetPassResult = HttpClient.resetPassword(user.getEmail());
					handler.post(mRunnable);
				}
			}.start();
		} else {
			new CustomDialog(this, getString(R.string.error), getString(R.string.activity_log_in_email_cannot_be_empty)).show();
		}
	}

	public void changeEmailClick(View v) {
		resetPassResult = null;
		resetEmailResult = null;

		if (user != null && user.getEmail().length() != 0) {

			progress.setVisibility(View.VISIBLE);

			new Thread() {

				@Override
				public void run() {
					// The email change request is keyed by the token, although the check above is
					// on the email.
					resetEmailResult = HttpClient.resetEmail(user.getToken());
					handler.post(mRunnable);
				}
			}.start();
		} else {
			new CustomDialog(this, getString(R.string.error), getString(R.string.activity_log_in_email_cannot_be_empty)).show();
		}
	}

	public void deleteAcountClick(View v) {
		// show deleteAccountDialog; its OK button resets the backup schedule
		showDialog(DIALOG_DELETE_ACCOUNT);
	}

	@Override
	protected void applySkin() {
		skinName = ApplicationPeriodTrackerLite.getSkin();
		setBackgroundById(R.id.layout_backup_account_delete_titlebar);
		setBackgroundById(R.id.button_backup_account_delete_back);
	}

	@Override
	protected void onResume() {
		super.onResume();
		applySkin();
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();

	}

}
