/*
 * Lists the blocked profiles fetched by SocialWebServiceManager.getBlockedUsers in a ListView fed
 * by an inner adapter. The title-bar button toggles an edit mode that reveals a per-row unblock
 * button. Pressing it sends unblockUserWithID, and on success the profile the server returns is
 * removed from the list. Each pending request is kept in a map keyed by its request type, so
 * onStop can cancel it; both callbacks remove their entry when they finish. While a request runs,
 * a loading overlay covers the screen and swallows touches.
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

public class ActivityBlockedUsers extends SuperActivity {

	/**
	 * Backing list that the adapter reads directly. Each successful fetch replaces its contents,
	 * and each successful unblock shrinks it by one. Row and button tags are indexes into it.
	 */
	private ArrayList<SocialUserProfile> blockedUsersList;
	/**
	 * Toggled by rightClick and read by getView when it decides whether each row's unblock button
	 * is visible.
	 */
	private boolean isEditing;
	private ListView listView;
	private ListBlockAdapter adapter;
	private View loadingView;
	private TextView loadingTextView;
	/**
	 * In-flight requests keyed by request type. A second request of the same type overwrites the
	 * entry, so onStop can cancel only the latest one of each type.
	 */
	private Map<String, PerformNetworkRequest> requestsPerformed;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blocked_users);
		
		Bundle intentBundle = getIntent().getExtras();
		
		blockedUsersList = new ArrayList<SocialUserProfile>();
		
		isEditing = false;
		
		adapter = new ListBlockAdapter();
		listView = (ListView) findViewById(R.id.listview_blocked_users_page); 
		listView.setAdapter(adapter);
		
		requestsPerformed = new HashMap<String, PerformNetworkRequest>();
		
		loadingView = findViewById(R.id.layout_loading);
		// Returning true consumes every touch, so taps cannot reach the list under the overlay
		// while it is visible.
		loadingView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		loadingView.setVisibility(View.INVISIBLE);
		loadingTextView = (TextView) findViewById(R.id.textView_loading);
	}
	
	public void onResume() {
		super.onResume();
		applySkin();
		
		// Fetching here rather than in onCreate reloads the list each time the screen comes back
		// to the front, such as after returning from a public profile.
		getBlockedUsers();
	}
	
	public void onStop() {
		super.onStop();
		
		// The pending requests are copied into a list because cancelNetworkRequest takes a list.
		// Their entries are not removed from the map here.
		if (requestsPerformed.size() > 0) {
			ArrayList<PerformNetworkRequest> requests = new ArrayList<PerformNetworkRequest>();
			requests.addAll(requestsPerformed.values());
			
			SocialWebServiceManager.cancelNetworkRequest(requests);
		}
	}
	
	protected void applySkin() {
		this.skinName = ApplicationPeriodTrackerLite.getSkin(); 
		
		setBackgroundById(R.id.layout_blocked_users_titlebar);
		setBackgroundById(R.id.button_blocked_users_cancel);
		setBackgroundById(R.id.button_blocked_users_right_item);	
	}
	
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.pop_in, R.anim.pop_out);
	}
	
	private void getBlockedUsers() {
		Log.d("ActivityBlockedUsers", "getBlockedUsers");
		
		boolean hasInternetConnection = ApplicationPeriodTrackerLite.hasInternetConnection();
		if (hasInternetConnection) {
			loadingView.setVisibility(View.VISIBLE);
			loadingTextView.setText(getString(R.string.progress_bar_please_wait));
			
			SocialWebServiceManagerCallback callback = new SocialWebServiceManagerCallback() {

				@Override
				public void requestComplete(Object result, String requestType) {
					// The entry is removed before the type check, so the map shrinks for any
					// request type that completes.
					requestsPerformed.remove(requestType);
					
					if (requestType.equalsIgnoreCase("getBlockedUsers")) {
						loadingView.setVisibility(View.INVISIBLE);
						
						// A null result only hides the overlay and leaves the previous rows in
						// place.
						if (result != null) {
							ArrayList<SocialUserProfile> list = (ArrayList<SocialUserProfile>)result;
							
							// Clearing and refilling keeps the same list instance the adapter
							// reads, rather than assigning a new one.
							blockedUsersList.clear();
							blockedUsersList.addAll(list);
							
							iterateBlockUsersListView();
						}
					}
				}

				@Override
				public void requestFailed(Object sender, String requestType) {
					// The failure path also drops the map entry, so a failed request is not
					// cancelled again in onStop.
					requestsPerformed.remove(requestType);
					
					if (requestType.equalsIgnoreCase("getBlockedUsers")) {
						loadingView.setVisibility(View.INVISIBLE);
						
						AlertDialog.Builder builder = new AlertDialog.Builder(ActivityBlockedUsers.this);
						String text = getString(R.string.social_activity_backup_custom_dialog_there_was);
						builder.setMessage(text);
						builder.setPositiveButton(R.string.dialog_delete_OK, null);
						
						AlertDialog dialog = builder.create();
						dialog.show();
					}
				}			
			};
			
			PerformNetworkRequest request = SocialWebServiceManager.getBlockedUsers(callback);
			requestsPerformed.put("getBlockedUsers", request);
		}
		else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String text = getString(R.string.no_internet_text);
			builder.setMessage(text);
			builder.setPositiveButton(getString(R.string.button_ok), null);
			
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}
	
	private void unblockUser(View v) {
		Log.d("ActivityBlockedUsers", "getBlockedUsers");
		
		boolean hasInternetConnection = ApplicationPeriodTrackerLite.hasInternetConnection();
		if (hasInternetConnection) {
			loadingView.setVisibility(View.VISIBLE);
			loadingTextView.setText(getString(R.string.progress_bar_please_wait));
			
			// The tag holds the row position set in getView, so this lookup depends on the list
			// not having changed since that row was drawn.
			int position = Integer.valueOf(v.getTag().toString());
			SocialUserProfile profile = blockedUsersList.get(position);
			
			SocialWebServiceManagerCallback unblockUserCallback = new SocialWebServiceManagerCallback() {

				@Override
				public void requestComplete(Object result, String requestType) {
					requestsPerformed.remove(requestType);
					
					if (requestType.equalsIgnoreCase("unblockUserWithID")) {
						loadingView.setVisibility(View.INVISIBLE);
						
						if (result != null) {
							SocialUserProfile userProfile = (SocialUserProfile)result;
							// The removal uses the ID the server returned, not the tapped
							// position, so rows that shifted in the meantime do not cause the
							// wrong profile to be dropped.
							removeUserWithId(userProfile.getUniqueID());
							
							iterateBlockUsersListView();
						}
					}
				}

				@Override
				public void requestFailed(Object sender, String requestType) {
					requestsPerformed.remove(requestType);
					
					if (requestType.equalsIgnoreCase("unblockUserWithID")) {
						loadingView.setVisibility(View.INVISIBLE);
						
						AlertDialog.Builder builder = new AlertDialog.Builder(ActivityBlockedUsers.this);
						String text = getString(R.string.social_activity_backup_custom_dialog_there_was);
						builder.setMessage(text);
						builder.setPositiveButton(R.string.dialog_delete_OK, null);
						
						AlertDialog dialog = builder.create();
						dialog.show();
					}
				}			
			};
			
			PerformNetworkRequest request = SocialWebServiceManager.unblockUserWithID(profile.getUniqueID(), unblockUserCallback);
			requestsPerformed.put("unblockUserWithID", request);
		}
		else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String text = getString(R.string.no_internet_text);
			builder.setMessage(text);
			builder.setPositiveButton(getString(R.string.button_ok), null);
			
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}
	
	// Handle back click
	public void backClick(View v) {
		onBackPressed();
	}

	// Handle right click
	public void rightClick(View v) {
		// The label names the state the next tap switches to: "done" while editing, "edit"
		// otherwise.
		Button rightButton = (Button)findViewById(R.id.button_blocked_users_right_item);
		
		if (isEditing) {
			isEditing = false;
			rightButton.setText(getString(R.string.button_edit));
		}
		else {
			isEditing = true;
			rightButton.setText(getString(R.string.button_done));
		}
		
		rightButton.invalidate();
		
		// Rebinding every row lets getView apply the new unblock-button visibility.
		iterateBlockUsersListView();
	}
	
	private void iterateBlockUsersListView() {
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Binds each blocked profile to a list_follower_item row. It tags the row and its unblock
	 * button with the row position, which is how the click handlers find the profile again.
	 */
	public class ListBlockAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return blockedUsersList.size();
		}

		@Override
		public Object getItem(int position) {
			SocialUserProfile profile = blockedUsersList.get(position);
			return profile;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View currentRowView = convertView;
			
			// A recycled view is reused only if it already carries a tag, which means a previous
			// getView bound it. Otherwise a fresh row is inflated.
			if (currentRowView == null || currentRowView.getTag() == null) {
				// Inflate a new row view
				LayoutInflater inflater = LayoutInflater.from(ActivityBlockedUsers.this);
				currentRowView = inflater.inflate(R.layout.list_follower_item, null);
			}
			
			SocialUserProfile profile = (SocialUserProfile) getItem(position);
			if (profile != null) {
				// Display image
				SmartImageView imageV = (SmartImageView) currentRowView.findViewById(R.id.imageButton_profile);
				imageV.setImageUrl(profile.getPhotoURLString());
				imageV.setTag(profile);
				imageV.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
					}
				});
				
				// Display name
				TextView nameTextView = (TextView)currentRowView.findViewById(R.id.textView_username);
				nameTextView.setText(profile.getDisplayName());
				
				// Unblock button
				Button unblockButton = (Button)currentRowView.findViewById(R.id.button_block);
				unblockButton.setText(getString(R.string.unblock_text));
				// unblockUser reads this position back to find the profile to unblock.
				unblockButton.setTag(position);
				
				// The button shows only in edit mode, and it stays hidden for a profile whose
				// first name is "PT" and whose last name is "Announcements" (ignoring case).
				// Matching just one of the two still shows it. For example, first name "PT" with
				// last name "Smith" gets a visible button.
				if (isEditing && (!profile.getFirstName().equalsIgnoreCase("PT") || !profile.getLastName().equalsIgnoreCase("Announcements"))) {
					unblockButton.setVisibility(View.VISIBLE);
				}
				else {
					unblockButton.setVisibility(View.INVISIBLE);
				}
				
				unblockButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						unblockUser(v);
					}
				});
				unblockButton.invalidate();	
			}
			
			// The position is tagged even when the profile is null, so loadUserInfo can always
			// parse a tag from the row.
			currentRowView.setTag(position);
			
			currentRowView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					loadUserInfo(v);
				}
			});
			
			// Returning false leaves the long press unconsumed.
			currentRowView.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					return false;
				}
			});
			
			return currentRowView;
		}
	};
	
	/**
	 * Opens the public profile of the tapped row, passing that user's unique ID as
	 * "selected_user".
	 */
	private void loadUserInfo(View v) {
		int position = Integer.valueOf(v.getTag().toString());
		SocialUserProfile user = blockedUsersList.get(position);
		
		Intent i = new Intent();
		i.putExtra("selected_user", user.getUniqueID());
		i.setClass(this, ActivityPublicProfile.class);
		startActivity(i);
		overridePendingTransition(R.anim.present_in, R.anim.present_out);
	}

	/**
	 * Matches IDs ignoring case and removes only the first match, then stops the loop. An empty
	 * list or an ID with no match leaves the list unchanged.
	 */
	private void removeUserWithId(String string) {
		if (blockedUsersList.size() > 0) {
			for (int i = 0; i < blockedUsersList.size(); i ++) {
				SocialUserProfile profile = blockedUsersList.get(i);
				
				if (profile.getUniqueID().equalsIgnoreCase(string)) {
					blockedUsersList.remove(i);
					break;
				}
			}	
		}
	}
}
