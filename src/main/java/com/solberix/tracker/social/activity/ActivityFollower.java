/*
 * Loads the followers of one member each time the screen resumes and shows them in a list with
 * photo and display name. getFollowersForUser sends the request with a callback that replaces the
 * whole list on success and shows an alert on failure. The open request stays in requestsPerformed
 * until it answers, and onStop cancels anything still listed. While loading, a touch-absorbing
 * overlay covers the list. Each row stores its index as its tag, which loadUserInfo reads back to
 * pick the profile to open.
 */
package com.solberix.tracker.social.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.activity.SuperActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists the members who follow the shown user (the "selected_user_profile" extra, else the
 * signed-in user). Tapping a row opens that member's public profile.
 */
public class ActivityFollower extends SuperActivity {

	private SocialUserProfile userProfile;
	/**
	 * Backing list for the adapter; only a successful load changes it, and it replaces the
	 * contents as a whole.
	 */
	private ArrayList<SocialUserProfile> followerProfiles;
	private FollowerAdapter adapter;
	private Map<String, PerformNetworkRequest> requestsPerformed;
	private View loadingView;
	private TextView loadingTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_followers);

		requestsPerformed = new HashMap<String, PerformNetworkRequest>();

		Bundle b = getIntent().getExtras();
		if (b != null) {
			userProfile = (SocialUserProfile) b.getParcelable("selected_user_profile");
		}
		// A missing extras bundle and a missing parcel both fall back to the signed-in user's
		// profile.
		if (userProfile == null) {
			userProfile = SocialEngine.userInfo;
		}

		followerProfiles = new ArrayList<SocialUserProfile>();
		adapter = new FollowerAdapter();
		ListView listView = (ListView) findViewById(R.id.listview_followers_page);
		listView.setAdapter(adapter);

		loadingView = findViewById(R.id.layout_loading);
		// Returning true swallows every touch, so rows under the overlay cannot be tapped while
		// loading.
		loadingView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		loadingView.setVisibility(View.INVISIBLE);
		loadingTextView = (TextView) findViewById(R.id.textView_loading);
	}

	@Override
	public void onResume() {
		super.onResume();
		applySkin();
		// Fetching here rather than in onCreate refreshes the list each time the screen comes back
		// to the front.
		getFollowersForUser();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Every request still listed is cancelled when the screen leaves the foreground.
		if (requestsPerformed.size() > 0) {
			ArrayList<PerformNetworkRequest> requests = new ArrayList<PerformNetworkRequest>();
			requests.addAll(requestsPerformed.values());
			SocialWebServiceManager.cancelNetworkRequest(requests);
		}
	}

	@Override
	protected void applySkin() {
		skinName = ApplicationPeriodTrackerLite.getSkin();
		setBackgroundById(R.id.layout_followers_titlebar);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.pop_in, R.anim.pop_out);
	}

	public void backClick(View v) {
		onBackPressed();
	}

	private void getFollowersForUser() {
		if (ApplicationPeriodTrackerLite.hasInternetConnection()) {
			loadingView.setVisibility(View.VISIBLE);
			loadingTextView.setText(getString(R.string.loading_text));

			SocialWebServiceManagerCallback callback = new SocialWebServiceManagerCallback() {
				@SuppressWarnings("unchecked")
				@Override
				public void requestComplete(Object obj, String reqType) {
					requestsPerformed.remove(reqType);
					// Only the followers request is handled; any other name is just removed from
					// the map.
					if (reqType.equalsIgnoreCase("getFollowersForUserWithID")) {
						loadingView.setVisibility(View.INVISIBLE);
						// A null answer keeps the current rows. Otherwise the list is cleared
						// before adding, so repeated resumes do not duplicate followers.
						if (obj != null) {
							followerProfiles.clear();
							followerProfiles.addAll((ArrayList<SocialUserProfile>) obj);
							adapter.notifyDataSetChanged();
						}
					}
				}

				@Override
				public void requestFailed(Object obj, String reqType) {
					requestsPerformed.remove(reqType);
					if (reqType.equalsIgnoreCase("getFollowersForUserWithID")) {
						// The overlay is hidden before the alert, so the list is usable once the
						// alert is dismissed.
						loadingView.setVisibility(View.INVISIBLE);
						showAlert(getString(R.string.social_activity_backup_custom_dialog_there_was));
					}
				}
			};

			PerformNetworkRequest request = SocialWebServiceManager.getFollowersForUserWithID(userProfile.getUniqueID(), callback);
			// Stored under the same name the callbacks check, so a later fetch replaces this
			// entry.
			requestsPerformed.put("getFollowersForUserWithID", request);
		} else {
			// When offline nothing is requested, and the rows already shown stay.
			showAlert(getString(R.string.no_internet_text));
		}
	}

	private void showAlert(String text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(text);
		builder.setPositiveButton(getString(R.string.button_ok), null);
		builder.create().show();
	}

	private void loadUserInfo(View v) {
		// The tag set in getView is the row's position. For example, a tap on the third row reads
		// tag 2 and opens followerProfiles.get(2).
		SocialUserProfile user = followerProfiles.get(Integer.valueOf(v.getTag().toString()));

		Intent i = new Intent();
		// Only the unique id is passed, under "selected_user".
		i.putExtra("selected_user", user.getUniqueID());
		i.setClass(this, ActivityPublicProfile.class);
		startActivity(i);
		overridePendingTransition(R.anim.present_in, R.anim.present_out);
	}

	public class FollowerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return followerProfiles.size();
		}

		@Override
		public Object getItem(int position) {
			return followerProfiles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View currentRowView = convertView;
			if (currentRowView == null) {
				// A row is inflated only when the list has none to recycle.
				currentRowView = LayoutInflater.from(ActivityFollower.this).inflate(R.layout.list_follower_item, null);
			}

			SocialUserProfile profile = followerProfiles.get(position);
			SmartImageView imageV = (SmartImageView) currentRowView.findViewById(R.id.imageButton_profile);
			imageV.setImageUrl(profile.getPhotoURLString());
			((TextView) currentRowView.findViewById(R.id.textView_username)).setText(profile.getDisplayName());

			// The tag and listener are set on every bind, so a recycled row always points at its
			// new position.
			currentRowView.setTag(position);
			currentRowView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadUserInfo(v);
				}
			});
			return currentRowView;
		}
	}
}
