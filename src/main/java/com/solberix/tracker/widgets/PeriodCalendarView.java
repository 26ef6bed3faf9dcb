/*
 * Renders one month of a period-tracking calendar: it loads recorded period start and end records
 * around the viewed month, builds a per-day PeriodDay array indexed from the first day of that
 * month into the following month, and then paints each day cell. init fills the array in a fixed
 * order: overdue detection, recorded periods merged from start and end records, predicted periods
 * stepped forward from the newest start by the average cycle, and fertile and ovulation days
 * counted back from each period block. Only then does it draw period drawables, note icons, flow
 * levels and corner numbers onto the cells returned by getCells. toggleIconBlackDotDisplay reruns
 * just the note-icon part for the month. Both paths size the bottom-left icon through
 * updateBottomLeftIcon.
 */
package com.solberix.tracker.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.container.Periods;
import com.solberix.tracker.container.Ptnotes2;
import com.solberix.tracker.utils.DataCycleUtil;
import com.solberix.tracker.utils.FertilityCalendarUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * Relies on CalendarView for the viewed year and zero-based month, the day count, the cell list
 * and the yyyymmdd conversions used throughout.
 */
public class PeriodCalendarView extends CalendarView {

    /**
     * Number of overdue days ending today that get the dotted drawable; reset at the start of
     * every init run and read only when that run draws the cells.
     */
    private int dottedDaysCount;
    /**
     * Tag passed with the grey drawable so a cell can be recognised as a predicted period day.
     */
    public static final String PREDICTION_PERIOD_TAG = "prediction_period";
    /**
     * Tag passed with every recorded-period drawable, including the light, medium and heavy flow
     * variants.
     */
    public static final String IN_PERIOD_TAG = "inperiod";
    /**
     * Tag passed with the manual ovulation drawable.
     */
    public static final String OVULATED_TODAY = "ovulated_today";
    /**
     * Symptom id whose entries in a note's symptom list have the form id, colon, level; init
     * parses the level and maps 0, 1 and 2 to the light, medium and heavy drawables.
     */
    public static final int SYMPTOM_ID_FLOW = 6;
    
    public PeriodCalendarView(Context context, AttributeSet attrs) { super(context, attrs); }
    
