/*
 * Predicts the next period start, fertile date and ovulation date from the last recorded period
 * start and the stored average cycle length and ovulation value. The next period is the last
 * recorded start plus the average cycle length, or today plus that length when nothing is
 * recorded. The other two dates count back from it.
 */
package com.solberix.tracker.utils;

import android.util.Log;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.container.Periods;
import com.solberix.tracker.social.activity.UtilitiesHelper;
import com.solberix.tracker.widgets.CalendarView;

import java.util.Calendar;

public class PeriodUtils {
	public static Calendar getNextPeriodCalendar() {
		Calendar c;
		
		Periods lastPeriod = ApplicationPeriodTrackerLite.getDatabaseUtilities().getLastStartPeriod();	
		if (lastPeriod != null) {
			Log.d("PeriodUtils", "lastPeriod-->" + lastPeriod.getYyyymmdd());
			c = UtilitiesHelper.getCalendarFromYyyymmdd(lastPeriod.getYyyymmdd());
			c.add(Calendar.DAY_OF_MONTH, ApplicationPeriodTrackerLite.getAverageCycleLength());
		} else {
			c = Calendar.getInstance();
			c.add(Calendar.DAY_OF_MONTH, ApplicationPeriodTrackerLite.getAverageCycleLength());
		}
		Log.d("PeriodUtils", "next period date-->" + CalendarView.getYyyymmddFromCalendar(c));		
		return (c);
	}
	
	public static Calendar getNextFertileDate() {
		int ovulationDefault = ApplicationPeriodTrackerLite.getOvulation();
		// The fertile date falls five days before the ovulation date; e.g. with ovulation 14 and
		// an average of 28, it lands 19 days before the predicted start, which is 9 days after the
		// last start.
		int fertileDay = ovulationDefault + 5;
		Calendar c = getNextPeriodCalendar();		
		if (c == null) {
			c = Calendar.getInstance();
			c.add(Calendar.DAY_OF_MONTH, ApplicationPeriodTrackerLite.getAverageCycleLength());
		}
		c.add(Calendar.DAY_OF_MONTH, -fertileDay);
		return (c);
	}
	
	public static Calendar getNextOvulationDate() {
		int ovulationDefault = ApplicationPeriodTrackerLite.getOvulation();
		Calendar c = getNextPeriodCalendar();		
		if (c == null) {
			c = Calendar.getInstance();
			c.add(Calendar.DAY_OF_MONTH, ApplicationPeriodTrackerLite.getAverageCycleLength());
		}
		c.add(Calendar.DAY_OF_MONTH, -ovulationDefault);
		return (c);
	}
}
