/*
 * Shows the social groups screen: the user's groups, blocked groups and browsable group
 * categories, each built as static rows from lists read from SocialEngine. onCreate allocates the
 * lists and onCreateView inflates the layout and wires the guidelines link and the loading
 * overlay. onResume registers one local broadcast receiver and does a full refresh, and onPause
 * unregisters it. Each refresh path either shows the message view (when the cached profile's
 * gender value is 2) or rebuilds a section. A row click reads the row's integer tag as an index
 * into the list that built it and starts another activity with that item as a parcelable.
 */
package com.solberix.tracker.social.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;

import java.util.ArrayList;

/**
 * Retained fragment whose lists back the rows on screen; parentActivity is valid only between
 * onAttach and onDetach, and every method that uses it relies on that window.
 */
public class FragmentGroup extends Fragment 
{
	// Resources
	private ActivitySocial parentActivity;
	/**
	 * Root view from onCreateView; every view lookup goes through it, so the update methods must
	 * not run before onCreateView.
	 */
	private View groupsLayoutView;
	/**
	 * Row tags are indices into these lists, so a list must not change after its rows are built
	 * unless the rows are rebuilt with it.
	 */
	private ArrayList<SocialGroup> myGroupsList, blockedGroupsList;
	private ArrayList<SocialGroupCategory> groupCategoriesList;
	/**
	 * Overlay shown while the user is connecting; it hides the screen content and blocks input.
	 */
	private View loadingView;
	/**
	 * Its text also works as a marker: updateUserUI hides the overlay only while this text equals
	 * the logging-in string.
	 */
	private TextView loadingTextView;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {        
        View v = inflater.inflate(R.layout.activity_groups, container, false);
        groupsLayoutView = v;
        
		// link to the community guidelines
		TextView communityTextView = (TextView)groupsLayoutView.findViewById(R.id.textView_community);
		// Opens the community guidelines with the present transition animations.
		communityTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				Intent i = new Intent(parentActivity, ActivityCommunityGuidelines.class);
				startActivity(i);
				parentActivity.overridePendingTransition(R.anim.present_in, R.anim.present_out);
			}
		});
		UtilitiesHelper.underlineTextForTextView(communityTextView);
		
		// hide loading view, by default
		loadingView = groupsLayoutView.findViewById(R.id.layout_loading);
		// Returning true consumes every touch, so nothing beneath the overlay can be tapped while
		// it is visible.
		loadingView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				return true;  // block all touches
			}
		});
		// The overlay starts hidden; only updateUserUI in the connecting state shows it.
		loadingView.setVisibility(View.INVISIBLE);
		loadingTextView = (TextView)groupsLayoutView.findViewById(R.id.textView_loading);
        
        return v;
    }	
    
	/*
	 * OnCreate() containing the logic to set various structures
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Retain this fragment across configuration changes.
		setRetainInstance(true);
		
		// Lists start empty rather than null; refreshes later swap in the engine's lists for my
		// groups and categories.
		myGroupsList = new ArrayList<SocialGroup>();
		blockedGroupsList = new ArrayList<SocialGroup>();
		groupCategoriesList = new ArrayList<SocialGroupCategory>();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		// The cast throws ClassCastException if the host is not an ActivitySocial.
		parentActivity = (ActivitySocial)activity;
	}
	
	@Override
	public void onDetach() 
	{
		super.onDetach();

		// After detach, any call that uses parentActivity (broadcast registration, inflating rows,
		// starting activities) would fail.
		parentActivity = null;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
	    // One receiver is registered under three filters; onReceive tells them apart by the
	    // "message" extra, not by the intent action.
	    LocalBroadcastManager.getInstance(parentActivity).registerReceiver(mMessageReceiver, new IntentFilter(UtilitiesHelper.USER_STATE_BROADCAST));
	    LocalBroadcastManager.getInstance(parentActivity).registerReceiver(mMessageReceiver, new IntentFilter(UtilitiesHelper.GROUP_STATE_BROADCAST));
	    LocalBroadcastManager.getInstance(parentActivity).registerReceiver(mMessageReceiver, new IntentFilter(UtilitiesHelper.GROUP_CATEGORY_STATE_BROADCAST));
		
		// clear all Views to start with
		LinearLayout myGrpsLayout = (LinearLayout)groupsLayoutView.findViewById(R.id.layout_my_groups);
		// Reset before the refresh so stale rows are not shown while state is re-read.
		myGrpsLayout.setVisibility(View.GONE);  // set to View.VISIBLE only if we have Groups to show
		View maleMessage = groupsLayoutView.findViewById(R.id.include_male_message);
		maleMessage.setVisibility(View.INVISIBLE);

		// update UI from cached data
		SocialUserProfile userProfile = SocialEngine.userInfo;
		// When the gender value is 2, only the message view is shown and updateUI is skipped, so
		// the groups layout stays hidden.
		if ( (userProfile != null) && (userProfile.getGender() == 2) )
			maleMessage.setVisibility(View.VISIBLE);
		else
			updateUI();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
	}
	
	@Override
	public void onPause()
	{
	    // unregisterReceiver drops the receiver from all three filters in one call, so no
	    // broadcast reaches the fragment while it is paused.
	    LocalBroadcastManager.getInstance(parentActivity).unregisterReceiver(mMessageReceiver);
		super.onPause();
	}
	
	/*
	 * BroadcastReceiver to get message from other Activity or Fragment
	 *  
	 */
	private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() 
	{
	    @Override
	    public void onReceive(Context context, Intent intent) 
	    {
	    	// clear all Views to start with
			View maleMessage = groupsLayoutView.findViewById(R.id.include_male_message);
    		// Hidden on every broadcast and shown again below only if the gender check still
    		// holds.
    		maleMessage.setVisibility(View.INVISIBLE);
	    	
	    	// A missing extra or any value other than the group and category constants (including
	    	// the user-state one) falls to the user refresh; for example, a message equal to
	    	// GROUP_CATEGORY_STATE_BROADCAST refreshes only the categories.
	    	String message = intent.getStringExtra("message");
	    	
    		SocialUserProfile userProfile = SocialEngine.userInfo;
	    	if ( (message != null) && (message.equalsIgnoreCase(UtilitiesHelper.GROUP_STATE_BROADCAST)) )
			{
	    		if ( (userProfile != null) && (userProfile.getGender() == 2) )
	    			maleMessage.setVisibility(View.VISIBLE);
	    		else
	    			updateMyGroupsUI();
			}
	    	else if ( (message != null) && (message.equalsIgnoreCase(UtilitiesHelper.GROUP_CATEGORY_STATE_BROADCAST)) )
			{
	    		if ( (userProfile != null) && (userProfile.getGender() == 2) )
	    			maleMessage.setVisibility(View.VISIBLE);
	    		else
	    			updateGroupCategoriesUI();
			}
	    	else
	    	{
	    		if ( (userProfile != null) && (userProfile.getGender() == 2) )
	    			maleMessage.setVisibility(View.VISIBLE);
	    		else
	    			updateUserUI();
	    	}
	    }
	};
	
	/*
	 * Method to update UI
	 * 
	 */
	private void updateUI()
	{
		// The three refreshes are independent, each reading its own status from SocialEngine.
		updateUserUI();
		
		updateMyGroupsUI();
		
		updateGroupCategoriesUI();
	}
	
	private void updateUserUI()
	{
		// The overlay is dismissed only if it was showing the logging-in text, so an overlay
		// showing other text is left alone here.
		Log.d("FragmentGroup", "updateUserUI");
		
		// user profile
		if ( loadingTextView.getText().toString().equalsIgnoreCase(getString(R.string.logging_in_progress)) )
			loadingView.setVisibility(View.INVISIBLE);
		
		// ACTIVE may show the one-time onboarding view and CONNECTING shows the overlay; any other
		// status leaves these views as they are.
		SocialEngine.User_Status userState = SocialEngine.getStatus();
		if (userState == SocialEngine.User_Status.PTSGENGINE_USER_STATUS_ACTIVE)
		{
			final View onboarding = groupsLayoutView.findViewById(R.id.include_onboarding);
			// The onboarding flag is kept by the application class; the close button sets it, so
			// later refreshes hide the view.
			if (ApplicationPeriodTrackerLite.hasShownGroupOnboard() == false)
			{			
				onboarding.setVisibility(View.VISIBLE);
				TextView message = (TextView)onboarding.findViewById(R.id.textview_onboard_text);
				message.setText(getString(R.string.onboard_groups_text));
				Button closeButton = (Button)onboarding.findViewById(R.id.button_onboarding_close);
				closeButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						ApplicationPeriodTrackerLite.setHasShownGroupOnboard();
						
						onboarding.setVisibility(View.INVISIBLE);
						onboarding.invalidate();
					}
				});
			}
			else
				onboarding.setVisibility(View.INVISIBLE);
		}
		else if (userState == SocialEngine.User_Status.PTSGENGINE_USER_STATUS_CONNECTING)
		{
			// show 'loading' animator
			loadingTextView.setText(getString(R.string.logging_in_progress));
			loadingView.setVisibility(View.VISIBLE);
		}
	}

	private void updateMyGroupsUI()
	{
		Log.d("FragmentGroup", "updateMyGroupsUI");

		LinearLayout myGrpsLayout = (LinearLayout)groupsLayoutView.findViewById(R.id.layout_my_groups);
		// Each section is reset to GONE and made visible only when its status is FETCHED and its
		// list is non-empty.
		myGrpsLayout.setVisibility(View.GONE);  // set to View.VISIBLE only if we have Groups to show
		SocialEngine.Group_Status myGroupsState = SocialEngine.getGroupStatus();
		if (myGroupsState == SocialEngine.Group_Status.PTSGENGINE_GROUPS_STATUS_FETCHING)
			myGrpsLayout.setVisibility(View.GONE);
		else if (myGroupsState == SocialEngine.Group_Status.PTSGENGINE_GROUPS_STATUS_FETCHED)
		{
			// The field takes the list getMyGroups returns, whereas blocked groups are copied into
			// the fragment's own list below.
			myGroupsList = SocialEngine.getMyGroups();
			if (myGroupsList.size() > 0)
			{
				myGrpsLayout.setVisibility(View.VISIBLE);
				iterateMyGroups();
			}
		}
		else
			myGrpsLayout.setVisibility(View.GONE);  // hide on error state
				
		LinearLayout blockedGrpsLayout = (LinearLayout)groupsLayoutView.findViewById(R.id.layout_blocked_groups);
		blockedGrpsLayout.setVisibility(View.GONE);  // set to View.VISIBLE only if we have Groups to show
		SocialEngine.Group_Status blockedGroupsState = SocialEngine.getBlockedGroupStatus();
		if (blockedGroupsState == SocialEngine.Group_Status.PTSGENGINE_GROUPS_STATUS_FETCHING)
			blockedGrpsLayout.setVisibility(View.GONE);
		else if (blockedGroupsState == SocialEngine.Group_Status.PTSGENGINE_GROUPS_STATUS_FETCHED)
		{
			// A null blocked list leaves the section hidden; the list is cleared before refilling
			// so repeated refreshes do not duplicate rows.
			if (SocialEngine.getBlockedGroups() != null) {
				blockedGroupsList.clear();
				blockedGroupsList.addAll(SocialEngine.getBlockedGroups());
				if (blockedGroupsList.size() > 0) {
					blockedGrpsLayout.setVisibility(View.VISIBLE);
					iterateBlockedGroups();
				}
			}
		}
	}
	
	private void updateGroupCategoriesUI()
	{
		Log.d("FragmentGroup", "updateGroupCategoriesUI");
		
		SocialEngine.Group_Status groupCategoriesState = SocialEngine.getGroupCategoryStatus();
		// Only FETCHED rebuilds the rows; in any other state the rows built earlier stay on
		// screen.
		if (groupCategoriesState == SocialEngine.Group_Status.PTSGENGINE_GROUPS_STATUS_FETCHED)
		{
			((LinearLayout) groupsLayoutView.findViewById(R.id.layout_for_inflate_static_browse_category)).removeAllViews();
			// Replaced right before the rebuild, so row tags and the list onClickLayout indexes
			// stay in step.
			groupCategoriesList = SocialEngine.getGroupCategory();
			iterateGroupCategories();
		}
	}
	
	private void iterateGroupCategories()
	{
		Log.d("FragmentGroup", "iterateGroupCategories");
		
		// Builds a new vertical container, empties the host, then adds a row and a separator per
		// item and removes the last separator; three categories give row, separator, row,
		// separator, row with tags 0, 1 and 2.
		if(groupCategoriesList!=null && groupCategoriesList.size()>0) 
		{
			int position = 0;
			LinearLayout layoutForInflateStatic = (LinearLayout) groupsLayoutView.findViewById(R.id.layout_for_inflate_static_browse_category);
			LayoutInflater inflaterStatic = parentActivity.getLayoutInflater();
			View rowViewStatic = null;
			View separatorViewStatic = null;
			
			LinearLayout mainStatic = new LinearLayout(parentActivity);
			mainStatic.setOrientation(LinearLayout.VERTICAL);
			mainStatic.removeAllViews();
			layoutForInflateStatic.removeAllViews();
			
			layoutForInflateStatic.addView(mainStatic);
			
			for (SocialGroupCategory g:groupCategoriesList)
			{
				// With a null root the attach flag has no effect and the inflated row itself is
				// returned.
				rowViewStatic = inflaterStatic.inflate(R.layout.list_item_generic, null, true);
				rowViewStatic.setOnClickListener(new View.OnClickListener()
				{
					// When activity row is selected
					@Override
					public void onClick(View v)
					{
						onClickLayout(v);
					}
				});
				// The tag is the item's index in groupCategoriesList and is read back in
				// onClickLayout.
				rowViewStatic.setTag(position);
				
				position++;
				
				separatorViewStatic = inflaterStatic.inflate(R.layout.separator_line_lightgray, null, true);
				TextView nameTextViewStatic = (TextView)rowViewStatic.findViewById(R.id.textview_generic_name);					
				nameTextViewStatic.setText(g.getName());
				mainStatic.addView(rowViewStatic);
				mainStatic.addView(separatorViewStatic);
			}
			// Drops the trailing separator; the loop ran at least once, so separatorViewStatic is
			// not null here.
			mainStatic.removeView(separatorViewStatic);
		}
	}
	
	/*
	 * handle click on layout (static layout only)
	 * 1. get the category selected.
	 * 2. start the next Activity to display the groups of this category
	 * 
	 * @param v  the View that was clicked.
	 */
	public void onClickLayout(View v)
	{
		// The tag is parsed back to an int and used as an index, so it must match the list the
		// rows were built from.
		int position = Integer.valueOf(v.getTag().toString());
		SocialGroupCategory category = groupCategoriesList.get(position);  // get the category this tag is associated with
		
		Intent i = new Intent();
		Bundle b = new Bundle();
		// The category is handed to ActivityCategoryGroups under the "selected_category" key.
		b.putParcelable("selected_category", category);
		i.putExtras(b);
		i.setClass(parentActivity, ActivityCategoryGroups.class);
		startActivity(i);
		parentActivity.overridePendingTransition(R.anim.push_in, R.anim.push_out);
	}
	
	/*
	 * Iterate through all My Groups in the list
	 * and create a static layout
	 * 
	 * return void
	 */
	private void iterateMyGroups() 
	{
		Log.d("FragmentGroup", "iterateMyGroups");
		
		// Same build pattern as the categories, into the my-groups host with clicks routed to
		// onClickMyGroups.
		if(myGroupsList!=null && myGroupsList.size()>0) 
		{
			int position = 0;
			LinearLayout layoutForInflateStatic = (LinearLayout) groupsLayoutView.findViewById(R.id.layout_for_inflate_static_mygroups);
			LayoutInflater inflaterStatic = parentActivity.getLayoutInflater();
			View rowViewStatic = null;
			View separatorViewStatic = null;
			
			LinearLayout mainStatic = new LinearLayout(parentActivity);
			mainStatic.setOrientation(LinearLayout.VERTICAL);
			mainStatic.removeAllViews();
			layoutForInflateStatic.removeAllViews();
			
			layoutForInflateStatic.addView(mainStatic);
			
			for (SocialGroup g:myGroupsList)
			{
				rowViewStatic = inflaterStatic.inflate(R.layout.list_item_generic, null, true);
				rowViewStatic.setOnClickListener(new View.OnClickListener()
				{
					// When activity row is selected
					@Override
					public void onClick(View v)
					{
						onClickMyGroups(v);
					}
				});
				rowViewStatic.setTag(position);
				
				position++;
				
				separatorViewStatic = inflaterStatic.inflate(R.layout.separator_line_lightgray, null, true);
				
				TextView nameTextViewStatic = (TextView)rowViewStatic.findViewById(R.id.textview_generic_name);					
				nameTextViewStatic.setText(g.getName());
				
				mainStatic.addView(rowViewStatic);
				mainStatic.addView(separatorViewStatic);
			}
			mainStatic.removeView(separatorViewStatic);
		}
	}
	
	/*
	 * Iterate through all Blocked Groups in the list
	 * and create a static layout
	 * 
	 * return void
	 */
	private void iterateBlockedGroups() 
	{
		Log.d("FragmentGroup", "iterateBlockedGroups");
		
		if(blockedGroupsList!=null && blockedGroupsList.size()>0) 
		{
			int position = 0;
			// Same build pattern into the blocked host, with clicks routed to
			// onClickBlockedGroups.
			LinearLayout layoutForInflateStatic = (LinearLayout) groupsLayoutView.findViewById(R.id.layout_for_inflate_static_blocked_category);
			LayoutInflater inflaterStatic = parentActivity.getLayoutInflater();
			View rowViewStatic = null;
			View separatorViewStatic = null;
			
			LinearLayout mainStatic = new LinearLayout(parentActivity);
			mainStatic.setOrientation(LinearLayout.VERTICAL);
			mainStatic.removeAllViews();
			layoutForInflateStatic.removeAllViews();
			
			layoutForInflateStatic.addView(mainStatic);
			
			for (SocialGroup g:blockedGroupsList)
			{
				rowViewStatic = inflaterStatic.inflate(R.layout.list_item_generic, null, true);
				rowViewStatic.setOnClickListener(new View.OnClickListener()
				{
					// When activity row is selected
					@Override
					public void onClick(View v)
					{
						onClickBlockedGroups(v);
					}
				});
				rowViewStatic.setTag(position);
				
				position++;
				
				separatorViewStatic = inflaterStatic.inflate(R.layout.separator_line_lightgray, null, true);
				
				TextView nameTextViewStatic = (TextView)rowViewStatic.findViewById(R.id.textview_generic_name);					
				nameTextViewStatic.setText(g.getName());
				
				mainStatic.addView(rowViewStatic);
				mainStatic.addView(separatorViewStatic);
			}
			mainStatic.removeView(separatorViewStatic);
		}
	}
	
	/*
	 * Select My Group and transition to Posts screen
	 */
	public void onClickMyGroups(View v)
	{
		// Index into myGroupsList, which updateMyGroupsUI replaces just before rebuilding these
		// rows.
		int position = Integer.valueOf(v.getTag().toString());
		SocialGroup group = myGroupsList.get(position);  // get the group this tag is associated with and display posts for it
		
		Intent i = new Intent();
		Bundle b = new Bundle();
		// My groups and blocked groups both open ActivityPost under the same "selected_group" key.
		b.putParcelable("selected_group", group);
		i.putExtras(b);
		i.setClass(parentActivity, ActivityPost.class);
		startActivity(i);
		parentActivity.overridePendingTransition(R.anim.push_in, R.anim.push_out);
	}
	
	/*
	 * Select Blocked Group and transition to Posts screen
	 */
	public void onClickBlockedGroups(View v)
	{
		// Index into blockedGroupsList, which is cleared and refilled just before these rows are
		// rebuilt.
		int position = Integer.valueOf(v.getTag().toString());
		SocialGroup group = blockedGroupsList.get(position);  // get the group this tag is associated with and display posts for it
		
		Intent i = new Intent();
		Bundle b = new Bundle();
		b.putParcelable("selected_group", group);
		i.putExtras(b);
		i.setClass(parentActivity, ActivityPost.class);
		startActivity(i);
		parentActivity.overridePendingTransition(R.anim.push_in, R.anim.push_out);
	}
}