    /**
     * Rebuilds the whole month. Every PeriodDay flag is computed from records and settings before
     * any cell is painted, and later marking steps overwrite earlier ones on the same index, so
     * reordering the blocks changes what is shown.
     */
    @Override
    // currentMonth: jan = 0
    protected void init()
    {
        int startYyyymmdd;
        int endYyyymmdd;
        // Lower bound of the database query. It reaches back into the previous month so a period
        // begun shortly before the 1st can still colour the first cells.
        Calendar calStartYyyymmdd = Calendar.getInstance();
        {
            calStartYyyymmdd.set(Calendar.YEAR, getCurrentYear());
            calStartYyyymmdd.set(Calendar.MONTH, getCurrentMonth());
            calStartYyyymmdd.set(Calendar.DAY_OF_MONTH, 1);
            calStartYyyymmdd.add(Calendar.DAY_OF_MONTH, -16); //start 16 days before the first day of the current month

            startYyyymmdd = getYyyymmddFromCalendar(calStartYyyymmdd);
        }
        {
            Calendar calEndYyyymmdd = Calendar.getInstance();
            calEndYyyymmdd.set(Calendar.YEAR, getCurrentYear());
            calEndYyyymmdd.set(Calendar.MONTH, getCurrentMonth());
            // Moving to the 1st before adding a month keeps the add from rolling over a short
            // month, as it would from the 31st.
            calEndYyyymmdd.set(Calendar.DAY_OF_MONTH, 1);
            calEndYyyymmdd.add(Calendar.MONTH, 1);
            calEndYyyymmdd.set(Calendar.DAY_OF_MONTH, calEndYyyymmdd.getActualMaximum(Calendar.DAY_OF_MONTH)); //set to final day of next month
            // Upper bound of the query, the last day of the month after the viewed one.
            endYyyymmdd = getYyyymmddFromCalendar(calEndYyyymmdd);
        }

        // Every "before the month" test below compares against this calendar.
        Calendar firstDayOfMonthCal = Calendar.getInstance();
        firstDayOfMonthCal.set(Calendar.YEAR, getCurrentYear());
        firstDayOfMonthCal.set(Calendar.MONTH, getCurrentMonth());
        firstDayOfMonthCal.set(Calendar.DAY_OF_MONTH, 1);
        
        // Both lists cover the same range. The merge below walks each list front to back, so it
        // depends on them being in ascending date order.
        ArrayList<Periods> startPeriods = ApplicationPeriodTrackerLite.getDatabaseUtilities().getStartPeriodsBetween(startYyyymmdd, endYyyymmdd);
        ArrayList<Periods> endPeriods = ApplicationPeriodTrackerLite.getDatabaseUtilities().getEndPeriodsBetween(startYyyymmdd, endYyyymmdd);
        
        Calendar now = Calendar.getInstance();
        
        // For overdue calculations
        {
            // Overdue detection looks only at records less than maxPeriodDays days old: a record
            // plus the limit must still lie after now.
            dottedDaysCount = 0;
            int lastPeriodDay = 0;
            int maxStartDiff = 0;
            int maxEndDiff = 0;
            int defaultLengthDays = ApplicationPeriodTrackerLite.getDefaultPeriodLength();
            int maxPeriodDays = ApplicationPeriodTrackerLite.getCurrentPeriodLengthLimit();
            
            for(Periods startPeriodForOverdue : startPeriods)
            {
                Calendar startDayCal = getCalendarFromYyyymmdd(startPeriodForOverdue.getYyyymmdd());
                // Shifting the start by the limit turns "started within the limit" into a simple
                // after(now) test.
                startDayCal.add(Calendar.DAY_OF_MONTH, maxPeriodDays);
                
                if(startDayCal.after(now))
                {
                    int startDiff = getDifferenceInDays(startDayCal, now);
                    // Keeps the largest difference that does not exceed the limit.
                    if(startDiff <= maxPeriodDays && startDiff > maxStartDiff)
                    {
                        maxStartDiff = startDiff;
                    }
                }
            }
            
            // Same pass for end records, so the two maxima can be compared.
            for(Periods endPeriodForOverdue : endPeriods)
            {
                Calendar endDayCal = getCalendarFromYyyymmdd(endPeriodForOverdue.getYyyymmdd());
                endDayCal.add(Calendar.DAY_OF_MONTH, maxPeriodDays);
                
                if(endDayCal.after(now))
                {
                    int endDiff = getDifferenceInDays(endDayCal, now);
                    if(endDiff <= maxPeriodDays && endDiff > maxEndDiff)
                    {
                        maxEndDiff = endDiff;
                    }
                }
            }
            
            // When the best start difference beats the best end difference, a start is newer than
            // any end inside the limit, so the period is treated as still running. Ties and the
            // case with no records both fall to the else branch.
            if(maxStartDiff > maxEndDiff)
            {
                // Example: maxPeriodDays 10, default length 5 and maxStartDiff 3 give
                // lastPeriodDay 2 and dottedDaysCount 10-2-5 = 3. A zero or negative count draws
                // no dotted days.
                lastPeriodDay = maxStartDiff-1;
                dottedDaysCount = maxPeriodDays-lastPeriodDay-defaultLengthDays;
                // A synthetic end record dated today closes the open period, so the merge below
                // paints it through today. Sorting puts it in place among the real ends.
                Periods todaysPeriod = new Periods(0, 1, 0, CalendarView.getYyyymmddFromCalendar(now));
                endPeriods.add(todaysPeriod);
                Collections.sort(endPeriods);
            }
            else
            {
                dottedDaysCount = 0;
            }
        }
        
        // Initialize the array
        PeriodDay[] periodDays = new PeriodDay[79];
        // Each slot needs its own object because the marking code writes fields directly. Index i
        // is day i+1 of the viewed month, and indexes from getDaysInCurrentMonth onward are days
        // of the next month.
        for(int i=0; i < 79; i++) { periodDays[i] = new PeriodDay(); }

        // Shared across the marking blocks: startCPday carries the last marked start index into
        // the end handling, startOffset counts days of a period cut off before the 1st, and
        // continueFlag suppresses marking.
        int startCPday = 0;
        int startOffset = 0;
        boolean continueFlag = false;

        //mark period dates
        {
            Calendar currentStartPeriodCal;
            Calendar currentEndPeriodCal;

            int currentEndPeriodIndex = 0;
            int currentStartPeriodIndex = 0;
            
            Periods currentEndPeriod;
            Periods currentStartPeriod;
            // Placeholder records that stand in until a real start and a real end have been seen.
            Periods previoiusStartPeriod = new Periods(0, 0, 0, 99999999);
            Periods previoiusEndPeriod = new Periods(0, 0, 0, 0);
            
            // Merge step: for each end in order, every start that does not compare after it is
            // marked first, then the end may extend or trim the last period.
            while(currentEndPeriodIndex < endPeriods.size())
            {
                currentEndPeriod = endPeriods.get(currentEndPeriodIndex);
                currentEndPeriodCal = CalendarView.getCalendarFromYyyymmdd(currentEndPeriod.getYyyymmdd());
                
                while(currentStartPeriodIndex < startPeriods.size())
                {
                    currentStartPeriod = startPeriods.get(currentStartPeriodIndex);
                    // A start after this end belongs to a later end, so the inner loop stops and
                    // leaves it for the next pass.
                    if(currentEndPeriod.compareTo(currentStartPeriod) < 0)
                    {
                        break;
                    }
                    currentStartPeriodCal = CalendarView.getCalendarFromYyyymmdd(currentStartPeriod.getYyyymmdd());
                    // Reset for each start so that an offset from an earlier period never shifts
                    // this one.
                    startOffset = 0;
                    
                    if(currentStartPeriodCal.before(firstDayOfMonthCal)) //check if the start period's date is before the earliest date to be displayed
                    {
                            //for cases where the start day cal is before the start of the calendar layout but some of the period days still show in the calendar, push the start day cal forward until it's displayable
                            while(currentStartPeriodCal.get(Calendar.MONTH) != getCurrentMonth())
                            {
                                // Example: a start 3 days before the 1st moves to the 1st with
                                // startOffset 3.
                                currentStartPeriodCal.add(Calendar.DAY_OF_MONTH, 1);
                                startOffset++;
                            }
                    }
                    else
                    {
                        // continueFlag is cleared only on this branch. For a start before the
                        // month it keeps whatever an earlier step left.
                        continueFlag = false;
                    }
                    
                    if(currentEndPeriodCal.before(firstDayOfMonthCal)) //if the end day cal is before the earliest valid day in the calendar view 
                    {
                        // An end already before the month means the period of this start ended
                        // before the viewed month, so nothing is marked for it.
                        continueFlag = true;
                    }
                    
                    if(!continueFlag)
                    {
                        startCPday = currentStartPeriodCal.get(Calendar.DAY_OF_MONTH)-1; //convert to index (e.g. day 1 = index 0)
                        if(currentStartPeriodCal.get(Calendar.MONTH) != getCurrentMonth()) //day falls in the next month, index past the current month
                        {
                            // Example: in a 30-day month the 2nd of next month becomes index 1 +
                            // 30 = 31.
                            startCPday = startCPday + getDaysInCurrentMonth();
                        }
                        
                        //go through a period from the start day to default period length
                        for(int i=0; i<(ApplicationPeriodTrackerLite.getDefaultPeriodLength()-startOffset); i++)
                        {
                            // Default-length fill. Example: offset 3 and default length 5 mark
                            // indexes 0 and 1 with day numbers 4 and 5. An offset at or above the
                            // length marks nothing.
                            periodDays[startCPday+i].isPeriod = true;
                            periodDays[startCPday+i].periodDayNo = i+startOffset+1;
                        }
                    }
                    
                    
                    // Remembered so the end handling can tell whether the last start came after
                    // the previous end.
                    previoiusStartPeriod = currentStartPeriod;
                    
                    currentStartPeriodIndex++;
                }
                
                // With no start records there is no startCPday to extend from, so ends alone paint
                // nothing.
                if(startPeriods.size() != 0) //check if there are any period start dates noted
                {
                    // The flag is recomputed from the end date alone, overriding the value left by
                    // the start loop.
                    if(currentEndPeriodCal.before(firstDayOfMonthCal)) //if the end day cal is before the earliest valid day in the calendar view 
                    {
                        continueFlag = true;
                    }
                    else
                    {
                        continueFlag = false;
                    }
                    
                    if(!continueFlag) //see if we need to create a period from the end of the previous period to this end period
                    {
                        int endCPday = currentEndPeriodCal.get(Calendar.DAY_OF_MONTH)-1; //convert to index (e.g. day 1 = index 0)
                        if(currentEndPeriodCal.get(Calendar.MONTH) != getCurrentMonth())
                        {
                            endCPday = endCPday + getDaysInCurrentMonth();
                        }
    
                        // Only when the latest start is newer than the previous end does this end
                        // close an open period. Otherwise the end has no start of its own and is
                        // ignored.
                        if(previoiusStartPeriod.compareTo(previoiusEndPeriod) > 0)
                        {
                             // go from the start of the period to the current end of period
                            for(int i=startCPday; i<=endCPday; i++)
                            {
                                // Stretches the period from its start to the recorded end and
                                // continues numbering after any offset. Example: start index 4,
                                // end index 9 and offset 0 give days 1 to 6.
                                periodDays[i].isPeriod = true;
                                periodDays[i].periodDayNo = i-startCPday+startOffset+1;
                            }
        
                            //clear the remaining days
                            for(int i=endCPday+1; i<periodDays.length; i++)
                            {
                                 // Only starts up to this end have been marked so far, so any
                                 // period flag past endCPday came from their default-length fill
                                 // and is removed. Later starts are marked again in the following
                                 // passes.
                                 periodDays[i].isPeriod = false; 
                                 periodDays[i].periodDayNo = 0;
                            }
                        }
                    }
                }
                
                // Becomes the reference for the next end's "newer start" test.
                previoiusEndPeriod = currentEndPeriod;
                
                currentEndPeriodIndex++;
            }
            //in case there are still start periods left
            while(currentStartPeriodIndex < startPeriods.size())
            {
                // Starts after the last end have no recorded end, so each gets only the
                // default-length fill.
                currentStartPeriod = startPeriods.get(currentStartPeriodIndex);
                currentStartPeriodCal = CalendarView.getCalendarFromYyyymmdd(currentStartPeriod.getYyyymmdd());
                startOffset = 0;
                
                if(currentStartPeriodCal.before(firstDayOfMonthCal)) //check if the start period's date is before the earliest date to be displayed
                {
                        //for cases where the start day cal is before the start of the calendar layout but some of the period days still show in the calendar, push the start day cal forward until it's displayable
                        while(currentStartPeriodCal.get(Calendar.MONTH) != getCurrentMonth())
                        {
                            currentStartPeriodCal.add(Calendar.DAY_OF_MONTH, 1);
                            startOffset++;
                        }
                }
                else
                {
                    // As in the merge loop, for a start before the month continueFlag keeps the
                    // value left by the last end processed.
                    continueFlag = false;
                }
                
                if(!continueFlag)
                {
                    startCPday = currentStartPeriodCal.get(Calendar.DAY_OF_MONTH)-1; //convert to index (e.g. day 1 = index 0)
                    if(currentStartPeriodCal.get(Calendar.MONTH) != getCurrentMonth()) //day falls in the next month, index past the current month
                    {
                        startCPday = startCPday + getDaysInCurrentMonth();
                    }
                    
                    // Same arithmetic as the merge loop: offset days are skipped and numbering
                    // continues from startOffset + 1.
                    for(int i=0; i<(ApplicationPeriodTrackerLite.getDefaultPeriodLength()-startOffset); i++)
                    {
                        periodDays[startCPday+i].isPeriod = true;
                        periodDays[startCPday+i].periodDayNo = i+startOffset+1;
                    }
                }
                
                currentStartPeriodIndex++;
            }
        }
        
        // For showing estimates
        {
            int predictedIntervalDays = ApplicationPeriodTrackerLite.getAverageCycleLength();
            // A zero average is taken as "none yet", and the default cycle length is used instead.
            if(predictedIntervalDays == 0) predictedIntervalDays = ApplicationPeriodTrackerLite.getDefaultCycleLength();
            Log.w("PeriodTrackerLite", "Calculated average cycle: " + predictedIntervalDays);

            // Predictions are projected from the single newest start in the database, not from the
            // loaded range.
            Periods lastStartPeriod = ApplicationPeriodTrackerLite.getDatabaseUtilities().getLastStartPeriod();
            if(lastStartPeriod != null)
            {
                Calendar lastStartPeriodToEstimateFrom;
                lastStartPeriodToEstimateFrom = CalendarView.getCalendarFromYyyymmdd(lastStartPeriod.getYyyymmdd());
                
                //advance the predicted start by the interval until it reaches the loaded range
                lastStartPeriodToEstimateFrom.add(Calendar.DAY_OF_MONTH, predictedIntervalDays);
                // Steps forward in whole cycles until the prediction reaches the start of the
                // loaded range. Example: a last start 60 days before that point with 28-day cycles
                // lands 24 days after it (3 * 28 = 84).
                if(lastStartPeriodToEstimateFrom.before(calStartYyyymmdd))
                {
                    while(lastStartPeriodToEstimateFrom.before(calStartYyyymmdd))
                    {
                        lastStartPeriodToEstimateFrom.add(Calendar.DAY_OF_MONTH, predictedIntervalDays);
                    }
                }
                
                // Same boundary as endYyyymmdd. Predictions are painted until they pass it.
                Calendar lastDayOfNextMonth = Calendar.getInstance();
                lastDayOfNextMonth.set(Calendar.YEAR, getCurrentYear());
                lastDayOfNextMonth.set(Calendar.MONTH, getCurrentMonth());
                lastDayOfNextMonth.set(Calendar.DAY_OF_MONTH, 1);
                lastDayOfNextMonth.add(Calendar.MONTH, 1);
                lastDayOfNextMonth.set(Calendar.DAY_OF_MONTH, lastDayOfNextMonth.getActualMaximum(Calendar.DAY_OF_MONTH));

                // Each iteration paints one predicted period and advances one cycle.
                while(lastDayOfNextMonth.after(lastStartPeriodToEstimateFrom))
                {
                    startOffset = 0;

                    // A prediction in the days before the 1st is pushed to the 1st, counting the
                    // skipped days in startOffset.
                    if(lastStartPeriodToEstimateFrom.before(firstDayOfMonthCal)) //check if the predicted start is before the first day of the month
                    {
                        //for cases where the start day cal is before the start of the calendar layout but some of the period days still show in the calendar, push the start day cal forward until it's displayable
                        while(lastStartPeriodToEstimateFrom.get(Calendar.MONTH) != getCurrentMonth())
                        {
                            lastStartPeriodToEstimateFrom.add(Calendar.DAY_OF_MONTH, 1);
                            startOffset++;
                        }
                    }
                    
                    startCPday = lastStartPeriodToEstimateFrom.get(Calendar.DAY_OF_MONTH)-1; //convert to index (e.g. day 1 = index 0)
                    if(lastStartPeriodToEstimateFrom.get(Calendar.MONTH) != getCurrentMonth()) //day falls in the next month, index past the current month
                    {
                        startCPday = startCPday + getDaysInCurrentMonth();
                    }
                    
                    for(int i=0; i<(ApplicationPeriodTrackerLite.getDefaultPeriodLength()-startOffset); i++)
                    {
                        periodDays[startCPday+i].isPeriod = true;
                        // periodDayNo 0 is what later code uses to tell a predicted day from a
                        // recorded one. A prediction landing on recorded days overwrites their
                        // numbers with 0.
                        periodDays[startCPday+i].periodDayNo = 0;
                    }
                    
                    
                    // Subtracting startOffset anchors the next cycle to the unshifted prediction.
                    // Example: a prediction 2 days before the 1st, moved to the 1st, next lands 28
                    // days after its original date with a 28-day cycle.
                    lastStartPeriodToEstimateFrom.add(Calendar.DAY_OF_MONTH, predictedIntervalDays);
                    lastStartPeriodToEstimateFrom.add(Calendar.DAY_OF_MONTH, -startOffset);
                }
            }
        }
        
        // For showing fertility
        {
            //mark fertile boolean array
            boolean countingFertileLength = false;

            startOffset = 0;
            // Example: fertile max 19, min 12 and ovulation 14 give fertileDayCount 8 and
            // ovulationIndex 5.
            int fertileDayCount = ApplicationPeriodTrackerLite.getFertileDaysMax()-ApplicationPeriodTrackerLite.getFertileDaysMin()+1;
            int ovulationIndex = ApplicationPeriodTrackerLite.getFertileDaysMax()-ApplicationPeriodTrackerLite.getOvulation();
            int fdMax = ApplicationPeriodTrackerLite.getFertileDaysMax();
            
            // The array is scanned backwards, so the end of each period block is met first and its
            // first day is found when the scan leaves the block.
            for(int i=(periodDays.length-1); i>=0; i--)
            {
                if(!countingFertileLength)
                {
                    // Fertile marks never touch isPeriod, so they cannot start or stop a block
                    // during the scan.
                    if(periodDays[i].isPeriod)
                    {
                        countingFertileLength = true;
                    }
                }
                else
                {
                    // Reaching a non-period day while counting means index i+1 is the first day of
                    // a period block. A block running into index 0 never closes and gets no
                    // fertile window.
                    if(!periodDays[i].isPeriod) //if we are counting a fertility cycle and we encounter the start of the next period
                    {
                        //calculate fertility period
                        countingFertileLength = false;
                        int fertileStartIndex = i+1;

                        // The window opens fdMax days before the block's first day. Example with
                        // the values above: a block starting at 30 marks 11 to 18 as fertile, with
                        // ovulation at 16, which is 30 - 14.
                        fertileStartIndex = fertileStartIndex-fdMax;
                        startOffset = 0;
                        // Clips a window that would start before index 0. Example: a block at 15
                        // gives -4, so startOffset is 4, indexes 0 to 3 are marked and ovulation
                        // lands at index 1. If the offset reaches fertileDayCount, nothing is
                        // marked.
                        while(fertileStartIndex < 0)
                        {
                            fertileStartIndex++;
                            startOffset++;
                        }
                        
                        //set the fertility array for the current cycle's fertility days
                        for(int j=0; j<fertileDayCount-startOffset; j++)
                        {
                            periodDays[fertileStartIndex+j].isFertileDay = true;
                            if(j == ovulationIndex-startOffset) { periodDays[fertileStartIndex+j].isOvulationDay = true; }
                        }

                        countingFertileLength = false;
                    }
                }
            }
            
            //mark fertile days array
            periodDays = FertilityCalendarUtils.getFertilityData(periodDays, firstDayOfMonthCal, getDaysInCurrentMonth());
        }

        
        // Adding i to this integer gives the yyyymmdd of day i+1. This holds because i never
        // leaves the current month in the loops below.
        int yyyymmdd = getYyyymmddFromCalendar(firstDayOfMonthCal);
        
        //show period days for calendar
        {
            // Cell i shows day i+1 of the viewed month, matching periodDays index i.
            ArrayList<RelativeLayout> buttons = getCells();
            
            //dotted days for overdue
            if(dottedDaysCount != 0 && now.get(Calendar.MONTH) == getCurrentMonth())
            {
                // Marks dottedDaysCount days ending today. Example: today the 10th with a count of
                // 3 gives indexes 9, 8 and 7. Clearing isPeriod keeps the period drawables below
                // off those cells.
                int currentDay = now.get(Calendar.DAY_OF_MONTH);
                
                for(int j = 0; j < dottedDaysCount; j++)
                {
                    int jj = currentDay-j-1;
                    // Stops at the 1st when the count reaches back past the start of the month.
                    if((jj) >= 0)
                    { 
                        RelativeLayout rl = buttons.get(jj);
                        periodDays[jj].isPeriod = false;
                        setCellDrawable(rl, 5, R.drawable.dottedperioddays);
                    }
                }
            }

            ArrayList<Integer> estimatePeriodDayArray =  new ArrayList<Integer>();
            ArrayList<Integer> periodDayArray =  new ArrayList<Integer>();
            
            // Stays at now when no record of type 3 is found.
            Calendar babyStartCal = Calendar.getInstance();
            
            if(ApplicationPeriodTrackerLite.isPregnancyMode())
            {
                // The list is iterated in ascending order, so the last matching record wins.
                for (Periods p : ApplicationPeriodTrackerLite.getDatabaseUtilities().getStartPeriodsWithPregnancyAsc())
                {
                    if (p.getType() == 3){
                        babyStartCal = getCalendarFromYyyymmdd(p.getYyyymmdd());
                    }
                }
            }
           
           // Predictions
           for(int i = 0; i < getDaysInCurrentMonth(); i++)
           {
                RelativeLayout rl = buttons.get(i);
                PeriodDay cp = periodDays[i];

                // In pregnancy mode, only recorded period days are drawn and predicted ones are
                // skipped.
                if(!ApplicationPeriodTrackerLite.isPregnancyMode() || periodDays[i].periodDayNo != 0)
                {
                    if(periodDays[i].isPeriod)
                    {
                        if(periodDays[i].periodDayNo ==  0)
                        {
                            setCellDrawable(rl, 5, R.drawable.greyperioddays, PREDICTION_PERIOD_TAG);
                        }
                        else
                        {
                          setCellDrawable(rl, 5, R.drawable.mediumperioddays, IN_PERIOD_TAG);
                        }
                     }
                }

                if(periodDays[i].isPeriod)
                {
                    // to store period start date
                    if(periodDays[i].periodDayNo == 1)
                    {
                        periodDayArray.add(Integer.valueOf(i));
                    }

                    // predicted period days
                    if(periodDays[i].periodDayNo ==  0)
                    {
                        estimatePeriodDayArray.add(Integer.valueOf(i));
                    }
                }

                // In pregnancy mode, fertility is drawn only when the viewed month is no later than
                // that of babyStartCal.
                if(!ApplicationPeriodTrackerLite.isPregnancyMode() || getCurrentYear() * 12 + getCurrentMonth() <= babyStartCal.get(Calendar.YEAR) * 12 + babyStartCal.get(Calendar.MONTH))
                {
                     //fully coloured fertile days
                    if(!ApplicationPeriodTrackerLite.isHideOvulAndFertility())
                    {
                        // Fertile and ovulation drawables share slot 6. The ovulation flag only
                        // picks which drawable is used.
                        if(periodDays[i].isFertileDay)
                        {
                           if(periodDays[i].isOvulationDay){
                               setCellDrawable(rl, 6, R.drawable.ovulation);
                           }
                           else{
                               setCellDrawable(rl, 6, R.drawable.fertile);
                           }
                        }
                    }
                }
               
               //manual ovulation day
                if(!ApplicationPeriodTrackerLite.isHideOvulAndFertility())
                {
                    // A record of type 4 on this date draws the manual ovulation marker into the
                    // same slot 6 as the computed fertility drawables.
                    if(ApplicationPeriodTrackerLite.getDatabaseUtilities().periodOnDateExists(yyyymmdd + i, 4))
                    {
                        setCellDrawable(rl, 6, R.drawable.manovulation, OVULATED_TODAY); 
                    }
                }
                


                //black dot icon
                Ptnotes2 note2 = ApplicationPeriodTrackerLite.getDatabaseUtilities().getNotesForDay(yyyymmdd + i);
                // The bottom-left icon appears only for days that have a note.
                if(note2 != null)
                {
                    if(ApplicationPeriodTrackerLite.isDeluxe() && ApplicationPeriodTrackerLite.getClickedCalendarIconName().length() > 0) //check for deluxe mode stuff
                    {
                        String itemIcon = ApplicationPeriodTrackerLite.getClickedCalendarIconName();
                        itemIcon = itemIcon.replace(" ", "");
                        String[] items = itemIcon.split(",");
                        
                        if(items != null)
                        {
                            // The setting must split into exactly four comma-separated fields,
                            // with spaces removed. The first three are the item id, the image name
                            // prefix and the item type, and any other count falls back to the
                            // plain dot.
                            if(items.length == 4)
                            {
                                String itemId = items[0];
                                String imageName = items[1];
                                String itemType = items[2];
                                
                                boolean isPresent = false;
                                
                                if(itemType.equalsIgnoreCase("Symptom"))
                                {
                                    // Symptom entries are matched on the id followed by a colon,
                                    // so id 6 matches "6:2" but not "61:0".
                                    String symptomString = note2.getSymptoms();
                                    symptomString = symptomString.replace(" ", "");
                                    String[] symptoms = symptomString.split(",");
                                    
                                    for(String symptom : symptoms)
                                    {
                                        if(symptom.startsWith(itemId + ":"))
                                        {
                                            isPresent = true;
                                            break;
                                        }
                                    }
                                }
                                else if(itemType.equalsIgnoreCase("Mood"))
                                {
                                    String moodString = note2.getMoods();
                                    moodString = moodString.replace(" ", "");
                                    String[] moods = moodString.split(",");
                                    
                                    for(String mood : moods)
                                    {
                                        // Mood entries must equal the id exactly, ignoring case.
                                        if(mood.equalsIgnoreCase(itemId + ""))
                                        {
                                            isPresent = true;
                                            break;
                                        }
                                    }
                                }
                                else
                                {
                                    String pillString = note2.getPills();
                                    pillString = pillString.replace(" ", "");
                                    String[] pills = pillString.split(",");
                                    
                                    for(String pill : pills)
                                    {
                                        // Pill entries are matched on a plain prefix of the id.
                                        if(pill.startsWith(itemId))
                                        {
                                            isPresent = true;
                                            break;
                                        }
                                    }
                                }
                                
                                if(isPresent)
                                {
                                    // Looks up the drawable named after the image name plus
                                    // "_calendar_icon". getIdentifier returns 0 when no such
                                    // drawable exists.
                                    int numericCodeID = getResources().getIdentifier("drawable/" + imageName + "_calendar_icon", null, ApplicationPeriodTrackerLite.getInstance().getPackageName());
                                    updateBottomLeftIcon(numericCodeID, rl, true);
                                }
                                else
                                {
                                    updateBottomLeftIcon(R.drawable.black_dot, rl, false);
                                }
                                
                                
                            }
                            else
                            {
                               updateBottomLeftIcon(R.drawable.black_dot, rl, false);
                            }
                        }
                        else
                        {
                            updateBottomLeftIcon(R.drawable.black_dot, rl, false);  
                        }
                    }
                    else if(!ApplicationPeriodTrackerLite.isHideIntimacy() && !ApplicationPeriodTrackerLite.isHideOvulAndFertility())
                    {
                        // With both intimacy and fertility shown, any note at all earns the dot.
                        updateBottomLeftIcon(R.drawable.black_dot, rl, false);
                    }
                    else if((!ApplicationPeriodTrackerLite.isHideIntimacy() && note2.getIntimate() == 1) ||
                            (!ApplicationPeriodTrackerLite.isHideOvulAndFertility() && (note2.getCm() > 0 || note2.getCoOpening() > 0 || note2.getCoPosition() > 0 || note2.getCoTexture() > 0)) ||
                            note2.getPills().length() > 0 ||
                            note2.getSymptoms().length() > 0 ||
                            note2.getRemark().length() > 0 ||
                            note2.getMoods().length() > 0 ||
                            note2.getTemp() > 0 ||
                            note2.getWeight() > 0 ||
                            ApplicationPeriodTrackerLite.getDatabaseUtilities().periodOnDateExists(yyyymmdd + i, 1))
                    {                       
                        updateBottomLeftIcon(R.drawable.black_dot, rl, false);
                    }
                }
                
                

                //symptoms and intimacy
                if(note2 != null)
                {
                    //hearts for intimacy
                    if(!ApplicationPeriodTrackerLite.isHideIntimacy() && note2.getIntimate() == 1)
                    {
                        // Heart in slot 8 for an intimate note unless intimacy is hidden.
                        setCellDrawable(rl, 8, R.drawable.heart);
                    }

                    // Unlike the icon matching above, spaces are not stripped here, so an entry is
                    // used only when it starts exactly with the prefix. Example: "6:2" yields flow
                    // level 2.
                    String prefixFlow = SYMPTOM_ID_FLOW +":";
                    String[] symptomsId = note2.getSymptoms().split(",");

                    for(String temp:symptomsId)
                    {
                        if(temp.startsWith(prefixFlow))
                        {
                            String flowText = temp.substring(temp.indexOf(':')+1); 
                            int intval;
                            intval = Integer.parseInt(flowText);
                            // On a recorded period day the level picks the flow shade in slot 5,
                            // and levels other than 0 to 2 leave the earlier drawable. On any
                            // other day a flow entry draws spotting in slot 2.
                            if(periodDays[i].isPeriod && periodDays[i].periodDayNo != 0)
                            {
                                switch(intval)
                                {
                                    case 0: setCellDrawable(rl, 5, R.drawable.lightperioddays, IN_PERIOD_TAG);
                                      break;
                                    case 1:setCellDrawable(rl, 5, R.drawable.mediumperioddays, IN_PERIOD_TAG);
                                      break;
                                    case 2:setCellDrawable(rl, 5, R.drawable.heavyperioddays, IN_PERIOD_TAG);
                                }
                            }
                            else
                            {
                                setCellDrawable(rl, 2, R.drawable.spotting);
                            }
                            // Only the first flow entry of a note is used.
                            break;
                        }
                    }

                }
                
                if(periodDays[i].isPeriod && periodDays[i].periodDayNo != 0)
                {
                    // Recorded days show their day number in the corner. Predicted days, whose
                    // number is 0, show none.
                    setCornerText(buttons.get(i), periodDays[i].periodDayNo, true);
                }
           }
            
           if(ApplicationPeriodTrackerLite.isShowDayCycle())
            {
               ArrayList<DataCycleUtil.DataCycleContainer>
               dt = DataCycleUtil.getDayCycle(getDaysInCurrentMonth(), getCurrentMonth(), getCurrentYear());
               // k advances even past null entries, so entry k always belongs to cell k.
               int k = 0;
               if(!dt.isEmpty())
                   for(DataCycleUtil.DataCycleContainer d : dt)
                   {
                       if(d != null)
                           setCornerText(buttons.get(k), d.getNumber(), d.getColor());
                       k++;
                   }
            }
        }
    }
    
