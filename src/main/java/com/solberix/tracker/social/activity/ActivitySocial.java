/*
 * Hosts a social screen with three tabs: a following feed, groups and chats, each backed by a
 * fragment swapped into one container. The screen also offers login and signup navigation and
 * account prompts. onCreate restores the tab index from saved state, reuses fragments the
 * FragmentManager already holds under their tags, highlights the tab and runs the version and
 * user-state checks. It also registers one local receiver for three broadcasts, which rerun those
 * checks or the service-status check. The fragment for the current tab is attached in onPostResume
 * and on tab clicks, and network requests started here are tracked by type so onStop can cancel
 * them.
 */
package com.solberix.tracker.social.activity;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.MotionEvent;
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

public class ActivitySocial extends SuperActivity {
	/**
	 * These hold the last name and age prompts, so each show method builds a new dialog only when
	 * the previous one is null or no longer showing.
	 */
	private AlertDialog showNameDialog;
	private AlertDialog showAgeDialog;
	
	private View loadingView;
	private TextView loadingTextView;
	
	/**
	 * Limits updateSocialUI to one automatic login with the stored backup credentials per activity
	 * instance. It is set to true before SocialEngine.login is called, so a later user-state
	 * broadcast does not retry.
	 */
	private boolean hasForcedLoggedInIfInactive;
	
	/**
	 * Pending requests, keyed by request type such as "resendActivation". A second request of the
	 * same type replaces the earlier entry, so only the latest one is cancelled in onStop.
	 */
	private Map<String, PerformNetworkRequest> requestsPerformed;
	
	/**
	 * These are constant variables, which lets them serve as switch case labels in onCreate. The
	 * values are what tabSelected holds and what goes into the saved instance state.
	 */
	private final int FOLLOWING_TAB_INDEX = 0;
	private final int GROUPS_TAB_INDEX = 1;
	private final int CHATS_TAB_INDEX = 2;
	/**
	 * Survives recreation through onSaveInstanceState and decides in onPostResume which fragment
	 * is attached.
	 */
	private int tabSelected;
	
