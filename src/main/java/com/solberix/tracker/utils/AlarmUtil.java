package com.solberix.tracker.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.container.Periods;
import com.solberix.tracker.widgets.CalendarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * Works out the period, fertile and ovulation days of the current
 * and the next month, used for alarms.
 */
public class AlarmUtil extends CalendarView {
	private static final String PERIOD = "Period";
	private static final String FERTILITY = "Fertility";
	private static final String OVULATION = "Ovulation";
	
	private class PeriodDay {
		public boolean isPeriod;
		public int periodDayNo;
		public boolean isFertileDay;
		public boolean isOvulationDay;
	}
	
	public static final String IN_PERIOD_TAG = "inperiod";
	
	/* The ID that identifies Flow within Symptoms table. */
	public static final int SYMPTOM_ID_FLOW = 6;
	
	private int ovulationDate;
	
	private ArrayList<Integer> fertilityArray;
	private ArrayList<Integer> periodArray;
	
	/* The number of days before today drawn as dotted period days */
	private int dottedDaysCount;

	public int getOvulationDate() {
		return ovulationDate;
	}

	public AlarmUtil(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * The array is filled by init().
	 * @return array of days of fertility.
	 */
	public ArrayList<Integer> getFertilityArray() {
		return fertilityArray;
	}

	public ArrayList<Integer> getPeriodArray() {
		return periodArray;
	}

	public static String  getTextForAlarm(int alarmID, String actName) {
		String textForAlarm = "";
		
		// matches() takes a regex, but these names hold no special characters, so it behaves as a
		// whole-string match. An unknown name leaves the suffix empty.
		if (actName.matches(PERIOD))
			textForAlarm = "p-start.";
		else if (actName.matches(FERTILITY))
			textForAlarm = "f-window.";
		else if (actName.matches(OVULATION))
			textForAlarm = "o-day.";
		
		// An alarmID outside 0 to 5 returns only the suffix.
		switch (alarmID) {
		case 0: textForAlarm = "0 days left to predicted " + textForAlarm; break;
		case 1: textForAlarm = "One day left to predicted " + textForAlarm; break;
		case 2: textForAlarm = "Two days left to predicted " + textForAlarm; break;
		case 3: textForAlarm = "Three days left to predicted " + textForAlarm; break;
		case 4: textForAlarm = "Four days left to predicted " + textForAlarm; break;
		case 5: textForAlarm = "Five days left to predicted " + textForAlarm; break;
		}
		return textForAlarm;
	}
	
	// Minutes from now until the alarm, which goes off the given number of days BEFORE alarmDay
	public static int returnMinutes(Calendar alarmDay, int daysBefore) {
		Calendar calNow = Calendar.getInstance();
		long calNowInMs = calNow.getTimeInMillis();
		long alarmInMs = alarmDay.getTimeInMillis();

		Log.d("PeriodTrackerLite", "currentTime: " + calNowInMs);
		Log.d("PeriodTrackerLite", "alarmTime: " + alarmInMs);
		Log.d("PeriodTrackerLite", "daysBefore: " + daysBefore);
		
		// Subtracts daysBefore whole days from the gap, then converts milliseconds to minutes. For
		// example, an alarmDay 3 days ahead (4320 minutes) with daysBefore 2 gives 1440. The
		// result is negative once that moment has passed.
		int minuteDiff = (int) ((alarmInMs - calNowInMs - (((daysBefore*24)*60)*60*1000)) / 1000 / 60);
		
		Log.d("PeriodTrackerLite", "timeBeforeAlarm: " + minuteDiff);
		
		return minuteDiff;
	}

	@Override
	protected void init() {
		// Fresh lists on every init, so repeated calls do not accumulate.
		fertilityArray = new ArrayList<Integer>();
		periodArray = new ArrayList<Integer>();
		ovulationDate = 0;

		// Range start: 16 days before the first day of the current month
		Calendar minE = Calendar.getInstance();
		minE.set(Calendar.YEAR, getCurrentYear());
		minE.set(Calendar.MONTH, getCurrentMonth());
		minE.set(Calendar.DAY_OF_MONTH, 1);
		// Starts 16 days early so a start in the previous month whose days reach into the current
		// month is still found.
		minE.add(Calendar.DAY_OF_MONTH, -16);
		int minEint = getYyyymmddFromCalendar(minE);
		
		// Range end: last day of the next month
		Calendar maxE = Calendar.getInstance();
		maxE.set(Calendar.YEAR, getCurrentYear());
		maxE.set(Calendar.MONTH, getCurrentMonth());
		maxE.add(Calendar.MONTH, 1);
		// After the month was added, getActualMaximum gives the next month's length.
		maxE.set(Calendar.DAY_OF_MONTH, maxE.getActualMaximum(Calendar.DAY_OF_MONTH));
		int maxEint = getYyyymmddFromCalendar(maxE);
		
		Calendar firstDay = Calendar.getInstance();
		firstDay.set(Calendar.YEAR, getCurrentYear());
		firstDay.set(Calendar.MONTH, getCurrentMonth());
		firstDay.set(Calendar.DAY_OF_MONTH, 1);

		ArrayList<Periods> listOfPeriodStarts = ApplicationPeriodTrackerLite.getDatabaseUtilities()
				.getStartPeriodsBetween(minEint, maxEint);
		ArrayList<Periods> listOfPeriodEnds = ApplicationPeriodTrackerLite.getDatabaseUtilities()
				.getEndPeriodsBetween(minEint, maxEint);
		
		dottedDaysCount = 0; //Number of dotted days to put up
		Calendar today = Calendar.getInstance();
		
		int periodLengthLimit = ApplicationPeriodTrackerLite.getCurrentPeriodLengthLimit();
		int nextPeriodProximity = 0, periodEndProximity = 0, periodLength = ApplicationPeriodTrackerLite.getDefaultPeriodLength();

		for (Periods periodStartForward : listOfPeriodStarts) {
			Calendar plusPeriodStartInclusive = getCalendarFromYyyymmdd(periodStartForward.getYyyymmdd());
			plusPeriodStartInclusive.add(Calendar.DAY_OF_MONTH, periodLengthLimit);
			// Only starts within periodLengthLimit days of today count. The more recent the start,
			// the larger temp is.
			if (plusPeriodStartInclusive.after(today)) {
				int temp = getDifferenceInDays(plusPeriodStartInclusive, today);
				// Keep the largest difference within the limit
				if (temp <= periodLengthLimit && temp > nextPeriodProximity)
					nextPeriodProximity = temp;
			}
		}

		for (Periods periodEndForward : listOfPeriodEnds) {
			Calendar plusPeriodEndInclusive = getCalendarFromYyyymmdd(periodEndForward.getYyyymmdd());
			plusPeriodEndInclusive.add(Calendar.DAY_OF_MONTH, periodLengthLimit);
			if (plusPeriodEndInclusive.after(today)) {
				int temp = getDifferenceInDays(plusPeriodEndInclusive, today);
				// Keep the largest difference within the limit
				if (temp <= periodLengthLimit && temp > periodEndProximity)
					periodEndProximity = temp;
			}
		}
		
		// A period started recently without an end: count dotted days and end it today
		if (nextPeriodProximity > periodEndProximity) {
			// Counts days already elapsed beyond the default length. For example, limit 10,
			// proximity 3 and length 5 give 10 - 2 - 5 = 3. A negative count makes the loop below
			// run zero times.
			dottedDaysCount = (periodLengthLimit - (nextPeriodProximity - 1)) - periodLength;
			
			// Adds an end dated today so the pairing loop below closes the open period. The sort
			// keeps ends in order, because that loop walks starts and ends in step.
			Periods todaysPeriodEndAdded = new Periods(0, 1, 0, getYyyymmddFromCalendar(today));
			// 1 means end of period
			listOfPeriodEnds.add(todaysPeriodEndAdded);
			Collections.sort(listOfPeriodEnds);
			
		} else {
			dottedDaysCount = 0;
		}

		// Note: periodDays stores days of the current month from index 0,
		// followed by the days of the next month.
		//Day -1+possibly(getDaysInCurrentMonth()) will give the array index of a day
		
		int maxArrayLength = 63;
		// The 16 slots beyond the 63 read at the end let a run that starts near the end of the
		// next month write its full default length without leaving the array.
		int maxArrayLengthPlusOffset = 79;
		PeriodDay periodDays[] = new PeriodDay[maxArrayLengthPlusOffset];
		for (int i = 0; i < maxArrayLengthPlusOffset; i++) {
			periodDays[i] = new PeriodDay();
		}

		int startCnt = 0;
		//Set default to value so as to kick start
		//for loop below and get 1st iteration
		Periods p_prev = new Periods(0, 0, 0, 99999999);
		Periods n_prev = new Periods(0, 0, 0, 0);
		int startDate = 0;
		int arrayDateValueOffset = 0;
		boolean ignoreStartPeriod = false;
		for (int index1 = 0; index1 < listOfPeriodEnds.size(); index1++) {
			Periods p2 = listOfPeriodEnds.get(index1);
			Calendar p2Cal = getCalendarFromYyyymmdd(p2.getYyyymmdd());
			//Initial startCnt = 0
			for (; startCnt < listOfPeriodStarts.size(); startCnt++) {
				Periods p1 = listOfPeriodStarts.get(startCnt);

				// Have gone beyond next end
				if (p2.compareTo(p1) < 0) {
					// Continue with current p1 for the next p2
					break;
				}

				Calendar p1Cal = getCalendarFromYyyymmdd(p1.getYyyymmdd());
				
				arrayDateValueOffset = 0;
				
				//Controls the case of p1 starting before given minimum date
				if (p1Cal.before(firstDay)) {
					// Moves a start from the previous month to the 1st and counts the skipped
					// days. The run then keeps its day numbers: a start 3 days before the 1st
					// gives offset 3, marks the 1st as day 4, and marks only default length minus
					// 3 slots.
					while (p1Cal.get(Calendar.MONTH) != getCurrentMonth()) {
						p1Cal.add(Calendar.DAY_OF_MONTH, 1);
						arrayDateValueOffset++;
					}
				} else {
					ignoreStartPeriod = false;
				}
				
				//Controls the case of p2 ending before given minimum date
				if (p2Cal.before(firstDay)) {
					ignoreStartPeriod = true;
				}
				
				if (!ignoreStartPeriod) {
					startDate = p1Cal.get(Calendar.DAY_OF_MONTH);
					// Slot index is the day of the month minus 1, plus getDaysInCurrentMonth() for
					// next-month days. For example, with a 30-day current month, the 3rd of the
					// next month is slot 2 + 30 = 32.
					startDate--;
					// to make corresponding with use of array location
					if (p1Cal.get(Calendar.MONTH) != getCurrentMonth())
						startDate += getDaysInCurrentMonth();
					
					for (int cntDatesInsert = 0; cntDatesInsert < 
							ApplicationPeriodTrackerLite.getDefaultPeriodLength() - arrayDateValueOffset; 
							cntDatesInsert++) {
						periodDays[startDate + cntDatesInsert].isPeriod = true;
						periodDays[startDate + cntDatesInsert].periodDayNo =
								cntDatesInsert + 1 + arrayDateValueOffset;
					}
				}
				p_prev = p1;
			}
			// End here also in case period is too long
			// Replace current p_prev to end at end date of p2
			// Do only if there was atleast 1 period start
			if (listOfPeriodStarts.size() != 0) {
				if (p2Cal.before(firstDay)) {
					ignoreStartPeriod = true;
				} else {
					ignoreStartPeriod = false;
				}
				if (!ignoreStartPeriod) {

					int endDate = p2Cal.get(Calendar.DAY_OF_MONTH);
					endDate--;
					// to make corresponding with use of array location;
					if (p2Cal.get(Calendar.MONTH) != getCurrentMonth())
						endDate += getDaysInCurrentMonth();

					// Only when a start came after the previous end is the run stretched to p2,
					// and every later slot cleared. Later starts then mark their own days again.
					if (p_prev.compareTo(n_prev) > 0) {
						for (int temp = startDate; temp <= endDate; temp++) {
							periodDays[temp].isPeriod = true;
							periodDays[temp].periodDayNo =
									temp - startDate + 1 + arrayDateValueOffset;
						}
						for (int temp = endDate + 1; temp < periodDays.length; temp++) {
							periodDays[temp].isPeriod = false;
							periodDays[temp].periodDayNo = 0;
						}
					}
				}
				n_prev = p2;
			}
		}
		
		//Handle the period starts left without a matching end
		if (listOfPeriodStarts.size() > startCnt) {
			for (int cnt = startCnt; cnt < listOfPeriodStarts.size(); cnt++) {
				Periods p1 = listOfPeriodStarts.get(cnt);
				Calendar p1Cal = getCalendarFromYyyymmdd(p1.getYyyymmdd());

				arrayDateValueOffset = 0;

				//Controls the case of p1 starting before given minimum date
				if (p1Cal.before(firstDay)) {
					while (p1Cal.get(Calendar.MONTH) != getCurrentMonth()) {
						p1Cal.add(Calendar.DAY_OF_MONTH, 1);
						arrayDateValueOffset++;
					}
				} else {
					ignoreStartPeriod = false;
				}
				
				if (!ignoreStartPeriod) {
					startDate = p1Cal.get(Calendar.DAY_OF_MONTH);
					startDate--;
					// to make corresponding with use of array location
					if (p1Cal.get(Calendar.MONTH) != getCurrentMonth())
						startDate += getDaysInCurrentMonth();
					
					for (int cntDatesInsert = 0; cntDatesInsert < 
							ApplicationPeriodTrackerLite.getDefaultPeriodLength() - arrayDateValueOffset; 
							cntDatesInsert++) {
						periodDays[startDate + cntDatesInsert].isPeriod = true;
						periodDays[startDate + cntDatesInsert].periodDayNo =
								cntDatesInsert + 1 + arrayDateValueOffset;
					}
				}
			}
		}

		// Fall back to the default cycle length when there is no average
		int lenOfCycle = ApplicationPeriodTrackerLite.getAverageCycleLength();
		// Zero means no average. It must be replaced, or the stepping loops below would never
		// advance.
		if (lenOfCycle == 0) {
			lenOfCycle = ApplicationPeriodTrackerLite.getDefaultCycleLength();
		}

		ArrayList<RelativeLayout> cellList = getCells();

		Periods latestPeriod = ApplicationPeriodTrackerLite.getDatabaseUtilities()
				.getLastStartPeriod(); // get last date

		// Fill up predicted period dates from this one.
		if (latestPeriod != null) {
			Calendar tempCal = getCalendarFromYyyymmdd(latestPeriod.getYyyymmdd());

			tempCal.add(Calendar.DAY_OF_MONTH, lenOfCycle);
			// Step forward by cycle length until reaching minE
			if (tempCal.before(minE)) {
				// Steps in whole cycles, so predictions stay aligned with the last recorded start.
				while (tempCal.before(minE))
					tempCal.add(Calendar.DAY_OF_MONTH, lenOfCycle);
			}
			
			//Now simply set each predicted period from tempCal to the end of the next month
			Calendar maxEEndOfMonth = Calendar.getInstance();
			maxEEndOfMonth.set(getCurrentYear(), getCurrentMonth(), 1);
			maxEEndOfMonth.add(Calendar.MONTH, 1);
			maxEEndOfMonth.set(Calendar.DAY_OF_MONTH, 
					maxEEndOfMonth.getActualMaximum(Calendar.DAY_OF_MONTH));
			
			while (maxEEndOfMonth.after(tempCal)) {
				//Controls the case of tempCal starting before given minimum date
				arrayDateValueOffset = 0;
				if (tempCal.before(firstDay)) {
					while (tempCal.get(Calendar.MONTH) != getCurrentMonth()) {
						tempCal.add(Calendar.DAY_OF_MONTH, 1);
						arrayDateValueOffset++;
					}
				}

				int day = tempCal.get(Calendar.DAY_OF_MONTH);
				day--;
				// to make corresponding with use of array location;
				if (tempCal.get(Calendar.MONTH) != getCurrentMonth())
					day += getDaysInCurrentMonth();

				for (int cntDatesInsert = 0; cntDatesInsert < ApplicationPeriodTrackerLite.getDefaultPeriodLength()
						- arrayDateValueOffset; cntDatesInsert++) {
					// Predicted period days are marked with day number 0
					periodDays[day + cntDatesInsert].isPeriod = true;
					periodDays[day + cntDatesInsert].periodDayNo = 0;
				}
				tempCal.add(Calendar.DAY_OF_MONTH, lenOfCycle);
				// Also adjust according to current offset
				tempCal.add(Calendar.DAY_OF_MONTH, -arrayDateValueOffset);
			}
		}
		
		/*
		 * Walk periodDays backwards; before each period segment
		 * mark the fertile days and the ovulation day.
		 */

		boolean isDayOfPeriod = false;
		int j;
		int fertilityLength = ApplicationPeriodTrackerLite.getFertileDaysMax()
				- ApplicationPeriodTrackerLite.getFertileDaysMin() + 1;
		// Position of ovulation inside the fertile window, counted from its first day. For
		// example, max 19 and ovulation 14 give 5, so the window above has ovulation at slot 26.
		int ovulationIndex = ApplicationPeriodTrackerLite.getFertileDaysMax() - ApplicationPeriodTrackerLite
				.getOvulation();
		int offset = 0;
		
		boolean isFertileDayCalculationReady = false;
		// Walking backwards finds each period's first day when the day before it is reached. A run
		// that reaches slot 0 therefore gets no window.
		for (int index1 = periodDays.length - 1; index1 >= 0; index1--) {
			if (!isDayOfPeriod) {// Check for end
				if (periodDays[index1].isPeriod) {
					isDayOfPeriod = true; // have reached
					isFertileDayCalculationReady = false;
				}
			} else {
				// check for start of period day
				if (!periodDays[index1].isPeriod) {
					// Now index1 is the day before the period
					isDayOfPeriod = false;
					isFertileDayCalculationReady = true;
				}
			}
			if (isFertileDayCalculationReady) {
				// index1 + 1 is the first day of the period, so the window begins
				// getFertileDaysMax() days earlier. For example, a period at slot 40 with max 19
				// and min 10 gives a window of slots 21 to 30.
				int startFertileIndexDate = index1 + 1 - ApplicationPeriodTrackerLite.getFertileDaysMax();
				// Clip the fertile window at the start of the array
				while (startFertileIndexDate < 0) {
					startFertileIndexDate++;
					offset++;
				}
				
				for (j = 0; j < fertilityLength - offset; j++) {
					//Mark these days
					periodDays[startFertileIndexDate + j].isFertileDay = true;
					if (j == ovulationIndex - offset) {
						periodDays[startFertileIndexDate + j].isOvulationDay = true;
					}
				}
				isFertileDayCalculationReady = false;
			}
		}
		
		//Set the dotted period days before today, in the current month only
		if (dottedDaysCount != 0 &&
				today.get(Calendar.MONTH) == getCurrentMonth()) {
			int todaysDate = today.get(Calendar.DAY_OF_MONTH);

			for (int cntCheck = 0; cntCheck < dottedDaysCount; cntCheck++) {
				// Slot todaysDate - 1 is today, so dotted days run back from today. The same index
				// is used for cellList.
				if (!(todaysDate - cntCheck - 1 >= 0))
					break;

				int currCheckDate = todaysDate - cntCheck - 1;

				RelativeLayout currCheckCell = cellList.get(currCheckDate);
				periodDays[currCheckDate].isPeriod = false;
				setCellDrawable(currCheckCell, 5, R.drawable.dottedperioddays);
			}
		}

		// Only the first 63 slots are reported. Predicted days carry day number 0; recorded days
		// are numbered from 1 and are left out of periodArray.
		for (int cnt = 0; cnt < maxArrayLength; cnt++) {
			int perNo = 0;
			if (periodDays[cnt].isPeriod) {
				if (periodDays[cnt].periodDayNo == 0) {
					periodArray.add(cnt);
				}
			}
			if (periodDays[cnt].isFertileDay) {
				if (periodDays[cnt].isOvulationDay) {
					// A later ovulation slot overwrites an earlier one. 0 is both the reset value
					// and the slot of the 1st.
					ovulationDate = cnt;
				} else {
					fertilityArray.add(cnt);
				}
			}
			if (periodDays[cnt].isPeriod) {
				perNo = periodDays[cnt].periodDayNo;
			}
		}
	}
}
