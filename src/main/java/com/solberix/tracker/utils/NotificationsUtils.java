/*
 * Schedules custom reminder alarms through AlarmManager as broadcasts to AlarmReceiver carrying a
 * title and the alert text, and stores alarm descriptions in preferences. The alarmID is the
 * PendingIntent request code, so scheduling, replacing and cancelling all depend on passing the
 * same ID. Each scheduler builds a fire time from 12-hour clock fields, measures it against now
 * with getAlarmInMilliseconds and rolls it one period forward if it is not in the future. It then
 * sets the alarm only when the delay is positive. Daily, weekly and every-N-days alarms repeat
 * through setRepeating; the monthly one fires once and passes its schedule in extras. String
 * helpers join and split the comma-separated lists kept in preferences.
 */
package com.solberix.tracker.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.solberix.tracker.AlarmReceiver;
import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

public class NotificationsUtils {
	
	/**
	 * Any int, negative included, since it is a UUID hash code; distinct UUIDs can still share a
	 * hash.
	 */
	public static int generateCustomAlarmID() {
		return UUID.randomUUID().hashCode();
	}
	
	/**
	 * hour is the 12-hour value 0-11, and ampm is Calendar.AM or Calendar.PM. The fire time is set
	 * on today's date, or on tomorrow's if that time has already passed.
	 */
	public static void dailyCustomAlert(int alarmID, int hour, int minute, int ampm, String alertText, Context context) {    
		
		Log.d("NotificationsUtils", "saveAlarm->hour--"+ hour);		
		Log.d("NotificationsUtils", "saveAlarm->minute--"+ minute);
		Log.d("NotificationsUtils", "saveAlarm->ampm--"+ ampm);
		
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.putExtra("title", "Daily Alarm"); 
        intent.putExtra("text", alertText); 

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		Calendar fireDate = Calendar.getInstance();
		fireDate.set(Calendar.HOUR, hour);
		fireDate.set(Calendar.MINUTE, minute);
		fireDate.set(Calendar.SECOND, 0);
		fireDate.set(Calendar.MILLISECOND, 0);
		fireDate.set(Calendar.AM_PM, ampm);
		if (getAlarmInMilliseconds(fireDate) <= 0) fireDate.add(Calendar.DAY_OF_YEAR, 1);
		
		// The trigger is now plus this delay, but the delay was measured from a now with seconds
		// zeroed, so the alarm lands as many seconds past the set minute as the call was; e.g.
		// called at 10:00:40 for 10:05, the delay is 5 minutes and it fires at 10:05:40.
		long alarmTime = getAlarmInMilliseconds(fireDate);
		long repeatingFactor = AlarmManager.INTERVAL_DAY;
        
        Log.d("customAlert", "fireDate after adding hour day minute-->\n " + fireDate.toString());

        PendingIntent pd = null;
        // With flag 0 an existing PendingIntent for this ID and target is returned unchanged, old
        // extras included, since extras are not compared when PendingIntents are matched.
        pd = PendingIntent.getBroadcast(context, alarmID, intent, 0);
        
        if ((pd != null) && alarmTime > 0) {
    		
             alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + alarmTime, repeatingFactor, pd);
             Log.d("LOG", "Alarm set for alarmTime " + alarmTime);
        }
    }
	
	/**
	 * day is a Calendar day-of-week constant within the current week. A day already past this week
	 * is scheduled a week on.
	 */
	public static void weeklyCustomAlert(int alarmID, int day, int hour, int minute, int ampm, String alertText) {   
		
		Log.d("NotificationsUtils", "weeklyCustomAlert->hour--"+ hour);		
		Log.d("NotificationsUtils", "weeklyCustomAlert->minute--"+ minute);
		Log.d("NotificationsUtils", "weeklyCustomAlert->ampm--"+ ampm);
		
		// Takes its context from the application instance, whereas the daily and monthly variants
		// use the caller's.
		Context context = ApplicationPeriodTrackerLite.getInstance().getBaseContext();
		
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.putExtra("title", "Weekly Alarm"); 
        intent.putExtra("text", alertText); 

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		Calendar fireDate = Calendar.getInstance();
		fireDate.set(Calendar.DAY_OF_WEEK, day);
		fireDate.set(Calendar.HOUR, hour);
		fireDate.set(Calendar.MINUTE, minute);
		fireDate.set(Calendar.SECOND, 0);
		fireDate.set(Calendar.MILLISECOND, 0);
		fireDate.set(Calendar.AM_PM, ampm);
		if (getAlarmInMilliseconds(fireDate) <= 0) fireDate.add(Calendar.DAY_OF_YEAR, 7);
		
		long alarmTime = getAlarmInMilliseconds(fireDate);
		long repeatingFactor = AlarmManager.INTERVAL_DAY * 7;
        
        Log.d("customAlert", "fireDate after adding hour day minute-->\n " + fireDate.toString());

        PendingIntent pd = null;
        pd = PendingIntent.getBroadcast(context, alarmID, intent, 0);
        
        if ((pd != null) && alarmTime > 0) {
    		
             alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + alarmTime, repeatingFactor, pd);
             Log.d("LOG", "Alarm set for alarmTime " + alarmTime);
        }
    }
	
	/**
	 * This is a one-shot alarm rather than a repeating one; the extras carry the full schedule.
	 * month is 0-based. A date already past is scheduled a month on; the extras carry the month of
	 * the date set (0-11), so the receiver's month + 1 holds across the new year.
	 */
	public static void monthlyCustomAlert(int alarmID, int month, int day, int hour, int minute, int ampm, String alertText, Context context) {    
		
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.putExtra("title", "Monthly Alarm"); 
        intent.putExtra("text", alertText); 
        intent.putExtra("type", "2");
        intent.putExtra("alarmID", alarmID);
        intent.putExtra("day", day);
        intent.putExtra("hour", hour);
        intent.putExtra("minute", minute);
        intent.putExtra("ampm", ampm);
        
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Calendar fireDate = Calendar.getInstance();
		fireDate.set(Calendar.MONTH, month);
		// A day past the end of the month carries into the next under Calendar's default lenient
		// handling; e.g. day 31 in a 30-day month becomes the 1st of the month after.
		fireDate.set(Calendar.DAY_OF_MONTH, day);
		fireDate.set(Calendar.HOUR, hour);
		fireDate.set(Calendar.MINUTE, minute);
		fireDate.set(Calendar.SECOND, 0);		
		fireDate.set(Calendar.MILLISECOND, 0);
		fireDate.set(Calendar.AM_PM, ampm);		
		// Adding a month keeps the day when it exists and otherwise clamps it to that month's last
		// day.
		if (getAlarmInMilliseconds(fireDate) <= 0) fireDate.add(Calendar.MONTH, 1);
		intent.putExtra("month", fireDate.get(Calendar.MONTH));
		
		long alarmTime = getAlarmInMilliseconds(fireDate);
		
        Log.d("customAlert", "fireDate after adding hour day minute-->\n " + fireDate.toString());

        PendingIntent pd = null;
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with this ID, so
        // rescheduling carries the new month and time.
        pd = PendingIntent.getBroadcast(context, alarmID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        if ((pd != null) && alarmTime > 0) {
    		
             alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + alarmTime, pd);
             Log.d("LOG", "Alarm set for alarmTime " + alarmTime);
        }
    }
	
	public static void xdaysCustomAlert(int alarmID, int daysOfRepetition, int hour, int minute, int ampm, String alertText) { 
		
		Context context = ApplicationPeriodTrackerLite.getInstance().getBaseContext();
		
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.putExtra("title", "Every X Days Alarm"); 
        intent.putExtra("text", alertText); 

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		Calendar fireDate = Calendar.getInstance();		
		fireDate.set(Calendar.HOUR, hour);
		fireDate.set(Calendar.MINUTE, minute);
		fireDate.set(Calendar.SECOND, 0);
		fireDate.set(Calendar.MILLISECOND, 0);
		fireDate.set(Calendar.AM_PM, ampm);
		// A passed time moves on a whole repetition, not one day; e.g. with 3, a time already gone
		// today first fires three days from today. With 0 the fire time stays in the past, the
		// delay is not positive and no alarm is set.
		if (getAlarmInMilliseconds(fireDate) <= 0) fireDate.add(Calendar.DAY_OF_YEAR, daysOfRepetition);
		
		long alarmTime = getAlarmInMilliseconds(fireDate);
		long repeatingFactor = AlarmManager.INTERVAL_DAY * daysOfRepetition;
        
        Log.d("customAlert", "fireDate after adding hour day minute-->\n " + fireDate.toString());

        PendingIntent pd = null;
        pd = PendingIntent.getBroadcast(context, alarmID, intent, 0);
        
        if ((pd != null) && alarmTime > 0) {
    		
             alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + alarmTime, repeatingFactor, pd);
             Log.d("LOG", "Alarm set for alarmTime " + alarmTime);
        }
    }
	
	/*
	 *  Function to calculate alarmTime in milliseconds
	 */
	public static long getAlarmInMilliseconds(Calendar fireDate) {
		// Seconds and millis of the current time are zeroed to match fireDate. An alarm for the
		// current minute therefore yields 0, which the callers count as passed.
		long alarmTime;
		Calendar cal = Calendar.getInstance(); 
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		long currentTime = cal.getTimeInMillis();
        long alarmTimeWithDate = fireDate.getTimeInMillis();
        Log.d("alert", "currentTime: " + currentTime);
        Log.d("alert", "alarmTime: " + alarmTimeWithDate);
        // Negative when fireDate is already past.
        alarmTime = alarmTimeWithDate - currentTime;
        return alarmTime;
	}			
	
	/**
	 * The rebuilt intent has the same target but no extras; since extras are ignored when
	 * PendingIntents are matched, the same alarmID resolves to the scheduled alarm's
	 * PendingIntent, and cancel removes it.
	 */
	public static void deleteCustomAlarmFromManager(int alarmID) {     
		
		Context context = ApplicationPeriodTrackerLite.getInstance().getBaseContext();
		Intent intent = new Intent(context, AlarmReceiver.class);
		PendingIntent pd = PendingIntent.getBroadcast(context, alarmID, intent, 0);
		
        if (pd != null) {
        	Log.d("deleteCustomAlarmFromManager", "alarmID: " + alarmID);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pd);
        }        
    }
	
	/**
	 * The three preference helpers share the tag_alarm_custom key; alarm names are checked under a
	 * separate key by isAlarmNamePresent.
	 */
	public static void removeAlarmFromPreferences(String alarmInfo) {
		
		ApplicationPeriodTrackerLite.removeCustomAlarm(alarmInfo, "tag_alarm_custom");
		
	}
	
	public static void saveCustomAlarmToPreferences(String alarmInfo) {
		
		ApplicationPeriodTrackerLite.addCustomAlarm(alarmInfo, "tag_alarm_custom");
		
	}
	
	public static ArrayList<String> getCustomAlarmsFromPreferences() {
		
		return ApplicationPeriodTrackerLite.getCustomAlarmArray("tag_alarm_custom");
		
	}
	
	/**
	 * Values outside Calendar.SUNDAY to Calendar.SATURDAY return an empty string.
	 */
	public static String getDayOfWeekStringWithInt(int day) {
		
		String dayName = "";
		
		switch (day) {
			case Calendar.SUNDAY:
				dayName = ApplicationPeriodTrackerLite.getInstance().getString(R.string.sunday_long);
				break;
			case Calendar.MONDAY:
				dayName = ApplicationPeriodTrackerLite.getInstance().getString(R.string.monday_long);
				break;
			case Calendar.TUESDAY:
				dayName = ApplicationPeriodTrackerLite.getInstance().getString(R.string.tuesday_long);
				break;
			case Calendar.WEDNESDAY:
				dayName = ApplicationPeriodTrackerLite.getInstance().getString(R.string.wednesday_long);
				break;
			case Calendar.THURSDAY:
				dayName = ApplicationPeriodTrackerLite.getInstance().getString(R.string.thursday_long);
				break;
			case Calendar.FRIDAY:
				dayName = ApplicationPeriodTrackerLite.getInstance().getString(R.string.friday_long);
				break;
			case Calendar.SATURDAY:
				dayName = ApplicationPeriodTrackerLite.getInstance().getString(R.string.saturday_long);
				break;
		}
		
		return dayName;
		
	}
	
	/**
	 * Null gives null and an empty list gives an empty string. Elements are joined without
	 * escaping, so an element holding a comma comes back as two from
	 * getArrayFromCommaSeparatedString.
	 */
	public static String convertArrayToString(ArrayList<String> arrayForConversion) {
		
		String convertedString = null;
		
		if (arrayForConversion != null) {
			
			StringBuilder stringBuilder = new StringBuilder();
			
			for (int i = 0; i < arrayForConversion.size(); i++) {
				
				String element = arrayForConversion.get(i);
				stringBuilder.append(element);				
				if ((i + 1) < arrayForConversion.size()) stringBuilder.append(",");
				
			}
			
			convertedString = stringBuilder.toString();
			
		}
		
		return convertedString;
				
	}
	
	public static ArrayList<String> getArrayFromCommaSeparatedString(String data) {
		
		ArrayList<String> convertedArray = null;
		
		if (data != null) {
			
			// split drops trailing empty pieces, so "a,b,," gives [a, b], while an empty piece
			// between two commas is kept.
			String[] splittedString = data.split(",");
			
			if (splittedString != null) {
				
				convertedArray = new ArrayList<String>();
				
				for (int i = 0; i < splittedString.length; i++)  convertedArray.add(splittedString[i]);
				
			}
			
		}
		
		return convertedArray;
		
	}
	
	public static boolean isAlarmNamePresent(String alarmName) {
		
		return ApplicationPeriodTrackerLite.isCustomAlarmPresent(alarmName, "tag_alarmname_custom");
		
	}
	
}
