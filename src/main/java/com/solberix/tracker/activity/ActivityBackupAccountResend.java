/*
 * Screen for an account whose activation is still pending: it shows the logged-in user's email and
 * lets the user resend the activation mail, log out, or cancel. Each network call runs on a plain
 * background thread and posts a Runnable back through the shared handler, which dismisses the
 * shared progress dialog before it touches the UI. Result codes tell the caller how the screen
 * ended: 1500 on cancel when opened from the first-launch signup or no-backup reminder flow, and
 * 1222 after a confirmed resend or a logout.
 */
package com.solberix.tracker.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.container.User;
import com.solberix.tracker.utils.CustomDialog;
import com.solberix.tracker.utils.HttpClient;

public class ActivityBackupAccountResend extends SuperActivity {

	private TextView textAccount;
	/**
	 * Both flags come from intent extras and stay false when no extras are given; either one makes
	 * cancel report result 1500.
	 */
	private boolean loadedFromFirstLaunchSignup;
	private boolean loadedFromNoAccountReminder;

	private ProgressDialog progress;
	/**
	 * Read once in onCreate and shared by both background threads and the resend Runnable.
	 */
	private User user;

	/**
	 * Created with the activity, so posted Runnables run on the UI thread rather than on the
	 * worker threads.
	 */
	final private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_backup_account_resend);

		textAccount = (TextView) findViewById(R.id.edittext_email);

		progress = new ProgressDialog(this);
		progress.setMessage(getString(R.string.progress_bar_please_wait));

		user = ApplicationPeriodTrackerLite.getLogedUser();
		Log.d("ActivityBackupResend", "onCreate:user->"+user);
		// When nobody is logged in the user is null, the email text stays as laid out and
		// resendActivationEmailClick returns without doing anything.
		if (user != null) {
			textAccount.setText(user.getEmail());
		}

		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			loadedFromFirstLaunchSignup = bundle.getBoolean("loaded_from_firstlaunchsignup");
			loadedFromNoAccountReminder = bundle.getBoolean("loaded_from_no_backup_reminder");
		}
	}

	public void cancelClick(View view) {
		if(loadedFromNoAccountReminder || loadedFromFirstLaunchSignup) {
			setResult(1500);
		}
		finish();
	}

	private Runnable runInGuiResend = new Runnable() {
		public void run() {
			progress.dismiss();
			// The mail request may return after the user has left, so the dialog is only shown
			// while the activity is not finishing.
			if(!isFinishing()) {
				final CustomDialog cd = new CustomDialog(
						ActivityBackupAccountResend.this,
						getString(R.string.info),
						String.format(
								getString(R.string.resend_activation_alert_text),
								user.getEmail()));
				cd.setOnClickListener(new CustomDialog.ClickListener() {
					@Override
					public void onClick() {
						setResult(1222);
						onBackPressed();
					}
				});
				cd.show();
			}
		};
	};

	public void resendActivationEmailClick(View view) {
		if (user == null) {
			return;
		}
		progress.show();

		new Thread() {
			@Override
			public void run() {
				// user is read from onCreate here; it was checked for null before the thread started.
				HttpClient.resendActMail(user.getEmail());
				handler.post(runInGuiResend);
			}
		}.start();
	}

	private Runnable runInGui = new Runnable() {
		public void run() {
			progress.dismiss();
			// After logout the last backup is shown as "never" and the monthly backup state is
			// cleared before the screen returns 1222.
			ApplicationPeriodTrackerLite.setLastBackup("never");
			ApplicationPeriodTrackerLite.clearMonthlyBackup();
			setResult(1222);
			onBackPressed();
		};
	};

	public void logOutClick(View view) {
		progress.show();
		// Credentials and the logged-in user are cleared at once on the UI thread; only the server
		// logout, using the token from the user read in onCreate, runs in the background.
		ApplicationPeriodTrackerLite.getAmazonClientMgr().clearCredentials();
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

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	@Override
	protected void applySkin() {
		skinName = ApplicationPeriodTrackerLite.getSkin();

		//set background
		setBackgroundById(R.id.layout_backup_account_resend_titlebar);
		setBackgroundById(R.id.button_backup_account_resend_cancel);
		setBackgroundById(R.id.button_backup_account_resend);
		setBackgroundById(R.id.button_backup_account_log_out);
	}

	@Override
	protected void onResume() {
		super.onResume();
		applySkin();
	}
}
