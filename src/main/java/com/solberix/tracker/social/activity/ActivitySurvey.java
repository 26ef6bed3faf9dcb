/*
 * Shows one survey post in a list, with its header on top, its answers as rows loaded page by
 * page, and an options menu for following, marking, deleting and reporting. onCreate reads the
 * post, feed entry or id from the intent extras and builds the header and adapter. onResume either
 * fetches the post by id first or uses the one it was given, then fills the header, asks for the
 * follow status and loads the first page of answers. Every web request is stored in
 * requestsPerformed under its request-type string, each callback removes its own entry, and onStop
 * cancels whatever is still stored. When more pages exist, the adapter appends a loading row, and
 * drawing that row starts the next fetch from the saved lastDate cursor. Taps on formatted links
 * reach ClickHandler, which passes the Uri to loadLinkWithURL for dispatch by scheme.
 */
package com.solberix.tracker.social.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.activity.SuperActivity;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Screen for one survey post and its answers; all callbacks and UI updates run on this activity,
 * and the nested adapter and handler hold it only weakly.
 */
public class ActivitySurvey extends SuperActivity {

	/**
	 * Full post; comes from the extras or from getPostWithID and stays null until then, so the
	 * isPost* helpers and isCurrentUser fall back when it is null.
	 */
	private SocialPost post;
	/**
	 * Feed entry the screen may be opened from; supplies header data and ids (source id, target
	 * id) while the full post is not loaded.
	 */
	private SocialFeed surveyFeed;
	/**
	 * Id from the "selected_survey_id" extra, set when opened through a Survey_Link; used when
	 * neither post nor feed entry is present and preferred first when marking.
	 */
	private String postID;
	/**
	 * Passed on unchanged to the conversation page opened from an answer row.
	 */
	private String backTitle;

	/**
	 * Answers collected over all pages fetched so far; rows index straight into it, so row
	 * position equals list index.
	 */
	private ArrayList<SocialAnswer> answersArray;
	private ListView postListView;
	private View headerView;
	private View closedView;
	private TextView loadingTextView;
	private View loadingView;
	/**
	 * Paging cursor sent with each answers request; null asks for the first page, and each
	 * response replaces it with the value the service returns.
	 */
	private String lastDate;
	/**
	 * One-shot flag set by voteTapped for the owner so the next menu build shows the delete menu;
	 * cleared on the next selection or by rightClick.
	 */
	private boolean deleteItem;
	/**
	 * True for a first-page load (shows the overlay and clears old answers on arrival), false for
	 * page loads started by the adapter's loading row.
	 */
	private boolean isStartFetching;
	/**
	 * True when no further page exists; while false and answers are present, the adapter adds a
	 * loading row at the end.
	 */
	private boolean isFinalContents;
	/**
	 * One-shot flag set by moreTapped so the next menu build shows the report menu; it wins over
	 * deleteItem when both are set.
	 */
	private boolean loadMore;
	/**
	 * Drives the follow/unfollow title and which request the follow item sends; set from the
	 * status request and after follow or unfollow succeed.
	 */
	private boolean isFollowingPost;
	/**
	 * Tracks whether the helpful/vote/more bar under the header is open, so each header tap flips
	 * it.
	 */
	private boolean isHelpfulItemClicked;
	private postAdapter adapter;
	/**
	 * Outstanding requests keyed by request type; a key exists only while its request is in
	 * flight, which the adapter checks to avoid starting a second answers fetch, and onStop
	 * cancels every value.
	 */
	private Map<String, PerformNetworkRequest> requestsPerformed;
	/**
	 * Handler given to the link formatter; its messages carry the tapped link's Uri.
	 */
	private final ClickHandler clickHandler = new ClickHandler(this);

	/**
	 * Opens the public profile of the survey's author, keyed by the author's unique id.
	 */
	private void loadPublicProfile(View v) {

		Intent newPage = new Intent();
		String uniqueID;
		// The profile opened is the loaded post's author, else the feed entry's author. With only
		// the post id, the author is not known until the post loads.
		if (post != null) {
			uniqueID = post.getUserInfo().getUniqueID();
		} else if (surveyFeed == null) {
			return;
		} else {
			uniqueID = surveyFeed.getUserInfo().getUniqueID();
		}
		newPage.putExtra("selected_user", uniqueID);
		newPage.setClass(this, ActivityPublicProfile.class);
		startActivity(newPage);
		overridePendingTransition(R.anim.present_in, R.anim.present_out);

	}

	/**
	 * Rereads the current skin on every call; onResume calls it, so a skin changed on another
	 * screen shows when the user returns.
	 */
	@Override
	protected void applySkin() {

		skinName = ApplicationPeriodTrackerLite.getSkin();
		setBackgroundById(R.id.layout_survey_titlebar);
		setBackgroundById(R.id.button_survey_cancel);

	}

	/**
	 * Builds the list with the survey header as its first item; no data is loaded here, because
	 * onResume starts every fetch.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_survey);

		// The request map must exist before any fetch, because callbacks and onStop read it.
		requestsPerformed = new HashMap<String, PerformNetworkRequest>();
		isFollowingPost = false;
		loadMore = false;
		// The extras may hold any mix of a post, a feed entry and an id; keys that are absent
		// leave their fields null, and with no extras at all every field stays null.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			post = extras.getParcelable("selected_survey_post");
			surveyFeed = extras.getParcelable("selected_survey_feed");
			postID = extras.getString("selected_survey_id");
			backTitle = extras.getString("back_button_title");
		}

		// Create ArrayList to hold survey answers.
		answersArray = new ArrayList<SocialAnswer>();
		// Initial paging state: first-page load, no loading row, no cursor, bar closed.
		isStartFetching = true;
		isFinalContents = true;
		lastDate = null;
		isHelpfulItemClicked = false;

		adapter = new postAdapter(this);

		postListView = (ListView) findViewById(R.id.listview_survey_page);

		// Loading overlay swallows all touches
		loadingView = findViewById(R.id.layout_loading);
		loadingView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				return true;
			}
		});
		// Overlay starts hidden; each request shows it and its callback hides it again.
		loadingView.setVisibility(View.INVISIBLE);
		loadingTextView = (TextView) findViewById(R.id.textView_loading);

		LayoutInflater inflater = LayoutInflater.from(this);
		// The header is inflated without a parent, so list_item_survey's own root layout is used
		// as the header row.
		headerView = inflater.inflate(R.layout.list_item_survey, null);
		// Toggle the helpful/vote/more bar
		headerView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onTapHeader(v);
			}
		});

		// The closed-status banner inside the header stays hidden until
		// updateDisplayWithClosedStatus finds the post closed.
		closedView = headerView.findViewById(R.id.include_conversation_closed);
		closedView.setVisibility(View.GONE);

		// The background behind the author photo opens the author's profile, since the photo's own
		// listener does nothing.
		View imageView = headerView.findViewById(R.id.view_background);
		imageView.setBackgroundResource(R.drawable.bg_round_transparent);

		imageView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				loadPublicProfile(v);

			}
		});
		// The header is added before setAdapter, because older Android versions reject
		// addHeaderView once an adapter is set; header dividers are turned off to match the
		// rounded header backgrounds.
		postListView.addHeaderView(headerView);
		postListView.setHeaderDividersEnabled(false);
		postListView.setAdapter(adapter);

	}

	/**
	 * Runs on first show and on every return to the screen, so answers are reloaded from the first
	 * page each time.
	 */
	@Override
	public void onResume() {
		super.onResume();
		applySkin();
		// Without a full post, it fetches one first; that request's callback then runs the same
		// header, follow-status and answers steps as the branch below.
		if (post == null) {

			fetchSurveyForGivenId();

		} else {
			// Resets paging so the reload starts at the first page; old answers stay visible until
			// the first page arrives and clearAll replaces them.
			isStartFetching = true;
			isFinalContents = true;
			lastDate = null;
			// Notifying now removes any loading row, since isFinalContents was just set true.
			adapter.notifyDataSetChanged();
			updateSurveyHeader();
			getFollowStatusOfPost();
			fetchAnswersForSurvey();
		}

	}

