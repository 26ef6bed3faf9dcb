/*
 * Signs a user into the social service with an email and password, and also sends password-reset
 * requests. Both flows follow one path: read the email field, check
 * ApplicationPeriodTrackerLite.hasInternetConnection, show a touch-blocking loading overlay, then
 * pass a lazily built callback to SocialWebServiceManager and store the returned request in
 * requestsPerformed under its type name. The callbacks remove that entry, hide the overlay, and
 * then either show an alert or, for a successful login, update SocialEngine, save the credentials
 * for backup and close the screen. onStop cancels whatever is still in the map, and onPause drops
 * both callbacks so the next attempt builds new ones.
 */
package com.solberix.tracker.social.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import com.solberix.tracker.activity.SuperActivity;
import com.solberix.tracker.utils.CustomDialog;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ActivitySocialLogin extends SuperActivity {

	private EditText emailEditText;
	private EditText passwordEditText;
	private String email;
	private String password;
	private Button loginButton;
	private View loadingView;
	private TextView loadingTextView;
	
	/**
	 * In-flight requests keyed by type name, "login" or "requestPassword". A HashMap holds one
	 * entry per type, so a second tap replaces the earlier entry, and onStop cancels every value
	 * still held.
	 */
	private Map<String, PerformNetworkRequest> requestsPerformed;
	/**
	 * Set from the "presented" extra and used by onBackPressed to choose the exit animation; it
	 * stays false when the intent carries no extras.
	 */
	private boolean isPresented;
	/**
	 * Set from the "from_signup_login" extra; when true, a successful login returns result code
	 * 8000 to the caller.
	 */
	private boolean isFromSignupLoginPage;
	/**
	 * True between onPause and the next onResume. The login callback checks it so that a response
	 * arriving while the screen is paused doesn't call onBackPressed.
	 */
	private boolean hasExited;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_log_in);
		// The shared layout's "get an account" row belongs to the backup log-in (ActivityLogIn).
		findViewById(R.id.textview_get_account).setVisibility(View.GONE);
		
		hasExited = false;
		
		requestsPerformed = new HashMap<String, PerformNetworkRequest>();

		loginButton = (Button) findViewById(R.id.button_log_in_login);
		// The button starts disabled and gray; the two text watchers below keep it in step with
		// whether both fields hold text.
		loginButton.setEnabled(false);
		loginButton.setTextColor(Color.GRAY);

		emailEditText = (EditText) findViewById(R.id.edittext_email);

		emailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { 
            	enableDisableLogin();
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void afterTextChanged(Editable s) { }   
		});
		
		passwordEditText = (EditText) findViewById(R.id.edittext_password);
		passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { 
            	enableDisableLogin();
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void afterTextChanged(Editable s) { }   
		});
		
		loadingView = findViewById(R.id.layout_loading);
		// Returning true consumes every touch, so while the overlay is visible the fields and
		// buttons beneath it can't be used.
		loadingView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		loadingView.setVisibility(View.INVISIBLE);
		
		loadingTextView = (TextView) findViewById(R.id.textView_loading);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {			
			isPresented = extras.getBoolean("presented");
			isFromSignupLoginPage = extras.getBoolean("from_signup_login");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		hasExited = false;
		applySkin();
	}

	@Override
	protected void onPause() {
		hasExited = true;
		// Clearing the callback fields makes attemptLogin and requestForPassword build fresh ones
		// on the next tap; requests already sent keep the callback they were given.
		loginCallback = null;
		requestPassCallback = null;
		super.onPause();
	}

	/**
	 * This is called by the system at a time when the activity is
	 * no longer visible for any reason (finishing or going into the background)
	 */
	@Override
	public void onStop() {
		super.onStop();
		
		// Cancels every in-flight request once the screen is no longer visible and empties the
		// map. The overlay is hidden so the screen isn't left blocked when it comes back.
		if (requestsPerformed.size() > 0) {
			ArrayList<PerformNetworkRequest> requests = new ArrayList<PerformNetworkRequest>();
			requests.addAll(requestsPerformed.values());
			
			SocialWebServiceManager.cancelNetworkRequest(requests);
			requestsPerformed.clear();
			loadingView.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * This is called by the system at a time when the activity is
	 * terminated for any reason by the user or by the system
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Sets the activity background, based on the current user-selected skin
	 */
	@Override
	protected void applySkin() {
		skinName = ApplicationPeriodTrackerLite.getSkin();
		setBackgroundById(R.id.layout_log_in_titlebar);
		setBackgroundById(R.id.button_log_in_cancel);
		setBackgroundById(R.id.button_log_in_login);
	}

	
	/**
	 * Called when the user has pressed the android back-button.
	 * We want to close the activity and transition using a slide animation
	 */
	@Override
	public void onBackPressed() {
		// A presented screen leaves with only the dismiss animation (0 means no enter animation);
		// others use the pop pair. The override is set before super.onBackPressed finishes the
		// activity.
		if(isPresented) {
			overridePendingTransition(0, R.anim.dismiss_out);
		} else {
			overridePendingTransition(R.anim.pop_in, R.anim.pop_out);
		}
		super.onBackPressed();
	}

	private void enableDisableLogin() {

		// Example: email "a" with an empty password gives a password length of 0, so the button is
		// disabled and gray; typing one password character enables it and turns it white.
		if  ((emailEditText.length() > 0) && (passwordEditText.length() > 0)) {
			loginButton.setEnabled(true);
			loginButton.setTextColor(Color.WHITE);
		} else {
			loginButton.setEnabled(false);
			loginButton.setTextColor(Color.GRAY);
		}
	}
	
	
	/**
	 * Cancel the login process and return to the current activity
	 * @param v A reference to the current view
	 */
	public void cancelClick(View v) {
		onBackPressed();
	}

	public void loginClick(View v) {
		attemptLogin();
	}
	
	public void onClickForgotPass(View v) {
		requestForPassword();
	}
	
	
	/**
	 * Created on first use by requestForPassword and reused until onPause clears it.
	 */
	SocialWebServiceManagerCallback requestPassCallback;
		
	/**
	 * Forgotten password process with the supplied email details
	 */
	private void requestForPassword() {
		
		Log.d("ActivitySocialLogin", "requestForPassword");
		// Reads the same view as emailEditText, so an address written there by the forgot-password
		// dialog is picked up here.
		EditText emailText = (EditText) findViewById(R.id.edittext_email);
		email = emailText.getText().toString();
		// An empty field sends nothing. It opens a dialog asking for the email, and that dialog's
		// Send button fills the field and calls back into this method.
		if (email.length()>0) {
			
			if (ApplicationPeriodTrackerLite.hasInternetConnection()) {
				try {
					loadingView.setVisibility(View.VISIBLE);
					loadingTextView.setText("");
					
					if (requestPassCallback == null) {
						requestPassCallback = new SocialWebServiceManagerCallback() {
							
							@SuppressWarnings("unchecked")
							@Override
							public void requestComplete(Object obj, String reqType) {
								requestsPerformed.remove(reqType);
								
								if (reqType.equalsIgnoreCase("requestPassword"))
								{
									loadingView.setVisibility(View.INVISIBLE);
									
									SocialHttpResponse resp = (SocialHttpResponse) obj;
									Object s = resp.getBody().get("status");
									// The status comes from the response body and must be an
									// Integer. Any value above 200, such as 404, shows the
									// no-account message; 200 or below shows the reset text with
									// the email filled in.
									if (((Integer)s).intValue() > 200) {
										showAlertDialog(getString(R.string.email_no_associated_account_text), getString(R.string.error));
									}
									else {
										showAlertDialog(String.format(getString(R.string.reset_password_text),email), getString(R.string.error));
									}
								}
							}
							
							@Override
							public void requestFailed(Object obj, String reqType) {
								requestsPerformed.remove(reqType);	
								
								if (reqType.equalsIgnoreCase("requestPassword"))
								{
									loadingView.setVisibility(View.INVISIBLE);
									showAlertDialog(getString(R.string.social_resetting_password_error), getString(R.string.error));
								}
							}
						
						};
					}
					
					// requestPassword can throw UnsupportedEncodingException. In that case nothing
					// is stored in the map and the catch hides the overlay again.
					PerformNetworkRequest request = SocialWebServiceManager.requestPassword(email, requestPassCallback);
					requestsPerformed.put("requestPassword", request);
					
				} catch (final UnsupportedEncodingException e) {
					e.printStackTrace();
					loadingView.setVisibility(View.INVISIBLE);
				}
				
			} else {
				// Without a connection, the no-internet status is recorded in SocialEngine before
				// the alert is shown.
				SocialEngine.setUserStatus(SocialEngine.User_Status.PTSGENGINE_USER_STATUS_NOINTERNET);
				showAlertDialog(getString(R.string.no_internet_text), getString(R.string.error));
			}
			
		} else {
			showInputAlertForgotPassword();
		}
	}
	
	/**
	 * Created on first use by attemptLogin and reused until onPause clears it.
	 */
	SocialWebServiceManagerCallback loginCallback;

	/**
	 * Attempt a login with the supplied login details
	 */
	private void attemptLogin() {

		Log.d("ActivitySocialLogin", "attemptLogin");
		
		if (ApplicationPeriodTrackerLite.hasInternetConnection()) {
			try {
				loadingView.setVisibility(View.VISIBLE);
				loadingTextView.setText(getString(R.string.logging_in_progress));
				
				if (loginCallback == null) {
					loginCallback = new SocialWebServiceManagerCallback() {
						
						@SuppressWarnings("unchecked")
						@Override
						public void requestComplete(Object obj, String reqType) {
							
							requestsPerformed.remove(reqType);
							
							if (reqType.equalsIgnoreCase("login"))
							{
								loadingView.setVisibility(View.INVISIBLE);
								
								// email and password are read as they stand when the response
								// arrives; attemptLogin set them just before sending.
								Object emailObject = email;
								Object passObject = password;
								
								Map<Object, Object> body;
								
								SocialHttpResponse resp = (SocialHttpResponse) obj;
								body = resp.getBody();
								
								Object s = body.get("status");
								// The three branches below handle 403, 401 and 200. Any other
								// status changes no user state but still reaches the broadcast and
								// save at the end.
								int requestStatus = (Integer) s;
								
								if (requestStatus == HttpURLConnection.HTTP_FORBIDDEN) { // Forbidden: The user account has been deactivated
									
									SocialEngine.setUserStatus(SocialEngine.User_Status.PTSGENGINE_USER_STATUS_INACTIVE);
									
									String title = getString(R.string.dialog_inactive_account);
									String	body_content =  getString(R.string.dialog_inactive_account_text);
									showAlertDialog(body_content, title);

									// A deactivated account clears the profile but still keeps the
									// typed credentials for the backup log-in.
									SocialEngine.userInfo = null;
									ApplicationPeriodTrackerLite.saveEmailForBackup((String)emailObject);
									ApplicationPeriodTrackerLite.savePasswordForBackup((String)passObject);							

								} else if (requestStatus == HttpURLConnection.HTTP_UNAUTHORIZED) {
									// A user who is already logged out stays logged out; any other
									// prior status becomes invalid.
									if (SocialEngine.getStatus() == SocialEngine.User_Status.PTSGENGINE_USER_STATUS_LOGGED_OUT) {
										SocialEngine.setUserStatus(SocialEngine.User_Status.PTSGENGINE_USER_STATUS_LOGGED_OUT);
									}
									else {
										SocialEngine.setUserStatus(SocialEngine.User_Status.PTSGENGINE_USER_STATUS_INVALID);
									}									
									
									SocialEngine.userInfo = null;

									// The alert is chosen by substring of error_message: "Invalid
									// Email" first, then "Invalid Password", otherwise a general
									// invalid-login text. toString is called on it, so
									// error_message must be present in this case.
									if(body.get("error_message").toString().contains("Invalid Email")) {
										showAlertDialog(getString(R.string.account_no_email_error), getString(R.string.login_error));										
									} else if (body.get("error_message").toString().contains("Invalid Password")) {
										showAlertDialog(getString(R.string.account_wrong_password_error), getString(R.string.login_error));										
									} else {
										showAlertDialog(getString(R.string.activity_log_in_invalid_email), getString(R.string.login_error));
									}
									
								} else if (requestStatus == HttpURLConnection.HTTP_OK) {
									SocialEngine.setUserStatus(SocialEngine.User_Status.PTSGENGINE_USER_STATUS_ACTIVE);
									ApplicationPeriodTrackerLite.saveEmailForBackup((String)emailObject);
									ApplicationPeriodTrackerLite.savePasswordForBackup((String)passObject);
									// The profile is built from the whole response body, and the
									// group list is requested right after.
									SocialEngine.userInfo = new SocialUserProfile(body);
									
									SocialEngine.getMyGroupsList();
									
									if (isFromSignupLoginPage) {
										Intent intent = getIntent();
										
										// Hands the launching intent back with result code 8000;
										// this has to happen before onBackPressed finishes the
										// screen.
										setResult(8000, intent);
									}
									
									// Closes only while the screen is active; a response that
									// arrives after onPause leaves the screen open.
									if (!hasExited)
										onBackPressed();
								}

								// Runs after every login completion, whatever its status, so
								// listeners and the saved state match the status set above.
								SocialEngine.sendUserStateBroadcast();
								
								ApplicationPeriodTrackerLite.saveSocialState();
							}

						}
						
						@Override
						public void requestFailed(Object obj, String reqType) {
							// A transport failure shows one generic alert and leaves
							// SocialEngine's user status unchanged.
							requestsPerformed.remove(reqType);	
							if (reqType.equalsIgnoreCase("login"))
							{
								loadingView.setVisibility(View.INVISIBLE);
								showAlertDialog(getString(R.string.login_failed_error), getString(R.string.error));
							}
						
						}
						
					};
				}

				EditText emailText = (EditText) findViewById(R.id.edittext_email);
				email = emailText.getText().toString();
				
				EditText passText = (EditText) findViewById(R.id.edittext_password);
				password = passText.getText().toString();

				// The request is sent only when both fields hold text, which is the same condition
				// that enables the button.
				if ((email != null) && (email.length()>0) && (password != null) && (password.length()>0)) {
					PerformNetworkRequest request = SocialWebServiceManager.login(email, password, loginCallback);
					requestsPerformed.put("login", request);
				}
				
			} catch (final UnsupportedEncodingException e) {
				e.printStackTrace();
				loadingView.setVisibility(View.INVISIBLE);
			}
			
		} else {
			
			SocialEngine.setUserStatus(SocialEngine.User_Status.PTSGENGINE_USER_STATUS_NOINTERNET);
			showAlertDialog(getString(R.string.no_internet_text), getString(R.string.error));
		}
	}
	
	/**
	 * Display an alert message with the supplied text; the title is not shown
	 * @param body The body of the text
	 * @param title The title of the alert message
	 */
	private void showAlertDialog(String body, String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(body);
		builder.setPositiveButton(getString(R.string.button_ok), null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}


	/**
	 * The dialog can't be cancelled, so it closes only through its buttons; AlertDialog buttons
	 * dismiss it after their handler runs.
	 */
	private void showInputAlertForgotPassword() {
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.dialog_forgot_pass, null);
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle("Enter Account Email");
		ad.setIcon(0);
		ad.setView(textEntryView);

		ad.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		ad.setNegativeButton("Send", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				EditText editMail = (EditText)textEntryView.findViewById(R.id.edit_mail);
				String mail = editMail.getText().toString();								
				// An empty entry shows an error dialog and hides the keyboard instead of sending.
				if (mail.length() < 1) {
					CustomDialog dialogBox = new CustomDialog(ActivitySocialLogin.this, getString(R.string.error), getString(R.string.activity_log_in_email_cannot_be_empty));
					dialogBox.show();									
					InputMethodManager mgr = (InputMethodManager) ActivitySocialLogin.this.getSystemService(Context.INPUT_METHOD_SERVICE); 
					mgr.hideSoftInputFromWindow(editMail.getWindowToken(), 0);
				} else {
					InputMethodManager mgr = (InputMethodManager) ActivitySocialLogin.this.getSystemService(Context.INPUT_METHOD_SERVICE); 
					mgr.hideSoftInputFromWindow(editMail.getWindowToken(), 0);
					// Writing the address into the main field lets requestForPassword read it
					// there, and it also fires the email watcher that refreshes the login button.
					emailEditText.setText(mail);
					requestForPassword();
				}
			}
		});			
		ad.setCancelable(false);
		ad.show();
	}
}
