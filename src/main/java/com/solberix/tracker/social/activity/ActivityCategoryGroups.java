/*
 * Shows the groups in the category passed as the parcelable "selected_category" in the launching
 * intent, and refetches them on every resume. The rows are built by hand into a LinearLayout
 * inside a ScrollView, each tagged with its group's unique ID. Tapping a row looks the group up by
 * that ID and opens ActivityPost with the group and the category name. One fetch callback is
 * reused across resumes until onPause clears it. Pending requests are kept in a map keyed by
 * request type and cancelled in onStop.
 */
package com.solberix.tracker.social.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.activity.SuperActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ActivityCategoryGroups extends SuperActivity {

	/**
	 * Stays null when the intent has no extras. In that case onResume skips the fetch.
	 */
	private SocialGroupCategory selectedCategory;
	private ArrayList<SocialGroup> categoryGroups;
	private View loadingView;
	private Map<String, PerformNetworkRequest> requestsPerformed;
	/**
	 * Created lazily by the first fetch after each pause. onPause nulls it, so the next resume
	 * builds a new one.
	 */
	private SocialWebServiceManagerCallback fetchGroupsCallback;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_categorygroups);
		
		Bundle b = getIntent().getExtras();
		if (b != null) {
			selectedCategory = (SocialGroupCategory) b.getParcelable("selected_category");
			
			TextView groupNameTextView = (TextView)findViewById(R.id.textview_group_name);
			// The title bar shows the name of the chosen category.
			groupNameTextView.setText(selectedCategory.getName());
		}
		
		requestsPerformed = new HashMap<String, PerformNetworkRequest>();
		
		loadingView = findViewById(R.id.layout_loading);
		loadingView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		loadingView.setVisibility(View.INVISIBLE);
	}
	
	protected void onResume() {
		super.onResume();
		applySkin();
		
		// Without a category there is no ID to request, so nothing is fetched.
		if (selectedCategory != null) {
			getGroupsOfCategory();
		}
	}
	
	protected void onPause() {
		super.onPause();
		
		// Dropping the callback forces getGroupsOfCategory to create a new one on the next resume.
		fetchGroupsCallback = null;
	}
	
	public void onStop() {
		super.onStop();
		
		if (requestsPerformed.size() > 0) {
			ArrayList<PerformNetworkRequest> requests = new ArrayList<PerformNetworkRequest>();
			requests.addAll(requestsPerformed.values());
			
			SocialWebServiceManager.cancelNetworkRequest(requests);
		}
	}
	
	protected void applySkin() {
		this.skinName = ApplicationPeriodTrackerLite.getSkin(); 
		
		setBackgroundById(R.id.layout_category_titlebar);
		setBackgroundById(R.id.button_category_social);
	}
	
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.pop_in, R.anim.pop_out);
	}
	
	public void homeClick(View v) {
		onBackPressed();
	}
	
	private void getGroupsOfCategory() {
		Log.d("ActivityCategoryGroups", "getGroupsOfCategory");
		
		boolean hasInternetConnection = ApplicationPeriodTrackerLite.hasInternetConnection();
		if (hasInternetConnection) {
			loadingView.setVisibility(View.VISIBLE);
			
			// UnsupportedEncodingException can come only from fetchGroupsWithCategoryID. The
			// handler hides the overlay so the screen is not left blocked.
			try {
				if (fetchGroupsCallback == null) {
					fetchGroupsCallback = new SocialWebServiceManagerCallback() {
						
						@Override
						public void requestComplete(Object result, String requestType) {	
							requestsPerformed.remove(requestType);
							
							if (requestType.equalsIgnoreCase("fetchGroupsWithCategoryID")) {
								loadingView.setVisibility(View.INVISIBLE);
								
								// The result is stored as it arrives. If it is null or empty,
								// iterateMyGroups hides the scroll view.
								categoryGroups = (ArrayList<SocialGroup>)result;
								
								iterateMyGroups();
							}
						}
						
						@Override
						public void requestFailed(Object sender, String requestType) {
							requestsPerformed.remove(requestType);
							
							if (requestType.equalsIgnoreCase("fetchGroupsWithCategoryID")) {
								loadingView.setVisibility(View.INVISIBLE);
								
								AlertDialog.Builder builder = new AlertDialog.Builder(ActivityCategoryGroups.this);
								String text = getString(R.string.social_activity_backup_custom_dialog_there_was);
								builder.setMessage(text);
								builder.setPositiveButton(getString(R.string.button_ok), null);
								
								AlertDialog dialog = builder.create();
								dialog.show();
							}
						}
					};
				}
				
				PerformNetworkRequest request = SocialWebServiceManager.fetchGroupsWithCategoryID(selectedCategory.getUniqueID(), fetchGroupsCallback);
				// The entry lets onStop cancel the request. Both callback paths remove it by this
				// same key.
				requestsPerformed.put("fetchGroupsWithCategoryID", request);
			} 
			catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				loadingView.setVisibility(View.INVISIBLE);
			}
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
	
	private void iterateMyGroups() {
		Log.d("ActivityCategoryGroups", "iterateMyGroups");
		
		ScrollView myGroupScrollView = (ScrollView) findViewById(R.id.scrollview_category_my_groups);
		// An empty or missing list hides the whole scroll area instead of showing an empty frame.
		if (categoryGroups != null && categoryGroups.size() > 0) {
			myGroupScrollView.setVisibility(View.VISIBLE);
			
			LinearLayout layoutForInflateStatic = (LinearLayout) findViewById(R.id.layout_for_inflate_static_category_mygroups);
			LayoutInflater inflaterStatic = getLayoutInflater();
			
			// Every call builds a new container and clears the parent first, so a refetch replaces
			// the earlier rows rather than adding to them.
			LinearLayout mainStatic = new LinearLayout(this);
			mainStatic.setOrientation(LinearLayout.VERTICAL);
			mainStatic.removeAllViews();		
			layoutForInflateStatic.removeAllViews();
			layoutForInflateStatic.addView(mainStatic);
			
			View separatorViewStatic = null;
			
			for (SocialGroup g : categoryGroups) {
				View rowViewStatic = inflaterStatic.inflate(R.layout.list_item_generic, null, true);
				rowViewStatic.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						onClickMyGroups(v);
					}
				});
				// onClickMyGroups reads this ID back to find the group.
				rowViewStatic.setTag(g.getUniqueID());

				separatorViewStatic = inflaterStatic.inflate(R.layout.separator_line_lightgray, null, true);

				// Display text
				TextView textView = (TextView) rowViewStatic.findViewById(R.id.textview_generic_name);
				textView.setText(g.getName());
				
				// Add views to parent layout
				mainStatic.addView(rowViewStatic);
				mainStatic.addView(separatorViewStatic);
			}
			
			// The trailing separator is removed, so separators sit only between rows. For example,
			// three groups give three rows and two separators.
			mainStatic.removeView(separatorViewStatic);
		}
		else {
			myGroupScrollView.setVisibility(View.INVISIBLE);
		}
	}
	
	public void onClickMyGroups(View v) {
		Log.d("ActivityCategoryGroups", "onClickMyGroups");
		
		String tagID = v.getTag().toString();
		
		// The match ignores case. If no group matches, null is put into the bundle as is.
		SocialGroup group = findGroupById(tagID);
		
		Intent i = new Intent();
		Bundle b = new Bundle();
		b.putParcelable("selected_group", group);
		// ActivityPost receives the category name as the title of its back button.
		b.putString("back_button_title", selectedCategory.getName());
		i.putExtras(b);
		i.setClass(this, ActivityPost.class);
		
		startActivity(i);
		overridePendingTransition(R.anim.push_in, R.anim.push_out);
	}
	
	private SocialGroup findGroupById(String sID) {
		SocialGroup g = null;
		
		for (SocialGroup group : categoryGroups) {
			if (group.getUniqueID().equalsIgnoreCase(sID)) {
				g = group;
				break;
			}
		}
		
		return g;
	}
}