	/**
	 * Cancels every request still stored so no callback updates this screen while it is not
	 * visible; the values are copied into a list because the manager takes a list.
	 */
	public void onStop() {
		super.onStop();
		if (requestsPerformed.size() > 0) {
			ArrayList<PerformNetworkRequest> requests = new ArrayList<PerformNetworkRequest>();
			requests.addAll(requestsPerformed.values());
			SocialWebServiceManager.cancelNetworkRequest(requests);
		}
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		this.overridePendingTransition(R.anim.pop_in, R.anim.pop_out);
	}

	/**
	 * Builds one of three menus from the one-shot flags: the report menu if loadMore, else the
	 * delete menu if deleteItem, else the settings menu, with the mark item only for the post
	 * owner.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		if (loadMore) {
			inflater.inflate(R.layout.menu_survey_loadmore, menu);
		} else if (deleteItem) {
			inflater.inflate(R.layout.menu_delete_item_setting, menu);
		} else {
			if (isCurrentUser()) {
				inflater.inflate(R.layout.menu_survey_withmark_settings, menu);
				MenuItem markItem = menu.findItem(R.id.item_mark_post);
				// For the owner, the mark item reads "unmark" when the post is either closed or
				// answered.
				if (isPostClosed() || isPostAnswered()) {
					markItem.setTitle(R.string.option_unmark_survey);
				} else {
					markItem.setTitle(R.string.option_mark_survey);
				}
			} else {
				inflater.inflate(R.layout.menu_survey_settings, menu);
			}

			// Both settings menus are read for the follow item, whose title follows
			// isFollowingPost.
			MenuItem item = menu.findItem(R.id.item_follow_answer);
			if (isFollowingPost) {
				item.setTitle(R.string.option_unfollow_answers);
			} else {
				item.setTitle(R.string.option_follow_answers);
			}
		}

		return true;
	}

	/**
	 * Clears whichever one-shot flag is set before acting, so the next menu opened through
	 * rightClick shows the settings menu again.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (loadMore) {
			loadMore = false;
			switch (item.getItemId()) {

			case R.id.item_report_abuse:
				reportAbuse();
				break;

			default:
				closeOptionsMenu();
				break;
			}
		} else if (deleteItem) {
			deleteItem = false;
			switch (item.getItemId()) {

			case R.id.item_delete_item:
				deletePost();
				break;

			default:
				closeOptionsMenu();
				break;
			}
		} else {
			// The follow item toggles: it sends unfollow when already following and follow
			// otherwise; the result updates isFollowingPost in the callback.
			if (item.getItemId() == R.id.item_follow_answer) {

				if (isFollowingPost) {
					requestToUnfollowAnswers();
				} else {
					requestToFollowAnswers();
				}

			} else if (isCurrentUser() && item.getItemId() == R.id.item_mark_post) {
				if (isPostClosed()) {
					markAsUnanswered();
				} else {
					markAsAnswered();
				}
			} else {
				closeOptionsMenu();
			}
		}

		return true;
	}

	/**
	 * When the result code is 1100 and the item_type extra is "survey_type", the returned post
	 * replaces the current one; onResume runs after this and redraws the header from it.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == 1100 && ((String) data.getExtras().getSerializable("item_type")).equalsIgnoreCase("survey_type")) {
			post = data.getExtras().getParcelable("result");
		}

	}

	/**
	 * Opens the FAQ for closed posts, shown from the closed banner.
	 */
	public void onClickFAQ(View v) {

		Intent help = new Intent(this, ActivityClosedPostsFAQ.class);
		startActivity(help);

		this.overridePendingTransition(R.anim.present_in, R.anim.present_out);
	}

	public void backClick(View v) {

		onBackPressed();
	}

	/**
	 * Title-bar right button: it clears both one-shot flags, then invalidates before opening so
	 * onCreateOptionsMenu rebuilds the settings menu first.
	 */
	public void rightClick(View v) {

		loadMore = false;
		deleteItem = false;
		invalidateOptionsMenu();
		openOptionsMenu();
	}

	/**
	 * Opens the add-link screen with request code 1100; onActivityResult handles it only for the
	 * "survey_type" item type.
	 */
	public void onClickLink(View v) {

		Intent addNewLink = new Intent(ActivitySurvey.this, ActivityAddLinkToPost.class);
		startActivityForResult(addNewLink, 1100);
		overridePendingTransition(R.anim.push_in, R.anim.push_out);

	}

	/**
	 * First header button: for an active user with a first name and an age above zero, it opens
	 * the editor when the user owns the post and sends a helpful vote otherwise (the labels are
	 * set in updateSurveyHeader).
	 */
	public void helpfulTapped(View v) {
		Log.d("ActivitySurvey", "helpfulTapped");
		if (SocialEngine.getStatus() == SocialEngine.User_Status.PTSGENGINE_USER_STATUS_ACTIVE) {
			SocialUserProfile profile = SocialEngine.userInfo;

			if (profile.getFirstName() != null && !profile.getFirstName().isEmpty()) {

				// An age of zero or less counts as not set, so the age prompt is shown instead of
				// acting.
				if (profile.getAge() <= 0) {
					// If age not updated show the alert dialog
					showCompleteProfileAgeAlert();
				} else {
					if (isCurrentUser()) {
						editPost();
					} else {
						addHelpfulVote(true);
					}
				}

			} else {
				// If profile not updated show the alert dialog
				showCompleteProfileAlert();
			}

		} else if (SocialEngine.getStatus() == SocialEngine.User_Status.PTSGENGINE_USER_STATUS_INACTIVE) {
			// Inactive accounts only get an informational dialog; both buttons just dismiss it.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.dialog_inactive_account_text));
			builder.setPositiveButton(R.string.dialog_delete_OK, null);
			builder.setNegativeButton(R.string.dialog_btn_cancel, null);
			builder.setCancelable(true);
			AlertDialog dialog = builder.create();
			dialog.show();
		} else {
			// Any status other than active or inactive is treated as signed out and opens
			// signup/login.
			Intent newLogin = new Intent(ActivitySurvey.this, ActivitySignupLogin.class);
			startActivity(newLogin);
			overridePendingTransition(R.anim.present_in, R.anim.present_out);
		}

	}

