/*
 * Shows a list of logged period start dates, or, in a second mode, ten predicted future starts,
 * and lets the user add, edit and delete entries. The list field holds the rows for the current
 * mode, and the inner periodAdapter reads it, together with isFutureView, each time a row is
 * bound. changeViewPastOrFuture rebuilds both and runs on every resume, so the adapter exists only
 * after the first onResume. Adding goes through DatePickerFragment, whose save button calls
 * dateSaveClick; deleting goes through a long press that reveals a row's delete button, then
 * deleteClick. The global field records the row last touched or long pressed and is shared by the
 * click, delete, gesture and handler code.
 */
package com.solberix.tracker.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.container.Periods;
import com.solberix.tracker.utils.CustomDialog;
import com.solberix.tracker.utils.SimpleGestureFilter;
import com.solberix.tracker.widgets.CalendarView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

public class ActivityPeriodLog extends SuperActivity {
	/**
	 * Row view most recently touched, long pressed or tapped. deleteClick, the row click handler,
	 * onDoubleTap and MyHandler act on it. It stays null until an entry row is first touched or
	 * tapped; the add row never sets it.
	 */
	private View global;
 	/**
 	 * Recreated on every changeViewPastOrFuture call, so it is null until the first onResume.
 	 * deleteClick and dateSaveClick both call notifyDataSetChanged on it and so rely on a resume
 	 * having happened.
 	 */
 	private periodAdapter adapter;
	private ListView listVew;
	/**
	 * Rows of the current mode: in past view the list from getPeriodStartWithPregList, in future
	 * view the predicted starts. The adapter reads this field on every call, so replacing it and
	 * then calling notifyDataSetChanged is enough to refresh the screen.
	 */
	protected ArrayList<Periods> list;
    /**
     * False shows the past log with an extra add row at position 0; true shows predicted rows
     * only. The field survives pause and resume, so onResume restores the mode last chosen.
     */
    private boolean isFutureView;
	/**
	 * Index in list of the pregnancy row whose cycle text is filled in. -1406 equals no row,
	 * because list indexes computed in getView are never negative. Being static, the value is
	 * shared by every instance of this screen and outlives it.
	 */
	private static int PREGNANCY_POSITION = -1406;
	/**
	 * True until a pregnancy row is bound, and set true again by
	 * periodAdapter.notifyDataSetChanged. Together with PREGNANCY_POSITION it limits the pregnancy
	 * cycle text to one row.
	 */
	private boolean onlyOnePregnancy = true;
	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled
	 * there, where views may be changed. The worker threads in MyTouchListener post to it instead
	 * of touching views themselves.
	 */
	private final MyHandler handler = new MyHandler(this);
	/**
	 * A single listener shared by every entry row. It is created in onCreate, before onResume
	 * first binds the rows that reference it.
	 */
	private MyTouchListener touchListener;
    
	/**
	 * Creates the Period Log activity screen.
	 * 
	 * @see com.solberix.tracker.activity.SuperActivity#onCreate(android.os.Bundle)
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_period_log);
    	EasyTracker.getInstance().setContext(this);
    	
		// When launched with the FROM_PREGNANCY extra set, an info dialog is shown at once and the
		// back button is relabelled. Without extras, or with the flag false, the screen opens
		// unchanged.
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			boolean result = extras.getBoolean("FROM_PREGNANCY", false);
			if(result){
				  CustomDialog dialog = new CustomDialog(this, getString(R.string.info),
						  getString(R.string.activity_period_log_if_you) + getString(R.string.activity_period_log_please));
				  dialog.show();
				  Button button = (Button)findViewById(R.id.button_period_log_back);
				  button.setText(getString(R.string.back));
			}
		}
		
		//remove buttons if lite version
		if(!ApplicationPeriodTrackerLite.isDeluxe()) {
			// Outside the deluxe build the reel_buttons layout is hidden with GONE, so it also
			// takes up no space.
			RelativeLayout layout = (RelativeLayout)findViewById(R.id.reel_buttons);
			layout.setVisibility(RelativeLayout.GONE);
			
		}
		
        // The screen always opens in past view; the list itself is built later, in onResume.
        isFutureView = false;
        touchListener = new MyTouchListener();
	}
    
    /**
     * Navigates back to the previous screen.
     * 
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    }
	
    /**
     * Starts the Google analytics at beginning of the activity.
     * 
     * @see android.app.Activity#onStart()
     */
    @Override
    public void onStart() {
      super.onStart();
      EasyTracker.getInstance().activityStart(this);
    }

    /**
     * Stops the Google analytics at end of the activity.
     * 
     * @see android.app.Activity#onStop()
     */
    @Override
    public void onStop() {
      super.onStop();
      EasyTracker.getInstance().activityStop(this);
    }
    
    /**
     * Displays the past period in the log
     * 
     * @param v - View details.
     */
	public void onClickPast(View v){
 		// Index 0 marks past as selected: the past button gets the theme's title color and the
 		// future button white. The list is then rebuilt from the app's stored periods, and the
 		// swipe hint, shown only in past view, is made visible.
 		setToggleTitleTextColor(0);	
 		isFutureView = false;
 		changeViewPastOrFuture(false);
 		TextView tvSwipe = (TextView) findViewById(R.id.textview_period_log_swipe);
 		tvSwipe.setVisibility(View.VISIBLE);
 		updatePastToggleButton();
	}
	
