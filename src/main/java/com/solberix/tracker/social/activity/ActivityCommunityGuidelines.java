/*
 * Shows guidelines text fetched from the social web service, along with an underlined terms link
 * that opens a web page. The optional "selected_group" extra chooses the mode: with a group, a
 * back button is shown and the right button opens ActivityAddNewPost for result; without one, the
 * right button reads Done and closes the screen. When that post screen returns RESULT_OK, onResume
 * finishes this screen as well. A request still pending at onStop is cancelled, then sent again in
 * onRestart.
 */
package com.solberix.tracker.social.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.activity.SuperActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ActivityCommunityGuidelines  extends SuperActivity implements SocialWebServiceManagerCallback {
	private Button backButton;
	private Button rightButton;
	
	/**
	 * Non-null only when the launching intent carried "selected_group"; it decides the button
	 * labels, the back animation and what doneClick does.
	 */
	private SocialGroup group;
	
	/**
	 * Set in onActivityResult, which runs before onResume when the post screen returns, so that
	 * onResume can close this screen too.
	 */
	private boolean isFromAddNewPost;
	
	/**
	 * Unlike the entries of a finished request, the entry for a cancelled request stays in the map
	 * after onStop; onRestart relies on it to find a fetch that must be resent.
	 */
	private Map<String,PerformNetworkRequest> requestsPerformed;
	
	private View loadingView;
	
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_community_guidelines);
		
		final TextView terms = (TextView) findViewById(R.id.textview_terms);
		UtilitiesHelper.underlineTextForTextView(terms);
		terms.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// The terms text opens its page in whatever app handles ACTION_VIEW for that
				// address.
				final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor.example/support/eula/"));
				startActivity(intent);
			}
		});
		
		backButton = (Button) findViewById(R.id.button_community_back);
		rightButton = (Button) findViewById(R.id.button_community_right);
		
		final Bundle b = getIntent().getExtras();  // passes group
		if(b != null) {
			group = (SocialGroup) b.getParcelable("selected_group");
		}
		
		if(group != null) {
			backButton.setVisibility(View.VISIBLE);
			rightButton.setText(getString(R.string.button_next));
		}
		else {
			backButton.setVisibility(View.INVISIBLE);
			rightButton.setText(getString(R.string.button_done));
		}
		
		loadingView = findViewById(R.id.layout_loading);
		// Consumes every touch so that views under the visible overlay get no taps.
		loadingView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v,MotionEvent m) {
				return true;
			}
		});
		loadingView.setVisibility(View.INVISIBLE);
		
		requestsPerformed = new HashMap<String,PerformNetworkRequest>();
		
		isFromAddNewPost = false;
		
		fetchGuidelines();
	}
	
	@Override
		public void onResume() {
		super.onResume();
		applySkin();
		
		if(isFromAddNewPost) {
			finish();
		}
	}
	
	@Override
		public void onStop() {
		super.onStop();
		// Requests are cancelled but their keys are kept, so onRestart can tell what was
		// interrupted.
		if(requestsPerformed.size() > 0) {
			final ArrayList<PerformNetworkRequest> requests = new ArrayList<PerformNetworkRequest>();
			requests.addAll(requestsPerformed.values());
			SocialWebServiceManager.cancelNetworkRequest(requests);
		}
	}
	
	@Override
		public void onRestart() {
		super.onRestart();
		// A guidelines request cancelled in onStop is sent again when the screen returns.
		if(requestsPerformed.containsKey("getCommunityGuidelines")) {
			requestsPerformed.remove("getCommunityGuidelines");
			// The overlay is hidden first; fetchGuidelines shows it again only when a connection
			// exists.
			loadingView.setVisibility(View.INVISIBLE);
			fetchGuidelines();
		}
	}
	
	@Override
		protected void applySkin() {
		super.skinName = ApplicationPeriodTrackerLite.getSkin();
		super.setBackgroundById(R.id.layout_community_titlebar);
		super.setBackgroundById(R.id.button_community_right);
	}
	
	@Override
		public void onBackPressed() {
		super.onBackPressed();
		
		// The pop animation is used when the screen was opened with a group, and the dismiss
		// animation when it was opened without one.
		if(group != null) {
			overridePendingTransition(R.anim.pop_in, R.anim.pop_out);
		}
		else {
			overridePendingTransition(0, R.anim.dismiss_out);
		}
	}
	
	@Override
		protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request code 20 matches the one passed to startActivityForResult in doneClick.
		if(resultCode == Activity.RESULT_OK && requestCode == 20) {
			isFromAddNewPost = true;
		}
	}
	
	public void requestComplete(final Object obj, final String reqType) {
		requestsPerformed.remove(reqType);
		
		if(this != null) {
			
			loadingView.setVisibility(View.INVISIBLE);
			
			if(reqType.equalsIgnoreCase("getCommunityGuidelines")) {
				final String guideliens = obj.toString();
				final TextView guidelinesTextView = (TextView) findViewById(R.id.textview_guidelines);
				guidelinesTextView.setText(guideliens);
				guidelinesTextView.invalidate();
			}
		}
	}
	
	public void requestFailed(final Object obj, final String reqType) {
		requestsPerformed.remove(reqType);
		
		if(this != null) {
			
			loadingView.setVisibility(View.INVISIBLE);
			
			if(reqType.equalsIgnoreCase("getCommunityGuidelines")) {
				final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ActivityCommunityGuidelines.this);
				String buttonOKString = ActivityCommunityGuidelines.this.getString(R.string.social_activity_backup_custom_dialog_there_was);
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
	
	public void doneClick(final View v) {
		if(group != null) {
			// The new post screen receives the group, a back-button title and a flag telling it
			// that it came from here.
			final Intent i = new Intent(this,ActivityAddNewPost.class);
			i.putExtra("selected_group",group);
			i.putExtra("back_button_title","Guidelines");
			i.putExtra("from_guidelines",true);
			startActivityForResult(i,20);
			overridePendingTransition(R.anim.push_in, R.anim.push_out);
		}
		else {
			onBackPressed();
		}
	}
	
	private void fetchGuidelines() {
		
		Log.d("ActivityCommunityGuidelines", "fetchGuidelines");
		
		// When offline, no key is stored, so neither onStop nor onRestart act and only the dialog
		// is shown.
		if(ApplicationPeriodTrackerLite.hasInternetConnection()) {
			loadingView.setVisibility(View.VISIBLE);
			
			final PerformNetworkRequest request = SocialWebServiceManager.getCommunityGuidelines(this);
			requestsPerformed.put("getCommunityGuidelines", request);
		}
		else {
			final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ActivityCommunityGuidelines.this);
			String buttonOKString = ActivityCommunityGuidelines.this.getString(R.string.no_internet_text);
			builder.setMessage(buttonOKString);
			buttonOKString = ActivityCommunityGuidelines.this.getString(R.string.button_ok);
			builder.setPositiveButton(buttonOKString, null);
			final AlertDialog alert = builder.create();
			alert.show();
		}
	}
}
