/*
 * Screen for creating or editing a custom reminder alarm that repeats daily, weekly, on a day of
 * the month, or every N days. Each of the four rows keeps its own day, hour, minute and AM/PM
 * indices as strings in pickerValuesArray. Tapping a row loads that row's values into the shared
 * pickerSelected* fields, points the picker at them and shows it, and the picker listeners write
 * changes back into those fields. Confirming the picker copies the fields into the row's map and
 * commits the row, while cancelling only restores the committed row. Saving checks the name
 * against existing alarms, schedules through NotificationsUtils from the selected row's map and
 * stores a seven-field string list as the alarm's record; an intent extra holding that list opens
 * the screen in edit mode.
 */
package com.solberix.tracker.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.analytics.tracking.android.EasyTracker;
import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.utils.NotificationsUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class ActivityCustomAlert extends SuperActivity {
	
	/**
	 * Summary label and check mark for each row; onClickSave fills the chosen row's pair and
	 * clears the other three, so at most one row shows a value after a confirm.
	 */
	private TextView dailyValueTextView, weeklyValueTextView, monthlyValueTextView, xDaysValueTextView;
	private ImageView dailyCheckImageView, weeklyCheckImageView, monthlyCheckImageView, xDaysCheckImageView;
	
	/**
	 * Four maps indexed by row (0 daily, 1 weekly, 2 monthly, 3 every X days), each holding "day",
	 * "hour", "min" and "ampm" as decimal strings; saveAlarm reads only the map of selectedRow.
	 */
	private ArrayList<Map<String, String>> pickerValuesArray;
	/**
	 * Scratch values edited by the picker listeners. Hour is an index 0..11 shown as 1..12, AM/PM
	 * is 0 for AM and 1 for PM, and day is an index whose meaning depends on the row: weekday from
	 * Sunday, day of month minus one, or interval minus two.
	 */
	private int pickerSelectedDay, pickerSelectedHour, pickerSelectedMin, pickerSelectedAMPM;
	/**
	 * Row whose picker is open or was last chosen; it also picks the scheduling branch in
	 * saveAlarm and the label in showAlarmValue.
	 */
	private int selectedRow;
	/**
	 * Row whose values were last confirmed, restored when the picker is cancelled.
	 */
	private int committedRow;
	
	private View timePickerLayout;
	private NumberPicker weeklyPicker;
	private NumberPicker monthlyPicker;
	private NumberPicker everyPicker;
	private TimePicker timePicker;
	/**
	 * Chooses between the platform NumberPicker/TimePicker pair and the WheelView pair; it also
	 * decides whether minute values are real minutes or five-minute indices.
	 */
	private boolean isNumberPickerSupported;	
	
	private EditText alarmNameEditText;
	private boolean isEditing;
	private String originalAlarmName;
	/**
	 * Alarm record as seven strings at the ALARM_* positions below; it comes from the intent when
	 * editing and is built in saveAlarm for a new alarm.
	 */
	private ArrayList<String> alarmInfo;
	
	/**
	 * Positions inside alarmInfo; the same order is written by saveAlarm and read back by
	 * onCreate, setPickerMapValues and the delete handler.
	 */
	private final int ALARM_NAME =0;
	private final int ALARM_ID =1;
	private final int ALARM_TYPE = 2;
	private final int ALARM_DAY = 3;
	private final int ALARM_HOUR = 4;
	private final int ALARM_MIN = 5;
	private final int ALARM_AMPM = 6;
	private Button deleteButton;
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_alert);
		// NumberPicker exists only from API level 11, so older devices fall back to the wheel
		// widgets.
		if (Build.VERSION.SDK_INT >= 11) {
			isNumberPickerSupported = true;
		} else {
			isNumberPickerSupported = false;
		}
		
		
		dailyValueTextView = (TextView) findViewById(R.id.textview_daily_value);
		weeklyValueTextView = (TextView) findViewById(R.id.textview_weekly_value);
		monthlyValueTextView = (TextView) findViewById(R.id.textview_monthly_value);
		xDaysValueTextView = (TextView) findViewById(R.id.textview_xdays_value);
		
		dailyCheckImageView = (ImageView) findViewById(R.id.imageview_image_daily);
		weeklyCheckImageView = (ImageView) findViewById(R.id.imageview_image_weekly);
		monthlyCheckImageView = (ImageView) findViewById(R.id.imageview_image_monthly);
		xDaysCheckImageView = (ImageView) findViewById(R.id.imageview_image_xdays);
		
		// Saving stays disabled until the name field is non-empty; the text watcher below toggles
		// it.
		findViewById(R.id.button_custom_alert_save).setEnabled(false);
		((Button)findViewById(R.id.button_custom_alert_save)).setTextColor(Color.GRAY);
		
		alarmNameEditText = (EditText) findViewById(R.id.edittext_alert_name);
		alarmNameEditText.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			// Enables and whitens the save button for any non-empty name and greys it out again
			// when the field is cleared.
			public void afterTextChanged(Editable s) {
				if(alarmNameEditText.getText().length() > 0){
					findViewById(R.id.button_custom_alert_save).setEnabled(true);
					((Button)findViewById(R.id.button_custom_alert_save)).setTextColor(Color.WHITE);						
				}else{
					findViewById(R.id.button_custom_alert_save).setEnabled(false);
					((Button)findViewById(R.id.button_custom_alert_save)).setTextColor(Color.GRAY);
				}
			}
		});
		
		deleteButton = (Button)findViewById(R.id.button_delete);
		
		// Must run before any row is tapped, since it hides the picker layout and creates the
		// picker widgets that the click handlers use.
		initializePicker();		
		
		pickerValuesArray = new ArrayList<Map<String, String>>();
		
		// Defaults match the row maps: hour index 6 is 7 o'clock, so a new alarm starts at 07:00
		// AM.
		pickerSelectedDay = 0;
		pickerSelectedHour = 6;
		pickerSelectedMin = 0;
		pickerSelectedAMPM = 0;
		
		isEditing = false;
		Bundle b = getIntent().getExtras();
		// Any extras switch the screen to edit mode, and a missing or short alarm_information list
		// or a non-numeric field makes the lines below throw.
		if (b != null) {
			alarmInfo =  (ArrayList<String>) b.getSerializable("alarm_information");
			// First element of alarm_information contains alarm name
			Log.d("ActivityCustomAlert","onCreate->alarmInfo"+alarmInfo);
			originalAlarmName = alarmInfo.get(0);
			// The watcher is already attached, so this setText also enables the save button.
			alarmNameEditText.setText(alarmInfo.get(0));
			isEditing = true;
			deleteButton.setVisibility(View.VISIBLE);
			pickerSelectedDay =  Integer.valueOf(alarmInfo.get(ALARM_DAY));
			pickerSelectedHour =  Integer.valueOf(alarmInfo.get(ALARM_HOUR));
			pickerSelectedMin =  Integer.valueOf(alarmInfo.get(ALARM_MIN));
			pickerSelectedAMPM =  Integer.valueOf(alarmInfo.get(ALARM_AMPM));
			// The stored type becomes both the open and the committed row, so cancelling a picker
			// returns to the saved alarm's row.
			selectedRow =  Integer.valueOf(alarmInfo.get(ALARM_TYPE));
			committedRow = selectedRow;
			// Only the scratch fields are read here, so the label can be drawn before the row maps
			// exist.
			showAlarmValue();
		} 
		
		// Builds the four row maps and then overwrites the saved row's map with the record's
		// values, so reopening that row shows the saved time.
		setPickerMapValues();
    }
    
    @Override
    public void onResume(){
    	super.onResume();
    	applySkin();
    }
    
    protected void applySkin(){
		skinName = ApplicationPeriodTrackerLite.getSkin();
		setBackgroundById(R.id.layout_custom_alert_titlebar);
		setBackgroundById(R.id.button_custom_alert_back);
		setBackgroundById(R.id.button_custom_alert_save);
		setBackgroundById(R.id.bg_time_picker_alarm);
		setBackgroundById(R.id.bg_top_time_picker_alarm);
		setBackgroundById(R.id.dummy_button_left_alarm);
		setBackgroundById(R.id.dummy_button_right_alarm);
	}
    
    @Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
    
    public void backClick(View v) {
		onBackPressed();
	}
    
    public void saveClick(View v) {
		String alarmName=alarmNameEditText.getText().toString();
		Log.d("saveClick","alarmName"+alarmName);
		
		// The alarm is refused only when the name already exists and it is not the current alarm's
		// own name. For example, editing "Pill" and saving it as "pill" passes, but renaming it to
		// an existing "Gym" shows the dialog.
		if(!((isEditing &&(originalAlarmName.equalsIgnoreCase(alarmName))) || !NotificationsUtils.isAlarmNamePresent(alarmName))){
			 AlertDialog.Builder builder = new AlertDialog.Builder(this);
			 String text = "Alarm is already present";
			 builder.setMessage(text);
			 builder.setPositiveButton(R.string.button_ok, null);
			 AlertDialog dialog = builder.create();
			 dialog.show();
		} 
		else{
			// saveAlarm runs before the screen closes, so the alarm is scheduled and stored first.
			saveAlarm();
			onBackPressed();
		}
	}
    
    public void onClickDelete(View v) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 String text = getString(R.string.delete_custom_alert);
		 builder.setMessage(text);
		 builder.setNegativeButton(R.string.dialog_btn_cancel, null);
		 builder.setPositiveButton(R.string.button_delete, new DialogInterface.OnClickListener() {
			 @Override
			 public void onClick(
					 DialogInterface dialog,
					 int which) {
				 
				 // The old ID, the preference string built from the untouched record and the
				 // original name undo exactly what saveAlarm registered for this alarm.
				 int alarmID=Integer.valueOf(alarmInfo.get(ALARM_ID));
 				 NotificationsUtils.deleteCustomAlarmFromManager(alarmID);
	     		 NotificationsUtils.removeAlarmFromPreferences(NotificationsUtils.convertArrayToString(alarmInfo));
	     		 ApplicationPeriodTrackerLite.removeCustomAlarm(originalAlarmName,"tag_alarmname_custom");
	     		 onBackPressed();
			 }
		 });
		 AlertDialog dialog = builder.create();
		 dialog.show();
	}
    
    public void onClickDaily(View v) {
    	// Closes the name keyboard before the picker appears; the four row handlers differ only in
    	// the row index and the picker data they set up.
    	dismissInputKeys();
    	// The daily row ignores the day value, and its data setup hides the day column.
    	selectedRow = 0;
    	setPickerColumnValues();
		setDailyDataForPicker();
		showPicker();
	}
    
    public void onClickWeekly(View v) {
    	dismissInputKeys();
    	selectedRow = 1;
    	setPickerColumnValues();
    	setWeeklyDataForPicker();
		showPicker();
	}
    
    public void onClickMonthly(View v) {
    	dismissInputKeys();
    	selectedRow = 2;
		// For monthly and every-X-days rows, the day wheel gets its new range before the saved
		// index is applied to it.
		setMonthlyDataForPicker();
		setPickerColumnValues();
		showPicker();
	}
    
    public void onClickXDays(View v) {
    	dismissInputKeys();
    	selectedRow = 3;
		setXDaysDataForPicker();
		setPickerColumnValues();
		showPicker();
	}
    
    public void onClickCancel(View v) {
		dismissPicker();
		// The scratch values are not rolled back here, because the next row tap reloads them from
		// that row's map; restoring selectedRow keeps saveAlarm on the last confirmed row.
		selectedRow = committedRow;
	}
    
    public void onClickSave(View v) {
		dismissPicker();
		// The scratch values go into the open row's map, which is the map saveAlarm reads.
		committedRow = selectedRow;
		Map<String, String> map = pickerValuesArray.get(selectedRow);
		map.put("day", new StringBuilder().append(pickerSelectedDay).toString());
		map.put("hour", new StringBuilder().append(pickerSelectedHour).toString());
		map.put("min", new StringBuilder().append(pickerSelectedMin).toString());
		map.put("ampm", new StringBuilder().append(pickerSelectedAMPM).toString());
		
		showAlarmValue();
		// Must follow showAlarmValue, which draws only the selected row, so the other rows are
		// then cleared.
		hideAlarmValue();
	}
    
    private void dismissInputKeys() {
    	// Any view in this window supplies the same window token for hiding the keyboard.
    	TextView inputTextView = (TextView)findViewById(R.id.titlebar_custom_alert_text);
    	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    	imm.hideSoftInputFromWindow(inputTextView.getWindowToken(), 0);
    }    
    
    private void saveAlarm() {
    	String alarmName= alarmNameEditText.getText().toString();
    	// With no row ever confirmed, a new alarm uses row 0 and its defaults, which gives a daily
    	// alarm at 07:00 AM.
    	Map<String, String> map = pickerValuesArray.get(selectedRow);
		int pickedDay = Integer.valueOf(map.get("day").toString());
		int pickedHour = Integer.valueOf(map.get("hour").toString());
		int pickedMin = Integer.valueOf(map.get("min").toString());
		int pickedAMPM = Integer.valueOf(map.get("ampm").toString());
		Log.d("CustomAlert","saveAlarm->pickedDay--"+pickedDay);
		Log.d("CustomAlert","saveAlarm->pickedHour--"+pickedHour);
		Log.d("CustomAlert","saveAlarm->pickedMin--"+pickedMin);
		Log.d("CustomAlert","saveAlarm->pickedAMPM--"+pickedAMPM);
		
		if(isEditing){
			// The old alarm is cancelled and its stored string removed while alarmInfo still holds
			// the old values, since the list is overwritten further down.
			NotificationsUtils.deleteCustomAlarmFromManager(Integer.valueOf(alarmInfo.get(ALARM_ID)));
			NotificationsUtils.removeAlarmFromPreferences(NotificationsUtils.convertArrayToString(alarmInfo));
			//Edit name
			if(!originalAlarmName.equalsIgnoreCase(alarmName)){
				ApplicationPeriodTrackerLite.removeCustomAlarm(originalAlarmName,"tag_alarmname_custom");
	     		ApplicationPeriodTrackerLite.addCustomAlarm(alarmName,"tag_alarmname_custom");
	     		originalAlarmName=alarmName;
			}	
		}else{
			// Each add(index, ...) inserts at the current end, so the seven empty slots land at
			// the ALARM_* positions and are filled by set() below.
			alarmInfo = new ArrayList<String>(7);
			alarmInfo.add(ALARM_NAME,"");
			alarmInfo.add(ALARM_ID,"");
			alarmInfo.add(ALARM_TYPE,"");
			alarmInfo.add(ALARM_DAY,"");
			alarmInfo.add(ALARM_HOUR,"");
			alarmInfo.add(ALARM_MIN,"");
			alarmInfo.add(ALARM_AMPM,"");
			ApplicationPeriodTrackerLite.addCustomAlarm(alarmName,"tag_alarmname_custom");
		}
		
		// Hour index to clock hour in 12-hour form: index 5 gives 6, and index 11, shown as 12,
		// gives 0, with AM/PM passed separately.
		int hourForAlarm = pickedHour == 11 ? 0 : (pickedHour + 1);
		// Wheel minutes are an index in five-minute steps; system picker minutes are real minutes.
		int minForAlarm = isNumberPickerSupported ? pickedMin : pickedMin * 5;
		Log.d("CustomAlert","saveAlarm->pickedDay--"+pickedDay);
		Log.d("CustomAlert","saveAlarm->pickedHour--"+pickedHour);
		Log.d("CustomAlert","saveAlarm->pickedMin--"+pickedMin);
		Log.d("CustomAlert","saveAlarm->pickedAMPM--"+pickedAMPM);
		
    	// A new ID is generated on every save, edits included, and it replaces the old ID in the
    	// record.
    	int alarmID = NotificationsUtils.generateCustomAlarmID();
		switch (selectedRow) {
			case 0:
				NotificationsUtils.dailyCustomAlert(alarmID, hourForAlarm, minForAlarm, pickedAMPM, alarmName, this);
				break;
			case 1:
				// Weekday index to a day number from one: Sunday at index 0 is passed as 1 and
				// Saturday at index 6 as 7.
				NotificationsUtils.weeklyCustomAlert(alarmID, pickedDay + 1, hourForAlarm, minForAlarm, pickedAMPM, alarmName);
				break;
			case 2:
				// Calendar.MONTH is zero-based for the current month, and the day index 0..30
				// becomes day of month 1..31.
				NotificationsUtils.monthlyCustomAlert(alarmID, Calendar.getInstance().get(Calendar.MONTH), pickedDay + 1, hourForAlarm, minForAlarm, pickedAMPM, alarmName, getApplicationContext());
				break;
			case 3:
				// Interval index to days: index 0 is every 2 days and index 88 is every 90 days.
				NotificationsUtils.xdaysCustomAlert(alarmID, pickedDay + 2, hourForAlarm, minForAlarm, pickedAMPM, alarmName);
				break;
			default:
				break;
		}
		// The record keeps the raw picker indices, not the converted values, so ALARM_MIN holds a
		// five-minute index (3 for 15 minutes) on the wheel path and real minutes on the
		// NumberPicker path.
		alarmInfo.set(ALARM_ID,new StringBuilder().append(alarmID).toString());
		alarmInfo.set(ALARM_NAME,alarmName);
		alarmInfo.set(ALARM_TYPE,new StringBuilder().append(selectedRow).toString());
		alarmInfo.set(ALARM_DAY,new StringBuilder().append(pickedDay).toString());
		alarmInfo.set(ALARM_HOUR,new StringBuilder().append(pickedHour).toString());
		alarmInfo.set(ALARM_MIN,new StringBuilder().append(pickedMin).toString());
		alarmInfo.set(ALARM_AMPM,new StringBuilder().append(pickedAMPM).toString());
		
		Log.d("ActivityCustomAlarm","saveAlarm->alarm string for preferences"+NotificationsUtils.convertArrayToString(alarmInfo));
	    NotificationsUtils.saveCustomAlarmToPreferences(NotificationsUtils.convertArrayToString(alarmInfo));
	}
    
    /**
     * Every row starts at day index 0, hour index 6 and minute 0 AM, which is 07:00 AM.
     */
    private void setPickerMapValues(){
		Map<String, String> pickerMap0 = new HashMap<String, String>();
		pickerMap0.put("day", "0");
		pickerMap0.put("hour", "6");
		pickerMap0.put("min", "0");
		pickerMap0.put("ampm", "0");
		
		Map<String, String> pickerMap1 = new HashMap<String, String>();
		pickerMap1.put("day", "0");
		pickerMap1.put("hour", "6");
		pickerMap1.put("min", "0");
		pickerMap1.put("ampm", "0");
		
		Map<String, String> pickerMap2 = new HashMap<String, String>();
		pickerMap2.put("day", "0");
		pickerMap2.put("hour", "6");
		pickerMap2.put("min", "0");
		pickerMap2.put("ampm", "0");
		
		Map<String, String> pickerMap3 = new HashMap<String, String>();
		pickerMap3.put("day", "0");
		pickerMap3.put("hour", "6");
		pickerMap3.put("min", "0");
		pickerMap3.put("ampm", "0");
		
		pickerValuesArray.add(pickerMap0);
		pickerValuesArray.add(pickerMap1);
		pickerValuesArray.add(pickerMap2);
		pickerValuesArray.add(pickerMap3);
		// On a new alarm alarmInfo is still null here, so all four rows keep the defaults.
		if(alarmInfo !=null){
			int savedType = Integer.valueOf(alarmInfo.get(ALARM_TYPE));
			Map<String, String> map = pickerValuesArray.get(savedType);
			map.put("day", alarmInfo.get(ALARM_DAY));
			map.put("hour", alarmInfo.get(ALARM_HOUR));
			map.put("min", alarmInfo.get(ALARM_MIN));
			map.put("ampm", alarmInfo.get(ALARM_AMPM));
		}
	}
    
    /**
     * Formats the selected row from the scratch fields. For example, monthly with day 14, hour 8
     * and AM gives "Day 15, 09:30 AM", reached with minute 30 on the NumberPicker or minute index
     * 6 on the wheels.
     */
    private void showAlarmValue() {
		String alarmValue = "";
		String ampm = pickerSelectedAMPM == 0 ? "AM" : "PM";
		switch (selectedRow) {
			case 0:
				if (isNumberPickerSupported) {
					alarmValue = String.format("%02d:%02d %s", pickerSelectedHour + 1, pickerSelectedMin, ampm);
				} else {
					alarmValue = String.format("%02d:%02d %s", pickerSelectedHour + 1, pickerSelectedMin*5, ampm);
				}
				dailyValueTextView.setText(alarmValue);
				dailyCheckImageView.setVisibility(View.VISIBLE);
				break;
			case 1:
				if (isNumberPickerSupported) {
					alarmValue = String.format("%s, %02d:%02d %s", NotificationsUtils.getDayOfWeekStringWithInt(pickerSelectedDay + 1), pickerSelectedHour + 1, pickerSelectedMin, ampm);
				} else {
					alarmValue = String.format("%s, %02d:%02d %s", NotificationsUtils.getDayOfWeekStringWithInt(pickerSelectedDay + 1), pickerSelectedHour + 1, pickerSelectedMin * 5, ampm);
				}
				weeklyValueTextView.setText(alarmValue);
				weeklyCheckImageView.setVisibility(View.VISIBLE);
				break;
			case 2:
				if (isNumberPickerSupported) {
					alarmValue = String.format("Day %d, %02d:%02d %s", pickerSelectedDay + 1, pickerSelectedHour + 1, pickerSelectedMin, ampm);
				} else {
					alarmValue = String.format("Day %d, %02d:%02d %s", pickerSelectedDay + 1, pickerSelectedHour + 1, pickerSelectedMin * 5, ampm);
				}
				monthlyValueTextView.setText(alarmValue);
				monthlyCheckImageView.setVisibility(View.VISIBLE);
				break;
			case 3:
				if (isNumberPickerSupported) {
					// The interval label adds two to the index, so index 0 reads "Every 2 Days",
					// matching saveAlarm.
					alarmValue = String.format("Every %d Days, %02d:%02d %s", pickerSelectedDay + 2, pickerSelectedHour + 1, pickerSelectedMin, ampm);
				} else {
					alarmValue = String.format("Every %d Days, %02d:%02d %s", pickerSelectedDay + 2, pickerSelectedHour + 1, pickerSelectedMin * 5, ampm);
				}
				xDaysValueTextView.setText(alarmValue);
				xDaysCheckImageView.setVisibility(View.VISIBLE);
				break;
		}

	}
    
    /**
     * Clears the labels and check marks of every row except selectedRow.
     */
    private void hideAlarmValue() {
		switch (selectedRow) {
			case 0:
				weeklyValueTextView.setText("");
				weeklyCheckImageView.setVisibility(View.GONE);
				monthlyValueTextView.setText("");
				monthlyCheckImageView.setVisibility(View.GONE);
				xDaysValueTextView.setText("");
				xDaysCheckImageView.setVisibility(View.GONE);
				break;
			case 1:
				dailyValueTextView.setText("");
				dailyCheckImageView.setVisibility(View.GONE);
				monthlyValueTextView.setText("");
				monthlyCheckImageView.setVisibility(View.GONE);
				xDaysValueTextView.setText("");
				xDaysCheckImageView.setVisibility(View.GONE);
				break;
			case 2:
				dailyValueTextView.setText("");
				dailyCheckImageView.setVisibility(View.GONE);
				weeklyValueTextView.setText("");
				weeklyCheckImageView.setVisibility(View.GONE);
				xDaysValueTextView.setText("");
				xDaysCheckImageView.setVisibility(View.GONE);
				break;
			case 3:
				dailyValueTextView.setText("");
				dailyCheckImageView.setVisibility(View.GONE);
				weeklyValueTextView.setText("");
				weeklyCheckImageView.setVisibility(View.GONE);
				monthlyValueTextView.setText("");
				monthlyCheckImageView.setVisibility(View.GONE);
				break;
		}

	}
    
    private void initializePicker() {
		timePickerLayout = findViewById(R.id.picker_custom_alarm);
		// The picker starts hidden and is shown only by a row tap.
		timePickerLayout.setVisibility(View.GONE);
		if (isNumberPickerSupported) {
			initializeSystemPickers();
		} else {
			initializeCustomPicker();
		}
	}
    
    private void showPicker() {
		// Showing and hiding are no-ops when the layout is already in that state.
		if (timePickerLayout.getVisibility() == View.GONE) {
			timePickerLayout.setVisibility(View.VISIBLE);
		}
	}
    
    private void dismissPicker() {
		if (timePickerLayout.getVisibility() == View.VISIBLE) {
			timePickerLayout.setVisibility(View.GONE);
		}
	}
    
    /**
     * Loads the tapped row's map into the scratch fields and moves the visible picker to them, so
     * a cancelled edit on one row never leaks into another.
     */
    private void setPickerColumnValues() {
		//update the picker selected values here according to selector row
		Map<String, String> map = pickerValuesArray.get(selectedRow);
		
		pickerSelectedDay = Integer.valueOf(map.get("day").toString());
		pickerSelectedHour = Integer.valueOf(map.get("hour").toString());
		pickerSelectedMin = Integer.valueOf(map.get("min").toString());
		pickerSelectedAMPM = Integer.valueOf(map.get("ampm").toString());
		
		if (isNumberPickerSupported) {
			setSystemPickerColumnValues();
		} else {
			setCustomPickerColumnValues();
		}
	}
    
    private void setDailyDataForPicker() {
		// Each of these four dispatchers picks the widget family by isNumberPickerSupported and
		// sets which day column is visible.
		if (isNumberPickerSupported) {
			setDailyDataForSystemPicker();
		} else {
			setDailyDataForDayPicker();
		}
	}

	private void setWeeklyDataForPicker() {
		if (isNumberPickerSupported) {
			setWeeklyDataForSystemPicker();
		} else {
			setWeeklyDataForDayPicker();
		}
	}

	private void setMonthlyDataForPicker() {
		if (isNumberPickerSupported) {
			setMonthlyDataForSystemPicker();
		} else {
			setMonthlyDataForDayPicker();
		}
	}

	private void setXDaysDataForPicker() {
		if (isNumberPickerSupported) {
			setXDaysDataForSystemPicker();
		} else {
			setXDaysDataForDayPicker();
		}
	}
    
    /**
     * Builds the three day NumberPickers and the TimePicker. The day pickers all write the same
     * pickerSelectedDay, and only the one matching the open row is visible.
     */
    private void initializeSystemPickers() {
		weeklyPicker = (NumberPicker)findViewById(R.id.picker_weekly);
		weeklyPicker.setVisibility(View.VISIBLE);
		weeklyPicker.setMaxValue(6);
		weeklyPicker.setMinValue(0);
		weeklyPicker.setValue(0);
		weeklyPicker.setWrapSelectorWheel(true);
		String[] data = new String[]{"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
		weeklyPicker.setDisplayedValues(data);
		// Blocks focus to the picker's inner text field, so values change by scrolling rather than
		// typing.
		weeklyPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		weeklyPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker,
					int oldVal, int newVal) {
				pickerSelectedDay = newVal;
			}
		});
		
		monthlyPicker = (NumberPicker)findViewById(R.id.picker_monthly);
		monthlyPicker.setVisibility(View.VISIBLE);
		// Index i shows "Day i+1", so indices 0..30 cover days 1 through 31.
		String[] array1 = new String[31];
		for (int i = 1; i <= 31; i++) {
			array1[i - 1] = "Day " + i;
		}
		monthlyPicker.setMaxValue(array1.length - 1);
		monthlyPicker.setMinValue(0);
		monthlyPicker.setWrapSelectorWheel(true);
		monthlyPicker.setValue(0);
		monthlyPicker.setDisplayedValues(array1);
		monthlyPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		monthlyPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker,
					int oldVal, int newVal) {
				pickerSelectedDay = newVal;
			}
		});
		
		everyPicker = (NumberPicker)findViewById(R.id.picker_every);
		everyPicker.setVisibility(View.VISIBLE);
		// Eighty-nine entries cover intervals 2 through 90, and index i shows "Every i+2 Days".
		String[] array2 = new String[89];
		for (int i = 2; i <= 90; i++) {
			array2[i - 2] = "Every " + i + " Days";
		}
		everyPicker.setMaxValue(array2.length - 1);
		everyPicker.setMinValue(0);
		everyPicker.setWrapSelectorWheel(true);
		everyPicker.setValue(0);
		everyPicker.setDisplayedValues(array2);
		everyPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		everyPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker,
					int oldVal, int newVal) {
				pickerSelectedDay = newVal;
			}
		});
		
		
		timePicker = (TimePicker)findViewById(R.id.timePicker);
	    // Hour 7 corresponds to the default hour index 6 with AM.
	    timePicker.setCurrentHour(7);
	    timePicker.setCurrentMinute(0);
	    timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker arg0, int hourOfDay, int minute) {
				// Converts 24-hour time to the hour index and AM/PM flag. For example, 0 gives 11
				// AM, 9 gives 8 AM, 12 gives 11 PM and 15 gives 2 PM, and the minute is stored as
				// is.
				int ampm = 0;
				pickerSelectedHour = hourOfDay - 1;
				if (hourOfDay >= 12) {
					ampm = 1;
					if(hourOfDay==12)
					{
						pickerSelectedHour = hourOfDay - 1;
					}
					else
					{
						pickerSelectedHour = hourOfDay - 12 - 1;
					}
				}else if (hourOfDay == 0) {
					pickerSelectedHour = 11;
				}
				Log.d("onTimeSet","parentActivity.ampm->"+ampm);
				Log.d("onTimeSet","parentActivity.hourOfDay->"+hourOfDay);
				Log.d("onTimeSet","parentActivity.pickedHour->"+pickerSelectedHour);
				pickerSelectedAMPM = ampm;
				pickerSelectedMin = minute;
			}
		});		
	}
    
    private void setDailyDataForSystemPicker() {
		// The daily row needs no day column, so the whole number-picker container is hidden.
		findViewById(R.id.layout_numberpickers_container).setVisibility(View.GONE);
	}
    
    private void setWeeklyDataForSystemPicker() {
		View pickersContainer = findViewById(R.id.layout_numberpickers_container);
		pickersContainer.setVisibility(View.VISIBLE);
		
		weeklyPicker.setVisibility(View.VISIBLE);
		monthlyPicker.setVisibility(View.GONE);
		everyPicker.setVisibility(View.GONE);
	}
    
    private void setMonthlyDataForSystemPicker() {
		View pickersContainer = findViewById(R.id.layout_numberpickers_container);
		pickersContainer.setVisibility(View.VISIBLE);
		
		weeklyPicker.setVisibility(View.GONE);
		monthlyPicker.setVisibility(View.VISIBLE);
		everyPicker.setVisibility(View.GONE);
	}
    
    private void setXDaysDataForSystemPicker() {
		View pickersContainer = findViewById(R.id.layout_numberpickers_container);
		pickersContainer.setVisibility(View.VISIBLE);
		
		weeklyPicker.setVisibility(View.GONE);
		monthlyPicker.setVisibility(View.GONE);
		everyPicker.setVisibility(View.VISIBLE);
	}
    
    private void setSystemPickerColumnValues() {
		// Only the day picker of the open row receives the day index; the daily row sets none.
		if (selectedRow == 1) {
			weeklyPicker.setValue(pickerSelectedDay);
		} else if (selectedRow == 2) {
			monthlyPicker.setValue(pickerSelectedDay);
		} else if (selectedRow == 3) {
			everyPicker.setValue(pickerSelectedDay);
		}
		// Reverses the onTimeChanged mapping back to 24-hour time. Examples: index 2 with AM gives
		// 3, index 2 with PM gives 15, index 11 with AM gives 0 and index 11 with PM gives 12.
		int currentHour=(pickerSelectedHour+1);
		if (pickerSelectedAMPM == 1) {
			currentHour=(pickerSelectedHour == 11 ? 12 : pickerSelectedHour+12+1);
		}else if (pickerSelectedHour == 11) {
			currentHour=0;
		}
		
		Log.d("onTimeSet","parentActivity.pickerSelectedAMPM->"+pickerSelectedAMPM);
		Log.d("onTimeSet","parentActivity.currentHour->"+currentHour);
		// setCurrentHour's listener overwrites pickerSelectedMin with the picker's old minute.
		int currentMin = pickerSelectedMin;
		timePicker.setCurrentHour(currentHour);
	    timePicker.setCurrentMinute(currentMin);
	    timePicker.invalidate();
	}
    
    private void setCustomPickerColumnValues() {
		// The wheel positions are the scratch indices themselves, so no conversion is needed, and
		// the minute index selects a five-minute entry.
		dayPicker.setCurrentItem(pickerSelectedDay);
		hourPicker.setCurrentItem(pickerSelectedHour);
		minPicker.setCurrentItem(pickerSelectedMin);
		ampmPicker.setCurrentItem(pickerSelectedAMPM);
	}
    
    /**
     * Wheel widgets for the pre-API-11 path; they remain null when the system pickers are used.
     */
    private WheelView dayPicker;
	private WheelView hourPicker;
	private WheelView minPicker;
	private WheelView ampmPicker;
	 
	/**
	 * Scrolling listener for day picker
	 */
	OnWheelScrollListener scrolledListenerDays = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
		}
		public void onScrollingFinished(WheelView wheel) {
			// The scratch value changes only when a scroll finishes, so a picker confirmed
			// mid-scroll keeps the previous value; the other three listeners work the same way.
			pickerSelectedDay = wheel.getCurrentItem();
		}
	};
	
	/**
	 * Scrolling listener for hour picker
	 */
	OnWheelScrollListener scrolledListenerHours = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
		}
		public void onScrollingFinished(WheelView wheel) {
			pickerSelectedHour = wheel.getCurrentItem();
		}
	};
	
	/**
	 * Scrolling listener for min picker
	 */
	OnWheelScrollListener scrolledListenerMinutes = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
		}
		public void onScrollingFinished(WheelView wheel) {
			pickerSelectedMin = wheel.getCurrentItem();
		}
	};
	
	/**
	 * Scrolling listener for am pm picker
	 */
	OnWheelScrollListener scrolledListenerAMPM = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
		}
		public void onScrollingFinished(WheelView wheel) {
			pickerSelectedAMPM = wheel.getCurrentItem();
		}
	};
	 
	/**
	 * The day wheel starts with the weekday list so it has an adapter before any row is chosen;
	 * the hour, minute and AM/PM wheels keep fixed contents.
	 */
	private void initializeCustomPicker() {
		dayPicker = (WheelView)findViewById(R.id.days);
		setWeeklyDataForDayPicker();
		dayPicker.addScrollingListener(scrolledListenerDays);
		hourPicker = (WheelView)findViewById(R.id.hour);
		// Shows 01 to 12, so wheel index 0 is hour 1, the same hour index used by saveAlarm and
		// showAlarmValue.
		NumericWheelAdapter hourAdapter = new NumericWheelAdapter(this, 1, 12, "%02d");
		hourAdapter.setItemResource(R.layout.wheel_text_item);
		hourAdapter.setItemTextResource(R.id.text);
		hourPicker.setViewAdapter(hourAdapter);
		hourPicker.addScrollingListener(scrolledListenerHours);
		minPicker = (WheelView)findViewById(R.id.mins);
		ArrayWheelAdapter<String> minAdapter = new ArrayWheelAdapter<String>(this, 
				new String[]{"00", "05", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55"});
		minAdapter.setItemResource(R.layout.wheel_text_item);
		minAdapter.setItemTextResource(R.id.text);
		minPicker.setViewAdapter(minAdapter);
		// Only the minute wheel wraps, going from 55 back to 00.
		minPicker.setCyclic(true);
		minPicker.addScrollingListener(scrolledListenerMinutes);
		ampmPicker = (WheelView)findViewById(R.id.ampm);
		ArrayWheelAdapter<String> ampmAdapter = new ArrayWheelAdapter<String>(this, new String[]{"AM", "PM"});
		ampmAdapter.setItemResource(R.layout.wheel_text_item);
		ampmAdapter.setItemTextResource(R.id.text);
		ampmPicker.setViewAdapter(ampmAdapter);
		ampmPicker.addScrollingListener(scrolledListenerAMPM);
	}
	
	private void setDailyDataForDayPicker() {
		// Only the day wheel is hidden for the daily row, while the time wheels stay visible.
		dayPicker.setVisibility(View.GONE);
	}
	
	private void setWeeklyDataForDayPicker() {
		ArrayWheelAdapter<String> dayAdapter = new ArrayWheelAdapter<String>(this, 
				new String[]{"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"});
		dayAdapter.setItemResource(R.layout.wheel_text_item);
		dayAdapter.setItemTextResource(R.id.text);
		dayPicker.setViewAdapter(dayAdapter);
		dayPicker.setVisibility(View.VISIBLE);
	}
	
	private void setMonthlyDataForDayPicker() {
		// Index i shows "Day i+1", which matches the +1 applied in saveAlarm and showAlarmValue.
		NumericWheelAdapter dayAdapter = new NumericWheelAdapter(this, 1, 31, "Day %d");
		dayAdapter.setItemResource(R.layout.wheel_text_item);
		dayAdapter.setItemTextResource(R.id.text);
		dayPicker.setViewAdapter(dayAdapter);
		dayPicker.setVisibility(View.VISIBLE);
	}
	
	private void setXDaysDataForDayPicker() {
		// Index i shows "Every i+2 Days", which matches the +2 applied in saveAlarm and
		// showAlarmValue.
		NumericWheelAdapter dayAdapter = new NumericWheelAdapter(this, 2, 90, "Every %d Days");
		dayAdapter.setItemResource(R.layout.wheel_text_item);
		dayAdapter.setItemTextResource(R.id.text);
		dayPicker.setViewAdapter(dayAdapter);
		dayPicker.setVisibility(View.VISIBLE);
	}
}
