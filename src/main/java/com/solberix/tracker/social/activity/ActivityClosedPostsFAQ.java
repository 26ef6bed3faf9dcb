/*
 * Fetches a help text from the social web service and shows it in a text view, with a loading
 * overlay while the request runs. The request is tracked in requestsPerformed under its type
 * string, and the requestComplete and requestFailed callbacks remove it when it ends. If the
 * screen stops mid-fetch, onStop cancels the request and sets fetchCancelled, and onResume then
 * sends it again. A failure or a missing connection shows a dialog instead of the text.
 */
package com.solberix.tracker.social.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.activity.SuperActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ActivityClosedPostsFAQ extends SuperActivity implements SocialWebServiceManagerCallback {
	
	/**
	 * Pending requests keyed by request type: a key is added when a fetch starts and removed by
	 * either callback, so a non-empty map at onStop means a fetch is still running.
	 */
	private Map<String,PerformNetworkRequest> requestsPerformed;
	
	/**
	 * Set only when onStop cancels a pending fetch; onResume reads it to resend the request and
	 * then resets it.
	 */
	private boolean fetchCancelled = false;
	
	private View loadingView;
	
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_closedposts_faq);
		
		final TextView faqTextView = (TextView) findViewById(R.id.textview_faq);
		faqTextView.setVisibility(View.INVISIBLE); // start hidden
		
		loadingView = findViewById(R.id.layout_loading);
		// Returning true consumes every touch, so while the overlay is visible, taps never reach
		// the views beneath it.
		loadingView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v,MotionEvent m) {
				return true;
			}
		});
		loadingView.setVisibility(View.INVISIBLE);
		
		requestsPerformed = new HashMap<String,PerformNetworkRequest>();
		
		// fetchCancelled is still false on first start, so the onResume that follows does not send
		// a second request.
		fetchClosedFAQ();
	}
	
	@Override
		public void onResume() {
		super.onResume();
		applySkin();
		// Example: the user leaves during a fetch, so onStop cancels it, hides the overlay and
		// sets the flag; on return this branch clears the flag and fetches again.
		if(fetchCancelled) {
			fetchCancelled = false;
			fetchClosedFAQ();
		}
	}
	
	@Override
		public void onStop() {
		super.onStop();
		
		if(requestsPerformed.size() > 0) {
			final ArrayList<PerformNetworkRequest> requests = new ArrayList<PerformNetworkRequest>();
			// The pending requests are copied into a list for cancelNetworkRequest, and the map is
			// then emptied so nothing is left pending.
			requests.addAll(requestsPerformed.values());
			SocialWebServiceManager.cancelNetworkRequest(requests);
			requestsPerformed.clear();
			loadingView.setVisibility(View.INVISIBLE);
			fetchCancelled = true;
		}
	}
	
	@Override
		protected void applySkin() {
		super.skinName = ApplicationPeriodTrackerLite.getSkin();
		this.setBackgroundById(R.id.layout_closed_titlebar);
		this.setBackgroundById(R.id.button_closed_back);
	}
	
	@Override
		public void onBackPressed() {
		super.onBackPressed();
		
		overridePendingTransition(0, R.anim.dismiss_out);
	}
	
	public void requestComplete(final Object obj, final String reqType) {
		// The key removed here matches the one stored in fetchClosedFAQ; the overlay is hidden
		// whichever request ended.
		requestsPerformed.remove(reqType);
		
		if(this != null) {
			loadingView.setVisibility(View.INVISIBLE);
			
			if(reqType.equalsIgnoreCase("getClosedPostsFAQ")) {
				final String faq = obj.toString();
				final TextView faqTextView = (TextView) findViewById(R.id.textview_faq);
				faqTextView.setText(faq);
				// The text view only becomes visible here, once it has text to show.
				faqTextView.setVisibility(View.VISIBLE);
				faqTextView.invalidate();
			}
		}
		
	}
	
	public void requestFailed(final Object obj, final String reqType) {
		requestsPerformed.remove(reqType);
		
		if(this != null) {
			loadingView.setVisibility(View.INVISIBLE);
			
			// On failure the text view stays hidden and only the dialog tells the user.
			if(reqType.equalsIgnoreCase("getClosedPostsFAQ")) {
				final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ActivityClosedPostsFAQ.this);
				String buttonOKString = ActivityClosedPostsFAQ.this.getString(R.string.social_activity_backup_custom_dialog_there_was);
				builder.setMessage(buttonOKString);
				builder.setPositiveButton(R.string.dialog_delete_OK, null);
				final AlertDialog alert = builder.create();
				alert.show();
			}
		}
		
	}
	
	public void backClick(final View v) {
		onBackPressed();
	}
	
	private void fetchClosedFAQ() {
		
		Log.d("ActivityCommunityGuidelines", "fetchGuidelines");
		
		// When offline no request is recorded, so onStop has nothing to cancel, fetchCancelled
		// stays false and onResume will not retry.
		if(ApplicationPeriodTrackerLite.hasInternetConnection()) {
			loadingView.setVisibility(View.VISIBLE);
			
			final PerformNetworkRequest request = SocialWebServiceManager.getClosedPostsFAQ(this);
			requestsPerformed.put("getClosedPostsFAQ", request);
		}
		else {
			final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ActivityClosedPostsFAQ.this);
			String buttonOKString = ActivityClosedPostsFAQ.this.getString(R.string.no_internet_text);
			builder.setMessage(buttonOKString);
			buttonOKString = ActivityClosedPostsFAQ.this.getString(R.string.button_ok);
			builder.setPositiveButton(buttonOKString, null);
			final AlertDialog alert = builder.create();
			alert.show();
		}
	}
}
