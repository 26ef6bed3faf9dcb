/*
 * Backup screen for a logged-in account. It picks one of three layouts by the stored user's login
 * status, refreshes that status with a background login on resume, and runs a manual backup. A
 * backup writes the local data to an XML file and hands it to an uploader, whose result comes back
 * as a message to S3BackupHandler. On success a worker thread registers the upload with the server
 * and posts runBackup to update the last-backup label. A 408 or 403 upload error gets one retry
 * that first fetches the server time, tracked by the static hasRequestedServerTime flag. Network
 * calls run on plain threads, which pass results back through fields and post a runnable to
 * handler, so views change only on the main thread.
 */
package com.solberix.tracker.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.container.BackupInfo;
import com.solberix.tracker.container.User;
import com.solberix.tracker.utils.CustomDialog;
import com.solberix.tracker.utils.HttpClient;
import com.solberix.tracker.utils.S3BackupUploader;
import com.solberix.tracker.utils.XmlGenerator;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Map;

public class ActivityBackup extends ActivityBackupSupport {

	/**
	 * Request code for the restore screen; it is also the result code expected back from that
	 * screen and passed on to this screen's caller.
	 */
	private static final int RESTORE_CODE = 3000;
	private static final int ACTIVITY_SCHEDULE = 1406;
	/**
	 * Created with the activity on the main thread, so runnables posted here from worker threads
	 * run on the UI thread.
	 */
	final Handler handler = new Handler();
	/**
	 * Created in onCreate and reused for both login and backup progress; onDestroy sets it to null
	 * only when it was showing.
	 */
	private ProgressDialog progress;

	/**
	 * Static server reply to the backup-info post, written by a worker thread before runBackup is
	 * posted; runBackup reads its "backup_date" and "error_message" keys.
	 */
	static Map<String, String> backupInfoUploadResult;

	/**
	 * Server time fetched for the retry upload; when it is null, runRequestTime shows the backup
	 * error instead of uploading.
	 */
	static String serverTime;

	/**
	 * Static, so every instance shares it. onCreate and each backup click reset it, and the retry
	 * sets it, so a second 408 or 403 ends in an error dialog rather than another retry.
	 */
	private static boolean hasRequestedServerTime = false;

	/**
	 * Receives the uploader's result message and holds this activity only through a weak
	 * reference.
	 */
	private final S3BackupHandler backupHandler = new S3BackupHandler(this);

	/**
	 * Result of the background login started in onResume; null when the login failed.
	 */
	User newUser;

	/**
	 * Posted after the background login; it does nothing once the activity is finishing, since it
	 * may arrive after the user has left.
	 */
	private Runnable updateAfterLogin = new Runnable() {
		public void run() {
			if (!isFinishing()) {
				if ((progress != null) && progress.isShowing()) {
					progress.dismiss();
				}
				// The labels are filled from the fresh user first; then loginUser stores it, so
				// updateAccountStatus and getSetLastBackup read the new status and email.
				if (newUser != null) {
					if ((TextView) findViewById(R.id.text_account) != null) {
						((TextView) findViewById(R.id.text_account)).setText(newUser.getEmail());
					}

					if ((TextView) findViewById(R.id.text_backup_schedule) != null) {
						((TextView) findViewById(R.id.text_backup_schedule))
								.setText(ApplicationPeriodTrackerLite
										.getBackupSchedule());
					}

					Log.d("Backup", "updateAfterLogin:newUser->"
							+ newUser.getLoginStatsus());
					ApplicationPeriodTrackerLite.loginUser(newUser);
					updateAccountStatus();
					getSetLastBackup();
				} else {
					// A failed login shows an error only while a user with a non-empty token is
					// still stored.
					User user = ApplicationPeriodTrackerLite.getLogedUser();
					if (user != null && user.getToken().length() > 0 ) {
						new CustomDialog(ActivityBackup.this,
								getString(R.string.error), getString(R.string.activity_backup_custom_dialog_there_was)).show();
					}
				}
			}
		}
	};