	/**
	 * Second header button, with the same account checks as helpfulTapped; the owner gets the
	 * delete menu through the deleteItem flag, others send a not-helpful vote.
	 */
	public void voteTapped(View v) {

		Log.d("ActivitySurvey", "voteTapped");
		if (SocialEngine.getStatus() == SocialEngine.User_Status.PTSGENGINE_USER_STATUS_ACTIVE) {
			SocialUserProfile profile = SocialEngine.userInfo;

			if (profile.getFirstName() != null && !profile.getFirstName().isEmpty()) {

				if (profile.getAge() <= 0) {
					// If age not updated show the alert dialog
					showCompleteProfileAgeAlert();
				} else {
					if (isCurrentUser()) {
						// The flag is set before invalidateOptionsMenu so the rebuilt menu is the
						// delete menu.
						deleteItem = true;
						invalidateOptionsMenu();
						openOptionsMenu();
					} else {
						addHelpfulVote(false);
					}
				}

			} else {
				// If profile not updated show the alert dialog
				showCompleteProfileAlert();
			}

		} else if (SocialEngine.getStatus() == SocialEngine.User_Status.PTSGENGINE_USER_STATUS_INACTIVE) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.dialog_inactive_account_text));
			builder.setPositiveButton(R.string.dialog_delete_OK, null);
			builder.setNegativeButton(R.string.dialog_btn_cancel, null);
			builder.setCancelable(true);
			AlertDialog dialog = builder.create();
			dialog.show();
		} else {

			Intent newLogin = new Intent(ActivitySurvey.this, ActivitySignupLogin.class);
			startActivity(newLogin);
			overridePendingTransition(R.anim.present_in, R.anim.present_out);
		}

	}

	/**
	 * Third header button, visible only to non-owners; it opens the report menu through the
	 * loadMore flag.
	 */
	public void moreTapped(View v) {

		loadMore = true;
		invalidateOptionsMenu();
		openOptionsMenu();
	}

	/**
	 * Same account checks as the vote buttons, then opens the new-answer screen with the current
	 * post, which is still null if the post has not loaded.
	 */
	public void addAnswerClick(View v) {

		Log.d("ActivitySurvey", "addAnswerClick");
		if (SocialEngine.getStatus() == SocialEngine.User_Status.PTSGENGINE_USER_STATUS_ACTIVE) {
			// SignedIn
			SocialUserProfile profile = SocialEngine.userInfo;

			if (profile.getFirstName() != null && !profile.getFirstName().isEmpty()) {
				if (profile.getAge() <= 0) {
					// If age not updated show the alert dialog
					showCompleteProfileAgeAlert();
				} else {
					Intent addNewPost = new Intent(ActivitySurvey.this, ActivityAddNewPost.class);
					addNewPost.putExtra("selected_post", post);
					startActivity(addNewPost);

					overridePendingTransition(R.anim.push_in, R.anim.push_out);
				}
			} else {
				// If profile not updated show the alert dialog
				showCompleteProfileAlert();
			}

		} else if (SocialEngine.getStatus() == SocialEngine.User_Status.PTSGENGINE_USER_STATUS_INACTIVE) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.dialog_inactive_account_text));
			builder.setPositiveButton(R.string.dialog_delete_OK, null);
			builder.setNegativeButton(R.string.dialog_btn_cancel, null);
			builder.setCancelable(true);
			AlertDialog dialog = builder.create();
			dialog.show();
		} else {
			// SignedOut
			Intent newLogin = new Intent(ActivitySurvey.this, ActivitySignupLogin.class);
			startActivity(newLogin);
			overridePendingTransition(R.anim.present_in, R.anim.present_out);
		}
	}

	/**
	 * Shows the closed banner and hides the add-answer button while the post is closed; INVISIBLE
	 * keeps the button's space so the header layout does not shift.
	 */
	private void updateDisplayWithClosedStatus() {

		Button addButton = (Button) headerView.findViewById(R.id.button_add_answer);

		if (isPostClosed()) {
			String closedMessage = getString(R.string.closed_by_text);
			// A closed post that is also answered shows the answered text in place of the
			// closed-by text.
			if (isPostAnswered()) {
				closedMessage = getString(R.string.mark_survey_text);
			}
			TextView textviewClosed = (TextView) closedView.findViewById(R.id.textview_closed);
			textviewClosed.setText(String.format("%s", closedMessage));

			closedView.setVisibility(View.VISIBLE);
			addButton.setVisibility(View.INVISIBLE);
		} else {
			closedView.setVisibility(View.GONE);
			addButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * False while the full post is not loaded, even if the feed entry describes a closed post.
	 */
	private boolean isPostClosed() {
		boolean isClosed = false;
		if (post != null) {
			isClosed = post.isClosed();
		}

		return isClosed;
	}

	/**
	 * Same fallback as isPostClosed: false until the post loads.
	 */
	private boolean isPostAnswered() {
		boolean isAnswered = false;
		if (post != null) {
			isAnswered = post.isAnswered();
		}

		return isAnswered;
	}

	/**
	 * Prompt for a missing first name; OK opens the profile-name screen, Cancel just closes.
	 */
	private void showCompleteProfileAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		String text = getString(R.string.complete_profile_text);

		builder.setMessage(text);

		builder.setNegativeButton(R.string.dialog_btn_cancel, null);

		builder.setPositiveButton(R.string.dialog_delete_OK, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent updateProfileName = new Intent(ActivitySurvey.this, ActivityUpdateProfileName.class);
				// Load Profile set up screen
				startActivity(updateProfileName);
				overridePendingTransition(R.anim.push_in, R.anim.push_out);
			}
		});

		// Create the AlertDialog
		AlertDialog dialog = builder.create();

		// Display the Alert Dialog
		dialog.show();

	}

	/**
	 * Prompt for a missing age; OK opens the age-options screen.
	 */
	private void showCompleteProfileAgeAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		String text = getString(R.string.complete_profile_age_text);

		builder.setMessage(text);

		builder.setNegativeButton(R.string.dialog_btn_cancel, null);

		builder.setPositiveButton(R.string.dialog_delete_OK, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent ageScreen = new Intent(ActivitySurvey.this, ActivityAgeOptions.class);
				// Load age selection screen
				startActivity(ageScreen);
				overridePendingTransition(R.anim.push_in, R.anim.push_out);
			}
		});

		// Create the AlertDialog
		AlertDialog dialog = builder.create();

		// Display the Alert Dialog
		dialog.show();

	}

	/**
	 * Falls back to the feed entry when the full post is not loaded yet. With neither (opened by
	 * id), or a missing author id, it is not the current user.
	 */
	private boolean isCurrentUser() {
		String sID;
		if (post != null) {
			sID = post.getUserInfo().getUniqueID();
		} else if (surveyFeed != null) {
			sID = surveyFeed.getUserInfo().getUniqueID();
		} else {
			return false;
		}

		return (sID != null && SocialEngine.isCurrentUser(sID));
	}

	/**
	 * Hides the overlay, picks the header background (a top piece when answer rows follow it,
	 * fully rounded when there are none), then redraws the rows.
	 */
	private void refreshAnswersListView() {
		loadingView.setVisibility(View.INVISIBLE);

		RelativeLayout layout = (RelativeLayout) headerView.findViewById(R.id.layout_item_survey);
		if (answersArray.size() > 0) {
			layout.setBackgroundResource(R.drawable.bg_feed_top);
		} else {
			layout.setBackgroundResource(R.drawable.bg_round_social);
		}
		layout.invalidate();

		adapter.notifyDataSetChanged();
	}

	/**
	 * Toggles the helpful/vote/more bar on each tap of the header or of its text outside links.
	 */
	private void onTapHeader(View v) {

		LinearLayout layout = (LinearLayout) headerView.findViewById(R.id.layout_helpful_vote_more);
		if (isHelpfulItemClicked) {
			isHelpfulItemClicked = false;
			layout.setVisibility(View.GONE);
		} else {
			isHelpfulItemClicked = true;
			layout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fills the header from the post if loaded, else from the feed entry, so one of the two must
	 * be set; both callers only reach it once post is set.
	 */
	private void updateSurveyHeader() {

		Log.d("ActivitySurvey", "updateSurveyHeader");

		String urlString;
		String name;
		String message;
		Date createdTime;
		String uniqueID;
		Map<String, String> includedLinks;
		boolean hasMediaItem;
		String mediaURL;

		if (post != null) {
			urlString = post.getUserInfo().getPhotoURLString();
			name = post.getUserInfo().getDisplayName();
			message = post.getTitle();
			createdTime = post.getCreatedDate();
			uniqueID = post.getUniqueID();
			includedLinks = post.getIncludedLinks();
			hasMediaItem = post.hasMediaItem();
			mediaURL = post.getMediumImageURLString();

		} else {
			urlString = surveyFeed.getUserInfo().getPhotoURLString();
			// The feed entry has no display name here, so first and last names are joined with a
			// space; the feed's target id stands in for the post id.
			name = surveyFeed.getUserInfo().getFirstName() + " " + surveyFeed.getUserInfo().getLastName();
			message = surveyFeed.getTitle();
			createdTime = surveyFeed.getCreatedDate();
			uniqueID = surveyFeed.getTargetId();
			includedLinks = surveyFeed.getLinks();
			hasMediaItem = surveyFeed.hasMediaItem();
			mediaURL = surveyFeed.getMediumImageURLString();

		}
		// Final copy of the text for the touch listener below, which passes it to the link hit
		// test.
		final String surveyContent = message;

		SmartImageView imageV = (SmartImageView) findViewById(R.id.imageButton_profile);
		imageV.setImageUrl(urlString);
		imageV.setTag(uniqueID);
		// An empty listener still makes the photo clickable, so taps on it are consumed instead of
		// reaching the header.
		imageV.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
			}
		});

		TextView nameTextView = (TextView) findViewById(R.id.textView_username);
		nameTextView.setText(name);

		TextView contentTextView = (TextView) findViewById(R.id.textView_feed_message);
		// Text with links is turned into spans that post to clickHandler; LinkMovementMethod is
		// needed for those spans to receive taps.
		if (includedLinks != null && includedLinks.size() > 0) {
			SpannableString formattedMessage = UtilitiesHelper.formatLinksToReadableAndClickable(message, includedLinks, clickHandler);
			contentTextView.setText(formattedMessage);
			contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			contentTextView.setText(message);
		}
		// Lets a tap on the text toggle the header unless it lands on a link: ACTION_DOWN shows
		// the header pressed, and on ACTION_UP a miss on both the URL spans and the helper's own
		// links is forwarded as a header click and consumed.
		contentTextView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					headerView.setPressed(true);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					boolean isClickingURL = false;
					TextView messageTV = (TextView) v;
					URLSpan[] links = messageTV.getUrls();
					Layout textLayout = messageTV.getLayout();
					if (links != null && links.length > 0) {
						SpannableString messageString = (SpannableString) messageTV.getText();
						isClickingURL = UtilitiesHelper.isTouchingWebURLinTextView(messageString, textLayout, links, event);
					}

					boolean isClickingLink = UtilitiesHelper.isTouchingLinkinTextView(textLayout, event, surveyContent);

					if (isClickingURL == false && isClickingLink == false) {
						headerView.performClick();
						headerView.setPressed(false);
						return true;
					} else {
						// Returning false leaves the touch to the movement method so the link
						// fires.
						return false;
					}
				}

				return false;
			}

		});

		// Media is reset first and shown again only when the source has a media item, so a redraw
		// never keeps an old image.
		SmartImageView mediaImageView = (SmartImageView) findViewById(R.id.imageview_preview_for_feed);
		mediaImageView.setImageUrl(null);
		View mediaImageBg = findViewById(R.id.imageview_preview_for_feed_background);
		mediaImageView.setVisibility(View.GONE);
		mediaImageBg.setVisibility(View.GONE);

		if (hasMediaItem) {
			mediaImageView.setImageUrl(mediaURL);
			mediaImageView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
				}
			});

			mediaImageView.setVisibility(View.VISIBLE);
			mediaImageBg.setVisibility(View.VISIBLE);
		}

		TextView timeTextView = (TextView) findViewById(R.id.textView_created_time);
		timeTextView.setText(UtilitiesHelper.shortened_displayTimeFromTime(createdTime));

		Button helpful = (Button) findViewById(R.id.button_helpful);
		Button notHelpful = (Button) findViewById(R.id.button_vote);
		Button more = (Button) findViewById(R.id.button_more);

		// Owners see edit and delete on the first two buttons and no more button; others see
		// helpful, vote-down and more, matching the branches in helpfulTapped and voteTapped.
		if (isCurrentUser()) {

			helpful.setText(getString(R.string.button_edit));
			notHelpful.setText(getString(R.string.button_delete));
			more.setVisibility(View.INVISIBLE);
		} else {

			helpful.setText(getString(R.string.button_helpful_text));
			notHelpful.setText(getString(R.string.vote_down_text));
			more.setVisibility(View.VISIBLE);
		}

		updateDisplayWithClosedStatus();
	}

	/**
	 * Asks the service to mark the survey unanswered; it shows an offline dialog when there is no
	 * connection.
	 */
	private void markAsUnanswered() {
		if (ApplicationPeriodTrackerLite.hasInternetConnection()) {

			loadingView.setVisibility(View.VISIBLE);
			loadingTextView.setText(getString(R.string.progress_bar_please_wait));

			SocialWebServiceManagerCallback response = new SocialWebServiceManagerCallback() {

				@Override
				public void requestComplete(Object obj, String reqType) {
					requestsPerformed.remove(reqType);
					loadingView.setVisibility(View.INVISIBLE);

					if (reqType.equalsIgnoreCase("markPostAsUnanswered") == true) {

						// The response object is read as text and parsed as a boolean; only "true"
						// (in any case) clears both closed and answered locally and refreshes the
						// banner and mark title.
						if (obj != null) {
							boolean isUnanswered = Boolean.valueOf(obj.toString());
							if (isUnanswered) {
								post.setIsClosed(false);
								post.setIsAnswered(false);
								updateDisplayWithClosedStatus();
								invalidateOptionsMenu();
							}
						}
					}

				}

				@Override
				public void requestFailed(Object obj, String reqType) {
					requestsPerformed.remove(reqType);
					loadingView.setVisibility(View.INVISIBLE);
					if (reqType.equalsIgnoreCase("markPostAsUnanswered") == true) {

						loadingView.setVisibility(View.INVISIBLE);

						AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySurvey.this);
						String text = getString(R.string.social_activity_backup_custom_dialog_there_was);
						builder.setMessage(text);
						builder.setPositiveButton(R.string.dialog_delete_OK, null);
						// Create the AlertDialog
						AlertDialog dialog = builder.create();

						// Display the Alert Dialog
						dialog.show();
					}
				}
			};

			// Id choice: postID first, then the post's id, then the feed entry's source id.
			String uniqueID = null;
			if (postID != null) {
				Log.d("ActivityConversation", "markAsUnanswered");
				uniqueID = postID;
			} else if (post != null) {
				uniqueID = post.getUniqueID();
			} else if (surveyFeed != null) {
				uniqueID = surveyFeed.getSourceId();
			}

			PerformNetworkRequest request = SocialWebServiceManager.markPostAsUnanswered(uniqueID, response);
			// Stored under the same key the callback removes, so onStop can cancel it while it is
			// in flight.
			requestsPerformed.put("markPostAsUnanswered", request);
		} else {
			// Create an Alert Dialog
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String text = getString(R.string.no_internet_text);
			builder.setMessage(text);
			builder.setPositiveButton(getString(R.string.button_ok), null);
			// Create the AlertDialog
			AlertDialog dialog = builder.create();

			// Display the Alert Dialog
			dialog.show();
		}
	}

	/**
	 * Counterpart of markAsUnanswered: a true response sets both closed and answered on the local
	 * post.
	 */
	private void markAsAnswered() {
		if (ApplicationPeriodTrackerLite.hasInternetConnection()) {

			loadingView.setVisibility(View.VISIBLE);
			loadingTextView.setText(getString(R.string.progress_bar_please_wait));

			SocialWebServiceManagerCallback response = new SocialWebServiceManagerCallback() {

				@Override
				public void requestComplete(Object obj, String reqType) {
					requestsPerformed.remove(reqType);
					loadingView.setVisibility(View.INVISIBLE);

					if (reqType.equalsIgnoreCase("markPostAsAnswered") == true) {

						if (obj != null) {
							boolean isAnswered = Boolean.valueOf(obj.toString());
							if (isAnswered) {
								post.setIsClosed(isAnswered);
								post.setIsAnswered(isAnswered);
								updateDisplayWithClosedStatus();
								invalidateOptionsMenu();
							}
						}
					}

				}

				@Override
				public void requestFailed(Object obj, String reqType) {
					requestsPerformed.remove(reqType);
					loadingView.setVisibility(View.INVISIBLE);
					if (reqType.equalsIgnoreCase("markPostAsAnswered") == true) {

						loadingView.setVisibility(View.INVISIBLE);

						AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySurvey.this);
						String text = getString(R.string.social_activity_backup_custom_dialog_there_was);
						builder.setMessage(text);
						builder.setPositiveButton(R.string.dialog_delete_OK, null);
						// Create the AlertDialog
						AlertDialog dialog = builder.create();

						// Display the Alert Dialog
						dialog.show();
					}
				}
			};

			String uniqueID = null;
			if (postID != null) {
				Log.d("ActivityConversation", "markAsAnswered");
				uniqueID = postID;
			} else if (post != null) {
				uniqueID = post.getUniqueID();
			} else if (surveyFeed != null) {
				uniqueID = surveyFeed.getSourceId();
			}

			PerformNetworkRequest request = SocialWebServiceManager.markPostAsAnswered(uniqueID, response);
			requestsPerformed.put("markPostAsAnswered", request);
		} else {
			// Create an Alert Dialog
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String text = getString(R.string.no_internet_text);
			builder.setMessage(text);
			builder.setPositiveButton(getString(R.string.button_ok), null);
			// Create the AlertDialog
			AlertDialog dialog = builder.create();

			// Display the Alert Dialog
			dialog.show();
		}
	}

	/**
	 * Opens the report screen for the loaded post.
	 */
	private void reportAbuse() {

		Log.d("ActivitySurvey", "reportAbuse");
		Intent report = new Intent(ActivitySurvey.this, ActivityReportAbuse.class);
		report.putExtra("selected_post", post);
		startActivity(report);
		overridePendingTransition(R.anim.present_in, R.anim.present_out);

	}

	/**
	 * Deletes the post with its id, group id, numeric content type and title; on success it leaves
	 * the screen through onBackPressed.
	 */
	private void deletePost() {

		Log.d("ActivitySurvey", "deletePost");
		if (ApplicationPeriodTrackerLite.hasInternetConnection()) {

			loadingView.setVisibility(View.VISIBLE);
			loadingTextView.setText(getString(R.string.progress_bar_please_wait));

			try {
				SocialWebServiceManagerCallback response = new SocialWebServiceManagerCallback() {

					@Override
					public void requestComplete(Object obj, String reqType) {
						requestsPerformed.remove(reqType);
						if (reqType.equalsIgnoreCase("deletePostsWithID") == true) {
							loadingView.setVisibility(View.INVISIBLE);

							onBackPressed();

						}

					}

					@Override
					public void requestFailed(Object obj, String reqType) {
						requestsPerformed.remove(reqType);
						if (reqType.equalsIgnoreCase("deletePostsWithID") == true) {

							loadingView.setVisibility(View.INVISIBLE);

							AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySurvey.this);
							String text = getString(R.string.social_activity_backup_custom_dialog_there_was);
							builder.setMessage(text);
							builder.setPositiveButton(R.string.dialog_delete_OK, null);
							// Create the AlertDialog
							AlertDialog dialog = builder.create();

							// Display the Alert Dialog
							dialog.show();
						}
					}
				};

				PerformNetworkRequest request = SocialWebServiceManager.deletePostsWithID(post.getUniqueID(), post.getGroupID(),UtilitiesHelper.getIntOfContentType( post.getType()),
						post.getTitle(), response);
				requestsPerformed.put("deletePostsWithID", request);

			} catch (UnsupportedEncodingException e) {

				// Clean up and remove progress bar
				loadingView.setVisibility(View.INVISIBLE);

			}
		} else {

			// Create an Alert Dialog
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String text = getString(R.string.no_internet_text);
			builder.setMessage(text);
			builder.setPositiveButton(getString(R.string.button_ok), null);
			// Create the AlertDialog
			AlertDialog dialog = builder.create();

			// Display the Alert Dialog
			dialog.show();
		}
	}

	/**
	 * Opens the editor on the survey text with request code 1000, sending id, group id and the
	 * "survey_type" item type.
	 */
	private void editPost() {

		Intent edit = new Intent(ActivitySurvey.this, ActivityEditor.class);
		edit.putExtra("content", post.getTitle());
		edit.putExtra("item_id", post.getUniqueID());
		edit.putExtra("parent_id", post.getGroupID());
		edit.putExtra("item_type", "survey_type");
		startActivityForResult(edit, 1000);
		overridePendingTransition(R.anim.present_in, R.anim.present_out);

	}

	/**
	 * Sends a vote on the survey, helpful when the flag is true and not helpful when false; the id
	 * comes from the post or, before it loads, from the feed entry's source id.
	 */
	private void addHelpfulVote(final boolean helpful) {
		Log.d("ActivitySurvey", "addHelpfulVote");

		if (ApplicationPeriodTrackerLite.hasInternetConnection()) {

			loadingView.setVisibility(View.VISIBLE);
			loadingTextView.setText(getString(R.string.progress_bar_please_wait));

			String postId;
			if (post != null) {
				postId = post.getUniqueID();
			} else {
				postId = surveyFeed.getSourceId();
			}

			SocialWebServiceManagerCallback response = new SocialWebServiceManagerCallback() {

				@Override
				public void requestComplete(Object obj, String reqType) {
					requestsPerformed.remove(reqType);
					if (reqType.equalsIgnoreCase("addVoteForPostWithID") == true) {

						loadingView.setVisibility(View.INVISIBLE);

						// The success result is a map of counts; they are stored on the post only
						// when it is loaded and are not redrawn here.
						@SuppressWarnings("unchecked")
						Map<String, Integer> voteValues = (Map<String, Integer>) obj;

						if (post != null) {
							post.setTotalVotesCount(voteValues.get("votes_count"));
							post.setHelpfulVotesCount(voteValues.get("helpful_votes_count"));
						}

						AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySurvey.this);
						String text = getString(R.string.vote_posted_succesfully);
						builder.setMessage(text);
						builder.setPositiveButton(R.string.dialog_delete_OK, null);
						// Create the AlertDialog
						AlertDialog dialog = builder.create();

						// Display the Alert Dialog
						dialog.show();
					}

				}

				@Override
				public void requestFailed(Object obj, String reqType) {
					requestsPerformed.remove(reqType);
					if (reqType.equalsIgnoreCase("addVoteForPostWithID") == true) {

						loadingView.setVisibility(View.INVISIBLE);

						AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySurvey.this);
						String text = getString(R.string.social_activity_backup_custom_dialog_there_was);
						builder.setMessage(text);
						builder.setPositiveButton(R.string.dialog_delete_OK, null);
						// Create the AlertDialog
						AlertDialog dialog = builder.create();

						// Display the Alert Dialog
						dialog.show();
					}
				}
			};

			PerformNetworkRequest request = SocialWebServiceManager.addVoteForPostWithID(postId, helpful, response);
			requestsPerformed.put("addVoteForPostWithID", request);
		} else {

			// Create an Alert Dialog
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String text = getString(R.string.no_internet_text);
			builder.setMessage(text);
			builder.setPositiveButton(getString(R.string.button_ok), null);
			// Create the AlertDialog
			AlertDialog dialog = builder.create();

			// Display the Alert Dialog
			dialog.show();
		}
	}

	/**
	 * Follows the survey's answers; on success a dialog confirms it, isFollowingPost becomes true,
	 * and the menu title flips.
	 */
	private void requestToFollowAnswers() {

		Log.d("ActivitySurvey", "requestToFollowAnswers");

		if (ApplicationPeriodTrackerLite.hasInternetConnection()) {

			loadingView.setVisibility(View.VISIBLE);
			loadingTextView.setText(getString(R.string.following_small_text));

			try {
				SocialWebServiceManagerCallback response = new SocialWebServiceManagerCallback() {

					@Override
					public void requestComplete(Object obj, String reqType) {
						requestsPerformed.remove(reqType);
						if (reqType.equalsIgnoreCase("followPostWithID") == true) {
							loadingView.setVisibility(View.INVISIBLE);
							AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySurvey.this);
							String text = getString(R.string.answers_follow_successful_text);
							builder.setMessage(text);
							builder.setPositiveButton(R.string.dialog_delete_OK, null);
							// Create the AlertDialog
							AlertDialog dialog = builder.create();

							// Display the Alert Dialog
							dialog.show();
							isFollowingPost = true;
							invalidateOptionsMenu();
						}

					}

					@Override
					public void requestFailed(Object obj, String reqType) {
						requestsPerformed.remove(reqType);
						if (reqType.equalsIgnoreCase("followPostWithID") == true) {

							loadingView.setVisibility(View.INVISIBLE);
							AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySurvey.this);
							String text = getString(R.string.social_activity_backup_custom_dialog_there_was);
							builder.setMessage(text);
							builder.setPositiveButton(R.string.dialog_delete_OK, null);
							// Create the AlertDialog
							AlertDialog dialog = builder.create();

							// Display the Alert Dialog
							dialog.show();
						}
					}
				};

				PerformNetworkRequest request = SocialWebServiceManager.followPostWithID(post.getUniqueID(), response);
				requestsPerformed.put("followPostWithID", request);
			} catch (UnsupportedEncodingException e) {

				// Clean up and remove progress bar
				loadingView.setVisibility(View.INVISIBLE);
				// Create an Alert Dialog
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				String text = getString(R.string.activity_backup_custom_dialog_there_was);
				builder.setMessage(text);
				builder.setPositiveButton(R.string.dialog_delete_OK, null);
				// Create the AlertDialog
				AlertDialog dialog = builder.create();

				// Display the Alert Dialog
				dialog.show();

			}
		} else {
			// Create an Alert Dialog
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String text = getString(R.string.no_internet_text);
			builder.setMessage(text);
			builder.setPositiveButton(getString(R.string.button_ok), null);
			// Create the AlertDialog
			AlertDialog dialog = builder.create();

			// Display the Alert Dialog
			dialog.show();
		}
	}

	/**
	 * Mirror of requestToFollowAnswers: on success isFollowingPost becomes false and the menu is
	 * rebuilt.
	 */
	private void requestToUnfollowAnswers() {

		Log.d("ActivitySurvey", "requestToUnfollowAnswers");

		if (ApplicationPeriodTrackerLite.hasInternetConnection()) {

			loadingView.setVisibility(View.VISIBLE);
			loadingTextView.setText(getString(R.string.progress_bar_please_wait));

			try {
				SocialWebServiceManagerCallback response = new SocialWebServiceManagerCallback() {

					@Override
					public void requestComplete(Object obj, String reqType) {
						requestsPerformed.remove(reqType);
						if (reqType.equalsIgnoreCase("unfollowPostWithID") == true) {
							loadingView.setVisibility(View.INVISIBLE);
							AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySurvey.this);
							String text = getString(R.string.answers_unfollow_successful_text);
							builder.setMessage(text);
							builder.setPositiveButton(R.string.dialog_delete_OK, null);
							// Create the AlertDialog
							AlertDialog dialog = builder.create();

							// Display the Alert Dialog
							dialog.show();
							isFollowingPost = false;
							invalidateOptionsMenu();
						}

					}

					@Override
					public void requestFailed(Object obj, String reqType) {
						requestsPerformed.remove(reqType);
						if (reqType.equalsIgnoreCase("unfollowPostWithID") == true) {

							loadingView.setVisibility(View.INVISIBLE);
							AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySurvey.this);
							String text = getString(R.string.social_activity_backup_custom_dialog_there_was);
							builder.setMessage(text);
							builder.setPositiveButton(R.string.dialog_delete_OK, null);
							// Create the AlertDialog
							AlertDialog dialog = builder.create();

							// Display the Alert Dialog
							dialog.show();
						}
					}
				};

				PerformNetworkRequest request = SocialWebServiceManager.unfollowPostWithID(post.getUniqueID(), response);
				requestsPerformed.put("unfollowPostWithID", request);
			} catch (UnsupportedEncodingException e) {

				// Clean up and remove progress bar
				loadingView.setVisibility(View.INVISIBLE);
				// Create an Alert Dialog
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				String text = getString(R.string.activity_backup_custom_dialog_there_was);
				builder.setMessage(text);
				builder.setPositiveButton(R.string.dialog_delete_OK, null);
				// Create the AlertDialog
				AlertDialog dialog = builder.create();

				// Display the Alert Dialog
				dialog.show();

			}
		} else {
			// Create an Alert Dialog
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String text = getString(R.string.no_internet_text);
			builder.setMessage(text);
			builder.setPositiveButton(getString(R.string.button_ok), null);
			// Create the AlertDialog
			AlertDialog dialog = builder.create();

			// Display the Alert Dialog
			dialog.show();
		}
	}

	/**
	 * Loads whether the current user follows this post; it needs post to be set, since it reads
	 * post.getUniqueID().
	 */
	private void getFollowStatusOfPost() {

		Log.d("ActivitySurvey", "getFollowStatusOfPost");

		if (ApplicationPeriodTrackerLite.hasInternetConnection()) {

			loadingView.setVisibility(View.VISIBLE);
			loadingTextView.setText(getString(R.string.progress_bar_please_wait));

			SocialWebServiceManagerCallback getFollowStatusCallback = new SocialWebServiceManagerCallback() {

				@Override
				public void requestComplete(Object obj, String reqType) {
					requestsPerformed.remove(reqType);
					if (reqType.equalsIgnoreCase("getFollowStatusForPostWithID") == true) {
						loadingView.setVisibility(View.INVISIBLE);
						// The result is a Boolean that sets the follow flag and menu title; the
						// right title-bar button is enabled only for active users.
						Boolean res = (Boolean) obj;
						isFollowingPost = res;
						invalidateOptionsMenu();

						Button rightButton = (Button) findViewById(R.id.button_right_item);

						if (SocialEngine.getStatus() == SocialEngine.User_Status.PTSGENGINE_USER_STATUS_ACTIVE) {
							rightButton.setEnabled(true);
						} else {
							rightButton.setEnabled(false);
						}
					}

				}

				@Override
				public void requestFailed(Object obj, String reqType) {
					requestsPerformed.remove(reqType);
					if (reqType.equalsIgnoreCase("getFollowStatusForPostWithID") == true) {

						loadingView.setVisibility(View.INVISIBLE);
						AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySurvey.this);
						String text = getString(R.string.social_activity_backup_custom_dialog_there_was);
						builder.setMessage(text);
						builder.setPositiveButton(R.string.dialog_delete_OK, null);
						// Create the AlertDialog
						AlertDialog dialog = builder.create();

						// Display the Alert Dialog
						dialog.show();
					}
				}
			};

			PerformNetworkRequest request = SocialWebServiceManager.getFollowStatusForPostWithID(post.getUniqueID(), getFollowStatusCallback);
			requestsPerformed.put("getFollowStatusForPostWithID", request);
		} else {
			// Create an Alert Dialog
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String text = getString(R.string.no_internet_text);
			builder.setMessage(text);
			builder.setPositiveButton(getString(R.string.button_ok), null);
			// Create the AlertDialog
			AlertDialog dialog = builder.create();

			// Display the Alert Dialog
			dialog.show();
		}

	}

	/**
	 * Loads one page of answers after lastDate. Example: on resume lastDate is null and
	 * isStartFetching is true, so the overlay shows; a reply with shouldLoadMore true and 10
	 * answers sets isFinalContents false and the count to 11. Drawing row 10 (the loading row)
	 * calls this again with isStartFetching false and the new cursor, and that page is appended.
	 */
	private void fetchAnswersForSurvey() {
		Log.d("ActivitySurvey", "fetchAnswersForSurvey");

		if (ApplicationPeriodTrackerLite.hasInternetConnection()) {
			if (isStartFetching) {
				loadingView.setVisibility(View.VISIBLE);
				loadingTextView.setText(getString(R.string.loading_text));
			}
			SocialWebServiceManagerCallback response = new SocialWebServiceManagerCallback() {

				@Override
				public void requestComplete(Object obj, String reqType) {
					requestsPerformed.remove(reqType);
					if (reqType.equalsIgnoreCase("fetchAnswersForPostID") == true) {
						loadingView.setVisibility(View.INVISIBLE);
						if (obj != null) {
							@SuppressWarnings("unchecked")
							Map<Object, Object> data = (Map<Object, Object>) obj;

							// shouldLoadMore arrives as an object whose text is parsed; anything
							// other than "true" ends paging.
							boolean shouldLoadMore = Boolean.parseBoolean(data.get("shouldLoadMore").toString());
							if (shouldLoadMore) {
								isFinalContents = false;
							} else {
								isFinalContents = true;
							}

							// Old answers are cleared only when the first page arrives, so a
							// reload on resume replaces the list instead of appending duplicates.
							if (isStartFetching) {
								if (answersArray.size() > 0) {
									answersArray.clear();
								}
							}

							// The returned cursor is saved for the next page request made by the
							// loading row.
							lastDate = data.get("lastDate").toString();

							@SuppressWarnings("unchecked")
							ArrayList<SocialAnswer> answersTemp = (ArrayList<SocialAnswer>) data.get("answersArray");
							answersArray.addAll(answersTemp);
							refreshAnswersListView();
						}
					}
				}

				@Override
				public void requestFailed(Object obj, String reqType) {
					requestsPerformed.remove(reqType);
					if (reqType.equalsIgnoreCase("fetchAnswersForPostID") == true) {

						loadingView.setVisibility(View.INVISIBLE);
						// On failure, paging is marked final so the loading row disappears;
						// otherwise drawing it again would start another request straight away.
						isFinalContents = true;
						adapter.notifyDataSetChanged();
						AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySurvey.this);
						String text = getString(R.string.social_activity_backup_custom_dialog_there_was);
						builder.setMessage(text);
						builder.setPositiveButton(R.string.dialog_delete_OK, null);
						// Create the AlertDialog
						AlertDialog dialog = builder.create();

						// Display the Alert Dialog
						dialog.show();
					}
				}
			};

			// The request type key is stored so the adapter's loading row does not start a second
			// fetch while this one runs.
			PerformNetworkRequest request = SocialWebServiceManager.fetchAnswersForPostID(post.getUniqueID(), lastDate, response);
			requestsPerformed.put("fetchAnswersForPostID", request);
		} else {
			// No footer while offline, so a redraw does not ask again.
			isFinalContents = true;
			adapter.notifyDataSetChanged();
			// Create an Alert Dialog
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String text = getString(R.string.no_internet_text);
			builder.setMessage(text);
			builder.setPositiveButton(getString(R.string.button_ok), null);
			// Create the AlertDialog
			AlertDialog dialog = builder.create();

			// Display the Alert Dialog
			dialog.show();
		}
	}

	/**
	 * Loads the full post when only a feed entry or an id is known, preferring the feed entry's
	 * source id over postID.
	 */
	private void fetchSurveyForGivenId() {
		Log.d("ActivitySurvey", "fetchSurveyForGivenId");

		if (ApplicationPeriodTrackerLite.hasInternetConnection()) {

			loadingView.setVisibility(View.VISIBLE);
			loadingTextView.setText(getString(R.string.loading_text));

			String postId;
			if (surveyFeed != null) {
				postId = surveyFeed.getSourceId();
			} else {
				postId = postID;
			}

			SocialWebServiceManagerCallback fetchPostIDCallback = new SocialWebServiceManagerCallback() {

				@Override
				public void requestComplete(Object obj, String reqType) {
					requestsPerformed.remove(reqType);
					if (reqType.equalsIgnoreCase("getPostWithID") == true) {
						loadingView.setVisibility(View.INVISIBLE);
						// Once the post is set, it runs the same three steps as onResume; both
						// follow-up requests hide the shared overlay on completion, so the first
						// to finish hides it.
						if (obj != null) {
							post = (SocialPost) obj;
							updateSurveyHeader();
							getFollowStatusOfPost();
							fetchAnswersForSurvey();
						}

					}

				}

				@Override
				public void requestFailed(Object obj, String reqType) {
					requestsPerformed.remove(reqType);
					if (reqType.equalsIgnoreCase("getPostWithID") == true) {

						loadingView.setVisibility(View.INVISIBLE);
						AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySurvey.this);
						String text = getString(R.string.social_activity_backup_custom_dialog_there_was);
						builder.setMessage(text);
						builder.setPositiveButton(R.string.dialog_delete_OK, null);
						// Create the AlertDialog
						AlertDialog dialog = builder.create();

						// Display the Alert Dialog
						dialog.show();
					}

				}

			};

			PerformNetworkRequest request = SocialWebServiceManager.getPostWithID(postId, fetchPostIDCallback);
			requestsPerformed.put("getPostWithID", request);
		} else {
			// Create an Alert Dialog
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String text = getString(R.string.no_internet_text);
			builder.setMessage(text);
			builder.setPositiveButton(getString(R.string.button_ok), null);
			// Create the AlertDialog
			AlertDialog dialog = builder.create();

			// Display the Alert Dialog
			dialog.show();
		}

	}

	/**
	 * The clicked row's tag is its position, set in getView, so it indexes answersArray directly.
	 */
	final void loadConversationPage(View v) {
		// Load conversation page and display information for selected answer

		int position = Integer.valueOf(v.getTag().toString());

		SocialAnswer answer = (SocialAnswer) answersArray.get(position);

		Intent loadPage = new Intent();
		Bundle bundle = new Bundle();
		bundle.putParcelable("selected_answer", answer);
		if (backTitle != null) {
			bundle.putString("back_button_title", backTitle);
		}
		loadPage.putExtras(bundle);
		loadPage.setClass(this, ActivityConversation.class);

		startActivity(loadPage);
		overridePendingTransition(R.anim.push_in, R.anim.push_out);

	}

	/**
	 * The photo's tag is the answer author's profile, set in getView.
	 */
	final void loadUserInfo(View v) {
		SocialUserProfile profile = (SocialUserProfile) v.getTag();

		Intent loadUserInfo = new Intent();
		loadUserInfo.putExtra("selected_user", profile.getUniqueID());
		loadUserInfo.setClass(this, ActivityPublicProfile.class);

		startActivity(loadUserInfo);
		overridePendingTransition(R.anim.present_in, R.anim.present_out);
	}

	/**
	 * Routes a tapped link by its scheme, compared without case: http/https go to the browser, and
	 * the custom schemes open the matching screen with the scheme-specific part as id. Example:
	 * "Tip_Link:abc" opens ActivityTip with selected_tip_id "abc". An unknown scheme opens a
	 * conversation with no id extra.
	 */
	private void loadLinkWithURL(Uri url) {

		String scheme = url.getScheme();
		String urlID = url.getSchemeSpecificPart();

		if (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")) {
			Intent openURL = new Intent(Intent.ACTION_VIEW, url);
			startActivity(openURL);
		} else if (scheme.equalsIgnoreCase("Survey_Link")) {
			Intent newSurvey = new Intent();
			newSurvey.putExtra("selected_survey_id", urlID);
			newSurvey.setClass(this, ActivitySurvey.class);

			startActivity(newSurvey);
			overridePendingTransition(R.anim.push_in, R.anim.push_out);
		} else if (scheme.equalsIgnoreCase("Tip_Link")) {
			Intent newTip = new Intent();
			newTip.putExtra("selected_tip_id", urlID);
			newTip.setClass(this, ActivityTip.class);

			startActivity(newTip);
			overridePendingTransition(R.anim.push_in, R.anim.push_out);
		} else {
			Intent newConversation = new Intent(this, ActivityConversation.class);

			if (scheme.equalsIgnoreCase("Question_Link")) {
				newConversation.putExtra("selected_post_ID", urlID);
			} else if (scheme.equalsIgnoreCase("Answer_Link")) {
				newConversation.putExtra("selected_answer_ID", urlID);
			} else if (scheme.equalsIgnoreCase("Comment_Link")) {
				newConversation.putExtra("selected_comment_ID", urlID);

			} else if (scheme.equalsIgnoreCase("Conversation_Link")) {
				newConversation.putExtra("selected_conversation_ID", urlID);
			}

			startActivity(newConversation);

			overridePendingTransition(R.anim.push_in, R.anim.push_out);

		}

	}

	// //////// Inner Classes /////////

	public static class postAdapter extends BaseAdapter {

		/**
		 * Weak reference so the adapter does not keep the activity alive.
		 */
		private final WeakReference<ActivitySurvey> parentWeakReference;

		public postAdapter(ActivitySurvey parent) {
			super();
			parentWeakReference = new WeakReference<ActivitySurvey>(parent);

		}

		/**
		 * One extra loading row is counted when more pages exist and at least one answer is shown.
		 * Example: 5 answers and isFinalContents false gives 6; when final, 5; with 0 answers, 0
		 * either way.
		 */
		@Override
		public int getCount() {
			ActivitySurvey parent = parentWeakReference.get();
			return !parent.isFinalContents && parent.answersArray.size() > 0 ? parent.answersArray.size() + 1 : parent.answersArray.size();
		}

		/**
		 * Items and ids are not used; rows read answersArray and their position tag instead.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Position equal to the answer count is the loading row; every other position is an answer
		 * row.
		 */
		@Override
		public View getView(int position, View v, final ViewGroup parent) {

			final ActivitySurvey parentActivity = parentWeakReference.get();
			View currentRowView = v;
			if (parentActivity.answersArray.size() > 0 && position == parentActivity.answersArray.size()) {

				LayoutInflater inflater = LayoutInflater.from(parentActivity);
				// The loading row is always inflated fresh, and its null tag keeps it from being
				// reused as an answer row.
				currentRowView = inflater.inflate(R.layout.list_item_loading, null);
				currentRowView.setTag(null);
				// Drawing the loading row fetches the next page, but only when no answers request
				// is in flight, since the row can be redrawn many times.
				if (!parentActivity.requestsPerformed.containsKey("fetchAnswersForPostID")) {
					parentActivity.isStartFetching = false;
					parentActivity.fetchAnswersForSurvey();
				}
			} else {
				// Reuse views if available
				if (currentRowView == null || currentRowView.getTag() == null) {
					LayoutInflater inflater = LayoutInflater.from(parentActivity);
					currentRowView = inflater.inflate(R.layout.list_item_answers, null);
				}
				final View selectedView = currentRowView;

				RelativeLayout layout = (RelativeLayout) currentRowView.findViewById(R.id.layout_parent_answers);
				// Rounded bottom for the last row when no loading row follows, and for a single
				// answer; middle pieces otherwise.
				if (parentActivity.answersArray.size() > 1) {
					if (position == parentActivity.answersArray.size() - 1 && parentActivity.isFinalContents) {
						layout.setBackgroundResource(R.drawable.bg_feed_bottom);
					} else {
						layout.setBackgroundResource(R.drawable.bg_feed_middle);
					}
				} else {
					layout.setBackgroundResource(R.drawable.bg_feed_bottom);
				}
				layout.invalidate();

				final SocialAnswer answer = (SocialAnswer) parentActivity.answersArray.get(position);

				if (answer != null) {

					SmartImageView imageV = (SmartImageView) currentRowView.findViewById(R.id.imageButton_profile);
					imageV.setImageUrl(answer.getUserInfo().getPhotoURLString());
					// Tagging the profile lets loadUserInfo find the author when the photo is
					// tapped.
					imageV.setTag(answer.getUserInfo());
					imageV.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							parentActivity.loadUserInfo(v);
						}
					});

					TextView nameTextView = (TextView) currentRowView.findViewById(R.id.textView_username);
					nameTextView.setText(answer.getUserInfo().getDisplayName());

					TextView messageTextView = (TextView) currentRowView.findViewById(R.id.textView_feed_message);

					if (answer.getIncludedLinks() != null && answer.getIncludedLinks().size() > 0) {
						SpannableString formattedMessage = UtilitiesHelper.formatLinksToReadableAndClickable(answer.getContent(),
								answer.getIncludedLinks(), parentActivity.clickHandler);
						messageTextView.setText(formattedMessage);
						messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
					} else {
						messageTextView.setText(answer.getContent());
					}

					// Same tap routing as the header text: taps outside links are forwarded as a
					// click on this row, opening the conversation.
					messageTextView.setOnTouchListener(new View.OnTouchListener() {

						public boolean onTouch(View v, MotionEvent event) {

							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								selectedView.setPressed(true);
							} else if (event.getAction() == MotionEvent.ACTION_UP) {
								boolean isClickingURL = false;
								TextView messageTV = (TextView) v;
								URLSpan[] links = messageTV.getUrls();
								Layout textLayout = messageTV.getLayout();
								if (links != null && links.length > 0) {
									SpannableString messageString = (SpannableString) messageTV.getText();
									isClickingURL = UtilitiesHelper.isTouchingWebURLinTextView(messageString, textLayout, links, event);
								}

								boolean isClickingLink = UtilitiesHelper.isTouchingLinkinTextView(textLayout, event, answer.getContent());

								if (isClickingURL == false && isClickingLink == false) {
									selectedView.performClick();
									selectedView.setPressed(false);
									return true;
								} else {
									return false;
								}
							}

							return false;
						}

					});

					// Media is cleared before setting, because recycled rows may still show
					// another answer's image.
					SmartImageView mediaImageView = (SmartImageView) currentRowView.findViewById(R.id.imageview_preview_for_feed);
					mediaImageView.setImageUrl(null);
					View mediaImageBg = currentRowView.findViewById(R.id.imageview_preview_for_feed_background);
					mediaImageView.setVisibility(View.GONE);
					mediaImageBg.setVisibility(View.GONE);

					if (answer.hasMediaItem()) {
						mediaImageView.setImageUrl(answer.getSmallImageURLString());
						mediaImageView.setTag(answer);
						mediaImageView.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
							}
						});

						mediaImageView.setVisibility(View.VISIBLE);
						mediaImageBg.setVisibility(View.VISIBLE);
					}

					TextView timeTextView = (TextView) currentRowView.findViewById(R.id.textView_created_time);
					timeTextView.setText(UtilitiesHelper.shortened_displayTimeFromTime(answer.getCreatedDate()));

				}

				// The position tag marks this as an answer row for reuse and tells
				// loadConversationPage which answer was tapped.
				currentRowView.setTag(position);

				// Load conversation page and display information for selected
				// answer
				currentRowView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						parentActivity.loadConversationPage(v);
					}
				});
				// Long presses are not consumed, so they fall through to the list.
				currentRowView.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						return false;
					}
				});

			}
			return currentRowView;
		}

	}

	/**
	 * Receives messages from the link spans, whose obj holds the tapped Uri, and passes it to the
	 * activity; the activity is held weakly.
	 */
	private static class ClickHandler extends Handler {

		private final WeakReference<ActivitySurvey> surveyWeakReference;

		public ClickHandler(ActivitySurvey activity) {
			surveyWeakReference = new WeakReference<ActivitySurvey>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				ActivitySurvey surveyActivity = surveyWeakReference.get();
				Uri keyURL = (Uri) msg.obj;
				surveyActivity.loadLinkWithURL(keyURL);

			}
		}
	}
}
