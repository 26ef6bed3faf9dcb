/*
 * Holds one key/value settings row and logs each row as it is built. updateSharedPreferences
 * copies the stored settings into application-wide state. A PregnancyModeEnabledKey of exactly 1
 * turns on pregnancy mode and sets the estimated baby date as a yyyymmdd integer, or -1 when the
 * mode is off. An AlwaysDefaultCycleKey of 1 locks the average cycle length to its default.
 */
package com.solberix.tracker.container;

import android.util.Log;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.widgets.CalendarView;

import java.util.Calendar;

public class DbInfo {

	private int id;
	private String key;
	private String value;

	public DbInfo(int id, String key, String value) {
		this.id = id;
		this.key = key;
		this.value = value;
		Log.d("dbinfo", " " + key + " " + value);
	}

	public int getId() {
		return id;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public static void updateSharedPreferences() {
		boolean isPregnancy = 
				(ApplicationPeriodTrackerLite.getDatabaseUtilities().getDbInfo(
				"PregnancyModeEnabledKey") == 1);
		ApplicationPeriodTrackerLite.setPregnancyMode(isPregnancy);
		if (isPregnancy) {
			int dateForBaby = CalendarView
					.getYyyymmddFromCalendar(calculateDateForBaby());
			ApplicationPeriodTrackerLite.setEstimatedBabyDate(dateForBaby);
		} else {
			ApplicationPeriodTrackerLite.setEstimatedBabyDate(-1);
		}
		ApplicationPeriodTrackerLite.lockAverageCycleLengthToDefault(
				 ApplicationPeriodTrackerLite.getDatabaseUtilities()
						.getDbInfo("AlwaysDefaultCycleKey")==1);
	}

	/**
	 * If a pregnancy record exists, its own date is returned with no offset added. Otherwise the
	 * last period start, or today when there is none, is used as the base.
	 */
	public static Calendar calculateDateForBaby() {
		Calendar cal = Calendar.getInstance();
		Periods p = ApplicationPeriodTrackerLite.getDatabaseUtilities()
				.getLastPregnancy();
		if (p != null) {
			cal = CalendarView.getCalendarFromYyyymmdd(p.getYyyymmdd());
		} else {
			p = ApplicationPeriodTrackerLite.getDatabaseUtilities()
					.getLastStartPeriodOnly();
			if (p != null) {
				cal = CalendarView.getCalendarFromYyyymmdd(p.getYyyymmdd());
			}
			// 280 days after the last period start
			cal.add(Calendar.DAY_OF_YEAR, 280);
		}
		return cal;
	}
}
