/*
 * Lists a user's conversation replies, fetched from SocialWebServiceManager one page at a time.
 * onResume clears the list and the lastDate cursor, then calls fetchConversations. Each completed
 * request appends its page and records the server's lastDate and shouldLoadMore. While
 * shouldLoadMore is true, ConversationAdapter shows one extra loading row, and drawing that row
 * fetches the next page. isFetching keeps a second request from starting while one is pending. The
 * pending request is kept in requestsPerformed so onStop can cancel it.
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

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists the chat replies of the shown user (the "selected_userID" extra, else the signed-in
 * user), newest first and paged by date: a loading row at the end fetches the next page. Tapping
 * a reply opens its chat.
 */
public class ActivityUserConversations extends SuperActivity {

	/**
	 * The user whose replies are listed, read once in onCreate and passed to every page request.
	 */
	private String userID;
	private ArrayList<SocialConversation> conversations;
	/**
	 * True while the server reports more pages. It adds the trailing loading row in getCount.
	 */
	private boolean shouldLoadMore;
	/**
	 * Date cursor for the next page. Null asks for the first page, which is the only fetch that
	 * shows the full-screen overlay.
	 */
	private String lastDate;
	/**
	 * Guards against overlapping requests, since the list may draw the loading row several times
	 * while a page is in flight.
	 */
	private boolean isFetching;
	private ConversationAdapter adapter;
	private Map<String, PerformNetworkRequest> requestsPerformed;
	private View loadingView;
	private TextView loadingTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_conversations);

		requestsPerformed = new HashMap<String, PerformNetworkRequest>();

		userID = getIntent().getStringExtra("selected_userID");
		// Falls back to the signed-in user when no user ID was passed.
		if (userID == null) {
			userID = SocialEngine.userInfo.getUniqueID();
		}

		conversations = new ArrayList<SocialConversation>();
		adapter = new ConversationAdapter();
		ListView listView = (ListView) findViewById(R.id.listview_user_conversations_page);
		listView.setAdapter(adapter);

		loadingView = findViewById(R.id.layout_loading);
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
		// every return starts again from the newest page
		conversations.clear();
		lastDate = null;
		shouldLoadMore = false;
		// The adapter is notified before fetching, so the old rows and the loading row disappear
		// at once.
		adapter.notifyDataSetChanged();
		fetchConversations();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (requestsPerformed.size() > 0) {
			ArrayList<PerformNetworkRequest> requests = new ArrayList<PerformNetworkRequest>();
			requests.addAll(requestsPerformed.values());
			SocialWebServiceManager.cancelNetworkRequest(requests);
		}
		// Cleared so that the fetch in the next onResume is not blocked by a request cancelled
		// here.
		isFetching = false;
	}

	@Override
	protected void applySkin() {
		skinName = ApplicationPeriodTrackerLite.getSkin();
		setBackgroundById(R.id.layout_user_conversations_titlebar);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.pop_in, R.anim.pop_out);
	}

	public void backClick(View v) {
		onBackPressed();
	}

	private void fetchConversations() {
		// Returns at once while a page is pending, so repeated draws of the loading row start only
		// one request.
		if (isFetching) {
			return;
		}
		if (ApplicationPeriodTrackerLite.hasInternetConnection()) {
			isFetching = true;
			// Later pages show only the loading row, not the overlay.
			if (lastDate == null) {
				loadingView.setVisibility(View.VISIBLE);
				loadingTextView.setText(getString(R.string.loading_text));
			}

			SocialWebServiceManagerCallback callback = new SocialWebServiceManagerCallback() {
				@SuppressWarnings("unchecked")
				@Override
				public void requestComplete(Object obj, String reqType) {
					requestsPerformed.remove(reqType);
					// For responses of any other type, only the map entry is removed.
					if (reqType.equalsIgnoreCase("fetchConversationsForUserID")) {
						isFetching = false;
						loadingView.setVisibility(View.INVISIBLE);
						Map<Object, Object> data = (Map<Object, Object>) obj;
						// The value is unboxed directly, so the response must carry
						// "shouldLoadMore".
						shouldLoadMore = (Boolean) data.get("shouldLoadMore");
						lastDate = (String) data.get("lastDate");
						// A page without a conversations array ends paging. The loading row then
						// disappears and triggers no further fetch.
						if (data.get("conversationsArray") != null) {
							conversations.addAll((ArrayList<SocialConversation>) data.get("conversationsArray"));
						} else {
							shouldLoadMore = false;
						}
						adapter.notifyDataSetChanged();
					}
				}

				@Override
				public void requestFailed(Object obj, String reqType) {
					requestsPerformed.remove(reqType);
					if (reqType.equalsIgnoreCase("fetchConversationsForUserID")) {
						isFetching = false;
						// Ending paging after a failure removes the loading row, so drawing it
						// cannot retry over and over.
						shouldLoadMore = false;
						loadingView.setVisibility(View.INVISIBLE);
						adapter.notifyDataSetChanged();
						showAlert(getString(R.string.social_activity_backup_custom_dialog_there_was));
					}
				}
			};

			try {
				PerformNetworkRequest request = SocialWebServiceManager.fetchConversationsForUserID(userID, lastDate, callback);
				requestsPerformed.put("fetchConversationsForUserID", request);
			} catch (UnsupportedEncodingException e) {
				isFetching = false;
				loadingView.setVisibility(View.INVISIBLE);
			}
		} else {
			// Without a connection, paging stops and the loading row is removed before the alert.
			shouldLoadMore = false;
			adapter.notifyDataSetChanged();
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
	 * Treats null, "" and the literal text "null" as no ID. For example, an answer ID of "null"
	 * falls through to the comment ID or the post ID.
	 */
	private static boolean hasID(String id) {
		return id != null && id.length() > 0 && !id.equals("null");
	}

	/**
	 * Opens the chat the reply belongs to (of an answer, a comment or else the post), scrolled to
	 * the reply.
	 */
	private void loadConversation(View v) {
		// The row's tag is its index in conversations, set in getView.
		SocialConversation conversation = conversations.get(Integer.valueOf(v.getTag().toString()));
		Intent i = new Intent(this, ActivityConversation.class);
		if (hasID(conversation.getAnswerId())) {
			i.putExtra("selected_answer_ID", conversation.getAnswerId());
		} else if (hasID(conversation.getCommentId())) {
			i.putExtra("selected_comment_ID", conversation.getCommentId());
		} else {
			i.putExtra("selected_post_ID", conversation.getPostId());
		}
		i.putExtra("selected_conversation_ID", conversation.getUniqueID());
		startActivity(i);
		overridePendingTransition(R.anim.push_in, R.anim.push_out);
	}

	public class ConversationAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// one more row while another page waits
			return conversations.size() + (shouldLoadMore ? 1 : 0);
		}

		@Override
		public Object getItem(int position) {
			// The trailing loading row has no item and returns null.
			return position < conversations.size() ? conversations.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(ActivityUserConversations.this);
			// A position equal to the list size is the extra loading row, which exists only while
			// shouldLoadMore is true. Drawing it requests the next page.
			if (position == conversations.size()) {
				fetchConversations();
				return inflater.inflate(R.layout.list_item_loading, null);
			}

			View currentRowView = convertView;
			// The loading row is inflated without a tag, so a recycled loading view is never
			// reused as a reply row.
			if (currentRowView == null || currentRowView.getTag() == null) {
				currentRowView = inflater.inflate(R.layout.list_item_feed, null);
			}

			SocialConversation conversation = conversations.get(position);
			if (conversation.getUserInfo() != null) {
				SmartImageView imageV = (SmartImageView) currentRowView.findViewById(R.id.imageButton_profile);
				imageV.setImageUrl(conversation.getUserInfo().getPhotoURLString());
				((TextView) currentRowView.findViewById(R.id.textView_username)).setText(conversation.getUserInfo().getDisplayName());
			}
			((TextView) currentRowView.findViewById(R.id.textView_feed_message)).setText(conversation.getContent());
			((TextView) currentRowView.findViewById(R.id.textView_created_time))
					.setText(UtilitiesHelper.shortened_displayTimeFromTime(conversation.getCreatedDate()));

			// loadConversation reads this tag back to find the tapped reply.
			currentRowView.setTag(position);
			currentRowView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadConversation(v);
				}
			});
			return currentRowView;
		}
	}
}
