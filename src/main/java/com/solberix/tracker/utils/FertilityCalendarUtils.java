/*
 * Adjusts a month's per-day fertility flags so that manual ovulation entries override the marks
 * already in result, then returns the same array. Manual ovulations are first thinned so that only
 * one per cycle is applied, with cycle bounds coming from getCals. For each kept ovulation in the
 * shown month, the cells of its cycle are cleared, and a fixed fertile window around it is then
 * marked. getCals finds a cycle either from consecutive recorded starts or by projecting
 * average-length cycles past the last one.
 */
package com.solberix.tracker.utils;

import android.util.Log;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.container.Periods;
import com.solberix.tracker.widgets.CalendarView;
import com.solberix.tracker.widgets.PeriodCalendarView;

import java.util.ArrayList;
import java.util.Calendar;

public class FertilityCalendarUtils {
	
	public static PeriodCalendarView.PeriodDay[] getFertilityData(PeriodCalendarView.PeriodDay[] result, Calendar calendar, int days){
        ArrayList<Periods> ovulations = ApplicationPeriodTrackerLite.getDatabaseUtilities().getManualOvulationsPeriods();
        ArrayList<Periods> allPeriods = ApplicationPeriodTrackerLite.getDatabaseUtilities().getStartPeriodsAsc();
        
        ArrayList<Periods> ovulsEdited = new ArrayList<Periods>();
        
        Log.d("FertilityCalendarUtils","ovulations");
        // An entry is dropped when the next entry's cycle, found by getCals, starts on the same
        // day, so each run of same-cycle neighbours keeps only its last entry.
        for (int m = 0; m < ovulations.size(); m++) {
        	Log.d("FertilityCalendarUtils","get(m) yyyymmdd" + ovulations.get(m).getYyyymmdd());
        	ovulsEdited.add(ovulations.get(m));
        	if ((m + 1) < ovulations.size()) {
        		Calendar[] c = getCals(ovulations.get(m).getYyyymmdd(), allPeriods);
        		Calendar[] c1 = getCals(ovulations.get(m + 1).getYyyymmdd(), allPeriods);
        		if (c[0] != null && c[1] != null)
        			if (CalendarView.getYyyymmddFromCalendar(c[0]) == CalendarView.getYyyymmddFromCalendar(c1[0]))
        				ovulsEdited.remove(ovulsEdited.size() - 1);
        	}
        }
        
        for (Periods manOvul : ovulsEdited) {
        	//find the bounds of the cycle that contains this ovulation
        	Calendar[] c = getCals(manOvul.getYyyymmdd(), allPeriods);
        	
        	if (c[0] != null && c[1] != null) { //otherwise cannot predict for this date
	        	
	        	if (CalendarView.getCalendarFromYyyymmdd(manOvul.getYyyymmdd()).get(Calendar.MONTH) == calendar.get(Calendar.MONTH) &&
	        			calendar.get(Calendar.YEAR) == CalendarView.getCalendarFromYyyymmdd(manOvul.getYyyymmdd()).get(Calendar.YEAR)) {	        		
	
	        		// Days from the cycle start to the ovulation and from the ovulation to the
	        		// cycle end; they bound the cells cleared below, so marks already set in this
	        		// cycle are wiped before the manual ovulation is applied.
	        		int differenceDown = CalendarView.getDifferenceInDays(CalendarView.getCalendarFromYyyymmdd(manOvul.getYyyymmdd()), c[0]);
	        		int differenceUp = CalendarView.getDifferenceInDays(c[1], CalendarView.getCalendarFromYyyymmdd(manOvul.getYyyymmdd()));
	        		
	        		// Cells are indexed by day of month minus 1, so result[0] is the 1st.
	        		int cellNumberManOvul = CalendarView.getCalendarFromYyyymmdd(manOvul.getYyyymmdd()).get(Calendar.DAY_OF_MONTH) - 1;
	        		
	        		for (int up = cellNumberManOvul; up < (cellNumberManOvul + differenceUp); up++) {
	        			if (up < result.length) {
			        		result[up].isFertileDay = false;
			        		result[up].isOvulationDay = false;
	        			}
	        		}
	        		
	        		for (int down = cellNumberManOvul; down > (cellNumberManOvul - differenceDown); down--) {
	        			if (down >= 0) {
			        		result[down].isFertileDay = false;
			        		result[down].isOvulationDay = false;
	        			}
	        		}
	        		
		        	result[cellNumberManOvul].isOvulationDay = true;
		        	
		        	// Marks seven cells fertile, from five before the ovulation to one after; an
		        	// ovulation on the 14th (cell 13) marks the 9th to the 15th, clipped to the
		        	// array.
		        	for (int x1 = cellNumberManOvul - 5; x1 < cellNumberManOvul + 2; x1++) 
		        		if (x1 >= 0 && x1 < result.length) {
		        			result[x1].isFertileDay = true;
		        		}        		
		        	
	        	}
        	}
        }
        
	    // The day before calendar; when a period is recorded on it, the first cell is marked
	    // fertile.
	    Calendar lastDayInPrevMonth = (Calendar) calendar.clone();
		lastDayInPrevMonth.add(Calendar.DAY_OF_YEAR, -1);
		
		if (ApplicationPeriodTrackerLite.getDatabaseUtilities().periodOnDateExists(CalendarView.getYyyymmddFromCalendar(lastDayInPrevMonth),	
				4)) {
			
			result[0].isFertileDay = true;		 
		 } 
		return result;		
	}
	
