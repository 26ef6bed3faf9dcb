/*
 * Builds chart input from stored records. getDaysInPeriod turns each stored period start into a
 * start date with a length in days. It uses the first recorded end before the next start, or the
 * app's default period length when no end is usable. saveAllNotesInMap keeps the notes that matter
 * for a given chart type and indexes them by their date string in a sorted map.
 */
package com.zalvalin;

import android.util.Log;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.container.Periods;
import com.solberix.tracker.container.Ptnotes2;
import com.solberix.tracker.widgets.CalendarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

public class DataUtil {	
	
	/**
	 * A period start as a yyyymmdd integer paired with its length in days.
	 */
	public static class Days {		
		
		private int start = 0;
		private int duration = 0;
		
		public Days(int startDate, int duration) {
			this.start = startDate;
			this.duration = duration;
		}
		
		public int getStartDate() {
			return start;
		}
		
		public int getDuration() {
			return duration;
		}
	}
	
	public static class SimpleSymptom {		
		
		private String name = "";
		private int amount;
		
		public SimpleSymptom(String name, int amount) {
			this.name = name;
			this.amount = amount;
		}
		
		public String getName() {
			return name;
		}
		
		public int getAmount() {
			return amount;
		}
	}
	
	public static ArrayList<Days> getDaysInPeriod() {
		
		final ArrayList<Periods> periodsList = ApplicationPeriodTrackerLite.getDatabaseUtilities().getStartPeriodsAsc();
		final ArrayList<Days> values = new ArrayList<Days>();		
		final int defaultPeriodLength = ApplicationPeriodTrackerLite.getDefaultPeriodLength();				
		
		for (int i = 0; i < periodsList.size(); ++i) {			
			
			boolean periodFound = false;
			
			Calendar startPerCal2 = Calendar.getInstance();
			final Periods p = periodsList.get(i);
			Calendar startPerCal = CalendarView.getCalendarFromYyyymmdd(p.getYyyymmdd());
			
			Periods p2 = p;
			// For the last start there is no next period, so the search window ends at the current
			// time and p2 stays equal to p.
			if (i + 1 < periodsList.size()) {
				
				p2 = periodsList.get(i + 1);
				startPerCal2 = CalendarView.getCalendarFromYyyymmdd(p2.getYyyymmdd());
			}		
			
			Log.d("LOG", "p->"+p.getYyyymmdd());
			Log.d("LOG", "p2->"+CalendarView.getYyyymmddFromCalendar(startPerCal2));
			
			// Finds end records between this start and the next start, or now for the last one;
			// only the first returned end is used.
			final ArrayList<Periods> endPeriodList = ApplicationPeriodTrackerLite.getDatabaseUtilities().getEndPeriodsBetween(p.getYyyymmdd(), CalendarView.getYyyymmddFromCalendar(startPerCal2));
			
			if (endPeriodList != null && endPeriodList.size() > 0) {					
				
				final Periods endPeriod = endPeriodList.get(0);				
				
				// an end date equal to the next period's start belongs to that period
				if (p.getYyyymmdd() == p2.getYyyymmdd() || p2.getYyyymmdd() != endPeriod.getYyyymmdd()) {
					
					// For the last period p equals p2, so any end found there is accepted.
					final Calendar endPerCal = CalendarView.getCalendarFromYyyymmdd(endPeriod.getYyyymmdd());					
					
					if (endPerCal != null) {
					
						// The length is one more than CalendarView's day difference between end
						// and start, so a difference of zero gives a one-day period.
						values.add(new Days(p.getYyyymmdd(), CalendarView.getDifferenceInDays(endPerCal, startPerCal)+1));
						periodFound = true;
					}
				}				
			}
			
			// Starts without a usable end fall back to the default length, so every start yields
			// exactly one entry, in ascending order.
			if (!periodFound) {
				
				values.add(new Days(p.getYyyymmdd(), defaultPeriodLength));	
			}
		}		
		
		return values;
	}
	
	public static Map<String, Ptnotes2> saveAllNotesInMap(final ArrayList<Ptnotes2> allNotes, final String chartsType) {
		
		final Map<String, Ptnotes2> notesMap = new TreeMap<String, Ptnotes2>();
		
		for (Ptnotes2 p : allNotes) {
			
			boolean saveNote = false;
			
			// Tests run in this order, so a chart type holding several keywords uses the first
			// match. A symptoms string needs more than one character, and an intimate flag of 1
			// keeps the note for any chart type.
			if (chartsType.contains("symptom")
					&& ((p.getSymptoms() != null && p.getSymptoms().length() > 1) || p.getIntimate() == 1)) {
				
				saveNote = true;
			}
			else if (chartsType.contains("weight") && ((int)p.getWeight() > 0 || p.getIntimate() == 1)) {
				
				saveNote = true;
			}
			else if (chartsType.contains("temperature") && ((int)p.getTemp() > 0 || p.getIntimate() == 1)) {
				
				saveNote = true;
			}
			
			if (saveNote) {
				// Keys are date strings, which a TreeMap orders as text, matching date order for
				// eight-digit values; a later note for the same date replaces the earlier one.
				notesMap.put(p.getYyyymmdd() + "", p);
			}
		}
		return notesMap;
	}
}