	/**
	 * Updates the past/future toggle button backgrounds for the selected theme.
	 */
	private void updatePastToggleButton() {
		// Each theme check is a separate if, not else-if. A skin name containing several of these
		// substrings therefore ends with the last match's drawables, and a name containing none
		// leaves both backgrounds as they were. Past gets the pressed left drawable and future the
		// plain right one.
		String theme = ApplicationPeriodTrackerLite.getSkin();
				
		if(theme.contains("theme_natureg_")){
			Button btnPastView = (Button)findViewById(R.id.button_past);
			btnPastView.setBackgroundResource(R.drawable.theme_natureg_btn_past_and_future_pressed_left);
			Button btnFutureView = (Button)findViewById(R.id.button_future);
			btnFutureView.setBackgroundResource(R.drawable.theme_natureg_btn_past_and_future_right);
		}
		if(theme.contains("theme_girlyg_")){
			Button btnPastView = (Button)findViewById(R.id.button_past);
			btnPastView.setBackgroundResource(R.drawable.theme_girlyg_btn_past_and_future_pressed_left);
			Button btnFutureView = (Button)findViewById(R.id.button_future);
			btnFutureView.setBackgroundResource(R.drawable.theme_girlyg_btn_past_and_future_right);
		}
		if(theme.contains("theme_beachyg_")){
			Button btnPastView = (Button)findViewById(R.id.button_past);
			btnPastView.setBackgroundResource(R.drawable.theme_beachyg_btn_past_and_future_pressed_left);
			Button btnFutureView = (Button)findViewById(R.id.button_future);
			btnFutureView.setBackgroundResource(R.drawable.theme_beachyg_btn_past_and_future_right);
		}
		if(theme.contains("theme_retrog_")){
			Button btnPastView = (Button)findViewById(R.id.button_past);
			btnPastView.setBackgroundResource(R.drawable.theme_retrog_btn_past_and_future_pressed_left);
			Button btnFutureView = (Button)findViewById(R.id.button_future);
			btnFutureView.setBackgroundResource(R.drawable.theme_retrog_btn_past_and_future_right);
		}
		if(theme.contains("theme_glamg_")){
			Button btnPastView = (Button)findViewById(R.id.button_past);
			btnPastView.setBackgroundResource(R.drawable.theme_glamg_btn_past_and_future_pressed_left);
			Button btnFutureView = (Button)findViewById(R.id.button_future);
			btnFutureView.setBackgroundResource(R.drawable.theme_glamg_btn_past_and_future_right);
		}
		if(theme.contains("theme_glowg_")){
			Button btnPastView = (Button)findViewById(R.id.button_past);
			btnPastView.setBackgroundResource(R.drawable.theme_glowg_btn_past_and_future_pressed_left);
			Button btnFutureView = (Button)findViewById(R.id.button_future);
			btnFutureView.setBackgroundResource(R.drawable.theme_glowg_btn_past_and_future_right);
		}
		if(theme.contains("theme_holidayg_")){
			Button btnPastView = (Button)findViewById(R.id.button_past);
			btnPastView.setBackgroundResource(R.drawable.theme_holidayg_btn_past_and_future_pressed_left);
			Button btnFutureView = (Button)findViewById(R.id.button_future);
			btnFutureView.setBackgroundResource(R.drawable.theme_holidayg_btn_past_and_future_right);
		}
		if(theme.contains("theme_luxg_")){
			Button btnPastView = (Button)findViewById(R.id.button_past);
			btnPastView.setBackgroundResource(R.drawable.theme_luxg_btn_past_and_future_pressed_left);
			Button btnFutureView = (Button)findViewById(R.id.button_future);
			btnFutureView.setBackgroundResource(R.drawable.theme_luxg_btn_past_and_future_right);
		}
		if(theme.contains("theme_outdoorsyg_")){
			Button btnPastView = (Button)findViewById(R.id.button_past);
			btnPastView.setBackgroundResource(R.drawable.theme_outdoorsyg_btn_past_and_future_pressed_left);
			Button btnFutureView = (Button)findViewById(R.id.button_future);
			btnFutureView.setBackgroundResource(R.drawable.theme_outdoorsyg_btn_past_and_future_right);
		}
		if(theme.contains("theme_partyg_")){
			Button btnPastView = (Button)findViewById(R.id.button_past);
			btnPastView.setBackgroundResource(R.drawable.theme_partyg_btn_past_and_future_pressed_left);
			Button btnFutureView = (Button)findViewById(R.id.button_future);
			btnFutureView.setBackgroundResource(R.drawable.theme_partyg_btn_past_and_future_right);
		}
		if(theme.contains("theme_stageg_")){
			Button btnPastView = (Button)findViewById(R.id.button_past);
			btnPastView.setBackgroundResource(R.drawable.theme_stageg_btn_past_and_future_pressed_left);
			Button btnFutureView = (Button)findViewById(R.id.button_future);
			btnFutureView.setBackgroundResource(R.drawable.theme_stageg_btn_past_and_future_right);
		}
		if(theme.contains("theme_fantasyg_")){
			Button btnPastView = (Button)findViewById(R.id.button_past);
			btnPastView.setBackgroundResource(R.drawable.theme_fantasyg_btn_past_and_future_pressed_left);
			Button btnFutureView = (Button)findViewById(R.id.button_future);
			btnFutureView.setBackgroundResource(R.drawable.theme_fantasyg_btn_past_and_future_right);
		}
	}

	/**
     * Displays the future period in the log
     * 
     * @param v - View details.
     */
	public void onClickFuture(View v){
 		// Index 1 gives the future button the theme color and past white. The predicted list
 		// replaces the log, and the swipe hint is hidden with GONE.
 		setToggleTitleTextColor(1);
 		isFutureView = true;
		changeViewPastOrFuture(true);
 		TextView tvSwipe = (TextView) findViewById(R.id.textview_period_log_swipe);
 		tvSwipe.setVisibility(View.GONE);		
 		updateFutureToggleButton();			
	}