	/**
	 * Posted after the backup info has been sent; a "backup_date" in the reply marks success.
	 */
	Runnable runBackup = new Runnable() {
		public void run() {
			if (!isFinishing()) {
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
				}
				String backupDate = backupInfoUploadResult.get("backup_date");
				// If the current layout has no last-backup view, the run takes the error branch
				// even when a date came back.
				if ( backupDate != null && (TextView) findViewById(R.id.textview_text_backup) != null) {
					ApplicationPeriodTrackerLite
							.setLastBackup(BackupInfo
									.convertDateTime(backupDate));
					getSetLastBackup();

					// Stores the current year and day of year as the monthly backup marker.
					Calendar calendare = Calendar.getInstance();
					ApplicationPeriodTrackerLite.setMonthlyBackupTAGS(
							calendare.get(Calendar.YEAR), calendare.get(Calendar.DAY_OF_YEAR));

					if (!isFinishing())
						new CustomDialog(ActivityBackup.this, getString(R.string.info),
								getString(R.string.backup_successful)).show();
				} else {
					if (!isFinishing()) {
						// The server's own message is preferred; an absent or empty one falls back
						// to the generic error text.
						String message = backupInfoUploadResult.get("error_message");
						if (message != null && message.length() > 0) {
							new CustomDialog(ActivityBackup.this, getString(R.string.error), message).show();	
						} else {
							new CustomDialog(ActivityBackup.this, getString(R.string.error),
								getString(R.string.activity_backup_custom_dialog_there_was)).show();
						}
					}
				}
			}
		}
	};

	/**
	 * Posted after the server-time request; it marks the retry as used before uploading again, so
	 * the handler will not retry a second time.
	 */
	Runnable runRequestTime = new Runnable() {
		public void run() {
			hasRequestedServerTime = true;
			if (serverTime != null) {

				// Same path that buckupNowClick wrote, so the earlier XML file is uploaded again
				// without being regenerated.
				String fileName = ActivityBackup.this.getFilesDir().getParent()
						+ "/temp_backup.xml";

				S3BackupUploader s3BackupUploader = new S3BackupUploader(backupHandler,
						serverTime);

				s3BackupUploader.execute(fileName);

			} else {
				// Without a server time there is nothing to retry with, so the backup ends here.
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
				}

				new CustomDialog(ActivityBackup.this,
						getString(R.string.backup_error_title_text),
						getString(R.string.backup_error_message_text)).show();
			}
		}
	};

	/**
	 * Uses request code 1222, so a 1222 result from the resend screen closes this screen too.
	 */
	public void onClickAccountWait(View view) {
		Intent accountAlow = new Intent(ActivityBackup.this, ActivityBackupAccountResend.class);
		startActivityForResult(accountAlow, 1222);
	}

	public void backToDataClick(View v) {
		onBackPressed();
	}

	/**
	 * Starts sign-up and leaves this screen in the same step.
	 */
	public void onClickNewAccount(View view) {
		Intent newAccount = new Intent(ActivityBackup.this, ActivityNewAccount.class);
		startActivity(newAccount);
		onBackPressed();
	}

	public void onClickExistingAccount(View view) {
		Intent existingAccount = new Intent(ActivityBackup.this, ActivityLogIn.class);
		startActivity(existingAccount);
	}

	/**
	 * Same request code as the resend screen; the log-out screen returns 1222, which makes
	 * onActivityResult finish this screen.
	 */
	public void onClickAccount(View view) {
		Intent account = new Intent(ActivityBackup.this,
				ActivityBackupAccountDeleteOrLogOut.class);
		startActivityForResult(account, 1222);
	}
	
	/**
	 * Fills the last-backup label only if the current layout has one.
	 */
	private void getSetLastBackup() {
		Log.d("Backup", "getSetLastBackup");
		TextView tvlastBackup = (TextView) findViewById(R.id.textview_text_backup);
		if (tvlastBackup != null) {
			String lastBackupString = ApplicationPeriodTrackerLite.getLastBackup();
			Log.d("Backup", "getSetLastBackup->" + lastBackupString);
			// A stored value containing "never", as written at log-out, is replaced by the
			// localized placeholder and appended without the space used before a real date.
			if (lastBackupString.contains("never")) {
				lastBackupString = getString(R.string.activity_backup_account_active_backup);
				tvlastBackup.setText(getString(R.string.last_backup) + lastBackupString);
			} else {
				tvlastBackup.setText(getString(R.string.last_backup) + " " + lastBackupString);
			}
		}
	}
	
	public void onClickBackupSchedule(View view) {
		Intent backupSchedule = new Intent(ActivityBackup.this,
				ActivityBackupSchedule.class);
		// The "from" extra tells the schedule screen it was opened from here.
		backupSchedule.putExtra("from", "backup");
		startActivityForResult(backupSchedule, ACTIVITY_SCHEDULE);
	}

	/**
	 * An empty database only shows a notice. Otherwise the XML is written and uploaded with no
	 * server time, and the outcome arrives in S3BackupHandler.
	 */
	@SuppressWarnings("deprecation")
	public void buckupNowClick(View v) {

		String fileLocation;

		boolean isDBEmpty = ApplicationPeriodTrackerLite.getDatabaseUtilities().isDBEmpty();

		if (isDBEmpty) {
			AlertDialog.Builder dBuilder = new AlertDialog.Builder(ActivityBackup.this);
			dBuilder.setMessage(getString(R.string.no_data_for_backup_text));
			dBuilder.setPositiveButton(getString(R.string.button_ok), null);
			AlertDialog dSignUp = dBuilder.create();
			dSignUp.show();

		}

		else {

			// Each new backup may again retry once with the server time.
			hasRequestedServerTime = false;

			fileLocation = ActivityBackup.this.getFilesDir().getParent() + "/temp_backup.xml";

			progress.setMessage(getString(R.string.progress_bar_backing_up_data));
			progress.show();

			// An IOException here ends the backup with the progress dismissed and a generic error.
			try {
				@SuppressWarnings("unused")
				XmlGenerator xmlObject = new XmlGenerator(fileLocation);

				// A null server time marks the first attempt.
				S3BackupUploader s3BackupUploader = new S3BackupUploader(backupHandler, null);

				s3BackupUploader.execute(fileLocation);

			} catch (IOException e) {
				e.printStackTrace();
				if ((progress != null) && progress.isShowing()) {
					progress.dismiss();
				}
				new CustomDialog(ActivityBackup.this, getString(R.string.error),
						getString(R.string.activity_backup_custom_dialog_there_was)).show();
			}
		}
	}

	public void restoreClick(View v) {
		Intent restore = new Intent(ActivityBackup.this, ActivityRestore.class);
		startActivityForResult(restore, RESTORE_CODE);
	}

	/**
	 * Swaps the whole content view by login status: a status containing "200" gets the active
	 * layout and anything else the waiting layout. applySkin must run after each setContentView
	 * because the new views replace the styled ones. With no stored user the layout is left
	 * unchanged.
	 */
	private void updateAccountStatus() {
		Log.d("Backup", "updateAccountStatus");
		User user = ApplicationPeriodTrackerLite.getLogedUser();
		if (user != null) {
			if (user.getLoginStatsus().contains("200") ) {
				Log.d("Backup", "user active");
				setContentView(R.layout.activity_backup_account_active);
				applySkin();

				((TextView) findViewById(R.id.text_account)).setText(user.getEmail());

				((TextView) findViewById(R.id.text_backup_schedule))
						.setText(ApplicationPeriodTrackerLite
								.getBackupSchedule());
			} else {
				Log.d("Backup", "user not active");
				setContentView(R.layout.activity_backup_account_wait);
				applySkin();
				((TextView) findViewById(R.id.text_account)).setText(user.getEmail());
				((TextView) findViewById(R.id.text_backup_schedule))
						.setText(ApplicationPeriodTrackerLite
								.getBackupSchedule());
			}

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_backup_account);
		hasRequestedServerTime = false;

		// Created here so both the login in onResume and backup clicks can show it.
		progress = new ProgressDialog(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Both account screens use 1222; a matching result code closes this screen as well.
			case 1222:
				// activityBAckupCode
				if (resultCode == 1222) {
					finish();
				}
			break;
			case RESTORE_CODE:
				if (resultCode == RESTORE_CODE) {
					// Passes the restore result on to the screen that opened this one.
					setResult(RESTORE_CODE);
					finish();
				}
			break;
			case ACTIVITY_SCHEDULE:
				((TextView) findViewById(R.id.text_backup_schedule)).setText(ApplicationPeriodTrackerLite.getBackupSchedule());
			break;

			default:
			break;
		}

	}

	@Override
	protected void applySkin() {
		Log.d("activitybackup", "applyskin" );
		skinName = ApplicationPeriodTrackerLite.getSkin();

		setBackgroundById( R.id.layout_backup_account_titlebar);
		setBackgroundById( R.id.buttn_backup_account_data);

		setBackgroundById( R.id.layout_backup_account_active_titlebar);
		setBackgroundById( R.id.button_backup_account_active_back_to_data);

		setBackgroundById( R.id.layout_backup_account_wait_titlebar);
		setBackgroundById( R.id.button_backup_account_wait_data);

	}

	@Override
	public void onStart()
	{
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("backup", "onResume");
		User user = ApplicationPeriodTrackerLite.getLogedUser();
		Log.d("Backup", "onResume:email->" + (user != null ? user.getEmail() : null));
		if (user != null) {

			updateAccountStatus();
			getSetLastBackup();

			// Extras mean the screen was opened right after a login, so no new login is needed;
			// without extras the stored email and password are used to log in again in the
			// background.
			Bundle b = getIntent().getExtras();
			if (b != null) {
				// called after logging in
				Log.d("Backup", "called after logging in");
				String coming = b.getString("from");
				// matches requires the whole string to equal "login".
				if (coming != null && coming.matches("login")) {
					applySkin();
				}
			} else {
				Log.d("Backup", "called when user is from Ptracker account and User is saved in sharedpreferences");

				progress.setMessage(getString(R.string.progress_bar_please_wait));
				String username = user.getEmail();
				String pass = user.getPass();

				// run login here
				Log.d("Backup", "running login");
				progress.show();
				new Thread() {

					@Override
					public void run() {
						// Copies the stored password onto the returned user before
						// updateAfterLogin saves it.
						newUser = HttpClient.loginUser(username, pass);
						if (newUser != null) {
							newUser.setPass(pass);
						}
						handler.post(updateAfterLogin);
					}
				}.start();
			}
		} else {
			// With no stored user the screen has nothing to show and closes.
			finish();
		}
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Runs after every resume, including after updateAccountStatus has swapped layouts.
		applySkin();
	}

	@Override
	protected void onDestroy() {
		// Dismissing a showing dialog before destruction keeps its window from outliving the
		// activity.
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
			progress = null;
		}

		super.onDestroy();

	}

	/**
	 * Static, with a weak reference, so queued messages do not keep a closed activity in memory.
	 */
	public static class S3BackupHandler extends Handler {

		private final WeakReference<ActivityBackup> parentWeakReference;

		public S3BackupHandler(ActivityBackup activity) {
			parentWeakReference = new WeakReference<ActivityBackup>(activity);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			final ActivityBackup parentActivity = parentWeakReference.get();

			// msg.obj is the uploader's map, holding the keys read below.
			if (msg != null) {

				Map<String, String> msgMap = (Map<String, String>) msg.obj;

				final String fileName = msgMap.get("fileName");
				final String uniqueName = msgMap.get("uniqueName");
				String s3Result = msgMap.get("s3_result");

				final User loggedSnUser = ApplicationPeriodTrackerLite.getLogedUser();

				// On success, a worker thread reports the uploaded file to the server with the
				// user's token, then posts runBackup if the activity still exists.
				if (s3Result.equals("true") && loggedSnUser != null) {

					new Thread() {
						@Override
						public void run() {
							if(loggedSnUser != null) {
								backupInfoUploadResult = HttpClient.postBackupInfo(loggedSnUser.getToken(), uniqueName, fileName);

								if (parentActivity != null) {
									parentActivity.handler.post(parentActivity.runBackup);
								}
							}

						}
					}.start();
				} else {

					// The activity is gone, so no dialog can be shown.
					if (parentActivity == null) {
						return;
					}
					String errorMessage = msgMap.get("errorMessage");
					// A 408 or 403 on the first attempt starts the server-time retry; on the retry
					// it ends with the backup error dialog.
					if (errorMessage.contains("408 Error") || errorMessage.contains("403 Error")) {

						if (hasRequestedServerTime) {

							if (parentActivity.progress != null
									&& parentActivity.progress.isShowing()) {
								parentActivity.progress.dismiss();
							}
							// Any exception from showing the dialog is swallowed.
							try {
								new CustomDialog(parentActivity,
										parentActivity.getString(R.string.backup_error_title_text),
										parentActivity.getString(R.string.backup_error_message_text))
										.show();
							} catch (Exception e) {
							}

						} else {
							// retry the upload once with the server's time
							new Thread() {
								@Override
								public void run() {
									serverTime = HttpClient.getServerTime();

									parentActivity.handler.post(parentActivity.runRequestTime);
								}
							}.start();
						}

					} else {
						if (parentActivity.progress != null && parentActivity.progress.isShowing()) {
							parentActivity.progress.dismiss();
						}
						try {
							new CustomDialog(parentActivity, parentActivity.getString(R.string.info), parentActivity.getString(R.string.activity_backup_custom_dialog_there_was)).show();
						} catch (Exception e) {
						}
					}

				}

			} else {

				// With no message there is no result to act on, so the generic error is shown; any
				// exception, including one from a missing activity, is swallowed.
				try {
					new CustomDialog(parentActivity, parentActivity.getString(R.string.info), parentActivity.getString(R.string.activity_backup_custom_dialog_there_was)).show();
				} catch (Exception e) {
				}

			}
		}
	}

}