    /**
     * Refreshes only the bottom-left note icons of the viewed month after the chosen icon setting
     * changes, without recomputing any period or fertility data. It does nothing outside deluxe
     * mode.
     */
    public void toggleIconBlackDotDisplay()
    {
        if(ApplicationPeriodTrackerLite.isDeluxe())
        {
            String[] items = null;
            
            // An empty setting leaves items null, so every day with a note gets the plain dot.
            if(ApplicationPeriodTrackerLite.getClickedCalendarIconName().length() > 0)
            {
                String itemIcon = ApplicationPeriodTrackerLite.getClickedCalendarIconName();
                itemIcon = itemIcon.replace(" ", "");
                items = itemIcon.split(",");
            }
            
            Calendar fd = Calendar.getInstance();
            fd.set(Calendar.YEAR, getCurrentYear());
            fd.set(Calendar.MONTH, getCurrentMonth());
            fd.set(Calendar.DAY_OF_MONTH, 1);
            int yyyymmdd = getYyyymmddFromCalendar(fd);
            ArrayList<RelativeLayout> buttons = getCells();
            for(int i = 0; i < getDaysInCurrentMonth(); i++)
            {
                RelativeLayout rl = buttons.get(i);
               
                //black dot icon
                Ptnotes2 note2 = ApplicationPeriodTrackerLite.getDatabaseUtilities().getNotesForDay(yyyymmdd + i);
                if(note2 != null)
                {
                    if(items != null)
                    {
                        // Same field order as in init: item id, image name prefix, item type.
                        String itemId = items[0];
                        String imageName = items[1];
                        String itemType = items[2];
                    
                        boolean isPresent = false;
                    
                        if(itemType.equalsIgnoreCase("Symptom"))
                        {
                            String symptomString = note2.getSymptoms();
                            symptomString = symptomString.replace(" ", "");
                            String[] symptoms = symptomString.split(",");
                        
                            for(String symptom : symptoms)
                            {
                                if(symptom.startsWith(itemId + ":"))
                                {
                                    isPresent = true;
                                    break;
                                }
                            }
                        }
                        else if(itemType.equalsIgnoreCase("Mood"))
                        {
                            String moodString = note2.getMoods();
                            moodString = moodString.replace(" ", "");
                            String[] moods = moodString.split(",");
                        
                            for(String mood : moods)
                            {
                                // Same exact, case-insensitive mood match as in init.
                                if(mood.equalsIgnoreCase(itemId))
                                {
                                    isPresent = true;
                                    break;
                                }
                            }
                        }
                        else
                        {
                            String pillString = note2.getPills();
                            pillString = pillString.replace(" ", "");
                            String[] pills = pillString.split(",");
                        
                            for(String pill : pills)
                            {
                                if(pill.startsWith(itemId))
                                {
                                    isPresent = true;
                                    break;
                                }
                            }
                        }
                    
                        if(isPresent)
                        {
                            int numericCodeID = getResources().getIdentifier("drawable/" + imageName + "_calendar_icon", null, ApplicationPeriodTrackerLite.getInstance().getPackageName());
                            updateBottomLeftIcon(numericCodeID, rl, true);
                        }
                        else
                        {
                            updateBottomLeftIcon(R.drawable.black_dot, rl, false);
                        }

                    }
                    else
                    {
                        updateBottomLeftIcon(R.drawable.black_dot, rl, false);  
                    }
                }
            }
        }
    }

    
    /**
     * Shows a drawable in the cell's bottom-left view and sizes it: 12 density-independent pixels
     * for an item icon, 3 for the dot.
     */
    private void updateBottomLeftIcon(int numericCodeDrawable, RelativeLayout rl, boolean isIcon)
    {
        ImageView tempImageView = (ImageView) getBottomLeftViewFromCell(rl);
        if(tempImageView != null)
        {
            tempImageView.setImageResource(numericCodeDrawable);
        }
        else
        {
            // When the cell has no bottom-left view yet, setCellDrawable with slot 7 creates it,
            // and it is fetched again so it can be sized below.
            setCellDrawable(rl, 7, numericCodeDrawable);
            tempImageView = (ImageView) getBottomLeftViewFromCell(rl);
        }
        
        
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int pixels;
        
        // Example: at density 2.0 an icon is 24 px square and the dot 6 px.
        if(isIcon) pixels = (int) (12 * metrics.density);
        else pixels = (int) (3 * metrics.density);
        tempImageView.getLayoutParams().height = pixels;
        tempImageView.getLayoutParams().width = pixels;
    }
    
    
    /**
     * Per-day flags filled by init and read when cells are drawn. Fresh objects start with every
     * flag false and a day number of 0.
     */
    static public class PeriodDay
    {
        /**
         * True for recorded, predicted and open-period days alike. The dotted overdue step clears
         * it.
         */
        public boolean isPeriod;
        public boolean isFertileDay;
        /**
         * Set only on a day inside a fertile window, ovulationIndex days into it.
         */
        public boolean isOvulationDay;
        /**
         * 1-based day within a recorded period, or 0 for a predicted day or a non-period day.
         */
        public int periodDayNo;
    }
}