	/**
	 * Updates the past/future toggle button backgrounds for the selected theme.
	 */
	private void updateFutureToggleButton() {
		// Mirrors updatePastToggleButton: past gets the plain left drawable and future the pressed
		// right one, using the same per-theme substring checks.
		String theme = ApplicationPeriodTrackerLite.getSkin();
		
		if(theme.contains("theme_natureg_")){
			Button btnPastView = (Button)findViewById(R.id.button_past);
			btnPastView.setBackgroundResource(R.drawable.theme_natureg_btn_past_and_future_left);
			Button btnFutureView = (Button)findViewById(R.id.button_future);
			btnFutureView.setBackgroundResource(R.drawable.theme_natureg_btn_past_and_future_pressed_right);
		}
		if(theme.contains("theme_girlyg_")){
			Button btnPastView = (Button)findViewById(R.id.button_past);
			btnPastView.setBackgroundResource(R.drawable.theme_girlyg_btn_past_and_future_left);
			Button btnFutureView = (Button)findViewById(R.id.button_future);
			btnFutureView.setBackgroundResource(R.drawable.theme_girlyg_btn_past_and_future_pressed_right);
		}
		if(theme.contains("theme_beachyg_")){
			Button btnPastView = (Button)findViewById(R.id.button_past);
			btnPastView.setBackgroundResource(R.drawable.theme_beachyg_btn_past_and_future_left);
			Button btnFutureView = (Button)findViewById(R.id.button_future);
			btnFutureView.setBackgroundResource(R.drawable.theme_beachyg_btn_past_and_future_pressed_right);
		}
		if(theme.contains("theme_retrog_")){
			Button btnPastView = (Button)findViewById(R.id.button_past);
			btnPastView.setBackgroundResource(R.drawable.theme_retrog_btn_past_and_future_left);
			Button btnFutureView = (Button)findViewById(R.id.button_future);
			btnFutureView.setBackgroundResource(R.drawable.theme_retrog_btn_past_and_future_pressed_right);
		}
		if(theme.contains("theme_glamg_")){
			Button btnPastView = (Button)findViewById(R.id.button_past);
			btnPastView.setBackgroundResource(R.drawable.theme_glamg_btn_past_and_future_left);
			Button btnFutureView = (Button)findViewById(R.id.button_future);
			btnFutureView.setBackgroundResource(R.drawable.theme_glamg_btn_past_and_future_pressed_right);
		}
		if(theme.contains("theme_glowg_")){
			Button btnPastView = (Button)findViewById(R.id.button_past);
			btnPastView.setBackgroundResource(R.drawable.theme_glowg_btn_past_and_future_left);
			Button btnFutureView = (Button)findViewById(R.id.button_future);
			btnFutureView.setBackgroundResource(R.drawable.theme_glowg_btn_past_and_future_pressed_right);
		}
		if(theme.contains("theme_holidayg_")){
			Button btnPastView = (Button)findViewById(R.id.button_past);
			btnPastView.setBackgroundResource(R.drawable.theme_holidayg_btn_past_and_future_left);
			Button btnFutureView = (Button)findViewById(R.id.button_future);
			btnFutureView.setBackgroundResource(R.drawable.theme_holidayg_btn_past_and_future_pressed_right);
		}
		if(theme.contains("theme_luxg_")){
			Button btnPastView = (Button)findViewById(R.id.button_past);
			btnPastView.setBackgroundResource(R.drawable.theme_luxg_btn_past_and_future_left);
			Button btnFutureView = (Button)findViewById(R.id.button_future);
			btnFutureView.setBackgroundResource(R.drawable.theme_luxg_btn_past_and_future_pressed_right);
		}
		if(theme.contains("theme_outdoorsyg_")){
			Button btnPastView = (Button)findViewById(R.id.button_past);
			btnPastView.setBackgroundResource(R.drawable.theme_outdoorsyg_btn_past_and_future_left);
			Button btnFutureView = (Button)findViewById(R.id.button_future);
			btnFutureView.setBackgroundResource(R.drawable.theme_outdoorsyg_btn_past_and_future_pressed_right);
		}
		if(theme.contains("theme_partyg_")){
			Button btnPastView = (Button)findViewById(R.id.button_past);
			btnPastView.setBackgroundResource(R.drawable.theme_partyg_btn_past_and_future_left);
			Button btnFutureView = (Button)findViewById(R.id.button_future);
			btnFutureView.setBackgroundResource(R.drawable.theme_partyg_btn_past_and_future_pressed_right);
		}
		if(theme.contains("theme_stageg_")){
			Button btnPastView = (Button)findViewById(R.id.button_past);
			btnPastView.setBackgroundResource(R.drawable.theme_stageg_btn_past_and_future_left);
			Button btnFutureView = (Button)findViewById(R.id.button_future);
			btnFutureView.setBackgroundResource(R.drawable.theme_stageg_btn_past_and_future_pressed_right);
		}
		if(theme.contains("theme_fantasyg_")){
			Button btnPastView = (Button)findViewById(R.id.button_past);
			btnPastView.setBackgroundResource(R.drawable.theme_fantasyg_btn_past_and_future_left);
			Button btnFutureView = (Button)findViewById(R.id.button_future);
			btnFutureView.setBackgroundResource(R.drawable.theme_fantasyg_btn_past_and_future_pressed_right);
		}
	}
	
	/**
	 * Applies the skin backgrounds to each part of the activity.
	 */
	@Override
	protected void applySkin() {
		// skinName is refreshed before any background is set. Because onResume calls this method
		// each time, the skin is read again on every return to the screen.
		skinName = ApplicationPeriodTrackerLite.getSkin();
		//period log activity specific screens parts
		setBackgroundById(R.id.dummy_period_log_titlebar);
		setBackgroundById(R.id.button_period_log_back);
		setBackgroundById(R.id.button_period_log_plus); 

		//time picker part
		setBackgroundById(R.id.bg_time_picker);
		setBackgroundById(R.id.bg_top_time_picker);
		setBackgroundById(R.id.bg_time_picker_bottom);

		//dummy buttons
		setBackgroundById(R.id.dummy_button_left);
		setBackgroundById(R.id.dummy_button_right);

		setBackgroundById(R.id.dummy_button_left_alarm);
		setBackgroundById(R.id.dummy_button_right_alarm);

		//past and future buttons
		setBackgroundById(R.id.button_past);
		// Both toggle buttons first receive their skin background here. onResume then calls the
		// toggle update for the current mode, and a matching theme replaces these with the pressed
		// and plain drawables.
		setBackgroundById(R.id.button_future);
	}
	
