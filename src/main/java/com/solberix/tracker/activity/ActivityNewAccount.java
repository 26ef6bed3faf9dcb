/*
 * Creates a backup account. nextClick checks the entered fields, then calls createUserAccount on a
 * worker thread that stores its reply in result and posts runInGui to the main thread. On a "200"
 * reply it registers a local User with status "403" and opens ActivityBackupAlmost. That screen is
 * started for a result in the first-launch and reminder flows; otherwise this screen finishes and
 * reports SIGNUP_CODE. A 1500 result from the next screen is passed up to the caller.
 */
package com.solberix.tracker.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.container.User;
import com.solberix.tracker.utils.CustomDialog;
import com.solberix.tracker.utils.HttpClient;

public class ActivityNewAccount extends SuperActivity {
	/**
	 * Raw reply from createUserAccount, compared against "fail" as a whole string and searched for
	 * "422" and "200".
	 */
	String result;
	private ProgressDialog progress;
	private EditText email;
	private EditText password;
	private EditText confirmPass;
	private boolean loadedFromFirstLaunchSignup;
	private final int SIGNUP_CODE = 4000;
	private boolean loadedFromNoBackupReminder;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_backup_sign_up);

		email = (EditText) findViewById(R.id.edittext_email);
		password = (EditText) findViewById(R.id.edittext_password);
		confirmPass = (EditText) findViewById(R.id.edittext_confirm);

		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			loadedFromFirstLaunchSignup = extras.getBoolean("loaded_from_firstlaunchsignup");
			loadedFromNoBackupReminder = extras.getBoolean("loaded_from_no_backup_reminder");
		}

	}

	public void nextClick(final View v) {

		// Checks run in order: empty email, then password shorter than four characters, then a
		// mismatch. For example, "abc" is rejected for length before the confirmation is compared.
		if (email.getText().length() < 1) {
			try {
				new CustomDialog(this, getString(R.string.error), getString(R.string.activity_new_account_email_cannot_be_empty))
						.show();
			}
			catch (final Exception e) {
			}
			return;
		}
		else if (password.getText().toString().length() < 4) {
			try {
				new CustomDialog(this, getString(R.string.signup_error), getString(R.string.activity_new_account_email_password_must))
						.show();
			}
			catch (final Exception e) {
			}
			return;
		}
		if (password.getText().toString().equals(confirmPass.getText().toString())) {
			progress = new ProgressDialog(this);
			progress.setMessage(this.getString(R.string.progress_bar_please_wait));
			progress.show();
			new Thread() {
				@Override
				public void run() {
					result = HttpClient.createUserAccount(email.getText().toString(), password.getText().toString());
					// Posting to handler moves the reply handling onto the main thread, where the
					// dialogs are shown.
					handler.post(runInGui);
				}
			}.start();

		}
		else {
			try {
				new CustomDialog(this, getString(R.string.activity_new_account_email_password_mismatch),
						getString(R.string.activity_new_account_email_please_reenter)).show();
			}
			catch (final Exception e) {
			}
		}

	}

	private final Handler handler = new Handler();

	private Runnable runInGui = new Runnable() {

		@Override
		public void run() {
			if (!isFinishing()) {
				if (progress != null) {
					if (progress.isShowing()) {
						progress.dismiss();
					}
				}

				// matches needs the whole string to be "fail". Any other reply falls through to
				// the substring checks, and a reply that matches none of them shows nothing.
				if (result.matches("fail")) {
					try {
						new CustomDialog(ActivityNewAccount.this, getString(R.string.signup_error),
								getString(R.string.activity_backup_custom_dialog_there_was)).show();
					}
					catch (final Exception e) {
					}
				}
				else if (result.contains("422")) {
					try {
						new CustomDialog(ActivityNewAccount.this, getString(R.string.signup_error),
								getString(R.string.activity_new_account_email_account)).show();
					}
					catch (final Exception e) {
					}
				}
				else if (result.contains("200")) {
					final User user = new User();
					user.setPass(password.getText().toString());
					user.setEmail(email.getText().toString());
					// "403" is one of the two statuses that ActivityLogIn also accepts as logged
					// in.
					user.setLoginStatsus("403");
					ApplicationPeriodTrackerLite.loginUser(user);
					final Intent intent = new Intent(ActivityNewAccount.this, ActivityBackupAlmost.class);
					if (loadedFromFirstLaunchSignup) {
						intent.putExtra("loaded_from_firstlaunchsignup", loadedFromFirstLaunchSignup);
						startActivityForResult(intent, 8000);
					}
					else if (loadedFromNoBackupReminder) {
						intent.putExtra("loaded_from_no_backup_reminder", loadedFromNoBackupReminder);
						startActivityForResult(intent, 8000);
					}
					else {
						startActivity(intent);
						setResult(SIGNUP_CODE);
						finish();
					}
				}
			}

		}
	};

	public void backClick(final View v) {
		onBackPressed();
	}

	@Override
	protected void applySkin() {
		skinName = ApplicationPeriodTrackerLite.getSkin();
		setBackgroundById(R.id.layout_backup_sign_up_titlebar);
		setBackgroundById(R.id.button_backup_sign_up_back);
		setBackgroundById(R.id.button_backup_sign_up_next);
	}

	@Override
	protected void onResume() {
		super.onResume();
		applySkin();
	}

	@Override
	protected void onDestroy() {
		if (progress != null) {
			if (progress.isShowing()) {
				progress.dismiss();
				progress = null;
			}
		}
		super.onDestroy();
	}

	/**
	 * The empty body writes nothing to outState, not even the superclass's state.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("ActivityNewAccount", "onActivityResult");
		// Only 1500 under request code 8000 is passed on, and ActivityLogIn passes 1500 up again.
		if ((requestCode == 8000) && (resultCode == 1500)) {
			Log.d("ActivityNewAccount", "onActivityResult");
			setResult(1500);
			finish();
		}

	}
}
