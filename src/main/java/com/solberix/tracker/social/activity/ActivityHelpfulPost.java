/*
 * Lists feed posts handed over in the launching intent under a group-name title, and lets the user
 * pick one to link. Each row shows the author's photo and name, a type-prefixed summary, the date
 * the post was marked helpful and a short relative time. Pressing a row's add-link button returns
 * that post as the "feed_linked" extra with result code 1002 and closes the screen. Nothing is
 * fetched here: the adapter reads only the helpfulPosts list filled in onCreate.
 */
package com.solberix.tracker.social.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

public class ActivityHelpfulPost extends SuperActivity {
	
	/**
	 * Defaults to empty, and is overwritten by the "group_name" extra when extras exist.
	 */
	private String groupName;
	private ArrayList<SocialFeed> helpfulPosts;
	private HelpfulPostAdapter adapter;
	private ListView listView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_helpful_post);
		
		// initialize variables
		groupName = "";
		helpfulPosts = new ArrayList<SocialFeed>();
		Bundle b = getIntent().getExtras();
		
		if (b != null) {
			groupName = b.getString("group_name");
			// The posts arrive as a serialized list. If the extra is missing, the list stays empty
			// and no rows are shown.
			ArrayList<SocialFeed> feeds = (ArrayList<SocialFeed>) b.getSerializable("helpful_posts");
			
			if (feeds != null) {
				helpfulPosts.addAll(feeds);
			}
		}
		
		TextView title = (TextView) findViewById(R.id.textview_titlebar_helpful_post);
		title.setText(groupName);
				
		adapter = new HelpfulPostAdapter();
		
		listView = (ListView) findViewById(R.id.listview_helpful_post);
		listView.setAdapter(adapter);
	
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		applySkin();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
	
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	protected void applySkin() {
		
		skinName = ApplicationPeriodTrackerLite.getSkin();
		setBackgroundById(R.id.layout_helpful_post_titlebar);
		
		setBackgroundById(R.id.button_helpful_post_back);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.pop_in, R.anim.pop_out);
	}
	
	public void backClick(View v) {
    	onBackPressed();
	}
	
	/**
	 * Builds a prefix from the content type, then appends the message for answers and tip
	 * comments, or the title for everything else. For example, a tip titled "Drink water" gives
	 * "Tip: Drink water". A type outside the four checked gets no prefix, just its title.
	 */
	private String getFeedStringWithFeed(SocialFeed feed) {    	
		Log.d("ActivityHelpfulPost","getFeedStringWithFeed");
    	String feedString = "";
    	
    	if (feed.getContentType() == SocialFeed.PTFEED_CONTENT_TYPE.PTFEED_CONTENT_SURVEY_QUESTION_TYPE) {
    		feedString = "Survey: ";
    	} else if (feed.getContentType() == SocialFeed.PTFEED_CONTENT_TYPE.PTFEED_CONTENT_ANSWER_TYPE) {
    		feedString = "Survey answer: ";
    	} else if (feed.getContentType() == SocialFeed.PTFEED_CONTENT_TYPE.PTFEED_CONTENT_TIP_TYPE) {
    		feedString = "Tip: ";
    	} else if (feed.getContentType() == SocialFeed.PTFEED_CONTENT_TYPE.PTFEED_CONTENT_COMMENT_TYPE) {
    		feedString = "Tip comment: ";
    	}
    	
    	if (feed.getContentType() == SocialFeed.PTFEED_CONTENT_TYPE.PTFEED_CONTENT_ANSWER_TYPE || 
    			feed.getContentType() == SocialFeed.PTFEED_CONTENT_TYPE.PTFEED_CONTENT_COMMENT_TYPE) { 			
    		feedString = String.format("%s%s", feedString, feed.getMessage());
    	} else {
    		feedString = String.format("%s%s", feedString, feed.getTitle());
    	}
    	
    	return feedString;
    }
	
	private void addLink(View v) {
		Log.d("ActivityHelpfulPost","addLink");
		// The button's tag holds the row position set in getView, for example tag 2 picks
		// helpfulPosts.get(2).
		int position = Integer.valueOf(v.getTag().toString());
		SocialFeed feed = helpfulPosts.get(position);
		
		if (feed != null) {
			// The activity's own launch intent is reused as the result data, so its original
			// extras travel back along with the linked post.
			Intent intent = getIntent();
			intent.putExtra("feed_linked", feed);
			// setResult runs before onBackPressed finishes the activity, so the caller receives
			// code 1002 and the post.
			setResult(1002, intent);
			onBackPressed();
		}
	}
	 
	// ----- Adapter class -----
	
	public class HelpfulPostAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return helpfulPosts.size();
		}

		@Override
		public Object getItem(int position) {
			return helpfulPosts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			View currentRowView = convertView;
			
			// A recycled view is reused only when it carries a tag.
			if (currentRowView == null || currentRowView.getTag() == null) {
				LayoutInflater inflater = LayoutInflater.from(ActivityHelpfulPost.this);
				currentRowView = inflater.inflate(R.layout.item_helpful_post, null);
			}
			
			TextView markHelpful = (TextView) currentRowView.findViewById(R.id.textView_marked_helpful);
			final SmartImageView imageV = (SmartImageView)currentRowView.findViewById(R.id.imageButton_profile);
			TextView username = (TextView) currentRowView.findViewById(R.id.textView_username);
			TextView message = (TextView) currentRowView.findViewById(R.id.textView_message);
			TextView createdTime = (TextView) currentRowView.findViewById(R.id.textView_created_time);
			
			SocialFeed feed = helpfulPosts.get(position);
			
            // Format the date of activity
			if (feed != null) {
				
				// Dates appear as month/day/four-digit year in the device's default time zone.
				SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());	
	            formatter.setTimeZone(TimeZone.getDefault());
	                       
				// With no created date, the marked-helpful text is not set for this row.
				if (feed.getCreatedDate() != null) {
					String format = formatter.format(feed.getCreatedDate());
					markHelpful.setText(String.format("%s %s", getString(R.string.marked_helpful_text), format));
				} 
				// The post's user info is dereferenced here without a null check, so each post
				// must carry one.
				imageV.setImageUrl(feed.getUserInfo().getPhotoURLString());
				imageV.setTag(feed.getUserInfo());				
				imageV.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				});
				
				username.setText(feed.getUserInfo().getDisplayName());
				message.setText(getFeedStringWithFeed(feed));
				createdTime.setText(UtilitiesHelper.shortened_displayTimeFromTime(feed.getCreatedDate()));
				
				Button addLinkbutton = (Button) currentRowView.findViewById(R.id.button_add_link);
				// The position is stored on the button so addLink can find the post it belongs to.
				addLinkbutton.setTag(position);
				addLinkbutton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						addLink(v);
					}
				});
				
			}
			
			// Set onClickListener
			currentRowView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			
			// Set long onClickListener
			currentRowView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					
					return false;
				}
			});
			
			return currentRowView;
		}
	}
}