	@Override
	protected void onResume() {
		super.onResume();   // Always call the superclass method first
		// Order matters. applySkin resets the toggle backgrounds, then the mode's toggle update
		// sets the pressed one, and only then is the list rebuilt and the average shown.
		// Rebuilding on each resume means the rows reflect what the app's list and database hold
		// after any screen this one started.
		applySkin();
		if(isFutureView){
			setToggleTitleTextColor(1);
			updateFutureToggleButton();
			isFutureView = true;			
		}else{
			setToggleTitleTextColor(0);
			updatePastToggleButton();
		}
		changeViewPastOrFuture(isFutureView);	
		updateAverageDays();
	}

	/**
	 * Removes a logged period when the delete button of a period is clicked.
	 * 
	 * @param v - View details.
	 */
	public void deleteClick(View v){
		// Hides the delete button on the recorded row first. global is set by then, because the
		// button only becomes visible through the long click handler, which assigns global.
		if(global.findViewById(R.id.button_delete).getVisibility() == View.VISIBLE)
			global.findViewById(R.id.button_delete).setVisibility(View.GONE);
		
		// The button's tag is the list index as a string, written in getView. The emptiness and
		// size checks skip a tag that no longer points into list: with three rows, a tag of 3 is
		// ignored.
		int position = Integer.parseInt((String)v.getTag());
		if(!list.isEmpty() && position < list.size() ){
			// The record passed to deletePeriod is rebuilt from the row's type and date, with the
			// date given as both date arguments and 0 as the first.
			Periods p = new Periods(0, list.get(position).getType(), list.get(position).getYyyymmdd(), list.get(position).getYyyymmdd());
			
			//delete period from db
			ApplicationPeriodTrackerLite.getDatabaseUtilities().deletePeriod(p);			
			//update static lists
			ApplicationPeriodTrackerLite.updatePeriodStartWithPregList();
			//refresh period alarms
			ActivityAlert.refreshAlarms(this);
			//refresh widget	
			ApplicationPeriodTrackerLite.updateWidget(this);	
			// a deleted pregnancy record ends pregnancy mode
			if(p.getType() == 3) {
				ApplicationPeriodTrackerLite.endPregnancyMode();
				// PREGNANCY_POSITION goes back to the value no row index can equal, so the next
				// pregnancy row bound is chosen by onlyOnePregnancy alone.
				PREGNANCY_POSITION = -1406;
			}
			//remove period from the list
			list.remove(position);
			// The row is removed from list by the same index. notifyDataSetChanged, overridden
			// below, also resets onlyOnePregnancy before the rows are rebound with fresh index
			// tags.
			adapter.notifyDataSetChanged();
			
			//update day textview
			TextView average = (TextView)findViewById(R.id.textview_day);
			// Shows the recomputed average cycle length followed by the localized word for days.
			average.setText(ApplicationPeriodTrackerLite.getAverageCycleLength() + " " + getString(R.string.days));
		}
	}
	
	/**
	 * Navigates back when the back button is clicked.
	 * 
	 * @param v - View details.
	 */
	public void homeClick(View v){
		onBackPressed();
	}
		
	/**
	 * Delivers the delayed message from MyTouchListener's worker threads on the thread this
	 * handler was created on. Holding the activity through a WeakReference lets a finished screen
	 * be collected while a message is still queued; the null check then drops the message.
	 */
	private static class MyHandler extends Handler {
        private final WeakReference<ActivityPeriodLog> weakReference;

        public MyHandler(ActivityPeriodLog activity) {
            weakReference = new WeakReference<ActivityPeriodLog>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ActivityPeriodLog activity = weakReference.get();
            if (activity == null) {
                return;
            }

            // Makes the recorded row visible again. The message content is not inspected, so any
            // message triggers this.
            activity.global.setVisibility(View.VISIBLE);
        }
	}
	
	/**
	 * Date chosen in DatePickerFragment, written by its save button just before dateSaveClick. The
	 * month is 0-based, as in Calendar.
	 */
	int sel_day;
	int sel_month;
	int sel_year;
		
	/**
	 * Created once by addClick and reused for later additions; each time, only the default date in
	 * its arguments is replaced.
	 */
	private DatePickerFragment datePickerFragment;
	
