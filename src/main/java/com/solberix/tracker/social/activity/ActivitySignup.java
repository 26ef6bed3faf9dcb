/*
 * Checks the sign-up form locally, then asks the web service whether the email is already
 * registered before passing the details to the age-options screen. nextClick checks the email,
 * then the password length, then connectivity, and stops at the first failure. It then shows the
 * blocking overlay and stores the lookup request under "lookupEmail" in requestsPerformed. The
 * callback removes that key, hides the overlay, and either alerts or calls showAgeOptions. onStop
 * hands any request still stored to SocialWebServiceManager.cancelNetworkRequest and hides the
 * overlay.
 */
package com.solberix.tracker.social.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.activity.SuperActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * First step of signing up to the community: email, password and name. The address is looked up
 * first; a free one goes on to ActivityAgeOptions, which sends the sign-up. A finished sign-up
 * (10000 from ActivityAgeOptions) closes this screen too.
 */
public class ActivitySignup extends SuperActivity {
	/**
	 * Serves as the request code for ActivityAgeOptions and as the result code this screen watches
	 * for and passes on to its own caller.
	 */
	private static final int AGE_OPTIONS_REQUEST = 10000;
	/**
	 * A password of 5 characters is rejected in nextClick before any network call. The password is
	 * not trimmed, so spaces count toward the length.
	 */
	private static final int MIN_PASSWORD_LENGTH = 6;

	private EditText emailEditText;
	private EditText passwordEditText;
	private EditText firstNameEditText;
	private EditText lastNameEditText;
	private View loadingView;
	/**
	 * Pending requests keyed by request type. A second lookup stored under the same key replaces
	 * the first entry.
	 */
	private Map<String, PerformNetworkRequest> requestsPerformed;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup);

		requestsPerformed = new HashMap<String, PerformNetworkRequest>();
		emailEditText = (EditText) findViewById(R.id.edittext_signup_email);
		passwordEditText = (EditText) findViewById(R.id.edittext_signup_password);
		firstNameEditText = (EditText) findViewById(R.id.edittext_signup_first_name);
		lastNameEditText = (EditText) findViewById(R.id.edittext_signup_last_name);
		loadingView = findViewById(R.id.layout_loading);
		// The overlay consumes every touch, so the form under it can't be used while a lookup
		// runs.
		loadingView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		loadingView.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		applySkin();
	}

	@Override
	public void onStop() {
		super.onStop();
		// The pending requests are copied into a list for cancelNetworkRequest, and the map is
		// emptied so nothing is cancelled twice.
		if (requestsPerformed.size() > 0) {
			ArrayList<PerformNetworkRequest> requests = new ArrayList<PerformNetworkRequest>();
			requests.addAll(requestsPerformed.values());
			SocialWebServiceManager.cancelNetworkRequest(requests);
			requestsPerformed.clear();
			loadingView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void applySkin() {
		skinName = ApplicationPeriodTrackerLite.getSkin();
		setBackgroundById(R.id.layout_signup_titlebar);
		setBackgroundById(R.id.button_signup_cancel);
		setBackgroundById(R.id.button_signup_next);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, not requestCode. A 10000 result means the sign-up
		// finished, so this screen reports the same code upward with its launching intent and
		// closes.
		if (resultCode == AGE_OPTIONS_REQUEST) {
			setResult(AGE_OPTIONS_REQUEST, getIntent());
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.dismiss_out);
	}

	public void cancelClick(View v) {
		onBackPressed();
	}

	public void nextClick(View v) {
		// The email is trimmed but the password is kept as typed. An email made only of spaces
		// becomes empty and triggers the first alert.
		final String email = emailEditText.getText().toString().trim();
		final String password = passwordEditText.getText().toString();
		if (email.length() == 0) {
			showAlertDialog(getString(R.string.activity_new_account_email_cannot_be_empty));
		} else if (password.length() < MIN_PASSWORD_LENGTH) {
			showAlertDialog(getString(R.string.signup_message2_text));
		} else if (!ApplicationPeriodTrackerLite.hasInternetConnection()) {
			showAlertDialog(getString(R.string.no_internet_text));
		} else {
			loadingView.setVisibility(View.VISIBLE);
			SocialWebServiceManagerCallback callback = new SocialWebServiceManagerCallback() {
				@Override
				public void requestComplete(Object obj, String reqType) {
					requestsPerformed.remove(reqType);
					loadingView.setVisibility(View.INVISIBLE);
					// Only a body value equal to Boolean.TRUE blocks the sign-up. A missing or
					// non-boolean "exists" lets the user continue.
					Object exists = ((SocialHttpResponse) obj).getBody().get("exists");
					if (Boolean.TRUE.equals(exists)) {
						showAlertDialog(getString(R.string.activity_new_account_email_account));
					} else {
						showAgeOptions(email, password);
					}
				}

				@Override
				public void requestFailed(Object obj, String reqType) {
					requestsPerformed.remove(reqType);
					loadingView.setVisibility(View.INVISIBLE);
					showAlertDialog(getString(R.string.social_lookup_email_error));
				}
			};
			try {
				// If building the request throws, nothing is stored and the overlay is hidden with
				// no alert.
				requestsPerformed.put("lookupEmail", SocialWebServiceManager.lookupEmail(email, callback));
			} catch (UnsupportedEncodingException e) {
				loadingView.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void showAgeOptions(String email, String password) {
		Intent i = new Intent(this, ActivityAgeOptions.class);
		i.putExtra("from_signup", true);
		i.putExtra("email", email);
		i.putExtra("password", password);
		// 0: the account waits for its activation mail (ActivityConfirmation).
		i.putExtra("autoconfirm", 0);
		i.putExtra("firstName", firstNameEditText.getText().toString().trim());
		i.putExtra("lastName", lastNameEditText.getText().toString().trim());
		// Started for a result, so the 10000 sent by ActivityAgeOptions after a finished sign-up
		// reaches onActivityResult.
		startActivityForResult(i, AGE_OPTIONS_REQUEST);
		overridePendingTransition(R.anim.push_in, R.anim.push_out);
	}

	private void showAlertDialog(String text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.signup_error));
		builder.setMessage(text);
		builder.setPositiveButton(getString(R.string.button_ok), null);
		builder.create().show();
	}
}
