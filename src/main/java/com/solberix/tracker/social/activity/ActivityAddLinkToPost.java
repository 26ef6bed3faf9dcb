/*
 * Fetches the linkable posts on create, and again after onStop has cancelled a pending fetch.
 * requestComplete flattens them into groupNames, groupPosts and adapter rows, which are kept in
 * step by index. A tapped group goes to ActivityHelpfulPost, and a 1002 result from there is
 * repackaged and returned to the caller as 1003. The request field tracks the one pending fetch:
 * it is set at start and cleared on completion, failure or cancellation.
 */
package com.solberix.tracker.social.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.activity.SuperActivity;

import java.util.ArrayList;
import java.util.Map;

/**
 * Lists, by group, the posts that can be linked (my posts and the posts I follow, from
 * getHelpfulPosts). A group opens ActivityHelpfulPost; the post picked there comes back to the
 * caller as result 1003 with "feed_linked".
 */
public class ActivityAddLinkToPost extends SuperActivity implements SocialWebServiceManagerCallback {

	private static final int HELPFUL_POST_REQUEST = 1002;
	/**
	 * Entry i of groupNames, groupPosts and the adapter rows describe the same group, because
	 * requestComplete appends to all three together; the clicked position indexes them.
	 */
	private final ArrayList<String> groupNames = new ArrayList<String>();
	private final ArrayList<ArrayList<SocialFeed>> groupPosts = new ArrayList<ArrayList<SocialFeed>>();
	private ArrayAdapter<String> adapter;
	private View loadingView;
	/**
	 * Holds the pending fetch, or null once it has completed, failed or been cancelled.
	 */
	private PerformNetworkRequest request;
	/**
	 * Set only when onStop cancels a fetch, so that onResume knows to start it again.
	 */
	private boolean requestCancelled;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_link_to_post);

		// The adapter starts empty; rows are added as results arrive in requestComplete.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		ListView listView = (ListView)findViewById(R.id.listview_add_link);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				loadHelpfulPosts(position);
			}
		});
		loadingView = findViewById(R.id.layout_loading);

		// Without a connection no request is made; the spinner is hidden and a dialog explains
		// why.
		if(ApplicationPeriodTrackerLite.hasInternetConnection())
		{
			request = SocialWebServiceManager.getHelpfulPosts(this);
		}
		else
		{
			loadingView.setVisibility(View.INVISIBLE);
			showMessage(getString(R.string.no_internet_text));
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		applySkin();
		// Only a fetch cancelled by onStop is retried. The flag is cleared first, so each cancel
		// leads to one retry.
		if(requestCancelled)
		{
			requestCancelled = false;
			if(ApplicationPeriodTrackerLite.hasInternetConnection())
			{
				request = SocialWebServiceManager.getHelpfulPosts(this);
			}
			else
			{
				loadingView.setVisibility(View.INVISIBLE);
				showMessage(getString(R.string.no_internet_text));
			}
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// The pending fetch is cancelled so its callback can't arrive while the screen is stopped;
		// the flag records this for onResume.
		if(request != null)
		{
			ArrayList<PerformNetworkRequest> requests = new ArrayList<PerformNetworkRequest>();
			requests.add(request);
			SocialWebServiceManager.cancelNetworkRequest(requests);
			request = null;
			requestCancelled = true;
		}
	}

	@Override
	protected void applySkin()
	{
		skinName = ApplicationPeriodTrackerLite.getSkin();
		setBackgroundById(R.id.layout_add_link_titlebar);
		setBackgroundById(R.id.button_add_link_back);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		overridePendingTransition(R.anim.pop_in, R.anim.pop_out);
	}

	public void backClick(View v)
	{
		onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only result 1002 for this request carries a chosen post; any other code leaves the list
		// open.
		if(requestCode == HELPFUL_POST_REQUEST && resultCode == 1002)
		{
			// The intent that started this screen is reused as the result, so the caller gets back
			// its own extras with "feed_linked" added.
			Intent i = getIntent();
			i.putExtra("feed_linked", (SocialFeed)data.getExtras().getParcelable("feed_linked"));
			setResult(1003, i);
			finish();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void requestComplete(Object obj, String reqType)
	{
		// Clearing the field keeps onStop from cancelling a finished request, and so keeps
		// onResume from fetching again.
		request = null;
		loadingView.setVisibility(View.INVISIBLE);
		// The unchecked cast expects a two-level map: section key, then group name, then that
		// group's posts.
		Map<String, Map<String, ArrayList<SocialFeed>>> linkPost = (Map<String, Map<String, ArrayList<SocialFeed>>>)obj;
		String[] keys = {"my_posts", "followed_posts"};
		String[] titles = {getString(R.string.my_posts_text), getString(R.string.followed_posts_text)};
		// Sections are read in a fixed order, my posts before followed posts; a null result skips
		// the loop entirely.
		for(int k = 0; linkPost != null && k < keys.length; k++)
		{
			Map<String, ArrayList<SocialFeed>> groups = linkPost.get(keys[k]);
			if(groups == null)
			{
				continue;
			}
			for(Map.Entry<String, ArrayList<SocialFeed>> group : groups.entrySet())
			{
				groupNames.add(group.getKey());
				groupPosts.add(group.getValue());
				// E.g. a "my_posts" group "Diet" with 3 posts shows as the localized my-posts
				// title, then ": Diet (3)".
				adapter.add(String.format("%s: %s (%d)", titles[k], group.getKey(), group.getValue().size()));
			}
		}
		// The list ends up empty when the result is null, both sections are missing, or neither
		// has groups; in every such case links_message is shown.
		if(groupNames.isEmpty())
		{
			showMessage(getString(R.string.links_message));
		}
	}

	@Override
	public void requestFailed(Object obj, String reqType)
	{
		request = null;
		loadingView.setVisibility(View.INVISIBLE);
		// A failure is not retried: the spinner is hidden, a generic error shows, and the list
		// keeps whatever it had.
		showMessage(getString(R.string.social_activity_backup_custom_dialog_there_was));
	}

	private void loadHelpfulPosts(int position)
	{
		Intent i = new Intent(this, ActivityHelpfulPost.class);
		i.putExtra("group_name", groupNames.get(position));
		i.putExtra("helpful_posts", groupPosts.get(position));
		// HELPFUL_POST_REQUEST routes the pick back to onActivityResult; the push animation pairs
		// with the pop played on back.
		startActivityForResult(i, HELPFUL_POST_REQUEST);
		overridePendingTransition(R.anim.push_in, R.anim.push_out);
	}

	private void showMessage(String text)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(text);
		// The button only dismisses the dialog; the screen stays open.
		builder.setPositiveButton(R.string.dialog_delete_OK, null);
		builder.create().show();
	}
}