	/**
	 * Called when the save button is selected in the date picker
	 */
	public void dateSaveClick() {		
		// Packs the chosen date as yyyymmdd, turning the 0-based month into 1 to 12. For example,
		// month index 2 and day 5 in year Y give Y*10000 + 305.
		int date = (sel_year * 10000) + ((sel_month + 1) * 100) + sel_day;
		
		// A date the app considers too far ahead only shows an alert; nothing is stored and the
		// list is left as it is.
		if (ApplicationPeriodTrackerLite.isDateFarFromFuture(date)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.too_far_from_future_period_alert));  
			builder.setPositiveButton("OK", null);
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		} else {
			// New entries are type 0, with the same date as both date arguments.
			// periodOnDateExists(date, 0) prevents a second type 0 entry on one date, and a
			// duplicate only shows an info dialog.
			Periods _period = new Periods(0,0, date,date);
			if ( ! ApplicationPeriodTrackerLite.getDatabaseUtilities().periodOnDateExists(date, 0)) {
				ApplicationPeriodTrackerLite.getDatabaseUtilities().insertPeriod(_period);
			}else{
				CustomDialog dialog = new CustomDialog(this, "Info", "Period for current date, already exist!");
        	    dialog.show();
			}  
			
			// The refresh below runs whether or not a row was inserted. The app's list is rebuilt
			// and taken as list, which the adapter reads through this activity; then the average
			// text, alarms and widget are updated.
			ApplicationPeriodTrackerLite.updatePeriodStartWithPregList();
			list = ApplicationPeriodTrackerLite.getPeriodStartWithPregList();
			
			adapter.notifyDataSetChanged();	
			
			TextView average = (TextView)findViewById(R.id.textview_day);
			average.setText(ApplicationPeriodTrackerLite.getAverageCycleLength() + " " + getString(R.string.days));
			
		    //refresh period and cycle alarms
	        ActivityAlert.refreshAlarms(this);
	        
	        //refresh widget	
			ApplicationPeriodTrackerLite.updateWidget(this);		
		}  
	}  
	
	/**
	 * Date picker dialog used to add a period start date.
	 */
    public static class DatePickerFragment extends DialogFragment {
        /**
         * Set by setParentActivity. After the system recreates the fragment with the no-argument
         * constructor it stays null, and the save handler falls back to getActivity().
         */
        WeakReference<ActivityPeriodLog> periodLogWeakReference;
        /**
         * Current picker values, seeded from the yyyymmdd argument in onCreateDialog and updated
         * on every change in the picker. The month is 0-based.
         */
        int pickerDay;
        int pickerMonth;
        int pickerYear;
         	    
    	public DatePickerFragment() {
        }

        public void setParentActivity(ActivityPeriodLog act) {
        	periodLogWeakReference = new WeakReference<ActivityPeriodLog>(act);
    	}
 
    	/**
    	 * Requires the arguments Bundle to exist already, as addClick ensures before the first
    	 * call; otherwise getArguments() returns null here.
    	 */
    	public void setYYYYMMDD(int yyyymmdd) {
    		// Kept in the arguments, which a fragment recreated after a rotation gets back.
    		getArguments().putInt("yyyymmdd", yyyymmdd);
    	}
    	
    	
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
        	// Use the given date as the default date in the picker
        	Calendar calendar = CalendarView.getCalendarFromYyyymmdd(getArguments().getInt("yyyymmdd")); 
            // Seeds the tracked values from the stored date, so pressing save without touching the
            // picker saves that date, which is today when the picker is opened by addClick.
            pickerDay = calendar.get(Calendar.DAY_OF_MONTH);
            pickerMonth = calendar.get(Calendar.MONTH);
            pickerYear = calendar.get(Calendar.YEAR);
            String title = getArguments().getString("title");
            // Create a new instance of DatePickerDialog and return it
            
            	DatePickerDialog dialog = new DatePickerDialog(getActivity(), null, pickerYear, pickerMonth, pickerDay) {
                	// No OnDateSetListener is passed, so the picked date reaches the activity only
                	// through this onDateChanged override and the save button.
                	@Override 
                	public void onDateChanged(android.widget.DatePicker view, int year, int month,int day) {
                		Log.d("onClick", "onDateChanged->");
                		pickerYear = year;
                		pickerMonth = month;
                		pickerDay = day;
                	}
                };
                
            dialog.setTitle(title);
            // Add action buttons
            dialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.button_save), new DialogInterface.OnClickListener() {
                
                @Override 
                public void onClick(DialogInterface dialog, int which) {
                    Log.d("onClick", "save");
            		// When the weak reference is empty, the hosting activity is used instead. That
            		// is this screen, since addClick shows the fragment through its own fragment
            		// manager.
            		ActivityPeriodLog periodLog = periodLogWeakReference != null ? periodLogWeakReference.get() : null;
            		if (periodLog == null) periodLog = (ActivityPeriodLog) getActivity();
                    // Copies the tracked date into the activity before dateSaveClick reads
                    // sel_year, sel_month and sel_day.
                    periodLog.sel_day = pickerDay;
                    periodLog.sel_month = pickerMonth;
                    periodLog.sel_year = pickerYear;
                    periodLog.dateSaveClick();
                }

            });
            
            
            // This button only logs. A dialog button press also closes the dialog, so nothing is
            // saved.
            dialog.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                
                @Override 
                public void onClick(DialogInterface dialog, int which) {
                    Log.d("onClick", "cancel");
                }

            });  
            dialog.setTitle(title);            
            return dialog;
        }
    }
	
	/**
	 * Fills list for the chosen mode and attaches a fresh adapter to the list view. Past mode asks
	 * the app to rebuild its start list and uses it directly. Future mode projects ten starts from
	 * the last stored start, each one average cycle length after the previous: with an average of
	 * 28 they fall 28, 56 and so on up to 280 days after it. With no stored start the future list
	 * is empty.
	 */
	private void changeViewPastOrFuture(boolean isFuture){
		if(!isFuture){
            ApplicationPeriodTrackerLite.updatePeriodStartWithPregList();
            list = ApplicationPeriodTrackerLite.getPeriodStartWithPregList();
		}else{
			int averageCycleLength = ApplicationPeriodTrackerLite.getAverageCycleLength();
	        Periods lastStartPeriod = ApplicationPeriodTrackerLite.getDatabaseUtilities().getLastStartPeriod();
	        ArrayList<Periods> futurePeriods = new ArrayList<Periods>();
	        if(lastStartPeriod != null){
	            Calendar cal = CalendarView.getCalendarFromYyyymmdd(lastStartPeriod.getYyyymmdd());
	            
	            for(int i = 0; i < 10; i++){
	            	cal.add(Calendar.DAY_OF_YEAR, averageCycleLength);
	        		// Each predicted row is built with type 0 and only its date set, so getView
	        		// shows it through the non-pregnancy branch as a disabled future row.
	        		futurePeriods.add( new Periods(0, 0, 0.0 , CalendarView.getYyyymmddFromCalendar(cal)));
	            }
	        }
        	list = futurePeriods;
		}
        
        // Setting a new adapter makes the ListView rebind every visible row against the new list
        // and mode.
        adapter = new periodAdapter();
		listVew = (ListView)findViewById(R.id.listview_period_log); 
		listVew.setAdapter(adapter);
	}
	
	/**
	 * Sets the toggle buttons' text colors. Index 0 highlights past and any other value highlights
	 * future; the highlighted button gets the theme's titlebar color and the other white. Both
	 * start as Color.TRANSPARENT and keep that value when the skin name matches no theme
	 * substring.
	 */
	private void setToggleTitleTextColor(int index){
		Button logButton  = (Button)findViewById(R.id.button_past);
		Button chartButton  = (Button)findViewById(R.id.button_future);

		int logColor = Color.TRANSPARENT;
		int chartColor = Color.TRANSPARENT;
 		String theme = ApplicationPeriodTrackerLite.getSkin();
 		
 		if(theme.contains("theme_natureg_")){
			if(index == 0){
				Log.d("setToggleTitleTextColor", "index->"+index);
				logColor = getResources().getColor(R.color.theme_natureg_toggle_titlebar_textcolor);
				chartColor = Color.WHITE;	
				Log.d("setToggleTitleTextColor", "logColor->"+logColor);
				Log.d("setToggleTitleTextColor", "chartColor->"+chartColor);
			}else{
				chartColor = getResources().getColor(R.color.theme_natureg_toggle_titlebar_textcolor);
				logColor = Color.WHITE;				
			}			
 		}
 		if(theme.contains("theme_girlyg_")){
			if(index == 0){
				logColor = getResources().getColor(R.color.theme_girlyg_toggle_titlebar_textcolor);
				chartColor = Color.WHITE;			
			}else{
				chartColor = getResources().getColor(R.color.theme_girlyg_toggle_titlebar_textcolor);
				logColor = Color.WHITE;				
			}			
 		}
 		if(theme.contains("theme_beachyg_")){
			if(index == 0){
				logColor = getResources().getColor(R.color.theme_beachyg_toggle_titlebar_textcolor);
				chartColor = Color.WHITE;			
			}else{
				chartColor = getResources().getColor(R.color.theme_beachyg_toggle_titlebar_textcolor);
				logColor = Color.WHITE;				
			}			
 		}
 		if(theme.contains("theme_retrog_")){
			if(index == 0){
				logColor = getResources().getColor(R.color.theme_retrog_toggle_titlebar_textcolor);
				chartColor = Color.WHITE;			
			}else{
				chartColor = getResources().getColor(R.color.theme_retrog_toggle_titlebar_textcolor);
				logColor = Color.WHITE;				
			}			
 		}
 		if(theme.contains("theme_glamg_")){
			if(index == 0){
				logColor = getResources().getColor(R.color.theme_glamg_toggle_titlebar_textcolor);
				chartColor = Color.WHITE;			
			}else{
				chartColor = getResources().getColor(R.color.theme_glamg_toggle_titlebar_textcolor);
				logColor = Color.WHITE;			
			}			
 		}
 		if(theme.contains("theme_glowg_")){
			if(index == 0){
				logColor = getResources().getColor(R.color.theme_glowg_toggle_titlebar_textcolor);
				chartColor = Color.WHITE;			
			}else{
				chartColor = getResources().getColor(R.color.theme_glowg_toggle_titlebar_textcolor);
				logColor = Color.WHITE;		
			}			
 		}
 		if(theme.contains("theme_holidayg_")){
			if(index == 0){
				logColor = getResources().getColor(R.color.theme_holidayg_toggle_titlebar_textcolor);
				chartColor = Color.WHITE;			
			}else{
				chartColor = getResources().getColor(R.color.theme_holidayg_toggle_titlebar_textcolor);
				logColor = Color.WHITE;
							
			}			
 		}
 		if(theme.contains("theme_luxg_")){
			if(index == 0){
				logColor = getResources().getColor(R.color.theme_luxg_toggle_titlebar_textcolor);
				chartColor = Color.WHITE;			
			}else{
				chartColor = getResources().getColor(R.color.theme_luxg_toggle_titlebar_textcolor);
				logColor = Color.WHITE;
							
			}			
 		}
 		if(theme.contains("theme_outdoorsyg_")){
			if(index == 0){
				logColor = getResources().getColor(R.color.theme_outdoorsyg_toggle_titlebar_textcolor);
				chartColor = Color.WHITE;			
			}else{
				chartColor = getResources().getColor(R.color.theme_outdoorsyg_toggle_titlebar_textcolor);
				logColor = Color.WHITE;
							
			}			
 		}
 		if(theme.contains("theme_partyg_")){
			if(index == 0){
				logColor = getResources().getColor(R.color.theme_partyg_toggle_titlebar_textcolor);
				chartColor = Color.WHITE;			
			}else{
				chartColor = getResources().getColor(R.color.theme_partyg_toggle_titlebar_textcolor);
				logColor = Color.WHITE;
							
			}			
 		}
 		if(theme.contains("theme_stageg_")){
			if(index == 0){
				logColor = getResources().getColor(R.color.theme_stageg_toggle_titlebar_textcolor);
				chartColor = Color.WHITE;			
			}else{
				chartColor = getResources().getColor(R.color.theme_stageg_toggle_titlebar_textcolor);
				logColor = Color.WHITE;
							
			}			
 		}
 		if(theme.contains("theme_fantasyg_")){
			if(index == 0){
				logColor = getResources().getColor(R.color.theme_fantasyg_toggle_titlebar_textcolor);
				chartColor = Color.WHITE;			
			}else{
				chartColor = getResources().getColor(R.color.theme_fantasyg_toggle_titlebar_textcolor);
				logColor = Color.WHITE;
							
			}			
 		}
		logButton.setTextColor(logColor);
		chartButton.setTextColor(chartColor);		
	}

	/**
	 * set the average cycle length on the screen
	 */
	private void updateAverageDays() {
		// In pregnancy mode the text reads 0 days whatever the stored average is. Otherwise the
		// app's average is shown, so 28 appears as 28 followed by the localized word for days.
		TextView average = (TextView)findViewById(R.id.textview_day);
		//If pregnancy, display 0 days as average cycle length
		if (ApplicationPeriodTrackerLite.isPregnancyMode())
			average.setText("0 "+ getString(R.string.days));
		else
		        average.setText(ApplicationPeriodTrackerLite.getAverageCycleLength() + " " + getString(R.string.days));
	}

	/**
	 * Shows the date picker, starting at today, to add a new period.
	 */
	private void addClick() {
		// The picker opens at today each time. The fragment and its title argument are created
		// only on the first call, and setYYYYMMDD relies on those arguments existing.
		Calendar calendar = Calendar.getInstance();
		if(datePickerFragment == null){
			datePickerFragment = new DatePickerFragment();
			datePickerFragment.setParentActivity(this);
			Bundle args = new Bundle();
			args.putString("title", getString(R.string.time_picker_choose_start));
			datePickerFragment.setArguments(args);
		}
		datePickerFragment.setYYYYMMDD(CalendarView.getYyyymmddFromCalendar(calendar));
		datePickerFragment.show(getSupportFragmentManager(), "datePicker");
	}


	/**
	 * Binds list to the list view using the outer fields list and isFutureView directly. In past
	 * view, position 0 is the add row and position p shows list entry p-1; in future view,
	 * positions map one to one to entries.
	 */
	public class periodAdapter extends BaseAdapter{

		/**
		 * get the count of items on the list
		 * 
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() {
			// The extra row in past view is the add row, so an empty log still shows one row.
			if(!isFutureView)
				return list.size()+1;
			return list.size();
		}

		/**
		 * get the item at the given list position
		 * 
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public Object getItem(int position) {
			// Row 0 of past view has no entry behind it and returns null; other past rows are
			// shifted back by one.
			return !isFutureView ? ((position > 0) ? list.get(position-1) : null ):null;
		}

		/**
		 * get the Id of the item on the list
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public void notifyDataSetChanged() {
			// A changed list may move the pregnancy row, so the next one bound is the first again.
			onlyOnePregnancy = true;
			super.notifyDataSetChanged();
		}

		/**
		 * set the item details to the corresponding list item row
		 * 
		 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			LayoutInflater inflater = LayoutInflater.from(ActivityPeriodLog.this);
			View view;

			// A recycled row is reused when one is offered, and the resets that follow clear state
			// left over from the entry it last showed.
			if(convertView == null)
				view = inflater.inflate(R.layout.list_item_date, null);
			else
				view = convertView;
			
			// The background and enabled state are reset because a recycled view may carry a
			// different color, or be a disabled future row.
			view.setBackgroundColor(Color.WHITE);
			view.setEnabled(true);
			
			// A recycled row may still show a delete button from a long press on a different
			// entry, so the button is hidden before binding.
			if(view.findViewById(R.id.button_delete).getVisibility() == View.VISIBLE)
				view.findViewById(R.id.button_delete).setVisibility(View.GONE);

			//Display Add a period functionality in the pastview
			if(!isFutureView && position == 0){
				// Tapping the add row opens the date picker.
				view.setOnClickListener(new OnClickListener() {

					@Override 
					public void onClick(View v) {
						addClick();
					}
				});
				
				// Its long click returns false and does nothing, and its touch listener is
				// removed. This overrides listeners a recycled entry row may carry, so no delete
				// button or gesture applies to the add row.
				view.setOnLongClickListener(new OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						return false;
					}
				});
				view.setOnTouchListener(null);
				((TextView) view.findViewById(R.id.textview_date)).setText(getString(R.string.add_a_period_text));
				((TextView) view.findViewById(R.id.textview_cycle)).setText("");	
			} else {
                // For entry rows, a tap first dismisses a visible delete button on the recorded
                // row. Only when none is shown does it record this row and open either the
                // pregnancy screen for type 3 or, in past view, the edit screen with the entry's
                // date and id. Future rows are disabled below, so taps on them do nothing.
                view.setOnClickListener(new OnClickListener() {	
					@Override 
					public void onClick(View v) {
						// Falls back to this row if no row has been recorded yet.
						if(global == null)
							global = v;
						
						if(global.findViewById(R.id.button_delete).getVisibility() == View.VISIBLE)
							global.findViewById(R.id.button_delete).setVisibility(View.GONE);
						else{
							global = v;
							Periods periods = (Periods)global.getTag();
							int yyyymmdd = periods.getYyyymmdd();
							
							//For pregnancy mode
							if(((Periods)global.getTag()).getType() == 3){
								Intent i = new Intent(ActivityPeriodLog.this, ActivityPregnancyMode.class);
								startActivity(i);
							}
							//If not Future implies Past view
							else if(!isFutureView){
								Intent intent = new Intent(ActivityPeriodLog.this,ActivityEditPeriod.class);
								intent.putExtra("yyyymmdd",yyyymmdd);
								intent.putExtra("id",periods.getId());
								startActivity(intent);
							}
						}
					}
				});

				// A long press in past view records the row and reveals its delete button. The
				// inner local named global is only the button and shadows the field.
				view.setOnLongClickListener(new OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						if(!isFutureView){
							global = v;
							View global = v.findViewById(R.id.button_delete);
							global.setVisibility(View.VISIBLE);
						}
						return false;
					}
				});
				
				ImageView arrowImageView = (ImageView)view.findViewById(R.id.imageview_generic_arrow);
				// Converts the adapter position to a list index, undoing the add row offset in
				// past view: position 3 in past view is list entry 2.
				int listIndex = isFutureView ? position : position - 1;
				if (list.get(listIndex).getType() == 3){
					//For pregnant entry, show pregnancy data instead of a date
					((TextView)view.findViewById(R.id.textview_date)).setText(getString(R.string.pregnant));
					((TextView)view.findViewById(R.id.textview_cycle)).setText("");
					arrowImageView.setVisibility(View.VISIBLE);
					// Only the first pregnancy row bound since the list last changed fills in its
					// cycle text, and keeps it each time that row is bound again.
					if(onlyOnePregnancy || PREGNANCY_POSITION == listIndex){
						// While pregnancy mode is on, the cycle text shows days to baby; otherwise
						// it shows the span computed for the entry's date.
						if(ApplicationPeriodTrackerLite.isPregnancyMode()) {
					    	((TextView)view.findViewById(R.id.textview_cycle)).setText("" + ApplicationPeriodTrackerLite.getDaysToBaby());
					    }
						else {
							((TextView)view.findViewById(R.id.textview_cycle)).setText(ApplicationPeriodTrackerLite.getDatabaseUtilities().getNextPeriodSpan(list.get(listIndex).getYyyymmdd()));
						}
						PREGNANCY_POSITION = listIndex;
					}
					onlyOnePregnancy = false;
				} else {
					((TextView)view.findViewById(R.id.textview_date)).setText(CalendarView.getDateString(list.get(listIndex).getYyyymmdd(), true));
					// Past rows show the span from getNextPeriodSpan for the entry's date, with
					// the arrow visible.
					if(!isFutureView){
						((TextView)view.findViewById(R.id.textview_cycle)).setText(ApplicationPeriodTrackerLite.getDatabaseUtilities().getNextPeriodSpan(list.get(listIndex).getYyyymmdd()));
						view.setClickable(true);
						view.setEnabled(true);
						arrowImageView.setVisibility(View.VISIBLE);
					}else{

						// Future rows show a predicted end date, the start plus the default period
						// length: with a default length of 5 the end is 5 days after the start. If
						// the date gives no Calendar, the cycle text is left unchanged. The row is
						// then disabled and not clickable, and its arrow is made INVISIBLE so it
						// keeps its space and rows stay aligned.
						Calendar cal = CalendarView.getCalendarFromYyyymmdd(list.get(listIndex).getYyyymmdd());
						if(cal != null){
							cal.add(Calendar.DAY_OF_YEAR, ApplicationPeriodTrackerLite.getDefaultPeriodLength());
							((TextView)view.findViewById(R.id.textview_cycle)).setText(CalendarView.getDateString(cal, true));
						}
						view.setClickable(false);
						view.setEnabled(false);
						arrowImageView.setVisibility(View.INVISIBLE);
						
					}
				}
				//Tag the row with its period and the delete button with its index
				view.setTag(list.get(listIndex));
				// Entry rows get the shared touch listener, which records the row as global and
				// feeds the gesture filter.
				view.setOnTouchListener(touchListener);
				// The index tag is rewritten on every bind, so after a delete and rebind each
				// button again points at its current entry.
				view.findViewById(R.id.button_delete).setTag("" + listIndex);
				view.findViewById(R.id.button_delete).setOnClickListener(new OnClickListener() {	
					@Override 
					public void onClick(View v) {
						deleteClick(v);
					}
				});
			}
			return view;
		}
		
	}
	
	/**
	 * Touch listener that detects gestures on the list rows.
	 * 
	 */
	protected class MyTouchListener implements OnTouchListener, SimpleGestureFilter.SimpleGestureListener {

		/**
		 * Feeds each row touch to a SimpleGestureFilter that calls back into this object. Swipe
		 * and long press start a thread that waits 300 ms and then messages handler, which makes
		 * global visible on the main thread; double tap opens the edit screen for global's entry.
		 */
		private SimpleGestureFilter detector;
		
		public MyTouchListener(){
			// Detect touched area 
			detector = new SimpleGestureFilter(ActivityPeriodLog.this, this);
		}
		
		/**
		 * shows the touched list item again shortly after a swipe
		 * 
		 * @see com.solberix.tracker.utils.SimpleGestureFilter.SimpleGestureListener#onSwipe(int)
		 */
		@Override
		public void onSwipe(int direction) {
			// Sleeping on a separate thread keeps the UI thread free. The view change happens 300
			// ms later, when handler receives the message on the main thread. An interrupt skips
			// the message.
			new Thread(){
				public void run() {
					try {
						sleep(300);
						handler.sendEmptyMessage(0);
					} catch (InterruptedException e) {}
				}
			}.start();
			
			switch (direction) {
			default:break;    
			}
		}

		/**
		 * activate the edit period screen when the corresponding list item is double taped
		 * 
		 * @see com.solberix.tracker.utils.SimpleGestureFilter.SimpleGestureListener#onDoubleTap()
		 */
		@Override
		public void onDoubleTap() {
					
			// Reads the entry from the row recorded in global. onTouch calls the detector before
			// updating global, so if the filter calls this method from inside onTouchEvent, global
			// still holds the row from the earlier event, which for a double tap is the first
			// tap's row.
			Periods periods = (Periods)global.getTag();
			int yyyymmdd = periods.getYyyymmdd();	
															
			Intent intent = new Intent(ActivityPeriodLog.this,ActivityEditPeriod.class);
			intent.putExtra("yyyymmdd",yyyymmdd);
			intent.putExtra("id",periods.getId());
			startActivity(intent);
		}

		/**
		 * checks for touch event and sets the global view
		 * 
		 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The event goes to the gesture filter first, then the touched row is recorded, then
			// a new press hides its delete button (the lift after a long press keeps it shown).
			// Returning false lets the list still handle the touch.
			detector.onTouchEvent(event);
			global = v;
			
			// This local global is the row's delete button and shadows the field assigned just
			// above.
			View global = v.findViewById(R.id.button_delete);
			if(event.getAction() == MotionEvent.ACTION_DOWN && global.getVisibility() == View.VISIBLE)
				global.setVisibility(View.GONE);
			return false;
		}

		/**
		 * listens for the long tap 
		 * 
		 * @see com.solberix.tracker.utils.SimpleGestureFilter.SimpleGestureListener#onLongPress()
		 */
		@Override
		public void onLongPress() {
			// Same delayed re-show as onSwipe: once the message arrives, the recorded row is made
			// visible.
			new Thread(){
				public void run() {
					try {
						sleep(300);
						handler.sendEmptyMessage(0);
					} catch (InterruptedException e) {}
				}
			}.start();
			
		}
	}
	
	
}