	private FragmentGroup groupFragment;
	private FragmentChats chatsFragment;
	private FragmentFeed feedsFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_social);
		
		// On recreation only the tab index is read here. The code after this if/else binds the
		// loading views and highlights the tab again for both paths.
		if(savedInstanceState != null) { 
			Log.d("ActivitySocial", "savedInstanceState is not null");
			tabSelected = savedInstanceState.getInt("tabSelected");
		}
		else{
			
			hasForcedLoggedInIfInactive = false;
			
			tabSelected = FOLLOWING_TAB_INDEX;
			TextView tab_social_following = (TextView)findViewById(R.id.tab_social_following);
			tab_social_following.setBackgroundResource(getResources().getIdentifier(ApplicationPeriodTrackerLite.getSkin() + "bg_tab_selected", "drawable", getPackageName()));
			View view_dummy = findViewById(R.id.view_dummy);
			view_dummy.setBackgroundResource(getResources().getIdentifier(ApplicationPeriodTrackerLite.getSkin() + "bg_tab_selected", "drawable", getPackageName()));
			((TextView)findViewById(R.id.tab_social_following)).setTextColor(Color.WHITE);
			
			loadingView = findViewById(R.id.layout_loading);
			// Returning true consumes every touch, so while the overlay is visible taps don't
			// reach the views beneath it. This listener is set only on a fresh start.
			loadingView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			loadingView.setVisibility(View.INVISIBLE);
			loadingTextView = (TextView)findViewById(R.id.textView_loading);

		}
		
		// Created anew for each instance; requests from an earlier instance are not in this map.
		requestsPerformed = new HashMap<String, PerformNetworkRequest>();
		
		// After a configuration change the FragmentManager still holds fragments added under these
		// tags. Reusing them lets the isAdded checks in the refresh methods see the restored
		// fragment instead of a fresh, unattached one.
		FragmentManager fm = getFragmentManager();
		this.groupFragment = (FragmentGroup)fm.findFragmentByTag("groupFragment");
		if(this.groupFragment == null){
			Log.d("ActivitySocial", "groupFragment is null");
			this.groupFragment = new FragmentGroup();
		}
		this.chatsFragment = (FragmentChats)fm.findFragmentByTag("chatsFragment");
		if(this.chatsFragment == null){
			Log.d("ActivitySocial", "chatsfragment is null");
			this.chatsFragment = new FragmentChats();
		}
		this.feedsFragment = (FragmentFeed)fm.findFragmentByTag("feedsFragment");
		if(this.feedsFragment == null){
			Log.d("ActivitySocial", "feedsFragment is null");
			this.feedsFragment = new FragmentFeed();
		}
		
		// Runs on both paths, so loadingView and loadingTextView are bound even when restoring
		// from saved state.
		loadingView = findViewById(R.id.layout_loading);
		if(loadingView != null)
			loadingView.setVisibility(View.INVISIBLE);
		loadingTextView = (TextView)findViewById(R.id.textView_loading);
		
		TextView tab_social_following = (TextView)findViewById(R.id.tab_social_following);
		TextView tab_social_groups = (TextView)findViewById(R.id.tab_social_groups);
		TextView tab_social_chats = (TextView)findViewById(R.id.tab_social_chats);
		
		tab_social_following.setBackgroundColor(Color.TRANSPARENT);
		tab_social_following.setTextColor(Color.BLACK);
		tab_social_groups.setBackgroundColor(Color.TRANSPARENT);
		tab_social_groups.setTextColor(Color.BLACK);
		tab_social_chats.setBackgroundColor(Color.TRANSPARENT);
		tab_social_chats.setTextColor(Color.BLACK);
		
		View view = null;
		// Maps the index to its tab view, and any value other than 0, 1 or 2 highlights the
		// following tab. tabSelected itself keeps its value.
		switch (tabSelected) {
		case FOLLOWING_TAB_INDEX:
			view = (View)tab_social_following;
			break;
		case GROUPS_TAB_INDEX:
			view = (View)tab_social_groups;
			break;
		case CHATS_TAB_INDEX:
			view = (View)tab_social_chats;
			break;
		default:
			view = (View)tab_social_following;
			break;
		}
		
		updateTabUI(view);
			
		// These read the engine's current state. Later changes arrive through the broadcasts
		// registered below, whose handler calls the same methods.
		checkForVersionUpdate();
		SocialEngine.checkServiceStatus();
		updateSocialUI();
		
		// One receiver is registered under three filters. The single unregisterReceiver call in
		// onDestroy removes all of them.
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
		      new IntentFilter(UtilitiesHelper.USER_STATE_BROADCAST));
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
			      new IntentFilter(UtilitiesHelper.VERSION_STATUS_BROADCAST));
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
			      new IntentFilter(UtilitiesHelper.SERVICE_STATUS_BROADCAST));

	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		
		// Read back in onCreate; without it a rotation would return to the following tab.
		savedInstanceState.putInt("tabSelected", tabSelected);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		this.applySkin();
		Log.d("ActivitySocial", "onResume");
		
	}
	
	@Override
	protected void onPostResume() {
		
		super.onPostResume();
		Log.d("ActivitySocial", "onPostResume");
		
		Log.d("ActivitySocial", "tabSelected->" + tabSelected);
		// Attaches the current tab's fragment each time the activity returns to the foreground.
		// Each refresh method does nothing if its fragment is already added, and an index outside
		// the three constants attaches nothing.
		if (tabSelected == FOLLOWING_TAB_INDEX) {
			Log.d("ActivitySocial", "refreshFollowingTab");
			this.refreshFollowingTab();

		} else if (tabSelected == CHATS_TAB_INDEX) {
			Log.d("ActivitySocial", "refreshChatsTab");
			this.refreshChatsTab();

		} else if (tabSelected == GROUPS_TAB_INDEX) {
			Log.d("ActivitySocial", "refreshGroupTabs");
			this.refreshGroupsTab();
		}
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.d("ActivitySocial", "onPause");
	}
	
	@Override
	public void onStop() {
		super.onStop();

		// The map values are copied into a list for the cancel call. Entries are removed only by
		// the request callbacks, not here.
		if (requestsPerformed.size() > 0) {
			ArrayList<PerformNetworkRequest> requests = new ArrayList<PerformNetworkRequest>();
			requests.addAll(requestsPerformed.values());
			SocialWebServiceManager.cancelNetworkRequest(requests);
		}
	}
	
	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}
	
	@Override
	protected void applySkin() {
		// Reads the skin again on every resume, so a skin changed on another screen shows on
		// return.
		skinName = ApplicationPeriodTrackerLite.getSkin();
		this.setBackgroundById(R.id.layout_social_titlebar);
		this.setBackgroundById(R.id.button_social_cancel);
	}
	
	private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		  @Override
		  public void onReceive(Context context, Intent intent) {
		     
		    // The "message" extra picks the handler, not the intent action. A version or service
		    // action name runs that check, and anything else, including a missing extra, refreshes
		    // the user-state UI.
		    String message = intent.getStringExtra("message");
		    Log.d("BroadcastReceiver", "Got message: " + message);
		    
		    if(message != null && message.equalsIgnoreCase(UtilitiesHelper.VERSION_STATUS_BROADCAST)){
		    	checkForVersionUpdate();
		    }
		    else if(message != null && message.equalsIgnoreCase(UtilitiesHelper.SERVICE_STATUS_BROADCAST)){
		    	checkForServiceStatus();
		    }
		    else{
		    	updateSocialUI();
		    }
		  }
	};
	
	@Override
    public void onBackPressed() {
        super.onBackPressed();
    }
	
	public void homeClick(View v){
		this.onBackPressed();
	}
	
	public void profileClick(View v){
		Intent intent = new Intent(this, ActivityProfile.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_in, R.anim.push_out);
	}
	
	public void tabFollowingClick(View v){
		this.tabSelected = 0;
		this.setTab(v);
		this.refreshFollowingTab();
	}
	
	public void tabGroupsClick(View v){
		this.tabSelected = GROUPS_TAB_INDEX;
		this.setTab(v);
		this.refreshGroupsTab();
	}
	
	public void tabChatsClick(View v){
		this.tabSelected = CHATS_TAB_INDEX;
		this.setTab(v);
		this.refreshChatsTab();
	}
	
	private void setTab(View v){
		updateTabUI(v);
	}
	
	/**
	 * Resets all three tabs to a transparent background with black text, then gives v the skin's
	 * selected drawable and white text. The drawable is found by name as skin prefix plus
	 * "bg_tab_selected"; getIdentifier returns 0 when no such drawable exists, and that clears v's
	 * background. v must be a TextView because of the cast.
	 */
	private void updateTabUI(View v){
		TextView tab_social_following = (TextView)findViewById(R.id.tab_social_following);
		TextView tab_social_groups = (TextView)findViewById(R.id.tab_social_groups);
		TextView tab_social_chats = (TextView)findViewById(R.id.tab_social_chats);
		
		tab_social_following.setBackgroundColor(Color.TRANSPARENT);
		tab_social_following.setTextColor(Color.BLACK);
		tab_social_groups.setBackgroundColor(Color.TRANSPARENT);
		tab_social_groups.setTextColor(Color.BLACK);
		tab_social_chats.setBackgroundColor(Color.TRANSPARENT);
		tab_social_chats.setTextColor(Color.BLACK);
		
		v.setBackgroundResource(getResources().getIdentifier(ApplicationPeriodTrackerLite.getSkin() + "bg_tab_selected", "drawable", getPackageName()));
		((TextView)v).setTextColor(Color.WHITE);
	}
	
	public void resendActivation(View view){
		Log.d("ActivitySocial", "resendActivation");
		// When offline, the user status is set to no internet and only the following or chats tab
		// is refreshed. With the groups tab selected, nothing is refreshed.
		if(isConnected()){
			try {
				
				// The overlay is shown before the request and hidden in both callbacks and in the
				// encoding-exception path.
				loadingView.setVisibility(View.VISIBLE);
				loadingTextView.setText(getString(R.string.progress_bar_please_wait));
				
				String email = ApplicationPeriodTrackerLite.getEmailForBackup();
	            SocialWebServiceManagerCallback callback = new SocialWebServiceManagerCallback() {
					
					@Override
					public void requestComplete(Object resp, String reqType) {
						// The entry is removed before the type check, so any completed request
						// leaves the map whatever its type.
						requestsPerformed.remove(reqType);
						
						if(reqType.equalsIgnoreCase("resendActivation")) {
							
							loadingView.setVisibility(View.INVISIBLE);
							
							SocialHttpResponse httpResp = (SocialHttpResponse)resp;
							Object statusCode = httpResp.getBody().get("status");
							// The confirmation shows only when the body's "status" value equals
							// HTTP 200, and that value must be an Integer for the cast. Any other
							// status just hides the overlay with no message.
							if (((Integer)statusCode).intValue() == HttpURLConnection.HTTP_OK) {
								AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySocial.this);
								String email = ApplicationPeriodTrackerLite.getEmailForBackup();
								// The email is read again at completion and formatted into the
								// resource string.
								String text = String.format(getString(R.string.resend_activation_alert_text), email);
								builder.setMessage(text);
								builder.setPositiveButton(getString(R.string.button_ok), null);
								AlertDialog dialog = builder.create();
								dialog.show();
							}
						}
					}
					
					@Override
					public void requestFailed(Object resp, String reqType) {
						requestsPerformed.remove(reqType);
						
						if(reqType.equalsIgnoreCase("resendActivation")) {
							
							loadingView.setVisibility(View.INVISIBLE);
							
							AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySocial.this);
							String text = getString(R.string.social_resend_activation_error);
							builder.setMessage(text);
							builder.setPositiveButton(getString(R.string.button_ok), null);
							AlertDialog dialog = builder.create();
							dialog.show();
						}
					}
				};
				PerformNetworkRequest request = SocialWebServiceManager.resendActivation(email, callback);
				// Stored under the same key the callbacks remove, so a finished request no longer
				// counts in onStop.
				requestsPerformed.put("resendActivation", request);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				loadingView.setVisibility(View.INVISIBLE);
			}
		}
		else{
			SocialEngine.setUserStatus(SocialEngine.User_Status.PTSGENGINE_USER_STATUS_NOINTERNET);
			if (tabSelected == FOLLOWING_TAB_INDEX) {
				this.refreshFollowingTab();

			} else if (tabSelected == CHATS_TAB_INDEX) {
				this.refreshChatsTab();

			}
		}
	}
		
	/**
	 * Opens the same screen with the same animation as showLoginSignup.
	 */
	public void loginToDifferentAccount(View view){
		Intent intent = new Intent(this, ActivitySignupLogin.class);
		startActivity(intent);
		overridePendingTransition(R.anim.present_in, R.anim.present_out);
	}
	
	public void showLoginSignup(View view){
		Intent intent = new Intent(this, ActivitySignupLogin.class);
		startActivity(intent);
		overridePendingTransition(R.anim.present_in, R.anim.present_out);
	}
	
	public void signup(View view){
		Intent intent = new Intent(this, ActivitySignup.class);
		startActivity(intent);
		overridePendingTransition(R.anim.present_in, R.anim.present_out);
	}
	
	public void login(View view){
		Intent intent = new Intent(this, ActivitySocialLogin.class);
		// Passes "presented" as true, and the present animation is used rather than the push
		// animation that profileClick uses.
		intent.putExtra("presented", true);
		startActivity(intent);
		overridePendingTransition(R.anim.present_in, R.anim.present_out);
	}
	
	private void updateSocialUI() {

		Log.d("ActivitySocial", "updateSocialUI");

		// For an active user there are three outcomes. On the first login the flag is set before
		// the welcome screen starts, so that screen opens only once. Otherwise an empty or null
		// first name shows the name prompt, and only if the name is present does an age of zero or
		// less show the age prompt, so each call shows at most one prompt.
		SocialEngine.User_Status userState = SocialEngine.getStatus();
		if (userState == SocialEngine.User_Status.PTSGENGINE_USER_STATUS_ACTIVE) {

			if(ApplicationPeriodTrackerLite.hasUserLoggedInMoreThanOnce() == false){
				ApplicationPeriodTrackerLite.sethasUserLoggedInMoreThanOnce();
				Intent i = new Intent(ActivitySocial.this, ActivityWelcome.class);
				startActivity(i);
				overridePendingTransition(R.anim.present_in, R.anim.present_out);
			}
			else{
				SocialUserProfile user = SocialEngine.userInfo;
				if (user.getFirstName() == null || user.getFirstName().equalsIgnoreCase("")) {
					showCompleteProfileAlert();
				} else if (user.getAge() <= 0) {
					showCompleteProfileAgeAlert();
				}
			}

		} else if (userState == SocialEngine.User_Status.PTSGENGINE_USER_STATUS_INACTIVE){
			// An inactive user gets one silent login per instance. Other statuses cause no action
			// in this method.
			if (hasForcedLoggedInIfInactive == false) {
				hasForcedLoggedInIfInactive = true;
				String email = ApplicationPeriodTrackerLite.getEmailForBackup();
				String password = ApplicationPeriodTrackerLite.getPasswordForBackup();
				SocialEngine.login(email, password);
			}
		}
	}
	
	private void checkForVersionUpdate() {

		Log.d("ActivitySocial", "checkForVersionUpdate");
		
		SocialEngine.Version_Status versionStatus = SocialEngine.getVersionStatus();
		// Only the update-needed status shows a dialog, with the server's "android_message" text.
		// Cancel leaves through onBackPressed. OK opens "android_url" when it is non-empty and
		// otherwise opens the store listing.
		if (versionStatus == SocialEngine.Version_Status.PTSEGINE_VERSION_UPDATE_NEEDED) {
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
			String text = (String) SocialEngine.getVersionUpdateDescription().get("android_message");
			builder.setMessage(text);
			builder.setNegativeButton(R.string.dialog_btn_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							onBackPressed();
						}
					});
			builder.setPositiveButton(R.string.dialog_delete_OK,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							String androidURI = (String) SocialEngine.getVersionUpdateDescription().get("android_url");
							if (androidURI != null && androidURI.length() > 0) {
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(androidURI));
								startActivity(intent);
							}
							else {

								// The market: scheme is tried first. If no app handles it,
								// ActivityNotFoundException leads to the web URL for the same
								// listing.
								try {
									Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.solberix.tracker.deluxe"));
									startActivity(i);
								} catch (ActivityNotFoundException e) {
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.solberix.tracker.deluxe")));
								}

							}
						}
					});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}
	
	private void checkForServiceStatus() {
		SocialEngine.Service_Status serviceStatus = SocialEngine.getServiceStatus();
		// Only the down status shows a dialog, with the server's "message" text. Its single button
		// leaves the screen through onBackPressed.
		if (serviceStatus == SocialEngine.Service_Status.PTSEGINE_SERVICE_STATUS_DOWN) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String text = (String) SocialEngine.getServiceStatusDescription().get("message");
			builder.setMessage(text);
			builder.setPositiveButton(R.string.dialog_delete_OK,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							onBackPressed();
						}
					});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}
	
	private void showCompleteProfileAlert() {

		// Avoids stacking identical prompts when broadcasts call updateSocialUI several times
		// while the prompt is still open.
		if (showNameDialog == null || !showNameDialog.isShowing()) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String text = getString(R.string.complete_profile_text);
			builder.setMessage(text);
			builder.setNegativeButton(R.string.dialog_btn_cancel, null);
			builder.setPositiveButton(R.string.dialog_delete_OK,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							Intent i = new Intent(ActivitySocial.this,
									ActivityUpdateProfileName.class);
							startActivity(i);
							overridePendingTransition(R.anim.push_in, R.anim.push_out);
						}
					});

			showNameDialog = builder.create();
			this.showNameDialog.show();
		}
	}
	
	private void showCompleteProfileAgeAlert() {

		// Same guard as the name prompt, using its own dialog field.
		if (showAgeDialog == null || !showAgeDialog.isShowing()) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String text = getString(R.string.complete_profile_age_text);
			builder.setMessage(text);
			builder.setNegativeButton(R.string.dialog_btn_cancel, null);
			builder.setPositiveButton(R.string.dialog_delete_OK,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							Intent i = new Intent(ActivitySocial.this,
									ActivityAgeOptions.class);
							startActivity(i);
							overridePendingTransition(R.anim.push_in, R.anim.push_out);
						}
					});

			showAgeDialog = builder.create();
			this.showAgeDialog.show();
		}
	}
	
	/**
	 * When the feed fragment is not added, one transaction removes whichever of the other two are
	 * attached and adds the feed under the tag onCreate looks up. If it is already added, the
	 * begun transaction is never committed and nothing changes.
	 */
	public void refreshFollowingTab(){
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		if(this.feedsFragment.isAdded() == false){
			
			if(chatsFragment.isAdded() == true)
				fragmentTransaction.remove(chatsFragment);
			if(groupFragment.isAdded() == true)
				fragmentTransaction.remove(groupFragment);
			
			fragmentTransaction.add(R.id.view_social_fragment_container, feedsFragment, "feedsFragment");
			fragmentTransaction.commit();
		}
	}
	
	/**
	 * Same swap as refreshFollowingTab, with the groups fragment as the target and the chats and
	 * feed fragments removed.
	 */
	public void refreshGroupsTab(){
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		if(this.groupFragment.isAdded() == false){
			
			Log.d("ActivitySocial", "groups fragment not added let's add");
			
			if(this.chatsFragment.isAdded())
				fragmentTransaction.remove(chatsFragment);
			if(this.feedsFragment.isAdded())
				fragmentTransaction.remove(feedsFragment);
			
			fragmentTransaction.add(R.id.view_social_fragment_container, groupFragment, "groupFragment");
			fragmentTransaction.commit();
		}
	}
	
	/**
	 * Same swap again, with the chats fragment added and the feed and groups fragments removed.
	 */
	private void refreshChatsTab(){
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		if(this.chatsFragment.isAdded() == false){
			
			if(feedsFragment.isAdded() == true)
				fragmentTransaction.remove(feedsFragment);
			if(groupFragment.isAdded() == true)
				fragmentTransaction.remove(groupFragment);
			
			fragmentTransaction.add(R.id.view_social_fragment_container, chatsFragment, "chatsFragment");
			fragmentTransaction.commit();
		}
	}
		
	/**
	 * resendActivation relies on this to choose between sending the request and setting the
	 * no-internet status.
	 */
	public boolean isConnected() {
		return ApplicationPeriodTrackerLite.hasInternetConnection();
	}
	
}
