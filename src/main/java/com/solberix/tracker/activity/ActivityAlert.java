/*
 * Lets the user keep up to six reminder alarms, zero to five days before the next predicted
 * period, fertile window or ovulation day, and keeps them scheduled with AlarmManager. The kind
 * comes from the "activity_name" extra. Each row's toggle either schedules a 7:00 AM alarm or
 * cancels it. onClickSelectTime reads the tags set on a row's arrow and opens a
 * TimePickerFragment, whose onTimeSet reschedules that row at the chosen time. Scheduling runs
 * setupAlarm, then getAlarmSchedDate (predicted date moved back by the row's days, at the chosen
 * time), then createAndStartAlarm, which saves the time as an "H:MM AM/PM" string in
 * ApplicationPeriodTrackerLite and registers a broadcast PendingIntent to AlarmReceiver. Those
 * saved strings are the shared state: showAlarms reads them to restore the rows, and refreshAlarms
 * parses them to reschedule every alarm, or cancels all of them when no period start is recorded.
 */
package com.solberix.tracker.activity;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.analytics.tracking.android.EasyTracker;
import com.solberix.tracker.AlarmReceiver;
import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.utils.NotificationsUtils;
import com.solberix.tracker.utils.PeriodUtils;
import com.solberix.tracker.widgets.CalendarView;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public class ActivityAlert extends SuperActivity {

	/**
	 * Kind names compared against activityName with String.matches, where the whole string must
	 * fit the pattern; for these letters-only patterns that works as a case-sensitive equality
	 * test.
	 */
	static private final String PERIOD = "Period";
	static private final String FERTILITY = "Fertility";
	static private final String OVULATION = "Ovulation";

	/**
	 * Base request codes for the broadcast PendingIntents; adding the row index 0–5 gives
	 * 1406–1411, 1506–1511 and 1606–1611, so the 18 alarms never share a code and each can be
	 * replaced or cancelled alone.
	 */
	static private final int ALARM_ID_PERIOD = 1406;
	static private final int ALARM_ID_FERTILITY = 1506;
	static private final int ALARM_ID_OVULATION = 1606;

	/**
	 * Resource id reused as the key for the second tag on each arrow view, which holds the row
	 * index; View.setTag(int, Object) needs an application resource id as its key.
	 */
	static private final int ID = R.id.imageview_image_on_day;

	/**
	 * Kind of alarm this screen edits, from the "activity_name" extra; if there are no extras it
	 * stays empty, and no kind branch below matches it.
	 */
	private String activityName = "";
	private String activityTitle = "";
	/**
	 * Id of the time TextView of the row being edited; updateSelectedAlarmTime writes into the
	 * view with this id.
	 */
	private int currentViewID = 0;
	/**
	 * Row index 0–5, the number of days before the predicted date, of the row being edited;
	 * onTimeSet passes it to setupAlarm as alarmID.
	 */
	private int currentViewTAG = 0;
	/**
	 * Created on first use and reused for later picks.
	 */
	private TimePickerFragment timePicker;

	private TextView textOnDay;
	private TextView textOneDay;
	private TextView textTwoDay;
	private TextView textThreeDay;
	private TextView textFourDay;
	private TextView textFiveDay;

	private ImageView checkOnDay;
	private ImageView checkOneDay;
	private ImageView checkTwoDay;
	private ImageView checkThreeDay;
	private ImageView checkFourDay;
	private ImageView checkFiveDay;

	private ImageView arrowOnDay;
	private ImageView arrowOneDay;
	private ImageView arrowTwoDay;
	private ImageView arrowThreeDay;
	private ImageView arrowFourDay;
	private ImageView arrowFiveDay;

	/**
	 * Time shared with TimePickerFragment: onClickSelectTime loads it, onCreateDialog reads it and
	 * onTimeSet writes it back in 12-hour form, with pickedAMPM holding AM or PM.
	 */
	private int pickedHour;
	private int pickedMin;
	private int pickedAMPM;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_alert);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			activityName = extras.getString("activity_name");
			activityTitle = extras.getString("activity_title");
		}

		TextView titlebar = (TextView) findViewById(R.id.titlebar_text);
		// The title is the kind name plus " Alert", e.g. "Period Alert".
		titlebar.setText(activityName + " Alert");

		TextView textfield = (TextView) findViewById(R.id.textview_text);
		textfield.setText(activityTitle);

		// Initiate Views
		initiateViews();
		// Must run after initiateViews, because it shows the rows through the fields that call
		// fills.
		showAlarms(activityName);
		// A time picker restored after a rotation sets the row that was open when it was shown.
		if (savedInstanceState != null) {
			currentViewID = savedInstanceState.getInt("currentViewID");
			currentViewTAG = savedInstanceState.getInt("currentViewTAG");
		}
	}

	/**
	 * Saves the row being edited, so that a time set in a picker that survives recreation still
	 * reaches the right row.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("currentViewID", currentViewID);
		outState.putInt("currentViewTAG", currentViewTAG);
	}

	/**
	 * Reads the current skin and reapplies the backgrounds; it is called from onResume, so a skin
	 * changed elsewhere shows when the user returns.
	 */
	@Override
	protected void applySkin() {
		skinName = ApplicationPeriodTrackerLite.getSkin();
		setBackgroundById(R.id.layout_alert_titlebar);
		setBackgroundById(R.id.button_alert_back);

		setBackgroundById(R.id.bg_time_picker_alarm);
		setBackgroundById(R.id.bg_top_time_picker_alarm);
		setBackgroundById(R.id.dummy_button_left_alarm);
		setBackgroundById(R.id.dummy_button_right_alarm);

	}

	@Override
	protected void onResume() {
		super.onResume();
		applySkin();
	}

	/**
	 * Starts and stops analytics tracking, paired with this activity's visible lifetime.
	 */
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

	/**
	 * Takes a View so it can serve as a click handler; it acts the same as the back key.
	 */
	public void backClick(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Toggles the row for the predicted day itself, using the check mark's visibility as the
	 * on/off state: when off, it turns on with a 7:00 AM alarm; when on, it is cleared. The five
	 * handlers below do the same for rows 1–5.
	 */
	public void onTheDayClick(View v) {
		if (checkOnDay.getVisibility() == View.GONE) {
			// Create alarm for this day
			checkAlarm(0, true, "7:00 AM");
			setupAlarm(this, activityName, 0, 7, 0, TimePickerFragment.AM);
		} else {
			// destroy alarm for this day
			checkAlarm(0, false, "7:00 AM");
			destroyAlarm(this, activityName, 0);
		}
		// onClickSelectTime overwrites this before any picker is shown.
		currentViewID = textOnDay.getId();
	}

	public void oneDayBeforeClick(View v) {
		if (checkOneDay.getVisibility() == View.GONE) {
			// Create alarm for this day
			checkAlarm(1, true, "7:00 AM");
			setupAlarm(this, activityName, 1, 7, 0, TimePickerFragment.AM);
		} else {
			// destroy alarm for this day
			checkAlarm(1, false, "7:00 AM");
			destroyAlarm(this, activityName, 1);
		}
		currentViewID = textOneDay.getId();
	}

	public void twoDayBeforeClick(View v) {
		if (checkTwoDay.getVisibility() == View.GONE) {
			// Create alarm for this day
			checkAlarm(2, true, "7:00 AM");
			setupAlarm(this, activityName, 2, 7, 0, TimePickerFragment.AM);
		} else {
			// destroy alarm for this day
			checkAlarm(2, false, "7:00 AM");
			destroyAlarm(this, activityName, 2);
		}
		currentViewID = textTwoDay.getId();
	}

	public void threeDayBeforeClick(View v) {
		if (checkThreeDay.getVisibility() == View.GONE) {
			// Create alarm for this day
			checkAlarm(3, true, "7:00 AM");
			setupAlarm(this, activityName, 3, 7, 0, TimePickerFragment.AM);
		} else {
			// destroy alarm for this day
			checkAlarm(3, false, "7:00 AM");
			destroyAlarm(this, activityName, 3);
		}
		currentViewID = textThreeDay.getId();
	}

	public void fourDayBeforeClick(View v) {
		if (checkFourDay.getVisibility() == View.GONE) {
			// Create alarm for this day
			checkAlarm(4, true, "7:00 AM");
			setupAlarm(this, activityName, 4, 7, 0, TimePickerFragment.AM);
		} else {
			// destroy alarm for this day
			checkAlarm(4, false, "7:00 AM");
			destroyAlarm(this, activityName, 4);
		}
		currentViewID = textFourDay.getId();
	}

	public void fiveDayBeforeClick(View v) {
		if (checkFiveDay.getVisibility() == View.GONE) {
			// Create alarm for this day
			checkAlarm(5, true, "7:00 AM");
			setupAlarm(this, activityName, 5, 7, 0, TimePickerFragment.AM);
		} else {
			// destroy alarm for this day
			checkAlarm(5, false, "7:00 AM");
			destroyAlarm(this, activityName, 5);
		}
		currentViewID = textFiveDay.getId();
	}

	/**
	 * Formats the alarm time, saves it for the kind and row, and then registers or cancels the
	 * broadcast. dateForAlarm supplies the saved text, and timeMin decides when the alarm fires.
	 */
	private static void createAndStartAlarm(Context context, int alarmID,
			long timeMin, String actName, Calendar dateForAlarm) {

		// Create a new PendingIntent and add it to the AlarmManager
		Intent intent = new Intent(context, AlarmReceiver.class);

		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// Stays null for an unknown kind; in that case nothing is saved, set or cancelled.
		PendingIntent pd = null;

		String pickedMinStr;
		// Minutes below 10 get a leading zero, e.g. 5 becomes "05".
		if (dateForAlarm.get(Calendar.MINUTE) < 10) {
			pickedMinStr = "0" + dateForAlarm.get(Calendar.MINUTE);
		} else {
			pickedMinStr = new StringBuilder().append(
					dateForAlarm.get(Calendar.MINUTE)).toString();
		}
		String sharedTime;

		// HOUR runs 0–11 while HOUR_OF_DAY picks the suffix, so 19:05 gives "7:05 PM" and 12:30
		// gives "0:30 PM"; showAlarms and refreshAlarms turn hour 0 back into 12.
		if (dateForAlarm.get(Calendar.HOUR_OF_DAY) >= 12) {
			sharedTime = new StringBuilder()
					.append(dateForAlarm.get(Calendar.HOUR)).append(":")
					.append(pickedMinStr).append(" PM").toString();
		} else {
			sharedTime = new StringBuilder()
					.append(dateForAlarm.get(Calendar.HOUR)).append(":")
					.append(pickedMinStr).append(" AM").toString();
		}

		Log.d("ActivityAlert",
				"createAndStartAlarm:createAndStartAlarm->"
						+ CalendarView
								.getYyyymmddFromCalendar(dateForAlarm));
		Log.d("ActivityAlert", "createAndStartAlarm:sharedTime->" + sharedTime);
		Log.d("ActivityAlert", "createAndStartAlarm:alarmID->" + alarmID);

		// The request code is the row index plus the kind's base, e.g. row 2 of Fertility is 1508;
		// the title and text extras reach AlarmReceiver through the Intent.
		if (actName.matches(PERIOD)) {
			intent.putExtra("title", "Period Alarm");
			intent.putExtra("text", getTextForAlarm(alarmID, actName));
			pd = PendingIntent.getBroadcast(context, alarmID
					+ ALARM_ID_PERIOD, intent, 0);
			// This saved string is what showAlarms displays and refreshAlarms parses later.
			ApplicationPeriodTrackerLite.setAlarmPeriod(alarmID, sharedTime);
		} else if (actName.matches(FERTILITY)) {
			intent.putExtra("title", "Fertility Alarm");
			intent.putExtra("text", getTextForAlarm(alarmID, actName));
			pd = PendingIntent.getBroadcast(context, alarmID
					+ ALARM_ID_FERTILITY, intent, 0);
			ApplicationPeriodTrackerLite
					.setAlarmFertility(alarmID, sharedTime);
		} else if (actName.matches(OVULATION)) {
			intent.putExtra("title", "Ovulation Alarm");
			intent.putExtra("text", getTextForAlarm(alarmID, actName));
			pd = PendingIntent.getBroadcast(context, alarmID
					+ ALARM_ID_OVULATION, intent, 0);
			ApplicationPeriodTrackerLite
					.setAlarmOvulation(alarmID, sharedTime);
		}

		// timeMin is added to the current time as an offset. When it is zero or negative, the
		// alarm set before is cancelled, but the time string above has already been saved.
		if (pd != null && timeMin > 0) {
			// RTC_WAKEUP fires at wall-clock time even while the device sleeps; a later set with
			// an equal PendingIntent replaces the earlier alarm.
			alarmManager.set(AlarmManager.RTC_WAKEUP,
					System.currentTimeMillis() + timeMin, pd);
			Log.d("LOG", "Alarm set for " + actName + (alarmID) + ": " + timeMin
					+ " minutes");
		} else if (pd != null) {
			alarmManager.cancel(pd);
		}
	}

	/**
	 * Cancels the alarm for one kind and row and saves an empty string for it, which showAlarms
	 * and getSavedAlarm read as "no alarm".
	 */
	private static void destroyAlarm(Context context, String actName,
			int alarmID) {
		// Cancel the matching PendingIntent in the AlarmManager
		Intent intent = new Intent(context, AlarmReceiver.class);
		// No extras are needed here: PendingIntent matching uses the request code and
		// Intent.filterEquals, which ignores extras, so this finds the intent createAndStartAlarm
		// registered.
		PendingIntent pd = PendingIntent.getBroadcast(context, alarmID
				+ ALARM_ID_PERIOD, intent, 0);
		if (actName.matches(PERIOD)) {
			pd = PendingIntent.getBroadcast(context, alarmID
					+ ALARM_ID_PERIOD, intent, 0);
			ApplicationPeriodTrackerLite.setAlarmPeriod(alarmID, "");
		} else if (actName.matches(FERTILITY)) {
			pd = PendingIntent.getBroadcast(context, alarmID
					+ ALARM_ID_FERTILITY, intent, 0);
			ApplicationPeriodTrackerLite.setAlarmFertility(alarmID, "");
		} else if (actName.matches(OVULATION)) {
			pd = PendingIntent.getBroadcast(context, alarmID
					+ ALARM_ID_OVULATION, intent, 0);
			ApplicationPeriodTrackerLite.setAlarmOvulation(alarmID, "");
		}
		if (pd != null) {
			AlarmManager alarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(pd);
		}

	}

	/**
	 * Cancels and clears all 18 alarms, six rows for each of the three kinds.
	 */
	private static void destroyPeriodFertilityOvulationAlarms(Context context) {
		for (int i = 0; i < 6; i++) {
			ActivityAlert.destroyAlarm(context, PERIOD, i);
			ActivityAlert.destroyAlarm(context, FERTILITY, i);
			ActivityAlert.destroyAlarm(context, OVULATION, i);
		}
	}

	/**
	 * Get the text that will show up the Notification and will be passed via
	 * the extras of the Intent
	 *
	 * @param alarmID
	 *            The alarmID of the alarm
	 *
	 * @return The text for the alarm
	 */
	public static String getTextForAlarm(int alarmID, String actName) {
		// Picks a suffix by kind, then a prefix by row; e.g. row 1 of Ovulation gives "One day
		// left to predicted o-day.". A row outside 0–5 keeps only the suffix, and an unknown kind
		// gives an empty suffix.
		String value = "";
		if (actName.matches(PERIOD)) {
			value = "p-start.";
		} else if (actName.matches(FERTILITY)) {
			value = "f-window.";
		} else if (actName.matches(OVULATION)) {
			value = "o-day.";
		}
		switch (alarmID) {
		case 0:
			value = "0 days left to predicted " + value;
			break;
		case 1:
			value = "One day left to predicted " + value;
			break;
		case 2:
			value = "Two days left to predicted " + value;
			break;
		case 3:
			value = "Three days left to predicted " + value;
			break;
		case 4:
			value = "Four days left to predicted " + value;
			break;
		case 5:
			value = "Five days left to predicted " + value;
			break;
		}
		return value;
	}

	/**
	 * Schedules an alarm the given number of days before the predicted date
	 *
	 * @param alarmID
	 *            The number of days before the predicted date
	 * @param selectedHour
	 *            The hour that the alarm was set
	 * @param selectedMinute
	 *            The minute that the alarm was set
	 * @param ampm
	 *            0 if it's AM, 1 if it's PM
	 */
	private static void setupAlarm(Context context, String alertName,
			int alarmID, int selectedHour, int selectedMinute, int ampm) {

		Log.d("ActivityAlert", "setupAlarm:hour->" + selectedHour);
		Log.d("ActivityAlert", "setupAlarm:ampm->" + ampm);

		Calendar dateForAlarmCalendar = getAlarmSchedDate(alertName, alarmID,
				selectedHour, selectedMinute, ampm);
		Log.d("ActivityAlert", "setupAlarm:dateForAlarmCalendar->" + dateForAlarmCalendar);
		Log.d("ActivityAlert", "setupAlarm:dateForAlarmCalendar->" + CalendarView
				.getYyyymmddFromCalendar(dateForAlarmCalendar));
		// A null date means there is no prediction for the kind or the name is unknown; then
		// nothing is scheduled or saved.
		if (dateForAlarmCalendar != null) {
			long alarmDate = NotificationsUtils
					.getAlarmInMilliseconds(dateForAlarmCalendar);

			createAndStartAlarm(context, alarmID, alarmDate, alertName,
					dateForAlarmCalendar);
		}

	}

	/**
	 * Builds the fire time from the next predicted date for the kind, moved back numberOfDays, at
	 * the chosen time with zero seconds. E.g. a predicted day of the 20th, numberOfDays 2 and 7 PM
	 * give the 18th at 19:00:00.000.
	 */
	private static Calendar getAlarmSchedDate(String alertName,
			int numberOfDays, int selectedHour, int selectedMinute, int ampm) {
		Calendar fireDate = null;

		// Unlike the matches checks elsewhere, the kind here is compared ignoring case.
		if (alertName.equalsIgnoreCase(PERIOD)) {
			fireDate = PeriodUtils.getNextPeriodCalendar();
		} else if (alertName.equalsIgnoreCase(FERTILITY)) {
			fireDate = PeriodUtils.getNextFertileDate();
		} else if (alertName.equalsIgnoreCase(OVULATION)) {
			fireDate = PeriodUtils.getNextOvulationDate();
		}

		Log.d("ActivityAlert", "getAlarmSchedDate fireDate->" + CalendarView
				.getYyyymmddFromCalendar(fireDate));
		if (fireDate != null) {
			// move back the given number of days and set the chosen time
			fireDate.add(Calendar.DATE, -numberOfDays);
			int hour24Format = get24HourFormat(selectedHour, ampm);
			Log.d("ActivityAlert", "getAlarmSchedDate hour24Format->" + hour24Format);
			// HOUR_OF_DAY takes 0–23, which is why the 12-hour input is converted first.
			fireDate.set(Calendar.HOUR_OF_DAY, hour24Format);
			fireDate.set(Calendar.MINUTE, selectedMinute);
			fireDate.set(Calendar.SECOND, 0);
			fireDate.set(Calendar.MILLISECOND, 0);
			Log.d("ActivityAlert", "getAlarmSchedDate:fireDate after adding hour day minute-->\n "
					+ fireDate.toString());
		}
		return fireDate;
	}

	/**
	 * Returns null when nothing is saved for the row, so callers can tell a set alarm from an
	 * unset one.
	 */
	private static TimeAlarm getSavedAlarm(String actName, int alarmID) {
		String time = getSavedAlarmInString(actName, alarmID);
		if (time.length() > 0) {
			return getHourAndMin(time);
		} else {
			return null;
		}
	}

	/**
	 * Reads the saved time string for the kind and row; an unknown kind gives "".
	 */
	private static String getSavedAlarmInString(String actName, int alarmID) {
		String time = "";

		if (actName.matches(PERIOD)) {
			time = ApplicationPeriodTrackerLite.getAlarmPeriod(alarmID);
		} else if (actName.matches(FERTILITY)) {
			time = ApplicationPeriodTrackerLite.getAlarmFertility(alarmID);
		} else if (actName.matches(OVULATION)) {
			time = ApplicationPeriodTrackerLite.getAlarmOvulation(alarmID);
		}

		return time;
	}

	/**
	 * Parsed saved time; the hour is in the form getHourAndMin produces, where PM hours have 12
	 * added.
	 */
	private static class TimeAlarm {
		private int hour;
		private int min;
		private int ampm;

		public TimeAlarm(int hour, int min, int ampm) {
			this.hour = hour;
			this.min = min;
			this.ampm = ampm;
		}

		public int getHour() {
			return hour;
		}

		public int getMin() {
			return min;
		}

		public int getAMPM() {
			return ampm;
		}
	}

	/**
	 * Shows each of the six rows that has a saved alarm; rows with an empty string are left as
	 * they are.
	 */
	private void showAlarms(String actName) {

		for (int i = 0; i < 6; i++) {
			// getSavedAlarm below reads the same string again to parse it.
			String time = getSavedAlarmInString(actName, i);
			String pickedMinStr;
			Log.d("ActivityAlert", "showAlarms time->" + time);
			// The saved text is shown as it is, except when its hour is 0, which
			// createAndStartAlarm writes for 12 o'clock.
			if (!time.matches("")) {
				TimeAlarm timeAlarm = getSavedAlarm(actName, i);
				if (timeAlarm.getMin() < 10) {
					pickedMinStr = "0" + timeAlarm.getMin();
				} else {
					pickedMinStr = new StringBuilder().append(
							timeAlarm.getMin()).toString();
				}

				// "0:30 AM" parses to hour 0 with AM and shows as "12:30 AM"; "0:30 PM" parses to
				// 12 and shows as "12:30 PM".
				if (timeAlarm.getHour() == 0
						&& timeAlarm.getAMPM() == TimePickerFragment.AM) {
					time = "12:" + pickedMinStr + " AM";
				} else if (timeAlarm.getHour() == 12) {
					time = "12:" + pickedMinStr + " PM";
				}
				checkAlarm(i, true, time);
			}
		}
	}

	/**
	 * Writes the picked time into the TextView whose id is currentViewID as "H:MM AM/PM", e.g. 6,
	 * 5 and PM give "6:05 PM".
	 */
	private void updateSelectedAlarmTime() {
		String AMPM;
		if (pickedAMPM == TimePickerFragment.AM) {
			AMPM = "AM";
		} else {
			AMPM = "PM";
		}

		String minuteText = pickedMin < 10 ? "0"
				+ String.valueOf(pickedMin) : String.valueOf(pickedMin);

		TextView date = ((TextView) findViewById(currentViewID));
		date.setText(String.valueOf(pickedHour) + ":" + minuteText + " " + AMPM);
	}

	/**
	 * Parses "H:MM AM" or "H:MM PM": the hour comes from before the colon, the minutes from
	 * between the colon and the first space. PM adds 12, so "7:05 PM" gives 19, 5, PM and "0:30
	 * PM" gives 12. A string without ":" or " " makes substring throw.
	 */
	private static TimeAlarm getHourAndMin(String data) {
		Log.d("ActivityAlert", "getHourAndMin data= " + data);
		String hour = data.substring(0, data.indexOf(":"));
		String min = data.substring(data.indexOf(":") + 1, data.indexOf(" "));

		if (data.contains("AM")) {
			return new TimeAlarm(Integer.valueOf(hour), Integer.valueOf(min),
					TimePickerFragment.AM);
		} else {
			return new TimeAlarm((Integer.valueOf(hour) + 12),
					Integer.valueOf(min), TimePickerFragment.PM);
		}

	}

	/**
	 * Opens the picker for the tapped arrow. Its plain tag is the row's TextView id and its keyed
	 * tag is the row index, both set in initiateViews. The picker starts at the row's saved time,
	 * or at 7:00 AM when none is saved.
	 */
	public void onClickSelectTime(View v) {
		currentViewID = Integer.valueOf(v.getTag().toString());
		currentViewTAG = Integer.valueOf(v.getTag(ID).toString());

		TimeAlarm timeAlarm = getSavedAlarm(activityName, currentViewTAG);
		if (timeAlarm != null) {
			Log.d("ActivityAlert", "onClickSelectTime->" + timeAlarm);
			// A saved PM time arrives with its 24-hour hour, e.g. 19; onCreateDialog leaves hours
			// of 12 and above as they are.
			pickedHour = timeAlarm.getHour();
			pickedMin = timeAlarm.getMin();
			pickedAMPM = timeAlarm.getAMPM();
		} else {
			Log.d("ActivityAlert", "onClickSelectTime");
			pickedHour = 7;
			pickedMin = 00;
			pickedAMPM = TimePickerFragment.AM;
		}

		// Reusing the fragment keeps a single instance, and its weak parent reference is set only
		// once, here.
		if (timePicker == null) {
			timePicker = new TimePickerFragment();
			timePicker.setParentActivity(ActivityAlert.this);
		}
		timePicker.show(getSupportFragmentManager(), "datePicker");
	}

	/**
	 * Converts a 12-hour hour to 0–23: 12 AM gives 0, 7 AM gives 7, 12 PM gives 12 and 3 PM gives
	 * 15.
	 */
	public static int get24HourFormat(int hour, int ampm) {
		if (ampm == TimePickerFragment.AM) {
			return (hour == 12) ? 0 : hour;
		} else {
			return (hour == 12) ? hour : (hour + 12);
		}
	}

	/**
	 * Finds the six rows' views and tags each arrow with its row's TextView id and, under the key
	 * ID, its index 0–5; onClickSelectTime reads both back.
	 */
	private void initiateViews() {
		textOnDay = (TextView) findViewById(R.id.text_on_day);
		textOneDay = (TextView) findViewById(R.id.text_one_day);
		textTwoDay = (TextView) findViewById(R.id.text_two_day);
		textThreeDay = (TextView) findViewById(R.id.text_three_day);
		textFourDay = (TextView) findViewById(R.id.text_four_day);
		textFiveDay = (TextView) findViewById(R.id.text_five_day);

		checkOnDay = (ImageView) findViewById(R.id.imageview_check_on_day);
		checkOneDay = (ImageView) findViewById(R.id.imageview_check_one_day);
		checkTwoDay = (ImageView) findViewById(R.id.imageview_check_two_day);
		checkThreeDay = (ImageView) findViewById(R.id.imageview_check_three_day);
		checkFourDay = (ImageView) findViewById(R.id.imageview_check_four_day);
		checkFiveDay = (ImageView) findViewById(R.id.imageview_check_five_day);

		arrowOnDay = (ImageView) findViewById(R.id.imageview_image_on_day);
		arrowOneDay = (ImageView) findViewById(R.id.imageview_image_one_day);
		arrowTwoDay = (ImageView) findViewById(R.id.imageview_image_two_day);
		arrowThreeDay = (ImageView) findViewById(R.id.imageview_image_three_day);
		arrowFourDay = (ImageView) findViewById(R.id.imageview_image_four_day);
		arrowFiveDay = (ImageView) findViewById(R.id.imageview_image_five_day);

		arrowOnDay.setTag(textOnDay.getId());
		arrowOnDay.setTag(ActivityAlert.ID, 0);

		arrowOneDay.setTag(textOneDay.getId());
		arrowOneDay.setTag(ActivityAlert.ID, 1);

		arrowTwoDay.setTag(textTwoDay.getId());
		arrowTwoDay.setTag(ActivityAlert.ID, 2);

		arrowThreeDay.setTag(textThreeDay.getId());
		arrowThreeDay.setTag(ActivityAlert.ID, 3);

		arrowFourDay.setTag(textFourDay.getId());
		arrowFourDay.setTag(ActivityAlert.ID, 4);

		arrowFiveDay.setTag(textFiveDay.getId());
		arrowFiveDay.setTag(ActivityAlert.ID, 5);
	}

	/**
	 * Shows or hides a row's check mark, time and arrow together; time is used only when showing.
	 * An index outside 0–5 changes nothing.
	 */
	private void checkAlarm(int alarmID, boolean set, String time) {
		switch (alarmID) {
		case 0:
			if (set) {
				checkOnDay.setVisibility(View.VISIBLE);
				textOnDay.setVisibility(View.VISIBLE);
				textOnDay.setText(time);
				arrowOnDay.setVisibility(View.VISIBLE);
			} else {
				checkOnDay.setVisibility(View.GONE);
				textOnDay.setVisibility(View.GONE);
				arrowOnDay.setVisibility(View.GONE);
			}
			break;
		case 1:
			if (set) {
				checkOneDay.setVisibility(View.VISIBLE);
				textOneDay.setVisibility(View.VISIBLE);
				textOneDay.setText(time);
				arrowOneDay.setVisibility(View.VISIBLE);
			} else {
				checkOneDay.setVisibility(View.GONE);
				textOneDay.setVisibility(View.GONE);
				arrowOneDay.setVisibility(View.GONE);
			}
			break;
		case 2:
			if (set) {
				checkTwoDay.setVisibility(View.VISIBLE);
				textTwoDay.setVisibility(View.VISIBLE);
				textTwoDay.setText(time);
				arrowTwoDay.setVisibility(View.VISIBLE);
			} else {
				checkTwoDay.setVisibility(View.GONE);
				textTwoDay.setVisibility(View.GONE);
				arrowTwoDay.setVisibility(View.GONE);
			}
			break;
		case 3:
			if (set) {
				checkThreeDay.setVisibility(View.VISIBLE);
				textThreeDay.setVisibility(View.VISIBLE);
				textThreeDay.setText(time);
				arrowThreeDay.setVisibility(View.VISIBLE);
			} else {
				checkThreeDay.setVisibility(View.GONE);
				textThreeDay.setVisibility(View.GONE);
				arrowThreeDay.setVisibility(View.GONE);
			}
			break;
		case 4:
			if (set) {
				checkFourDay.setVisibility(View.VISIBLE);
				textFourDay.setVisibility(View.VISIBLE);
				textFourDay.setText(time);
				arrowFourDay.setVisibility(View.VISIBLE);
			} else {
				checkFourDay.setVisibility(View.GONE);
				textFourDay.setVisibility(View.GONE);
				arrowFourDay.setVisibility(View.GONE);
			}
			break;
		case 5:
			if (set) {
				checkFiveDay.setVisibility(View.VISIBLE);
				textFiveDay.setVisibility(View.VISIBLE);
				textFiveDay.setText(time);
				arrowFiveDay.setVisibility(View.VISIBLE);
			} else {
				checkFiveDay.setVisibility(View.GONE);
				textFiveDay.setVisibility(View.GONE);
				arrowFiveDay.setVisibility(View.GONE);
			}
			break;
		}

	}

	/**
	 * Time picker dialog for one row; it reads and writes the parent's picked fields and schedules
	 * the alarm once a time is set.
	 */
	public static class TimePickerFragment extends DialogFragment implements
			TimePickerDialog.OnTimeSetListener {

		/**
		 * AM and PM values, also used by the parent for pickedAMPM and TimeAlarm.
		 */
		static private final int AM = 0;
		static private final int PM = 1;

		/**
		 * Held weakly so the fragment does not keep a destroyed activity in memory.
		 */
		private WeakReference<ActivityAlert> parentWeakReference;

		public void setParentActivity(ActivityAlert parentActivity) {
			parentWeakReference = new WeakReference<ActivityAlert>(
					parentActivity);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// After recreation the reference may be missing or cleared, so the current host
			// activity is used instead.
			if (parentWeakReference == null || parentWeakReference.get() == null) {
				setParentActivity((ActivityAlert) getActivity());
			}
			ActivityAlert parentActivity = parentWeakReference.get();

			int hour = parentActivity.pickedHour;
			Log.d("onCreateDialog",
					"pickedAMPM->" + parentActivity.pickedAMPM);
			// TimePickerDialog wants 0–23, so a 12-hour PM value below 12 gets 12 added, e.g. 6 PM
			// becomes 18; values of 12 and above pass through.
			if (parentActivity.pickedAMPM == PM && parentActivity.pickedHour < 12) {
				hour = (parentActivity.pickedHour + 12);
			}

			int min = parentActivity.pickedMin;
			Log.d("onCreateDialog", "hour->" + hour);
			// Start the picker at the previously picked time
			final Dialog dialog = new TimePickerDialog(parentActivity, this,
					hour, min, false);

			return dialog;
		}

		/**
		 * Converts the dialog's 0–23 hour to 12-hour form with AM/PM: 0 gives 12 AM, 12 gives 12
		 * PM and 18 gives 6 PM. It then updates the row text and reschedules row currentViewTAG,
		 * which replaces that row's saved string and PendingIntent.
		 */
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

			ActivityAlert parentActivity = parentWeakReference.get();

			parentActivity.pickedHour = hourOfDay;
			parentActivity.pickedMin = minute;

			int ampm = AM;
			if (hourOfDay >= 12) {
				ampm = PM;
				if (hourOfDay > 12) {
					parentActivity.pickedHour = (hourOfDay - 12);
				}
			} else if (hourOfDay == 0) {
				parentActivity.pickedHour = 12;
			}

			Log.d("onTimeSet",
					"parentActivity.pickedHour->" + parentActivity.pickedHour);

			parentActivity.pickedAMPM = ampm;

			parentActivity.updateSelectedAlarmTime();

			Log.d("ActivityAlert", "onTimeSet->currentViewTag->"
					+ parentActivity.currentViewTAG);
			Log.d("ActivityAlert", "onTimeSet->activityName->"
					+ parentActivity.activityName);

			setupAlarm(parentActivity, parentActivity.activityName,
					parentActivity.currentViewTAG, parentActivity.pickedHour,
					parentActivity.pickedMin, parentActivity.pickedAMPM);

		}
	}

	/**
	 * Reschedules every saved alarm against the current predictions, or cancels and clears all of
	 * them when no period start is recorded; it takes a Context so it can run without this screen.
	 */
	public static void refreshAlarms(Context context) {
		Log.d("ActivityAlert", "refreshAlarms");

		if (ApplicationPeriodTrackerLite.getDatabaseUtilities()
				.getLastStartPeriod() == null) {
			ActivityAlert.destroyPeriodFertilityOvulationAlarms(context);
		} else {
			// Each saved hour is in getHourAndMin's form and is turned back into 12-hour form for
			// setupAlarm: 0 gives 12, 19 gives 7 and 12 stays. With its AM/PM, get24HourFormat
			// then restores 0, 19 and 12.
			for (int i = 0; i < 6; i++) {
				int alarmID = i;
				TimeAlarm timeAlarm = getSavedAlarm(PERIOD, alarmID);
				Log.d("refreshAlarms", "timeAlarm->" + timeAlarm);
				if (timeAlarm != null) {
					int hour = timeAlarm.getHour();
					int min = timeAlarm.getMin();
					if (hour == 0) {
						hour = 12;
					} else if (hour > 12) {
						hour = (hour - 12);
					}

					// Scheduling again also rewrites the saved string, taken from the new fire
					// date.
					setupAlarm(context, PERIOD, alarmID, hour, min,
							timeAlarm.getAMPM());
				}
				TimeAlarm fertilityAlarm = getSavedAlarm(FERTILITY, alarmID);
				Log.d("refreshAlarms", "fertilityAlarm->" + fertilityAlarm);
				if (fertilityAlarm != null) {
					int hour = fertilityAlarm.getHour();
					int min = fertilityAlarm.getMin();
					if (hour == 0) {
						hour = 12;
					} else if (hour > 12) {
						hour = (hour - 12);
					}

					setupAlarm(context, FERTILITY, alarmID, hour, min,
							fertilityAlarm.getAMPM());
				}

				TimeAlarm ovulationTimeAlarm = getSavedAlarm(OVULATION, alarmID);
				Log.d("refreshAlarms", "ovulationTimeAlarm->"
						+ ovulationTimeAlarm);
				if (ovulationTimeAlarm != null) {
					int hour = ovulationTimeAlarm.getHour();
					int min = ovulationTimeAlarm.getMin();
					if (hour == 0) {
						hour = 12;
					} else if (hour > 12) {
						hour = (hour - 12);
					}

					setupAlarm(context, OVULATION, alarmID, hour, min,
							ovulationTimeAlarm.getAMPM());
				}
			}

		}
	}
}
