/*
 * Shows the address from the intent in the activation message and offers to send the activation
 * mail again through SocialWebServiceManager.resendActivation. The pending resend is kept in
 * requestsPerformed under a request name until a callback removes it, and onStop cancels whatever
 * is still listed there. Both callbacks end in the same OK-only alert, with either the success
 * text or the error text.
 */
package com.solberix.tracker.social.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.activity.SuperActivity;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Tells a new member that an activation mail went to the address given in "signup_email_address",
 * can send it again, and answers 11000 when closed, so that the sign-up screens close too.
 */
public class ActivityConfirmation extends SuperActivity {
	private static final int CONFIRMATION_RESULT = 11000;

	private String email;
	/**
	 * Open requests by name; the callbacks remove entries and onStop reads whatever remains.
	 */
	private Map<String, PerformNetworkRequest> requestsPerformed;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirmation);

		requestsPerformed = new HashMap<String, PerformNetworkRequest>();
		email = getIntent().getStringExtra("signup_email_address");
		TextView message = (TextView) findViewById(R.id.textview_confirmation_message);
		message.setText(String.format(getString(R.string.signup_confirmation_activation_text), email));
		// Set up front with the launching intent as data, so every way out of the screen, Done or
		// the back key, carries this code.
		setResult(CONFIRMATION_RESULT, getIntent());
	}

	@Override
	protected void onResume() {
		super.onResume();
		applySkin();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (requestsPerformed.size() > 0) {
			ArrayList<PerformNetworkRequest> requests = new ArrayList<PerformNetworkRequest>();
			requests.addAll(requestsPerformed.values());
			// Every request still listed is handed to cancelNetworkRequest when the screen leaves
			// the foreground.
			SocialWebServiceManager.cancelNetworkRequest(requests);
		}
	}

	@Override
	protected void applySkin() {
		skinName = ApplicationPeriodTrackerLite.getSkin();
		setBackgroundById(R.id.layout_confirmation_titlebar);
		setBackgroundById(R.id.button_confirmation_done);
	}

	public void doneClick(View v) {
		onBackPressed();
	}

	public void resendActivation(View v) {
		SocialWebServiceManagerCallback callback = new SocialWebServiceManagerCallback() {
			@Override
			public void requestComplete(Object resp, String reqType) {
				requestsPerformed.remove(reqType);
				// The status field in the body decides the outcome, not the transport: a status of
				// "200" (HTTP_OK) gives the success text with the address filled in, and any other
				// number gives the error text.
				Object status = ((SocialHttpResponse) resp).getBody().get("status");
				if (Integer.valueOf(status.toString()) == HttpURLConnection.HTTP_OK) {
					showAlertDialog(String.format(getString(R.string.resend_activation_alert_text), email));
				} else {
					showAlertDialog(getString(R.string.social_resend_activation_error));
				}
			}

			@Override
			public void requestFailed(Object resp, String reqType) {
				// A failed request drops its entry and shows the same error text as a non-200
				// status.
				requestsPerformed.remove(reqType);
				showAlertDialog(getString(R.string.social_resend_activation_error));
			}
		};
		try {
			// Stored under "resendActivation" so onStop can cancel it; a second tap before the
			// answer replaces the stored entry.
			requestsPerformed.put("resendActivation", SocialWebServiceManager.resendActivation(email, callback));
		} catch (UnsupportedEncodingException e) {
			// An encoding failure only logs the trace: no dialog is shown and nothing is stored.
			e.printStackTrace();
		}
	}

	private void showAlertDialog(String text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(text);
		builder.setPositiveButton(getString(R.string.button_ok), null);
		builder.create().show();
	}
}
