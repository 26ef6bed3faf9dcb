/*
 * Builds, for one month, a list with one entry per day giving that day's position in its cycle,
 * counted from 1 at a recorded period start, or null when no fetched start covers the day. Starts
 * are read from the database for a window of two average cycle lengths on each side of the month's
 * 15th. Each start fills the scratch array dayCycle, one DayCycle per cycle day, up to the next
 * start or, for the last one, for one average cycle length. After each slot is filled, every day
 * of the month is matched against the array by its yyyymmdd value.
 */
package com.solberix.tracker.utils;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.container.Periods;
import com.solberix.tracker.widgets.CalendarView;

import java.util.ArrayList;
import java.util.Calendar;

public class DataCycleUtil {
	
	public static ArrayList<DataCycleContainer> getDayCycle(int daysInCurrentMonth, int month, int year) {
		ArrayList<DataCycleContainer> dataCycles = new ArrayList<DataCycleContainer>();
		
		// Index 0 is never filled, so a cycle is written only when its length plus one is below
		// the array length, as the checks before each fill require.
		DataCycleUtil.DayCycle[] dayCycle = new DataCycleUtil.DayCycle[ApplicationPeriodTrackerLite.getAverageCycleLength() + 600];
    	// Pre-filled with nulls so that set(m - 1, ...) can address every day; days that match
    	// nothing stay null.
    	for (int i = 0; i < daysInCurrentMonth; i++) dataCycles.add(null);
		
    	Calendar endDateCal = Calendar.getInstance();
		endDateCal.set(Calendar.MONTH, month);
		endDateCal.set(Calendar.YEAR, year);
		// Pinning the 15th makes the window independent of today's day of month.
		endDateCal.set(Calendar.DAY_OF_MONTH, 15); 
		endDateCal.add(Calendar.DAY_OF_YEAR, ApplicationPeriodTrackerLite.getAverageCycleLength() * 2); 
		
		Calendar startDateCal = Calendar.getInstance();
		startDateCal.set(Calendar.MONTH, month);
		startDateCal.set(Calendar.YEAR, year);
		startDateCal.set(Calendar.DAY_OF_MONTH, 15); 
		startDateCal.add(Calendar.DAY_OF_YEAR, ApplicationPeriodTrackerLite.getAverageCycleLength() * -2); 
		
		ArrayList<Periods> startPeriods = ApplicationPeriodTrackerLite.getDatabaseUtilities().getStartPeriodsBetween(CalendarView.getYyyymmddFromCalendar(startDateCal),
    			CalendarView.getYyyymmddFromCalendar(endDateCal));
		
		for (int x = 0; x < startPeriods.size(); x++) {
			Calendar c1 = CalendarView.getCalendarFromYyyymmdd(startPeriods.get(x).getYyyymmdd());
			if (x + 1 < startPeriods.size()) { //if not last one
				Calendar c2 = CalendarView.getCalendarFromYyyymmdd(startPeriods.get(x + 1).getYyyymmdd());
				// Gap to the next start; e.g. a gap of 28 fills slots 1 to 28, so the start date
				// gets number 1 and the day before the next start gets 28.
				int difference = CalendarView.getDifferenceInDays(c2, c1);
				if ((difference + 1) < dayCycle.length) {
					for (int y = 1; y < (difference + 1); y++) {					
						dayCycle[y] = new DataCycleUtil.DayCycle();
						dayCycle[y].date = CalendarView.getYyyymmddFromCalendar(c1);
						dayCycle[y].number = y;
						c1.add(Calendar.DAY_OF_MONTH, 1);
						
						Calendar calFin = Calendar.getInstance();
				    	calFin.set(Calendar.MONTH, month);
				    	calFin.set(Calendar.YEAR, year);
				    	calFin.set(Calendar.DAY_OF_MONTH, 1);
						// Rescans the whole month against the whole array; a day matching several
						// slots keeps the highest index u, and later starts overwrite earlier
						// numbers.
						for (int m = 1; m < daysInCurrentMonth + 1; m++) {
							int dateFin = CalendarView.getYyyymmddFromCalendar(calFin);
							for (int u = 1; u < dayCycle.length; u++) {
								if (dayCycle[u] != null) {
									if (dateFin == dayCycle[u].date) {
										dataCycles.set(m - 1, new DataCycleContainer(u, false));
									}
								}
							}
							calFin.add(Calendar.DAY_OF_MONTH, 1);
						}
					}
				}
			}
			else {
				// The last start has no successor, so its cycle is projected for one average cycle
				// length.
				int difference = ApplicationPeriodTrackerLite.getAverageCycleLength();
				if ((difference + 1) < dayCycle.length) {
					for (int y = 1; y < (difference + 1); y++) {					
						dayCycle[y] = new DataCycleUtil.DayCycle();
						dayCycle[y].date = CalendarView.getYyyymmddFromCalendar(c1);
						dayCycle[y].number = y;
				    	c1.add(Calendar.DAY_OF_MONTH, 1);

				    	Calendar calFin = Calendar.getInstance();
				    	calFin.set(Calendar.MONTH, month);
				    	calFin.set(Calendar.YEAR, year);
				    	calFin.set(Calendar.DAY_OF_MONTH, 1);
						for (int m = 1; m < daysInCurrentMonth + 1; m++) {
							int dateFin = CalendarView.getYyyymmddFromCalendar(calFin);
							for (int u = 1; u < dayCycle.length; u++) {
								if (dayCycle[u] != null) {
									if (dateFin == dayCycle[u].date) {
										dataCycles.set(m - 1, new DataCycleContainer(u, false));
									}
								}
							}
							calFin.add(Calendar.DAY_OF_MONTH, 1);
						}
					}					
				}
			}
		}
		
		return dataCycles;
		
	}
	
	public static class DataCycleContainer {
		private int number;
		private boolean color;
		
		public DataCycleContainer(int number, boolean color) {
			this.number = number;
			this.color = color;
		}
		
		public int getNumber() {
			return number;
		}
		
		public boolean getColor() {
			return color;
		}
	}
	
	public static class DayCycle {
		private int date;
		private int number;
	}

}
