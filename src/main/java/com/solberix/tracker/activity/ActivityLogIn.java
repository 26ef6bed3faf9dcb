/*
 * Signs a user in to a backup account, and also offers a password reset and a link to account
 * creation. The "loaded_from_settings" extra picks one of two layouts, and text watchers enable
 * the sign-in control only while both fields hold text. Network calls run on plain threads that
 * store their result in a field (user or resetPassResult). Each thread then hands control to the
 * main thread: login sends a message to MyHandler, and the reset posts mRunnable. Those dismiss
 * the shared progress dialog and route the user or show an error based on substrings of the
 * returned status. Results that child screens return under request code 8000 are passed up to this
 * screen's caller.
 */
package com.solberix.tracker.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.container.User;
import com.solberix.tracker.utils.CustomDialog;
import com.solberix.tracker.utils.HttpClient;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLogIn extends ActivityBackupSupport {
	private ProgressDialog progress;
	private boolean isFromSettings;
	/**
	 * Request code for the sign-up screen. ActivityNewAccount reports the same value, 4000,
	 * through setResult when it finishes itself, and onActivityResult closes this screen only
	 * then.
	 */
	private final int SIGNUP_CODE = 4000;
	private boolean loadedFromFirstLaunchSignup;
	private boolean isLoadedFromNoAccountReminder;
	/**
	 * Created with no Looper argument while the activity is being built, so it is bound to the
	 * main thread and runs mRunnable there.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * Written by the login worker thread and read by MyHandler after the message arrives; null
	 * means loginUser returned nothing.
	 */
	User user;
	/**
	 * Raw reset response, read by mRunnable. It is checked for "200" or "401", and null leads to
	 * the generic error dialog.
	 */
	String resetPassResult;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without extras all three flags keep their default false, so the plain layout is used.
		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			isFromSettings = extras.getBoolean("loaded_from_settings");
			loadedFromFirstLaunchSignup = extras.getBoolean("loaded_from_firstlaunchsignup");
			isLoadedFromNoAccountReminder = extras.getBoolean("loaded_from_no_backup_reminder");
		}

		// The settings layout has a clickable layout_sign_in and a text view instead of a Button,
		// and enableDisableLogin branches on this same flag.
		if (isFromSettings) {
			setContentView(R.layout.activity_log_in_settings);
		}
		else {
			setContentView(R.layout.activity_log_in);

			// The restore hint is shown only in the first-launch sign-up flow.
			if (loadedFromFirstLaunchSignup) {
				findViewById(R.id.textview_restore_from_backup).setVisibility(View.VISIBLE);
			}

			final EditText password = (EditText) findViewById(R.id.edittext_password);
			password.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(final View v, final MotionEvent event) {
					// Action 1 is MotionEvent.ACTION_UP, so the hint update runs once per tap as
					// the finger lifts. Returning false lets the EditText still take focus and
					// place the cursor.
					if (1 == event.getAction()) {
						Log.i("ActivityLogIn", "tapping password");
						doEmailPasswordTouchEvent(v);
					}
					return false;
				}
			});

			final EditText email = (EditText) findViewById(R.id.edittext_email);
			email.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(final View v, final MotionEvent event) {
					if (1 == event.getAction()) {
						Log.i("ActivityLogIn", "tapping password");
						doEmailPasswordTouchEvent(v);
					}
					return false;
				}
			});

		}

		// Watchers are attached in both layouts, so each layout must contain edittext_password and
		// edittext_email.
		final EditText password = (EditText) findViewById(R.id.edittext_password);
		password.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(final Editable editable) {
			}

			@Override
			public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
			}

			@Override
			public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
				// Re-checked on every keystroke. For example, email "a" with an empty password
				// keeps sign-in disabled until one password character is typed.
				enableDisableLogin();
			}
		});

		final EditText email = (EditText) findViewById(R.id.edittext_email);
		email.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(final Editable editable) {
			}

			@Override
			public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
			}

			@Override
			public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
				enableDisableLogin();
			}
		});

		// One dialog serves both the login and the reset request, and MyHandler or mRunnable
		// dismisses it when the reply is handled.
		progress = new ProgressDialog(this);
		progress.setMessage(this.getString(R.string.progress_bar_please_wait));
	}

	public void cancelClick(final View v) {
		onBackPressed();
	}

	public void onClickRestoreInstruction(final View v) {
		showDialog(DIALOG_IMPORT_DATA_IPHONE);
		ApplicationPeriodTrackerLite.isFirstTemp();
		ApplicationPeriodTrackerLite.isFirstWeight();
	}

	public void loginClick(final View v) {
		login();
	}

	public void onClickSignIn(final View v) {
		login();
	}

	public void getAccountClick(final View v) {
		final Intent intent = new Intent(this, ActivityNewAccount.class);
		// Started for a result so that onActivityResult can close this screen once sign-up
		// completes.
		startActivityForResult(intent, SIGNUP_CODE);
	}

	public void onClickForgotPass(final View v) {
		final LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.dialog_forgot_pass, null);
		final AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle("Enter Account Email");
		ad.setIcon(0);
		ad.setView(textEntryView);
		// The positive button only dismisses the dialog, and the reset request is sent from the
		// negative button.
		ad.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				dialog.dismiss();
			}
		});
		ad.setNegativeButton("Send", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				final EditText editMail = (EditText) textEntryView.findViewById(R.id.edit_mail);
				// An empty address stops before any network call and only shows an error. The
				// keyboard is hidden on both paths.
				if (editMail.getText().toString().length() < 1) {
					new CustomDialog(ActivityLogIn.this, ActivityLogIn.this.getString(R.string.error),
							ActivityLogIn.this.getString(R.string.activity_log_in_email_cannot_be_empty)).show();
					final InputMethodManager mgr = (InputMethodManager) getSystemService(ActivityLogIn.this.INPUT_METHOD_SERVICE);
					mgr.hideSoftInputFromWindow(editMail.getWindowToken(), 0);
					return;
				}
				final InputMethodManager mgr = (InputMethodManager) getSystemService(ActivityLogIn.this.INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow(editMail.getWindowToken(), 0);
				progress.show();

				new Thread() {
					@Override
					public void run() {
						// Runs off the main thread. The result goes into the field first, and only
						// then is mRunnable posted, so it always reads this request's answer.
						resetPassResult = HttpClient.resetPassword(editMail.getText().toString());
						mHandler.post(mRunnable);
					}

				}.start();

			}
		});

		// Back and outside taps do not close the dialog; only its two buttons do.
		ad.setCancelable(false);

		ad.show();
	}

	/**
	 * Enables sign-in only when both fields have at least one character, and greys it with rgb
	 * 0x54 otherwise. The settings layout toggles a clickable layout and its text colour, while
	 * the other layout toggles the Button.
	 */
	private void enableDisableLogin() {
		final EditText passwordEditText = (EditText) findViewById(R.id.edittext_password);
		final EditText emailEditText = (EditText) findViewById(R.id.edittext_email);

		if (isFromSettings) {
			final View signinLayout = findViewById(R.id.layout_sign_in);
			final TextView signinTextView = (TextView) findViewById(R.id.textview_sign_in);

			if (emailEditText.length() > 0 && passwordEditText.length() > 0) {
				signinLayout.setEnabled(true);
				signinLayout.setClickable(true);
				signinTextView.setTextColor(Color.rgb(0, 122, 255));
			}
			else {
				signinLayout.setEnabled(false);
				signinLayout.setClickable(false);
				signinTextView.setTextColor(Color.rgb(0x54, 0x54, 0x54));
			}
		}
		else {
			final Button loginButton = (Button) findViewById(R.id.button_log_in_login);

			if (emailEditText.length() > 0 && passwordEditText.length() > 0) {
				loginButton.setEnabled(true);
				loginButton.setTextColor(Color.rgb(255, 255, 255));
			}
			else {
				loginButton.setEnabled(false);
				loginButton.setTextColor(Color.rgb(0x54, 0x54, 0x54));
			}
		}
	}

	private void login() {
		final EditText emailED = (EditText) findViewById(R.id.edittext_email);
		final EditText passwordED = (EditText) findViewById(R.id.edittext_password);
		// Text is read on the main thread before the worker starts, so the thread works only with
		// these copied strings.
		final String email = emailED.getText().toString();
		final String password = passwordED.getText().toString();
		progress.show();

		new Thread() {
			@Override
			public void run() {
				user = HttpClient.loginUser(email, password);
				if (user != null) {
					Log.d("ActivityLogIn", "user->" + user.getLoginStatsus());
					// The typed password is attached to the returned User, since loginUser is
					// given it but the code still sets it here.
					user.setPass(password);
				}
				// Sent even when user is null, so the progress dialog is always dismissed.
				// MyHandler ignores the what value of 1.
				handler.sendEmptyMessage(1);
			}
		}.start();
	}

	/**
	 * Used when a 401 reply's error message contains "Invalid Email". The help button closes the
	 * dialog and opens ActivityNoAccountHelp, while OK only closes.
	 */
	private void showNoAccountForEmailDialog() {
		final AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle(getString(R.string.login_error));
		ad.setMessage(getString(R.string.account_no_email_error));
		ad.setPositiveButton(getString(R.string.account_help_text), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				dialog.dismiss();
				openHelpPage();

			}
		});

		ad.setNegativeButton(getString(R.string.button_ok), null);
		ad.show();
	}

	private void openHelpPage() {
		final Intent i = new Intent(this, ActivityNoAccountHelp.class);
		startActivity(i);

	}

	@Override
	protected void applySkin() {
		// skinName must be set before the setBackgroundById calls, which style the title bar and
		// both buttons.
		skinName = ApplicationPeriodTrackerLite.getSkin();
		setBackgroundById(R.id.layout_log_in_titlebar);
		setBackgroundById(R.id.button_log_in_cancel);
		setBackgroundById(R.id.button_log_in_login);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reapplied on every resume, so a skin changed on another screen shows when the user comes
		// back.
		applySkin();
	}

	@Override
	protected void onDestroy() {
		// Nulling the dialog here lets the null checks in MyHandler and mRunnable skip it if a
		// reply arrives late.
		if (progress != null) {
			if (progress.isShowing()) {
				progress.dismiss();
				progress = null;
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 8000 is the request code for every screen MyHandler opens. Results 8000 and 1500 are
		// passed to this screen's caller, and any other result finishes it without setting one.
		if (requestCode == 8000) {
			if (resultCode == 8000) {
				setResult(8000);
			}
			else if (resultCode == 1500) {
				Log.d("ActivityLogin", "onActivityResult resultcode 1500");
				setResult(1500);
			}
			finish();
		}
		else if (requestCode == SIGNUP_CODE) {
			// Any other sign-up result, such as returning with back, leaves this screen open.
			if (resultCode == SIGNUP_CODE) {
				finish();

			}
		}

	}

	/**
	 * Holds the activity only through a WeakReference, so a queued message does not keep it
	 * strongly reachable.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<ActivityLogIn> parentWeakReference;

		public MyHandler(final ActivityLogIn parent) {
			parentWeakReference = new WeakReference<ActivityLogIn>(parent);
		}

		@Override
		public void handleMessage(final Message msg) {
			final ActivityLogIn parentActivity = parentWeakReference.get();
			// Once the activity is finishing, the reply is dropped and no dialogs or screens are
			// opened.
			if (!parentActivity.isFinishing()) {
				if (parentActivity.progress != null) {
					if (parentActivity.progress.isShowing()) {
						parentActivity.progress.dismiss();
					}
				}
				if (parentActivity.user != null) {
					if (parentActivity.user.getLoginStatsus() != null) {
						// This is a substring match: a status containing "200" or "403" counts as
						// logged in. For example, "403" is the status ActivityNewAccount sets
						// after sign-up.
						if (parentActivity.user.getLoginStatsus().contains("200")
								|| parentActivity.user.getLoginStatsus().contains("403")) {
							ApplicationPeriodTrackerLite.loginUser(parentActivity.user);
							final Bundle extras = parentActivity.getIntent().getExtras();
							// With no extras, or in any of the three known flows, the token
							// decides the next screen. Otherwise the "from" extra decides.
							if (extras == null || parentActivity.loadedFromFirstLaunchSignup
									|| parentActivity.isFromSettings || parentActivity.isLoadedFromNoAccountReminder) {

								// A non-empty token opens the backup schedule screen, and an empty
								// one opens the resend screen or ActivityBackup.
								if (parentActivity.user.getToken().length() > 0) {
									Log.d("ActivityLogIn", "no extras");

									final Intent intent = new Intent(parentActivity, ActivityBackupSchedule.class);
									intent.putExtra("from", "login");
									// In the first-launch and reminder flows this screen stays
									// open, so onActivityResult can pass the 8000 result up. In
									// the remaining case it finishes at once.
									if (parentActivity.loadedFromFirstLaunchSignup) {
										Log.d("ActivityLogIn", "after login from loadedfromfirst launch");
										intent.putExtra("loaded_from_firstlaunchsignup", parentActivity.loadedFromFirstLaunchSignup);
										parentActivity.startActivityForResult(intent, 8000);
									}
									else if (parentActivity.isLoadedFromNoAccountReminder) {
										intent.putExtra("loaded_from_no_backup_reminder", parentActivity.isLoadedFromNoAccountReminder);
										parentActivity.startActivityForResult(intent, 8000);
									}
									else {
										Log.d("ActivityLogIn", "after login from settings");
										parentActivity.startActivityForResult(intent, 8000);
										parentActivity.finish();
									}
								}
								else {
									// redirect user to resend request

									final Intent i = new Intent(parentActivity, ActivityBackupAccountResend.class);
									if (parentActivity.isLoadedFromNoAccountReminder) {
										i.putExtra("loaded_from_no_backup_reminder", parentActivity.isLoadedFromNoAccountReminder);
										parentActivity.startActivityForResult(i, 8000);
									}
									else if (parentActivity.loadedFromFirstLaunchSignup) {
										i.putExtra("loaded_from_firstlaunchsignup", parentActivity.loadedFromFirstLaunchSignup);
										parentActivity.startActivityForResult(i, 8000);
									}
									else {
										// In flows other than first-launch and reminder, an empty
										// token opens ActivityBackup instead of the resend screen.
										final Intent i1 = new Intent(parentActivity, ActivityBackup.class);
										parentActivity.startActivityForResult(i1, 8000);
										parentActivity.finish();
									}
								}
							}
							else {
								Log.d("ActivityLogIn", "with extras");
								// Only a "from" value that is exactly "restore" opens
								// ActivityRestore and then leaves through onBackPressed. Any other
								// value leaves the screen as it is.
								if (extras.getString("from") != null) {
									if (extras.getString("from").matches("restore")) {
										Log.d("ActivityLogIn", "after login from restore");
										final Intent intent = new Intent(parentActivity, ActivityRestore.class);
										parentActivity.startActivity(intent);
										parentActivity.onBackPressed();
									}
								}
							}
						}
						else if (parentActivity.user.getLoginStatsus().contains("401")) {
							// The error message text selects the dialog. Every 401 reply, and
							// every unrecognised status below, also logs the user out of the app.
							if (parentActivity.user.getErrorMessage().contains("Invalid Email")) {
								parentActivity.showNoAccountForEmailDialog();
							}
							else if (parentActivity.user.getErrorMessage().contains("Invalid Password")) {
								new CustomDialog(parentActivity, parentActivity.getString(R.string.login_error),
										parentActivity.getString(R.string.account_wrong_password_error)).show();
							}
							else {
								new CustomDialog(parentActivity, parentActivity.getString(R.string.login_error),
										parentActivity.getString(R.string.activity_log_in_invalid_email)).show();
							}
							ApplicationPeriodTrackerLite.logoutUser();
						}
						else {
							new CustomDialog(parentActivity, parentActivity.getString(R.string.login_error),
									parentActivity.getString(R.string.activity_log_in_invalid_email)).show();
							ApplicationPeriodTrackerLite.logoutUser();
						}
					}
				}
				else {
					// Reached when loginUser returned no User at all.
					new CustomDialog(parentActivity, parentActivity.getString(R.string.error),
							parentActivity.getString(R.string.activity_backup_custom_dialog_login_error)).show();
				}
			}

		}
	}

	private final MyHandler handler = new MyHandler(this);

	/**
	 * Runs on the main thread through mHandler. A status containing "200" shows the email from the
	 * JSON "response" object, and "401" shows a reset error. Other non-null replies show nothing.
	 */
	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			if (!isFinishing()) {
				if (progress != null) {
					if (progress.isShowing()) {
						progress.dismiss();
					}
				}

				if (resetPassResult != null) {
					if (resetPassResult.contains("200")) {
						try {
							// If the reply has no "response" object, no dialog appears. A parse
							// failure is only printed.
							final JSONObject json = new JSONObject(resetPassResult).optJSONObject("response");
							if (json != null) {
								final String email = json.optString("email");
								new CustomDialog(ActivityLogIn.this, getString(R.string.info),
										String.format(getString(R.string.activity_log_in_please_check), email)).show();
							}
						}
						catch (final JSONException e) {
							e.printStackTrace();
						}
					}
					else if (resetPassResult.contains("401")) {
						new CustomDialog(ActivityLogIn.this, getString(R.string.error),
								getString(R.string.activity_log_in_reset_password)).show();
					}
				}
				else {
					new CustomDialog(ActivityLogIn.this, getString(R.string.error),
							getString(R.string.activity_backup_custom_dialog_there_was)).show();
				}

			}
		}
	};

	private void doEmailPasswordTouchEvent(final View v) {
		final TextView restoreInstruction = (TextView) findViewById(R.id.textview_restore_from_backup);
		// The restore hint stays visible only in the first-launch flow and is hidden on the first
		// tap otherwise.
		if (loadedFromFirstLaunchSignup) {
			restoreInstruction.setVisibility(View.VISIBLE);
		}
		else {
			restoreInstruction.setVisibility(View.GONE);
		}
	}

}
