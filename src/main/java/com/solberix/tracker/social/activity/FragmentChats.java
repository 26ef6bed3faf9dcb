/*
 * Keeps the followed-chats tab in step with the social engine's user status and pages the chat
 * list from the web service. onResume resets the paging state, registers a local broadcast
 * receiver for user-state changes, and calls refreshChatsTab. refreshChatsTab hides every panel,
 * shows the one matching the status, and calls fetchChats for an active member. fetchChats asks
 * for the page after lastDate through one reused callback. Results replace or extend myChats
 * depending on isStartFetching, and ChatsAdapter's trailing loading row triggers the next page.
 * hasExited, set in onPause, makes late callbacks leave the screen untouched, and onStop cancels
 * any request still in requestsPerformed.
 */
package com.solberix.tracker.social.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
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

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Third tab of ActivitySocial: the chats the member follows, newest first and paged by date like
 * FragmentFeed. A row opens its chat; a long press offers to remove it from the list.
 */
public class FragmentChats extends Fragment {
	/**
	 * Set in onAttach and cleared in onDetach. refreshChatsTab returns early while it is null.
	 */
	private ActivitySocial parentActivity;
	private ArrayList<SocialFeed> myChats;
	private ChatsAdapter adapter;
	private View chatsView;
	private View following;
	private View loadingView;
	/**
	 * True when no further page exists. False adds the loading row in ChatsAdapter.getCount.
	 */
	private boolean isFinalContents;
	/**
	 * True for a first-page fetch, which shows the overlay and makes the response replace myChats
	 * instead of appending to it.
	 */
	private boolean isStartFetching;
	/**
	 * Date cursor taken from the last response. Null asks for the newest page.
	 */
	private String lastDate;
	/**
	 * Set in onPause so that responses arriving later don't touch the list or overlay and don't
	 * show alerts.
	 */
	private boolean hasExited;
	/**
	 * Built lazily in fetchChats and reused for later pages. It is dropped in onPause, so the next
	 * fetch builds a new one.
	 */
	private SocialWebServiceManagerCallback fetchChatsCallback;
	private Map<String, PerformNetworkRequest> requestsPerformed;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment is retained across configuration changes. myChats, the adapter and the
		// paging fields survive, while onCreateView builds fresh views.
		setRetainInstance(true);
		requestsPerformed = new HashMap<String, PerformNetworkRequest>();
		myChats = new ArrayList<SocialFeed>();
		adapter = new ChatsAdapter(this);
		// No loading row is shown until a response reports more pages.
		isFinalContents = true;
		isStartFetching = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		chatsView = inflater.inflate(R.layout.activity_social_container, container, false);
		following = chatsView.findViewById(R.id.include_following);
		((ListView) following.findViewById(R.id.listview_following_page)).setAdapter(adapter);
		((TextView) chatsView.findViewById(R.id.textview_authentication_message)).setText(R.string.authentication_chats_text);
		loadingView = following.findViewById(R.id.layout_loading);
		// The overlay consumes every touch, so the list can't be used while it shows.
		loadingView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		loadingView.setVisibility(View.INVISIBLE);
		return chatsView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		parentActivity = (ActivitySocial) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		parentActivity = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		hasExited = false;
		// Registered here and unregistered in onPause, so the tab reacts to user-state broadcasts
		// only while resumed.
		LocalBroadcastManager.getInstance(parentActivity).registerReceiver(mMessageReceiver,
				new IntentFilter(UtilitiesHelper.USER_STATE_BROADCAST));
		// Each resume restarts from the first page. The old rows are replaced when that page
		// arrives.
		isFinalContents = true;
		isStartFetching = true;
		lastDate = null;
		refreshChatsTab();
	}

	@Override
	public void onPause() {
		hasExited = true;
		LocalBroadcastManager.getInstance(parentActivity).unregisterReceiver(mMessageReceiver);
		fetchChatsCallback = null;
		super.onPause();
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

	private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any user-state broadcast redraws the panels through the same path as onResume, which
			// may start a fetch.
			refreshChatsTab();
		}
	};

	/**
	 * Shows the panel that fits SocialEngine.getStatus(), as FragmentFeed does, and fetches the
	 * first page for an active member.
	 */
	public void refreshChatsTab() {
		// Returns when the fragment has no activity, since the views and the alert dialogs need
		// it.
		if (isDetached() || parentActivity == null) {
			return;
		}
		View waiting = chatsView.findViewById(R.id.include_waitingforactivation);
		View loggedOut = chatsView.findViewById(R.id.include_authentication);
		View noInternet = chatsView.findViewById(R.id.include_no_internet);
		View maleMessage = chatsView.findViewById(R.id.include_male_message);
		final View onboarding = chatsView.findViewById(R.id.include_onboarding);
		TextView loadingTextView = (TextView) following.findViewById(R.id.textView_loading);
		// Everything is hidden first, so only the panels chosen below end up visible.
		following.setVisibility(View.INVISIBLE);
		loggedOut.setVisibility(View.INVISIBLE);
		waiting.setVisibility(View.INVISIBLE);
		noInternet.setVisibility(View.INVISIBLE);
		maleMessage.setVisibility(View.INVISIBLE);
		onboarding.setVisibility(View.INVISIBLE);
		loadingView.setVisibility(View.INVISIBLE);
		switch (SocialEngine.getStatus()) {
		case PTSGENGINE_USER_STATUS_CONNECTING:
			following.setVisibility(View.VISIBLE);
			loadingTextView.setText(getString(R.string.logging_in_progress));
			loadingView.setVisibility(View.VISIBLE);
			break;
		case PTSGENGINE_USER_STATUS_INACTIVE:
			waiting.setVisibility(View.VISIBLE);
			break;
		case PTSGENGINE_USER_STATUS_NOINTERNET:
			noInternet.setVisibility(View.VISIBLE);
			break;
		case PTSGENGINE_USER_STATUS_ACTIVE:
			// A gender value of 2 shows the maleMessage panel instead of the list, and no fetch is
			// made.
			if (SocialEngine.userInfo != null && SocialEngine.userInfo.getGender() == 2) {
				maleMessage.setVisibility(View.VISIBLE);
				break;
			}
			following.setVisibility(View.VISIBLE);
			loadingTextView.setText(getString(R.string.loading_text));
			fetchChats();
			// The onboarding card lies over the list until closed. Closing records that it was
			// shown, so later refreshes skip it.
			if (!ApplicationPeriodTrackerLite.hasShownChatOnboard()) {
				onboarding.setVisibility(View.VISIBLE);
				((TextView) onboarding.findViewById(R.id.textview_onboard_text)).setText(getString(R.string.onboard_chat_text));
				onboarding.findViewById(R.id.button_onboarding_close).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onboarding.setVisibility(View.INVISIBLE);
						ApplicationPeriodTrackerLite.setHasShownChatOnboard();
					}
				});
			}
			break;
		default:
			loggedOut.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Requests the page after lastDate; the overlay shows only for the first page.
	 */
	private void fetchChats() {
		if (isStartFetching) {
			loadingView.setVisibility(View.VISIBLE);
		}
		// The same callback serves every page until onPause clears it.
		if (fetchChatsCallback == null) {
			fetchChatsCallback = new SocialWebServiceManagerCallback() {
				@SuppressWarnings("unchecked")
				@Override
				public void requestComplete(Object obj, String reqType) {
					requestsPerformed.remove(reqType);
					if (!hasExited && obj != null) {
						Map<Object, Object> data = (Map<Object, Object>) obj;
						// The value is unboxed directly, so the response must hold
						// "shouldLoadMore". A false value marks the last page and removes the
						// loading row.
						isFinalContents = !(Boolean) data.get("shouldLoadMore");
						// A first-page response replaces the old rows, and later pages append to
						// them.
						if (isStartFetching) {
							myChats.clear();
						}
						// toString is called on this value, so the response must hold "lastDate".
						// It becomes the cursor for the next page.
						lastDate = data.get("lastDate").toString();
						myChats.addAll((ArrayList<SocialFeed>) data.get("chatsArray"));
						adapter.notifyDataSetChanged();
						loadingView.setVisibility(View.INVISIBLE);
					}
				}

				@Override
				public void requestFailed(Object obj, String reqType) {
					requestsPerformed.remove(reqType);
					if (!hasExited) {
						loadingView.setVisibility(View.INVISIBLE);
						// Marking the contents final removes the loading row, so a failed page
						// isn't retried by the next draw.
						isFinalContents = true;
						showAlertDialog(getString(R.string.social_fetch_feed_error));
					}
				}
			};
		}
		try {
			// Stored under the key that ChatsAdapter checks, so the loading row starts no second
			// page while this one is pending.
			requestsPerformed.put("fetchChatsFeedWithMaxDate", SocialWebServiceManager.fetchChatsFeedWithMaxDate(lastDate, fetchChatsCallback));
		} catch (UnsupportedEncodingException e) {
			// When the request can't be built, nothing is stored and the overlay is hidden with no
			// alert.
			loadingView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Opens the chat of a row; the row's tag holds its position in myChats.
	 */
	final void loadChat(View v) {
		// The tag holds the row's index in myChats, set in ChatsAdapter.getView.
		SocialFeed feed = myChats.get(Integer.valueOf(v.getTag().toString()));
		Intent i = new Intent(parentActivity, ActivityConversation.class);
		i.putExtra("selected_feed", feed);
		// Answers and comments also pass their target ID under a type-specific key. Other types
		// pass the feed alone.
		if (feed.getContentType() == SocialFeed.PTFEED_CONTENT_TYPE.PTFEED_CONTENT_ANSWER_TYPE) {
			i.putExtra("selected_answer_ID", feed.getTargetId());
		} else if (feed.getContentType() == SocialFeed.PTFEED_CONTENT_TYPE.PTFEED_CONTENT_COMMENT_TYPE) {
			i.putExtra("selected_comment_ID", feed.getTargetId());
		}
		startActivity(i);
		parentActivity.overridePendingTransition(R.anim.push_in, R.anim.push_out);
	}

	/**
	 * Asks, then removes the chat of a row from the list (the member stops following it).
	 */
	final void removeChat(View v) {
		// The entry is captured now, so the removal targets this feed even if the rows shift
		// before the dialog is confirmed.
		final SocialFeed feed = myChats.get(Integer.valueOf(v.getTag().toString()));
		AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
		builder.setMessage(getString(R.string.remove_chat_text));
		builder.setNegativeButton(R.string.dialog_btn_cancel, null);
		builder.setPositiveButton(R.string.dialog_delete_OK, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				SocialWebServiceManagerCallback callback = new SocialWebServiceManagerCallback() {
					@Override
					public void requestComplete(Object obj, String reqType) {
						requestsPerformed.remove(reqType);
						// Removed by object, not by position.
						myChats.remove(feed);
						adapter.notifyDataSetChanged();
					}

					@Override
					public void requestFailed(Object obj, String reqType) {
						requestsPerformed.remove(reqType);
						showAlertDialog(getString(R.string.social_activity_backup_custom_dialog_there_was));
					}
				};
				// Stored so onStop can cancel it if the tab stops first.
				requestsPerformed.put("unsubscribeFromChatsFeedWithEntry", SocialWebServiceManager.unsubscribeFromChatsFeedWithEntry(feed, callback));
			}
		});
		builder.create().show();
	}

	private void showAlertDialog(String text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
		builder.setMessage(text);
		builder.setPositiveButton(R.string.dialog_delete_OK, null);
		builder.create().show();
	}

	/**
	 * Rows of the chats list, with a loading row at the end while more pages remain.
	 */
	static class ChatsAdapter extends BaseAdapter {
		/**
		 * The adapter holds the fragment only through a weak reference, and every method reads it
		 * back with get().
		 */
		private final WeakReference<FragmentChats> parentWeakReference;

		public ChatsAdapter(FragmentChats fragment) {
			parentWeakReference = new WeakReference<FragmentChats>(fragment);
		}

		@Override
		public int getCount() {
			FragmentChats fragment = parentWeakReference.get();
			// Example: 20 chats with more to load give 21 rows, the last being the loading row.
			return fragment.myChats.size() + (fragment.isFinalContents ? 0 : 1);
		}

		@Override
		public Object getItem(int position) {
			FragmentChats fragment = parentWeakReference.get();
			return position >= fragment.myChats.size() ? null : fragment.myChats.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final FragmentChats fragment = parentWeakReference.get();
			LayoutInflater inflater = LayoutInflater.from(fragment.parentActivity);
			SocialFeed feed = (SocialFeed) getItem(position);
			if (feed == null) {
				// The pending-request check keeps repeated draws of the loading row from sending
				// duplicate page requests. Clearing isStartFetching makes the response append and
				// skips the overlay.
				if (!fragment.requestsPerformed.containsKey("fetchChatsFeedWithMaxDate")) {
					fragment.isStartFetching = false;
					fragment.fetchChats();
				}
				return inflater.inflate(R.layout.list_item_loading, null);
			}
			// A new row is inflated on every call and convertView is ignored, so no state from a
			// previous row carries over.
			View row = inflater.inflate(R.layout.list_item_feed, null);
			SmartImageView imageV = (SmartImageView) row.findViewById(R.id.imageButton_profile);
			imageV.setImageUrl(feed.getUserInfo() != null ? feed.getUserInfo().getPhotoURLString() : null);
			((TextView) row.findViewById(R.id.textView_username)).setText(feed.getUserInfo() != null ? feed.getUserInfo().getDisplayName() : "");
			((TextView) row.findViewById(R.id.textView_feed_message)).setText(feed.getMessage());
			((TextView) row.findViewById(R.id.textView_group_name)).setText(feed.getGroupName());
			((TextView) row.findViewById(R.id.textView_created_time)).setText(UtilitiesHelper.shortened_displayTimeFromTime(feed.getCreatedDate()));
			// Chat rows always hide the feed preview images.
			row.findViewById(R.id.imageview_preview_for_feed).setVisibility(View.GONE);
			row.findViewById(R.id.imageview_preview_for_feed_background).setVisibility(View.GONE);
			// loadChat and removeChat read this tag back to find the entry.
			row.setTag(position);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fragment.loadChat(v);
				}
			});
			row.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					fragment.removeChat(v);
					// Returning true consumes the long press, so the normal click doesn't also
					// open the chat.
					return true;
				}
			});
			return row;
		}
	}
}
