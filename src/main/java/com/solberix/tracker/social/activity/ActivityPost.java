/*
 * Shows one group's posts in a list that pages by date. fetchPosts asks fetchPostsForGroupID for
 * the page after lastDate; requestComplete appends that page and stores the next lastDate and
 * whether more pages remain. The adapter's trailing loading row asks for the next page when it is
 * drawn, and each resume starts again from the first page. The same callback also handles block
 * and unblock, setting isBlocked and rebuilding the options menu, whose block item toggles between
 * the two. Requests in flight are kept by name and cancelled in onStop, and links inside a post's
 * text go through clickHandler.
 */
package com.solberix.tracker.social.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ListView;

import com.loopj.android.image.SmartImageView;
import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.activity.SuperActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A group's posts ("selected_group", optional "back_button_title"), newest first and paged by date
 * over fetchPostsForGroupID. A row opens its question, survey or tip; a new post goes through the
 * community guidelines to ActivityAddNewPost; the settings button blocks or unblocks the group.
 */
public class ActivityPost extends SuperActivity implements SocialWebServiceManagerCallback {

	/**
	 * Taken from the "selected_group" extra. onCreate reads the extras without a null check, so
	 * callers must pass them.
	 */
	private SocialGroup group;
	private final ArrayList<SocialPost> postsArray = new ArrayList<SocialPost>();
	/**
	 * Cursor for the next page. Null means the first page, which shows the full-screen overlay
	 * and, when it arrives, replaces the list instead of appending to it.
	 */
	private String lastDate;
	/**
	 * True once the server reports no more pages, and also after an offline attempt or a failed
	 * load; while true, the trailing loading row is hidden.
	 */
	private boolean isFinalContents;
	/**
	 * Stops the loading row from asking again while a page is still on its way.
	 */
	private boolean isFetching;
	/**
	 * Read from SocialEngine at start, then set from each block or unblock answer; it decides the
	 * menu title.
	 */
	private boolean isBlocked;
	private PostsAdapter adapter;
	private View loadingView;
	private Map<String, PerformNetworkRequest> requestsPerformed;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post);

		requestsPerformed = new HashMap<String, PerformNetworkRequest>();
		Bundle b = getIntent().getExtras();
		group = b.getParcelable("selected_group");
		String backTitle = b.getString("back_button_title");
		if(backTitle != null)
		{
			((Button)findViewById(R.id.button_post_back)).setText(backTitle);
		}
		((TextView)findViewById(R.id.textview_titlebar_group)).setText(group.getName());
		isBlocked = SocialEngine.hasBlockedGroupWithID(group.getUniqueID());

		adapter = new PostsAdapter();
		((ListView)findViewById(R.id.listview_posts)).setAdapter(adapter);
		loadingView = findViewById(R.id.layout_loading);
		loadingView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		applySkin();
		// From the first page again, so a post just written shows at the top.
		lastDate = null;
		fetchPosts();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		if(requestsPerformed.size() > 0)
		{
			ArrayList<PerformNetworkRequest> requests = new ArrayList<PerformNetworkRequest>();
			requests.addAll(requestsPerformed.values());
			SocialWebServiceManager.cancelNetworkRequest(requests);
			// The map is cleared and isFetching reset, so after a return the trailing row or
			// onResume can fetch again.
			requestsPerformed.clear();
			isFetching = false;
		}
	}

	@Override
	protected void applySkin()
	{
		skinName = ApplicationPeriodTrackerLite.getSkin();
		setBackgroundById(R.id.layout_post_titlebar);
		setBackgroundById(R.id.button_post_back);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		overridePendingTransition(R.anim.pop_in, R.anim.pop_out);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.layout.menu_post_settings, menu);
		// The title follows the current state, so this one item both blocks and unblocks.
		menu.findItem(R.id.item_block_group).setTitle(isBlocked ? R.string.social_option_unblock_group : R.string.social_option_block_group);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(item.getItemId() == R.id.item_block_group)
		{
			blockOrUnblockGroup();
		}
		return true;
	}

	public void backClick(View v)
	{
		onBackPressed();
	}

	public void rightClick(View v)
	{
		// The menu is rebuilt first so its title reflects isBlocked before it opens.
		invalidateOptionsMenu();
		openOptionsMenu();
	}

	public void newPostClick(View v)
	{
		// Active members see the guidelines first, inactive members get a message, and any other
		// status is sent to sign-up or log-in.
		if(SocialEngine.getStatus() == SocialEngine.User_Status.PTSGENGINE_USER_STATUS_ACTIVE)
		{
			Intent i = new Intent(this, ActivityCommunityGuidelines.class);
			i.putExtra("selected_group", group);
			startActivity(i);
			overridePendingTransition(R.anim.push_in, R.anim.push_out);
		}
		else if(SocialEngine.getStatus() == SocialEngine.User_Status.PTSGENGINE_USER_STATUS_INACTIVE)
		{
			showMessage(getString(R.string.dialog_inactive_account_text));
		}
		else
		{
			startActivity(new Intent(this, ActivitySignupLogin.class));
			overridePendingTransition(R.anim.present_in, R.anim.present_out);
		}
	}

	private void loadPost(SocialPost post)
	{
		Intent i = new Intent();
		// Tips and surveys have their own screens, and every other post type opens as a
		// conversation. Each screen gets its post under its own key name.
		if(post.getType() == SocialPost.PTPOST_TYPE.PTPOST_TYPE_TIP)
		{
			i.putExtra("selected_tip_post", post);
			i.setClass(this, ActivityTip.class);
		}
		else if(post.getType() == SocialPost.PTPOST_TYPE.PTPOST_TYPE_SURVEY_QUESTION)
		{
			i.putExtra("selected_survey_post", post);
			i.setClass(this, ActivitySurvey.class);
		}
		else
		{
			i.putExtra("selected_post", post);
			i.setClass(this, ActivityConversation.class);
		}
		// The group name labels the back button of the next screen; it is the same extra this
		// screen reads in onCreate.
		i.putExtra("back_button_title", group.getName());
		startActivity(i);
		overridePendingTransition(R.anim.push_in, R.anim.push_out);
	}

	private void fetchPosts()
	{
		if(!ApplicationPeriodTrackerLite.hasInternetConnection())
		{
			// No footer while offline, so a redraw does not ask again.
			isFinalContents = true;
			adapter.notifyDataSetChanged();
			showMessage(getString(R.string.no_internet_text));
			return;
		}
		isFetching = true;
		if(lastDate == null)
		{
			// Later pages show no overlay, because the trailing loading row stands in for it.
			loadingView.setVisibility(View.VISIBLE);
		}
		// The map holds one entry per name, so a new fetch replaces the stored one.
		requestsPerformed.put("fetchPostsForGroupID", SocialWebServiceManager.fetchPostsForGroupID(group.getUniqueID(), lastDate, this));
	}

	private void blockOrUnblockGroup()
	{
		if(!ApplicationPeriodTrackerLite.hasInternetConnection())
		{
			showMessage(getString(R.string.no_internet_text));
			return;
		}
		loadingView.setVisibility(View.VISIBLE);
		try
		{
			if(isBlocked)
			{
				// Whichever request answers, requestComplete sets isBlocked from the request name.
				requestsPerformed.put("unblockGroupWithID", SocialWebServiceManager.unblockGroupWithID(group.getUniqueID(), this));
			}
			else
			{
				requestsPerformed.put("blockGroupWithID", SocialWebServiceManager.blockGroupWithID(group.getUniqueID(), this));
			}
		}
		catch(UnsupportedEncodingException e)
		{
			// An encoding failure only hides the overlay; the menu stays as it was.
			loadingView.setVisibility(View.INVISIBLE);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void requestComplete(Object obj, String reqType)
	{
		requestsPerformed.remove(reqType);
		// The overlay is hidden for every kind of answer.
		loadingView.setVisibility(View.INVISIBLE);
		if(reqType.equalsIgnoreCase("fetchPostsForGroupID"))
		{
			Map<Object, Object> data = (Map<Object, Object>)obj;
			// Checked before lastDate is overwritten below: a first page replaces the list, and
			// any later page is appended.
			if(lastDate == null)
			{
				postsArray.clear();
			}
			postsArray.addAll((ArrayList<SocialPost>)data.get("postsArray"));
			// shouldLoadMore false marks the end. For example, 20 posts with shouldLoadMore true
			// give 21 list rows, the last of them the loading row.
			isFinalContents = !(Boolean)data.get("shouldLoadMore");
			lastDate = (String)data.get("lastDate");
			isFetching = false;
			adapter.notifyDataSetChanged();
		}
		else
		{
			// A blockGroupWithID answer sets true and an unblockGroupWithID answer sets false; the
			// menu is then rebuilt to match.
			isBlocked = reqType.equalsIgnoreCase("blockGroupWithID");
			invalidateOptionsMenu();
		}
	}

	@Override
	public void requestFailed(Object obj, String reqType)
	{
		requestsPerformed.remove(reqType);
		loadingView.setVisibility(View.INVISIBLE);
		if(reqType.equalsIgnoreCase("fetchPostsForGroupID"))
		{
			// No further pages after a failed one, so the footer does not keep asking.
			isFetching = false;
			isFinalContents = true;
			adapter.notifyDataSetChanged();
		}
		// Every failure, whether paging, block or unblock, ends in the same message.
		showMessage(getString(R.string.social_activity_backup_custom_dialog_there_was));
	}

	private void showMessage(String text)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(text);
		builder.setPositiveButton(R.string.dialog_delete_OK, null);
		builder.create().show();
	}

	/** A tapped link opens its survey, tip or chat, as FragmentFeed's links do. */
	private final Handler clickHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Each link is a Uri whose scheme names its kind and whose scheme-specific part is the
			// id.
			Uri url = (Uri)msg.obj;
			String scheme = url.getScheme();
			String id = url.getSchemeSpecificPart();
			Intent i = new Intent(ActivityPost.this, ActivityConversation.class);
			// Web links leave the app through ACTION_VIEW, which replaces the conversation intent
			// built above.
			if(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))
			{
				i = new Intent(Intent.ACTION_VIEW, url);
			}
			else if(scheme.equalsIgnoreCase("Survey_Link"))
			{
				i.setClass(ActivityPost.this, ActivitySurvey.class).putExtra("selected_survey_id", id);
			}
			else if(scheme.equalsIgnoreCase("Tip_Link"))
			{
				i.setClass(ActivityPost.this, ActivityTip.class).putExtra("selected_tip_id", id);
			}
			else
			{
				// Other schemes keep ActivityConversation and derive the extra key from the
				// scheme: "Question_Link" gives "selected_post_ID", while "Comment_Link" gives
				// "selected_comment_ID".
				i.putExtra(scheme.equalsIgnoreCase("Question_Link") ? "selected_post_ID" : "selected_" + scheme.replace("_Link", "").toLowerCase() + "_ID", id);
			}
			startActivity(i);
			overridePendingTransition(R.anim.push_in, R.anim.push_out);
		}
	};

	/** One row per post, and a loading row at the end while older posts remain. */
	private class PostsAdapter extends BaseAdapter {

		@Override
		public int getCount()
		{
			// The extra row appears only while more pages remain and at least one post is shown.
			// An empty list has no such row, so paging then starts only from the fetch in
			// onResume.
			return postsArray.size() + (isFinalContents || postsArray.isEmpty() ? 0 : 1);
		}

		@Override
		public Object getItem(int position)
		{
			// The loading row has no item.
			return position < postsArray.size() ? postsArray.get(position) : null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			LayoutInflater inflater = LayoutInflater.from(ActivityPost.this);
			// Drawing the last row is what asks for the next page, unless a page is already on its
			// way.
			if(position == postsArray.size())
			{
				if(!isFetching)
				{
					fetchPosts();
				}
				return inflater.inflate(R.layout.list_item_loading, parent, false);
			}
			// Only tagged views are reused. Feed rows get their post as a tag below, while the
			// loading row has none, so a loading row is never rebound as a post.
			final View row = convertView == null || convertView.getTag() == null ? inflater.inflate(R.layout.list_item_feed, parent, false) : convertView;
			final SocialPost post = postsArray.get(position);
			String prefix = "";
			if(post.getType() == SocialPost.PTPOST_TYPE.PTPOST_TYPE_SURVEY_QUESTION)
			{
				prefix = getString(R.string.survey_title) + ": ";
			}
			else if(post.getType() == SocialPost.PTPOST_TYPE.PTPOST_TYPE_TIP)
			{
				prefix = getString(R.string.tip_title) + ": ";
			}
			((SmartImageView)row.findViewById(R.id.imageButton_profile)).setImageUrl(post.getUserInfo().getPhotoURLString());
			((TextView)row.findViewById(R.id.textView_username)).setText(post.getUserInfo().getDisplayName());
			// Links read as what they link to and open it, as the feed's rows do.
			TextView message = (TextView)row.findViewById(R.id.textView_feed_message);
			// Without links the plain text is shown and no movement method is set, so ordinary
			// taps are not taken by link handling.
			boolean hasLinks = post.getIncludedLinks() != null && post.getIncludedLinks().size() > 0;
			final String text = prefix + post.getTitle();
			message.setText(hasLinks ? UtilitiesHelper.formatLinksToReadableAndClickable(text, post.getIncludedLinks(), clickHandler) : text);
			message.setMovementMethod(hasLinks ? LinkMovementMethod.getInstance() : null);
			// A tap released away from any link opens the post, as on the feed's rows.
			message.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					// Only a finished tap is checked. All other events, and taps on a web link or
					// an in-text link, return false so the TextView's own link handling gets them.
					if(event.getAction() == MotionEvent.ACTION_UP)
					{
						TextView messageTV = (TextView)v;
						URLSpan[] links = messageTV.getUrls();
						boolean isClickingURL = links.length > 0 && UtilitiesHelper.isTouchingWebURLinTextView((SpannableString)messageTV.getText(), messageTV.getLayout(), links, event);
						if(!isClickingURL && !UtilitiesHelper.isTouchingLinkinTextView(messageTV.getLayout(), event, text))
						{
							row.performClick();
							return true;
						}
					}
					return false;
				}
			});
			((TextView)row.findViewById(R.id.textView_created_time)).setText(UtilitiesHelper.shortened_displayTimeFromTime(post.getCreatedDate()));
			SmartImageView media = (SmartImageView)row.findViewById(R.id.imageview_preview_for_feed);
			// A recycled row may have held a picture, so the image and its background are set, and
			// shown or hidden, on every bind.
			media.setImageUrl(post.hasMediaItem() ? post.getMediumImageURLString() : null);
			media.setVisibility(post.hasMediaItem() ? View.VISIBLE : View.GONE);
			row.findViewById(R.id.imageview_preview_for_feed_background).setVisibility(post.hasMediaItem() ? View.VISIBLE : View.GONE);
			// The tag marks this view as a post row, which lets the reuse check above accept it.
			row.setTag(post);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadPost(post);
				}
			});
			return row;
		}
	}
}
