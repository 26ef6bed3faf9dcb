/*
 * Shows the profiles a user follows and, when that user is the signed-in one, lets them be
 * unfollowed. The list is fetched from the social web service on every resume. Each request is
 * stored in requestsPerformed under its request-type string and removed when its callback fires.
 * Whatever is still pending is cancelled in onStop. ProfileAdapter reads followingProfiles
 * directly, so changing the list and then calling iterateFollowingList is enough to redraw. The
 * isEditing flag, toggled from the right title-bar button, decides whether rows show their
 * unfollow button.
 */
package com.solberix.tracker.social.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.activity.SuperActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ActivityFollowing extends SuperActivity {
	
	/**
	 * Whose following list is shown: the "selected_user_profile" extra, or SocialEngine.userInfo
	 * when that extra is absent.
	 */
	private SocialUserProfile userProfile;
	private ProfileAdapter adapter;
	private ListView profileListView;
	private ArrayList<SocialUserProfile> followingProfiles;
	private boolean isEditing;
	/**
	 * Pending requests keyed by request type, so a second request of the same type replaces the
	 * earlier map entry rather than adding one.
	 */
	private Map<String,PerformNetworkRequest> requestsPerformed;
	private View loadingView;
	private TextView loadingTextView;
	/**
	 * Last row the signed-in user clicked or long-pressed.
	 */
	private View currentlySelectedView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_following_profiles);
		
		// Initialize variables
		requestsPerformed = new HashMap<String, PerformNetworkRequest>();
		
		// With no extras, b is null, so userProfile stays null and the fallback below applies.
		Bundle b = getIntent().getExtras();

		if (b != null) {
			userProfile = (SocialUserProfile) b.getParcelable("selected_user_profile");
		}
		
		if (userProfile == null) {
			userProfile = SocialEngine.userInfo;
		}
		
		isEditing = false;
		followingProfiles = new ArrayList<SocialUserProfile>();
		adapter = new ProfileAdapter();
		 
		profileListView = (ListView) findViewById(R.id.listview_following_page);
		profileListView.setAdapter(adapter);
		
		Button editButton = (Button) findViewById(R.id.button_right_item);
		// Only the owner of the list gets the edit button, so edit mode can only be turned on for
		// one's own list.
		if (isCurrentUser()) {
			editButton.setVisibility(View.VISIBLE);
		} else {
			editButton.setVisibility(View.INVISIBLE);
		}
		
		loadingView = findViewById(R.id.layout_loading);
		// Swallow touches while the loading overlay is shown
		loadingView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		// The overlay starts hidden and is shown only while a request is running.
		loadingView.setVisibility(View.INVISIBLE);
		loadingTextView = (TextView) findViewById(R.id.textView_loading);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		applySkin();
		
		// Runs on every resume, including the return from a public profile, so the list is
		// reloaded each time the screen comes back.
		getFollowingForUser();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		// The map values are copied into a list because cancelNetworkRequest takes an ArrayList.
		if (requestsPerformed.size() > 0 ) {
			ArrayList<PerformNetworkRequest> requests = new ArrayList<PerformNetworkRequest>();
			requests.addAll(requestsPerformed.values());
			SocialWebServiceManager.cancelNetworkRequest(requests);
		}
	}
	
	@Override
	protected void applySkin() {
		
		skinName = ApplicationPeriodTrackerLite.getSkin();
		setBackgroundById(R.id.layout_following_titlebar);
		
		setBackgroundById(R.id.button_following_cancel);
		setBackgroundById(R.id.button_right_item);
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.pop_in, R.anim.pop_out);
	}
	
	/**
	 * Without a connection, the loading overlay is never shown and only an alert appears. With
	 * one, the request is recorded so onStop can cancel it.
	 */
	private void getFollowingForUser() {
		Log.d("ActivityFollowing","getFollowingForUser");
		
		if (ApplicationPeriodTrackerLite.hasInternetConnection()) {
			loadingView.setVisibility(View.VISIBLE);
			loadingTextView.setText(getString(R.string.loading_text));
			
			SocialWebServiceManagerCallback callback = new SocialWebServiceManagerCallback() {
				@Override
				public void requestComplete(Object obj, String reqType) {
					// The entry is removed before the type check, so a callback of any type clears
					// its own key.
					requestsPerformed.remove(reqType);
					if (reqType.equalsIgnoreCase("getFollowingForUserWithID")) {
						loadingView.setVisibility(View.INVISIBLE);
						
						// A null result leaves the current list and rows as they were, with only
						// the overlay hidden.
						if (obj != null) {
							ArrayList<SocialUserProfile> profiles = (ArrayList<SocialUserProfile>) obj;
							// Clearing and refilling the same list object keeps the adapter
							// pointing at it.
							followingProfiles.clear();
							followingProfiles.addAll(profiles);
							
							iterateFollowingList();
						}
					}
				}
				
				@Override
				public void requestFailed(Object obj, String reqType) {
					requestsPerformed.remove(reqType);
					if (reqType.equalsIgnoreCase("getFollowingForUserWithID")) {
						loadingView.setVisibility(View.INVISIBLE);
						
						android.app.AlertDialog.Builder builder = new AlertDialog.Builder(ActivityFollowing.this);
						String text = getString(R.string.social_activity_backup_custom_dialog_there_was);
						
						builder.setMessage(text);
						builder.setPositiveButton(R.string.dialog_delete_OK, null);
						
						AlertDialog dialog = builder.create();
						dialog.show();
					}
				}
			};
			
			// The key stored here must match the reqType string the callbacks test for, or the
			// entry would never be removed.
			PerformNetworkRequest request = SocialWebServiceManager.getFollowingForUserWithID(userProfile.getUniqueID(), callback);
			requestsPerformed.put("getFollowingForUserWithID", request);
		} else {
			android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String text = getString(R.string.no_internet_text);
			
			builder.setMessage(text);
			builder.setPositiveButton(getString(R.string.button_ok), null);
			
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}
	
	/**
	 * False when there is no profile. Otherwise the profile's unique ID decides it.
	 */
	private boolean isCurrentUser() {
		boolean isUser = false;
		
		if (userProfile != null) {
			isUser = SocialEngine.isCurrentUser(userProfile.getUniqueID());
		}
		
		return isUser;
	}
	
	/**
	 * Only tells the adapter to redraw, because getView reads followingProfiles and isEditing
	 * directly.
	 */
	private void iterateFollowingList() {
		adapter.notifyDataSetChanged();
	}
	
	private void loadProfile(View v) {
	
	}
	
	/**
	 * v is a row's unfollow button, and its tag holds the row position that getView set.
	 */
	private void unfollowUser(final View v) {
		Log.d("ActivityFollowing","unfollowUser");
		View selectedView = v;
		// The position is parsed from the tag's string form, for example tag 3 picks
		// followingProfiles.get(3).
		int profileIndex = Integer.valueOf(selectedView.getTag().toString());
		
		if (ApplicationPeriodTrackerLite.hasInternetConnection()) {
			loadingView.setVisibility(View.VISIBLE);
			loadingTextView.setText(getString(R.string.progress_bar_please_wait));
			
			// The profile is captured before the request starts, so the success handler removes
			// this exact object even if positions shift meanwhile.
			final SocialUserProfile userToBeUnfollowed = followingProfiles.get(profileIndex);
			SocialWebServiceManagerCallback callback = new SocialWebServiceManagerCallback() {
				
				@Override
				public void requestComplete(Object obj, String reqType) {
					requestsPerformed.remove(reqType);
					
					if (reqType.equalsIgnoreCase("unfollowUserWithID")) {
						loadingView.setVisibility(View.INVISIBLE);
						
						if (obj != null) {
							SocialUserProfile profile = (SocialUserProfile) obj;
							// The profile captured when the request was made is removed, so a
							// rebound row does not change which entry goes.
							followingProfiles.remove(userToBeUnfollowed);
							
							Button rightButton = (Button) findViewById(R.id.button_right_item);
							// A successful unfollow also leaves edit mode and resets the button
							// text.
							isEditing = false;
							rightButton.setText(getString(R.string.button_edit));
							
							SocialUserProfile currentUser = SocialEngine.userInfo;
							// The signed-in user's local following count is lowered by one, for
							// example 5 becomes 4, without fetching it again.
							int followingCount = currentUser.getFollowingCount();
							currentUser.setFollowingCount(followingCount - 1);
							
							iterateFollowingList();
						}
					}
				}
				
				@Override
				public void requestFailed(Object obj, String reqType) {
					requestsPerformed.remove(reqType);
					
					if (reqType.equalsIgnoreCase("unfollowUserWithID")) {
						loadingView.setVisibility(View.INVISIBLE);
						
						android.app.AlertDialog.Builder builder = new AlertDialog.Builder(ActivityFollowing.this);
						String text = getString(R.string.social_activity_backup_custom_dialog_there_was);
						
						builder.setMessage(text);
						builder.setPositiveButton(R.string.dialog_delete_OK, null);
						
						AlertDialog dialog = builder.create();
						dialog.show();
					}
				}
			};
			
			PerformNetworkRequest request = SocialWebServiceManager.unfollowUserWithID(userToBeUnfollowed.getUniqueID(), callback);
			requestsPerformed.put("unfollowUserWithID", request);
		} else {
			android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String text = getString(R.string.no_internet_text);
			
			builder.setMessage(text);
			builder.setPositiveButton(getString(R.string.button_ok), null);
			
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}
	
	public void backClick(View v) {
    	onBackPressed();
	}
	
	/**
	 * Flips edit mode and redraws the list, so every row re-evaluates whether its unfollow button
	 * is visible.
	 */
	public void rightClick(View v) {
		Button rightButton = (Button) findViewById(R.id.button_right_item);
		
		if (isEditing) {
			isEditing = false;
			rightButton.setText(getString(R.string.button_edit));
		}
		else {
			isEditing = true;
			rightButton.setText(getString(R.string.button_done));
		}
		
		rightButton.invalidate();
		iterateFollowingList();
	}
	
	 /**
	  * v's tag must be a SocialUserProfile; the image view and the row both carry one. Only the
	  * unique ID is passed, as "selected_user".
	  */
	 private void loadUserInfo(View v) {
		
		SocialUserProfile user = (SocialUserProfile)v.getTag();
		
		Intent i = new Intent();
		i.putExtra("selected_user", user.getUniqueID());
		i.setClass(ActivityFollowing.this, ActivityPublicProfile.class);
		startActivity(i);
		overridePendingTransition(R.anim.present_in, R.anim.present_out);
	}
	 
	// ----- Following adapter class -----
	public class ProfileAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return followingProfiles.size();
		}

		@Override
		public Object getItem(int position) {
			return followingProfiles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Log.d("ActivityFollowing","getView");
			View currentRowView = convertView;
			
			// A recycled view is reused only if it already carries a tag; otherwise a fresh row is
			// inflated.
			if (currentRowView == null || currentRowView.getTag() == null) {
				LayoutInflater inflater = LayoutInflater.from(ActivityFollowing.this);
				currentRowView = inflater.inflate(R.layout.list_following_item, null);

			}
			
			SocialUserProfile profile = followingProfiles.get(position);

			if (profile != null) {
				// Load user profile picture
				SmartImageView imageV = (SmartImageView)currentRowView.findViewById(R.id.imageButton_profile);
				imageV.setImageUrl(profile.getPhotoURLString());
				
				imageV.setTag(profile);	
				imageV.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						loadUserInfo(v);
					}
				});
				
				// Load username
				TextView username = (TextView) currentRowView.findViewById(R.id.textView_username);
				username.setText(profile.getDisplayName());
				
				Button unfollowButton = (Button) currentRowView.findViewById(R.id.button_unfollow);
				// The unfollow button's tag holds the position, while the row's tag holds the
				// profile. unfollowUser relies on the former.
				unfollowButton.setTag(position);
				
				// In edit mode the button shows unless both names match, ignoring case: a profile
				// named "PT Announcements" never gets it, while "PT Smith" does.
				if (isEditing && (!profile.getFirstName().equalsIgnoreCase("PT") || !profile.getLastName().equalsIgnoreCase("Announcements"))) {
					unfollowButton.setVisibility(View.VISIBLE);
				} else {
					unfollowButton.setVisibility(View.INVISIBLE);
				}
				
				unfollowButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						unfollowUser(v);
					}
				});
				
				unfollowButton.invalidate();
			}
			
			// The row's tag is set even when the profile is null, and the long-press handler
			// checks for that case.
			currentRowView.setTag(profile);
			
			currentRowView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// For the owner, a click first hides a visible unfollow button; only a click
					// on a row without one opens the profile.
					if (isCurrentUser()) {
						
						currentlySelectedView = v;
						Button unfollowButton = (Button) currentlySelectedView.findViewById(R.id.button_unfollow);
						
						if (unfollowButton.getVisibility() == View.VISIBLE) {
							unfollowButton.setVisibility(View.GONE);
						} else {
							loadUserInfo(v);
						}
						
					} else {
						loadUserInfo(v);
					}
				}
			});
			
			currentRowView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					// A long press reveals this row's unfollow button even outside edit mode, with
					// the same name exception as in edit mode. A null profile still gets the
					// button.
					if (isCurrentUser()) {
						currentlySelectedView = v;
						SocialUserProfile profile = (SocialUserProfile)v.getTag();
						
						if (profile == null || !profile.getFirstName().equalsIgnoreCase("PT") || !profile.getLastName().equalsIgnoreCase("Announcements")) {
							Button unfollowButton = (Button) v.findViewById(R.id.button_unfollow);
							unfollowButton.setVisibility(View.VISIBLE);
						}
					}
					// For the signed-in user the long press is consumed, so no click follows when
					// the finger lifts. Otherwise it stays unconsumed.
					return isCurrentUser();
				}
			});
			
			return currentRowView;
		}
	}
}