	public static boolean isBetween(int cal, int start, int end) { // startDate is inclusive, endDate is exclusive
		return (cal >= start && cal < end);
	}
	
	/**
	 * Returns the start (inclusive) and end (exclusive) of the cycle holding the yyyymmdd date, or
	 * two nulls when the list is empty or no projected cycle among 40 holds it. Dates are compared
	 * as yyyymmdd ints, whose order matches date order.
	 */
	public static Calendar[] getCals(int manOvulCal, ArrayList<Periods> allStartPeriods) {
		Calendar cal1 = null;
		Calendar cal2 = null;
		
		if (!allStartPeriods.isEmpty()) {
			Calendar firstPredictionPeriod = CalendarView.getCalendarFromYyyymmdd(allStartPeriods.get(allStartPeriods.size()-1).getYyyymmdd());
			firstPredictionPeriod.add(Calendar.DAY_OF_YEAR, ApplicationPeriodTrackerLite.getAverageCycleLength());
			// From the first predicted start (last recorded start plus the average) onward, cycles
			// are projected in steps of the average; e.g. with 28, step x covers days 28x to 28x +
			// 27 after that start.
			if (manOvulCal >= CalendarView.getYyyymmddFromCalendar(firstPredictionPeriod)) {				
				for (int x = 0; x < 40; x++) {
					Calendar start = (Calendar) firstPredictionPeriod.clone();
					start.add(Calendar.DAY_OF_YEAR, ApplicationPeriodTrackerLite.getAverageCycleLength() * x);
					Calendar end = (Calendar) start.clone();
					end.add(Calendar.DAY_OF_YEAR, ApplicationPeriodTrackerLite.getAverageCycleLength());
					if (isBetween(manOvulCal, CalendarView.getYyyymmddFromCalendar(start), CalendarView.getYyyymmddFromCalendar(end))) {
						cal1 = (Calendar) start.clone();
						cal2 = (Calendar) end.clone();
						break;
					}
				}
			}
			else {
				// Before that point, consecutive recorded starts bound the cycle; if no pair
				// brackets the date, the loop reaches the last start and returns it with an end
				// one average cycle later.
				for (int i = 0; i < allStartPeriods.size(); i++) {
					if ((i + 1) < allStartPeriods.size()) {
						if (isBetween(manOvulCal, allStartPeriods.get(i).getYyyymmdd(), allStartPeriods.get(i + 1).getYyyymmdd())) {
							cal1 = (Calendar) CalendarView.getCalendarFromYyyymmdd(allStartPeriods.get(i).getYyyymmdd()).clone();
							cal2 = (Calendar) CalendarView.getCalendarFromYyyymmdd(allStartPeriods.get(i + 1).getYyyymmdd()).clone();
							break;
						}
					}
					else {
						Calendar cl = (Calendar) CalendarView.getCalendarFromYyyymmdd(allStartPeriods.get(i).getYyyymmdd()).clone();
						cl.add(Calendar.DAY_OF_YEAR, ApplicationPeriodTrackerLite.getAverageCycleLength());
						cal1 = (Calendar) CalendarView.getCalendarFromYyyymmdd(allStartPeriods.get(i).getYyyymmdd()).clone();
						cal2 = (Calendar) cl.clone();
					}
				}
			}
			
		}
		
		return new Calendar[] {cal1, cal2};
	}
}
