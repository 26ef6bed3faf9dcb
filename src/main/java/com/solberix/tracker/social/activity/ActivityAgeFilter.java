package com.solberix.tracker.social.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.activity.SuperActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ActivityAgeFilter extends SuperActivity {

	//data to display in the list
	private ArrayList<String> agesList;
	
	//requests performed
	private Map<String, PerformNetworkRequest> requestsPerformed;
	
	//view
	private View loadingView;

	//The selected age filter.
	private ArrayList<String> ageFilterValue;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_agefilter);
		
		ageFilterValue = new ArrayList<String>();
		
		// A saved filter is copied, so toggling rows only edits this screen's list until the
		// server accepts it. With no saved filter, positions 0 to 3 all start selected.
		if (SocialEngine.userInfo.getAgeFilter() != null 
				&& SocialEngine.userInfo.getAgeFilter().size() > 0) 
		{
			Log.d("onCreate", "userInfo.getAgeFilter()->" + SocialEngine.userInfo.getAgeFilter());
			
			ageFilterValue.addAll(SocialEngine.userInfo.getAgeFilter());
			
			Log.d("onCreate", "ageFilterValue->" + ageFilterValue);
		}
		else {
			// Entries are row positions stored as strings, matching the row tags set in
			// iterateProfileRows.
			ageFilterValue.add("0");
			ageFilterValue.add("1");
			ageFilterValue.add("2");
			ageFilterValue.add("3");
			
			Log.d("onCreate", "ageFilterValue->" + ageFilterValue);
		}
		
		//get the array list from the string values stored in the resources
		agesList = new ArrayList<String>();
		agesList.addAll(UtilitiesHelper.ageFiltersValues());
		
		//array used to save the references for the performed requests
		requestsPerformed = new HashMap<String, PerformNetworkRequest>();
		
		//get a reference for the loading view and hidden it by default
		loadingView = findViewById(R.id.layout_loading);
		// Returning true consumes every touch while the loading view is shown, so rows and buttons
		// underneath can't be tapped during an update.
		loadingView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event){
				return true;
			}
		});
		loadingView.setVisibility(View.INVISIBLE);
	}
	
	/*
	 * This method is executed when the activity has its focus restored, so it (re)sets the visual
	 * layout and iterates all the elements it should show.
	 */	      
    protected void onResume() {
    	super.onResume();
    			
    	//customize the appeareance of the layout
    	applySkin();
		
    	iterateProfileRows();
    }
    
	public void onStop() {
		super.onStop();
		
		//check if there is still requests not completed
		if (requestsPerformed.size() > 0) {
			
			//cancel them
			ArrayList<PerformNetworkRequest> requests = new ArrayList<PerformNetworkRequest>();
			requests.addAll(requestsPerformed.values());
			
			// Pending requests are cancelled when the screen stops so their callbacks don't act on
			// a screen that is no longer shown.
			SocialWebServiceManager.cancelNetworkRequest(requests);
			requestsPerformed.clear();
			loadingView.setVisibility(View.INVISIBLE);
		}
	}
	
	protected void applySkin() {
		
		skinName = ApplicationPeriodTrackerLite.getSkin();
		
		setBackgroundById(R.id.layout_agefilter_titlebar);
		setBackgroundById(R.id.button_agefilter_back);
		setBackgroundById(R.id.button_agefilter_right_item);
	}
    
	public void onBackPressed() {
		
		super.onBackPressed();
		
		// Called after super.onBackPressed so this animation replaces the default one for the
		// closing screen.
		overridePendingTransition(R.anim.pop_in, R.anim.pop_out);
	}
	
	/*
	 * A click on the left button of the title bar will execute this 
	 * action method. It will exit the activity.
	 */
	public void backClick(View v) {
		onBackPressed();
	}

	public void doneClick(View v) {
		
		updateUserInfo();
	}
	
	/*
	 * This method will get the static layout for inflation and remove all the static views.
	 * For each age filter value, it will inflate a custom layout and set
	 * an string to be shown.
	 */
	private void iterateProfileRows() {
		
		Log.d("ActivityAgeFilter", "iterateProfileRows");
		
		LinearLayout layoutForInflateStatic = (LinearLayout) findViewById(R.id.layout_for_inflate_static);
		LayoutInflater inflaterStatic = getLayoutInflater();
		
		View separatorViewStatic = null;
		
		LinearLayout mainStatic = new LinearLayout(this);
        mainStatic.setOrientation(LinearLayout.VERTICAL);
        
    	mainStatic.removeAllViews();
        // The list is rebuilt on every resume. Clearing first keeps rows from being added twice.
        layoutForInflateStatic.removeAllViews();
        layoutForInflateStatic.addView(mainStatic);
        
        int i = 0;
        
        for (String agesValue : agesList) {
        	
        	View rowViewStatic = inflaterStatic.inflate(R.layout.list_age_filter_item, null, true);
			// The row index is the tag checkUncheckItem reads to find the position this row stands
			// for.
			rowViewStatic.setTag(i);
			
			rowViewStatic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					checkUncheckItem(v);
				}
			});
			
			TextView textView = (TextView) rowViewStatic.findViewById(R.id.textview_age_filter_label);
			textView.setText(agesValue);
			
			mainStatic.addView(rowViewStatic);
			
			//get the image view for check the selected ages
			ImageView imageView = (ImageView) rowViewStatic.findViewById(R.id.selected_age_filter);
			
			if (isAgeFilterSaved(i)) {
				imageView.setVisibility(View.VISIBLE);	
			}
			else {
				imageView.setVisibility(View.INVISIBLE);
			}
			
			separatorViewStatic = inflaterStatic.inflate(R.layout.separator_line_override, null, true);
			mainStatic.addView(separatorViewStatic);
			
			i++;
        }
        
        //remove the last separator view (line)
        mainStatic.removeView(separatorViewStatic);    	
	}
	
	private void checkUncheckItem(View v) {
		
		// The tag is the row index set in iterateProfileRows, so parsing its text gives back that
		// index.
		int position = Integer.valueOf(v.getTag().toString());
		String savePosition = "" + position;
		
		//get the image view for check the selected ages
		ImageView imageView = (ImageView) v.findViewById(R.id.selected_age_filter);
		
		if (isAgeFilterSaved(position)) {
			
			// At least one filter must stay selected. This also keeps the list from ever being
			// empty when saveValuesInMap joins it.
			if (ageFilterValue.size() > 1) {
				
				//if there are more than one, we can remove this option
				ageFilterValue.remove(savePosition);
				
			    //uncheck this age filter option
				imageView.setVisibility(View.INVISIBLE);
			}
			else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				
				String message = getString(R.string.age_filter_select_one);
				
				//at least one age filter must stay selected
				builder.setMessage(message);
				builder.setPositiveButton(getString(R.string.button_ok), null);
				
				AlertDialog dialog = builder.create();
				dialog.show();
			}
				
		}
		else {
			//save this option
			ageFilterValue.add(savePosition);
			
		    //check this age filter option
			imageView.setVisibility(View.VISIBLE);
		}
		
		v.invalidate();
	}
	
	/*
	 * Method called when the user selected the button done. It will send the
	 * selected age filters to update the user info
	 */
	private void updateUserInfo() {
		
		Log.d("ActivityAgeFilter", "updateUserInfo");
			
		if (ApplicationPeriodTrackerLite.hasInternetConnection()) {	
			
			//make loading visible
			loadingView.setVisibility(View.VISIBLE);
			
			SocialWebServiceManagerCallback swmCallback = new SocialWebServiceManagerCallback() {
				
				@Override
				public void requestComplete(Object responseObject, String nameRequest) {
					
					//remove the reference from the array
					requestsPerformed.remove(nameRequest);
					
					// Only the key stored under requestsPerformed in updateUserInfo is handled.
					// Other request names are only dropped from the map.
					if (nameRequest.equalsIgnoreCase("updateUserWithInfo")) {
						
						//save it in a temp and update the user info so the social engine has the correct values
						SocialUserProfile responseUser = (SocialUserProfile) responseObject;
						// Replacing the shared profile with the response means the next onCreate
						// starts from the filter the server saved.
						SocialEngine.userInfo = responseUser;
						
						if (ActivityAgeFilter.this != null) {
							
							//hidde loading view
							loadingView.setVisibility(View.INVISIBLE);
							
							//go back
							onBackPressed();
						}
					}
				}

				@Override
				public void requestFailed(Object errorObject, String nameRequest) {
					
					requestsPerformed.remove(nameRequest);
					
					if (nameRequest.equalsIgnoreCase("updateUserWithInfo")) {
						
						if (ActivityAgeFilter.this != null) {
							
							//hidde loading view
							loadingView.setVisibility(View.INVISIBLE);
							
							AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAgeFilter.this);
							String message = getString(R.string.activity_backup_custom_dialog_there_was);
							
							//there was a problem trying to update the data
							builder.setMessage(message);
							builder.setPositiveButton(getString(R.string.button_ok), null);
							
							AlertDialog dialog = builder.create();
							dialog.show();
						}
					}
				}
			};
			
			PerformNetworkRequest request = SocialWebServiceManager.updateUserWithInfo(saveValuesInMap(), swmCallback);

			// This key must match the name checked in the callbacks so the entry is removed when
			// the request ends.
			requestsPerformed.put("updateUserWithInfo", request);
		}
		else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String message = getString(R.string.no_internet_text);
			
			//no network available
			builder.setMessage(message);
			builder.setPositiveButton(getString(R.string.button_ok), null);
			
			AlertDialog dialog = builder.create();
			dialog.show();
		}	
	}
	
	private Map<String, String> saveValuesInMap() {
		
		Map<String, String> ageFilters = new HashMap<String, String>();
		
		String listStringValues = "";
		
		for (String stringValue : ageFilterValue) {
			listStringValues += stringValue + ",";
		}
		
		// This drops the trailing comma, e.g. ["0", "2"] gives "0,2," and then "0,2". It relies on
		// the list never being empty.
		listStringValues = listStringValues.substring(0, (listStringValues.length() - 1));
		
		ageFilters.put("ageFilter", listStringValues);
		
		return ageFilters;
	}
	
	private boolean isAgeFilterSaved(int position) {
		
		boolean isSaved = false;
		
		if (ageFilterValue != null && ageFilterValue.size() > 0) {
			
			Log.d("isAgeFilterSaved", "isSaved->" + isSaved);
			
			Iterator<String> iterator = ageFilterValue.iterator();
			
			while (iterator.hasNext()) {
				
				String stringValue = iterator.next();
				
				// A "null" entry stands for no range and is skipped, as ActivityProfile does.
				if (!stringValue.equals("null") && position == Integer.valueOf(stringValue)) {
					isSaved = true;
					break;
				}
			}
		}
		
		return isSaved;
	}
}
