/*
 * Fetches a user's whole activity feed in one request, lists it, and sends taps to the tip, survey
 * or conversation screen. Each onResume calls fetchUserPosts, which shows the overlay and stores
 * the pending request under "fetchAnswersFeedForUserID". A successful response replaces userPosts
 * entirely and refreshes PostAdapter. The adapter tags each row with its position for loadFeed.
 * onStop cancels any request still stored.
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
 * Lists the posts, answers and comments of the shown user (the "selected_user_profile" extra,
 * else the signed-in user). Tapping a row opens it as the following feed does.
 */
public class ActivityUserPost extends SuperActivity {

	/**
	 * Only its unique ID is used, as the argument to the feed request.
	 */
	private SocialUserProfile userProfile;
	private ArrayList<SocialFeed> userPosts;
	private PostAdapter adapter;
	/**
	 * Pending requests by type. Both callbacks remove their entry, and onStop cancels whatever is
	 * left.
	 */
	private Map<String, PerformNetworkRequest> requestsPerformed;
	private View loadingView;
	private TextView loadingTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_post);

		requestsPerformed = new HashMap<String, PerformNetworkRequest>();

		// getExtras returns null for an intent started without extras, hence the check before
		// reading the parcelable.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			userProfile = (SocialUserProfile) b.getParcelable("selected_user_profile");
		}
		if (userProfile == null) {
			userProfile = SocialEngine.userInfo;
		}

		userPosts = new ArrayList<SocialFeed>();
		adapter = new PostAdapter();
		ListView listView = (ListView) findViewById(R.id.listview_user_post_page);
		listView.setAdapter(adapter);

		loadingView = findViewById(R.id.layout_loading);
		// The overlay consumes every touch, so the list can't be tapped while loading.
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
		// Runs on every resume, so returning from an opened post reloads the whole list.
		fetchUserPosts();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (requestsPerformed.size() > 0) {
			ArrayList<PerformNetworkRequest> requests = new ArrayList<PerformNetworkRequest>();
			requests.addAll(requestsPerformed.values());
			SocialWebServiceManager.cancelNetworkRequest(requests);
		}
	}

	@Override
	protected void applySkin() {
		skinName = ApplicationPeriodTrackerLite.getSkin();
		setBackgroundById(R.id.layout_user_post_titlebar);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.pop_in, R.anim.pop_out);
	}

	public void backClick(View v) {
		onBackPressed();
	}

	private void fetchUserPosts() {
		if (ApplicationPeriodTrackerLite.hasInternetConnection()) {
			// There is no paging here, so every fetch shows the full-screen overlay.
			loadingView.setVisibility(View.VISIBLE);
			loadingTextView.setText(getString(R.string.loading_text));

			SocialWebServiceManagerCallback callback = new SocialWebServiceManagerCallback() {
				@SuppressWarnings("unchecked")
				@Override
				public void requestComplete(Object obj, String reqType) {
					requestsPerformed.remove(reqType);
					// For responses of any other type, only the map entry is removed.
					if (reqType.equalsIgnoreCase("fetchAnswersFeedForUserID")) {
						loadingView.setVisibility(View.INVISIBLE);
						// A null result leaves the current rows untouched. Otherwise the list is
						// replaced rather than appended, so repeated resumes don't duplicate rows.
						if (obj != null) {
							userPosts.clear();
							userPosts.addAll((ArrayList<SocialFeed>) obj);
							adapter.notifyDataSetChanged();
						}
					}
				}

				@Override
				public void requestFailed(Object obj, String reqType) {
					requestsPerformed.remove(reqType);
					if (reqType.equalsIgnoreCase("fetchAnswersFeedForUserID")) {
						loadingView.setVisibility(View.INVISIBLE);
						// On failure the previous rows stay visible and an alert is shown.
						showAlert(getString(R.string.social_activity_backup_custom_dialog_there_was));
					}
				}
			};

			PerformNetworkRequest request = SocialWebServiceManager.fetchAnswersFeedForUserID(userProfile.getUniqueID(), callback);
			requestsPerformed.put("fetchAnswersFeedForUserID", request);
		} else {
			showAlert(getString(R.string.no_internet_text));
		}
	}

	private void showAlert(String text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(text);
		builder.setPositiveButton(getString(R.string.button_ok), null);
		builder.create().show();
	}

	/**
	 * Tips and surveys open their own screens; questions, answers and comments open their chat.
	 */
	private void loadFeed(View v) {
		// The row position comes from the tag set in getView.
		SocialFeed feed = userPosts.get(Integer.valueOf(v.getTag().toString()));
		Intent i = new Intent();
		Bundle b = new Bundle();
		// Tips and surveys travel under their own extra keys. Every other type goes to
		// ActivityConversation as "selected_feed".
		if (feed.getContentType() == SocialFeed.PTFEED_CONTENT_TYPE.PTFEED_CONTENT_TIP_TYPE) {
			b.putParcelable("selected_tip_feed", feed);
			i.setClass(this, ActivityTip.class);
		} else if (feed.getContentType() == SocialFeed.PTFEED_CONTENT_TYPE.PTFEED_CONTENT_SURVEY_QUESTION_TYPE) {
			b.putParcelable("selected_survey_feed", feed);
			i.setClass(this, ActivitySurvey.class);
		} else {
			b.putParcelable("selected_feed", feed);
			// Answers and comments also pass their target ID under a type-specific key. Other
			// types pass the feed alone.
			if (feed.getContentType() == SocialFeed.PTFEED_CONTENT_TYPE.PTFEED_CONTENT_ANSWER_TYPE) {
				b.putString("selected_answer_ID", feed.getTargetId());
			} else if (feed.getContentType() == SocialFeed.PTFEED_CONTENT_TYPE.PTFEED_CONTENT_COMMENT_TYPE) {
				b.putString("selected_comment_ID", feed.getTargetId());
			}
			i.setClass(this, ActivityConversation.class);
		}
		i.putExtras(b);
		startActivity(i);
		overridePendingTransition(R.anim.push_in, R.anim.push_out);
	}

	public class PostAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return userPosts.size();
		}

		@Override
		public Object getItem(int position) {
			return userPosts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View currentRowView = convertView;
			// A recycled convertView is reused as is, because all five fields are rewritten below.
			if (currentRowView == null) {
				currentRowView = LayoutInflater.from(ActivityUserPost.this).inflate(R.layout.list_item_feed, null);
			}

			SocialFeed feed = userPosts.get(position);
			SmartImageView imageV = (SmartImageView) currentRowView.findViewById(R.id.imageButton_profile);
			imageV.setImageUrl(feed.getUserInfo().getPhotoURLString());
			((TextView) currentRowView.findViewById(R.id.textView_username)).setText(feed.getUserInfo().getDisplayName());
			((TextView) currentRowView.findViewById(R.id.textView_feed_message)).setText(feed.getFeedStringWithFeedType());
			((TextView) currentRowView.findViewById(R.id.textView_group_name)).setText(feed.getGroupName());
			((TextView) currentRowView.findViewById(R.id.textView_created_time))
					.setText(UtilitiesHelper.shortened_displayTimeFromTime(feed.getCreatedDate()));

			// loadFeed reads this tag back to find the tapped entry.
			currentRowView.setTag(position);
			currentRowView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadFeed(v);
				}
			});
			return currentRowView;
		}
	}
}
