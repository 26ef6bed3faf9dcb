/*
 * Shows a chart of either daily temperature or daily weight, chosen by the "type" extra, with
 * period days, fertile days, intimate days and cycle-day numbers laid over it. onCreate builds the
 * layout in code, loads all notes into a map keyed by yyyymmdd string, and posts a delayed "draw"
 * message; the handler then runs createChart on the UI thread and dismisses the progress dialog.
 * createChart clears the shared per-day lists, lets getDates refill them one entry per day, and
 * hands them to the temperature or weight chart view, which renders into the two image views. For
 * temperature, getTempOrWeightPoints then fills an empty first or last shown slot by interpolating
 * toward the nearest reading outside the window, found by getTempOrWeightValuesBetween through the
 * binary search in subList. The arrow buttons move the window by 30 days through delay, and the
 * title bar buttons switch to the neighbouring chart screens.
 */
package com.solberix.tracker.charts.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zalvalin.ChartViewTemperature;
import com.zalvalin.ChartViewWeight;
import com.zalvalin.DataUtil;
import com.zalvalin.DataUtil.Days;
import com.zalvalin.VerticalTextView;
import com.google.analytics.tracking.android.EasyTracker;
import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.activity.SuperActivity;
import com.solberix.tracker.container.Ptnotes2;
import com.solberix.tracker.utils.DataCycleUtil;
import com.solberix.tracker.utils.DataCycleUtil.DataCycleContainer;
import com.solberix.tracker.widgets.CalendarView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityChartsTemperatureAndWeight extends SuperActivity {
	private ProgressDialog progress;

	/**
	 * Set once in onCreate from the "type" extra; it stays false, giving the weight chart, when no
	 * extras are passed.
	 */
	private boolean isTemperatureChart;	

	private ChartViewTemperature chartView;

	private ChartViewWeight weightChartView;
	/**
	 * Notes keyed by their date as a yyyymmdd string; getDates reads each day through this map and
	 * subList searches its keys.
	 */
	private Map<String, Ptnotes2> temperatureWeightNotesMap;
	private ArrayList<Ptnotes2> notesFromDB;
	/**
	 * One value per day, in the same order as dates: temperature times ten, in Celsius or
	 * Fahrenheit by setting, or weight in lbs or kg; -1 marks a day with no reading.
	 */
	private ArrayList<Float> temperatureOrWeightArray;
	/**
	 * These three lists run parallel to temperatureOrWeightArray, holding a marker string or null
	 * for each day, and are filled by getDates.
	 */
	private ArrayList<String> daysInPeriod;
	private ArrayList<String> fertileDays;
	private ArrayList<String> intimatePoints;
	private ArrayList<String> dataCycleArray;
	/**
	 * Maps "prev" and "next" to a two-element list holding the nearest reading outside the window
	 * and its distance in days from the window edge; a key is absent when no reading was found.
	 */
	private Map<String, ArrayList<Float>> prevNextTempWeightValues;
	/**
	 * Set by getTempOrWeightPoints when the first or last shown slot was filled by interpolation,
	 * then passed to the temperature chart.
	 */
	private boolean hasPrevTemp;
	private boolean hasNextTemp;

	private Button btnNext;
	private ImageView imageChart;
	private ImageView imageCoord;
	ScrollView scroll;
	/**
	 * Day offset of the shown window from today, changed in steps of 30 by the arrow buttons; at 0
	 * the window's index 29 is today and the next button is hidden.
	 */
	int delay;

	/**
	 * Starts true in onCreate, is flipped by onClickWeekView, and is passed to the chart views on
	 * every redraw.
	 */
	private boolean weekView;
	private ArrayList<String> dates;

	@Override
	protected void applySkin() {
		skinName = ApplicationPeriodTrackerLite.getSkin();
		setBackgroundById(R.id.layout_chart_menstrual_titlebar);
		setBackgroundById(R.id.button_chart_done);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reapplies the skin on each resume, so the title bar and Done button backgrounds follow
		// the current skin setting.
		applySkin();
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

	@Override
	public void onPause(){
		super.onPause();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		// A missing extras bundle leaves isTemperatureChart false, so the weight chart is shown;
		// any type containing "temperature" selects the temperature chart.
		if (extras != null) {
			if(extras.getString("type").contains("temperature"))
				isTemperatureChart = true;
			else
				isTemperatureChart = false;
		}
		progress = new ProgressDialog(this);
		delay = 0;
		prevNextTempWeightValues = new HashMap<String, ArrayList<Float>>();
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View child = inflater.inflate(R.layout.layout_inflate_temperature_and_weight, null); 

		// linMAIN puts the chart column (weight 3) beside the inflated side panel (weight 1);
		// linMain stacks the coordinate image above the scroll view, and linScroll stacks the
		// previous arrow, chart image and next arrow.
		LinearLayout linMAIN = new LinearLayout(this);
		LinearLayout linMain = new LinearLayout(this);
		LinearLayout linScroll = new LinearLayout(this);

		imageChart = new ImageView(this);
		imageCoord = new ImageView(this);
		btnNext = new Button(this);

		Button btnPrev = new Button(this);

		linMain.setOrientation(LinearLayout.VERTICAL);
		linMAIN.setOrientation(LinearLayout.HORIZONTAL);
		linScroll.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams paramsMain = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 3);
		LinearLayout.LayoutParams paramsChild = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		LinearLayout.LayoutParams paramsButton = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		linMain.setLayoutParams(paramsMain);
		child.setLayoutParams(paramsChild);
		btnNext.setLayoutParams(paramsButton);
		btnNext.setGravity(Gravity.CENTER_HORIZONTAL);
		btnNext.setBackgroundColor(Color.BLACK);
		btnNext.setTextColor(Color.WHITE);
		btnPrev.setLayoutParams(paramsButton);
		btnPrev.setGravity(Gravity.CENTER_HORIZONTAL);
		btnPrev.setBackgroundColor(Color.BLACK);
		btnPrev.setTextColor(Color.WHITE);

		btnNext.setBackgroundResource(R.drawable.arrow_right);
		btnPrev.setBackgroundResource(R.drawable.arrow_left);

		scroll = new ScrollView(this);
		scroll.setVerticalScrollBarEnabled(false);
		scroll.fullScroll(ScrollView.FOCUS_DOWN);

		// The content view is set before the children are attached; the findViewById calls below
		// work because child is added to linMAIN before they run.
		setContentView(linMAIN);

		btnNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Moves the window 30 days forward; delay starts at 0 and createChart hides this
				// button at 0, so button presses keep delay at or below 0.
				delay += 30;
				createChart(delay, weekView);
				scroll.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
		btnPrev.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Moves the window 30 days back; delay turns negative, which makes the next button
				// visible again.
				delay -= 30;
				createChart(delay, weekView);
				scroll.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});

		linMAIN.addView(linMain);
		linMAIN.addView(child);

		linMain.addView(imageCoord);
		linMain.addView(scroll);
		scroll.addView(linScroll);
		linScroll.addView(btnPrev);
		linScroll.addView(imageChart);
		linScroll.addView(btnNext);

		// Notes are read only here; later redraws reuse the map built from this list.
		notesFromDB = ApplicationPeriodTrackerLite.getDatabaseUtilities().getAllPtnotes2();
		temperatureOrWeightArray = new ArrayList<Float>();
		daysInPeriod = new ArrayList<String>();
		fertileDays = new ArrayList<String>();
		intimatePoints = new ArrayList<String>();
		dataCycleArray = new ArrayList<String>();

		String chartType = "weight";
		if (isTemperatureChart)
			chartType = "temperature";
		temperatureWeightNotesMap = DataUtil.saveAllNotesInMap(notesFromDB, chartType);

		if (isTemperatureChart) 
			((VerticalTextView)findViewById(R.id.textview_date)).setText(getString(R.string.text_temperature));
		else
			((VerticalTextView)findViewById(R.id.textview_date)).setText(getString(R.string.text_weight));

		// The first draw is deferred: the progress dialog shows now, and the handler draws after
		// about 250 ms on the UI thread that owns it.
		weekView = true;
		progress.show();
		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.obj = "draw";
				handler.sendMessageDelayed(msg, 250);
			}
		}.start();
	}

	/**
	 * Rebuilds every per-day list for the window at delayDays, then reuses the existing chart view
	 * with new parameters or creates it on first use, so one chart view object per type is kept.
	 */
	private void createChart(int delayDays, boolean weekView){
		temperatureOrWeightArray.clear();
		daysInPeriod.clear();
		fertileDays.clear();
		intimatePoints.clear();
		dataCycleArray.clear();

		dates = getDates(delayDays);

		// Only the temperature chart gets the interpolated edge points; the weight branch draws
		// temperatureOrWeightArray as getDates left it.
		if(isTemperatureChart){
			if (chartView == null) 
				chartView = new ChartViewTemperature(this, dates, getDisplayMetrics(), weekView);
			else
				chartView.setChartParameters(this, dates, getDisplayMetrics(), weekView);

			// Must run after getDates, which fills both temperatureOrWeightArray and
			// prevNextTempWeightValues that this step reads.
			getTempOrWeightPoints();
			chartView.setPrevNextTempStatus(hasPrevTemp, hasNextTemp);
			chartView.addPoints(temperatureOrWeightArray, Color.BLUE);
			chartView.addBarsPeriod(daysInPeriod, 0x88ff00ff);		
			chartView.addBarsFertile(fertileDays, 0x6600ff00);
			chartView.addIntimatePoint(intimatePoints);
			chartView.setSecondLineText(dataCycleArray);

			Bitmap chartBitmap = chartView.getBitmap();
			imageChart.setImageBitmap(chartBitmap);
			imageChart.setScaleType(ScaleType.FIT_XY);

			Bitmap coordBitmap = chartView.getCoordBitmap();
			imageCoord.setImageBitmap(coordBitmap);
			chartView.drawCoordView(coordBitmap);

			chartView.setupDrawingObjects();
			chartView.drawChart(chartBitmap);
		}
		else{
			if(weightChartView == null)
				weightChartView = new ChartViewWeight(this, dates, getDisplayMetrics(), weekView);
			else
				weightChartView.setChartParamerters(this, dates, getDisplayMetrics(), weekView);

			weightChartView.addPoints(this, temperatureOrWeightArray, Color.BLUE);
			weightChartView.addBarsPeriod(daysInPeriod, 0x88ff00ff);	
			weightChartView.addBarsFertile(fertileDays, 0x6600ff00);
			weightChartView.addIntimatePoint(intimatePoints);
			weightChartView.setSecondLineText(dataCycleArray);

			Bitmap chartBitmap = weightChartView.getBitmap();
			imageChart.setImageBitmap(chartBitmap);
			imageChart.setScaleType(ScaleType.FIT_XY);

			Bitmap coordBitmap = weightChartView.getCoordBitmap();
			imageCoord.setImageBitmap(coordBitmap);
			weightChartView.drawCoordView(coordBitmap);

			weightChartView.setupDrawingObjects();
			weightChartView.drawChart(chartBitmap);
		}
		if(delayDays == 0)
			btnNext.setVisibility(Button.GONE);
		else 
			btnNext.setVisibility(Button.VISIBLE);	
	}

	/**
	 * Finds the reading nearest to limitYYYYMMDD, strictly before it for "prev" or strictly after
	 * it for "next", and stores its value and day distance under that key in
	 * prevNextTempWeightValues; nothing is stored when the value found is 0 or less. Temperatures
	 * are scaled by ten like the chart points.
	 */
	public void getTempOrWeightValuesBetween(String type, String prevNext, int limitYYYYMMDD){
		Log.d("getTempOrWeightValuesBetween", "limitYYYYMMDD->"+limitYYYYMMDD);
		boolean isCelsius = ApplicationPeriodTrackerLite.isCelsius();
		boolean isLbs = ApplicationPeriodTrackerLite.isLbs();
		Log.d("getTempOrWeightValuesBetween", "prevNext->"+prevNext);
		// subList's binary search needs these keys in ascending numeric order; the list is taken
		// in the map's own key order.
		ArrayList<String> sortedKeys = new ArrayList<String>(temperatureWeightNotesMap.keySet());		
		ArrayList<Float> data = new ArrayList<Float>();
		int yyyymmdd = 0;
		float value = 0;

		// Passing end as size - 1 makes an empty map reach the end < start branch at once and
		// return an empty list.
		ArrayList<String> subList = subList(sortedKeys, prevNext, limitYYYYMMDD, 0, sortedKeys.size()-1);

		// Keys are walked from last to first. For "prev" the loop breaks at the first match, the
		// latest date before the limit; for "next" it never breaks, so each match overwrites the
		// previous one and the value left is from the earliest date after the limit.
		for(int i=subList.size()-1; i>=0; i--){
			String key = subList.get(i);
			Log.d("getTempOrWeightValuesBetween", "key->"+key);
			// The sublist can still hold a key equal to the limit, which this strict comparison
			// drops.
			if(hasReachedLimit(prevNext, limitYYYYMMDD, key)){
				Ptnotes2 note = temperatureWeightNotesMap.get(key);
				if(type.equalsIgnoreCase("temp")){
					if(note.getTemp() > 0){
						yyyymmdd = note.getYyyymmdd();
						if(isCelsius)
							value = note.getTemp() * 10;
						else
							value = ApplicationPeriodTrackerLite.celsiusToFahrenheit(note.getTemp()) * 10;			
						if(prevNext.equalsIgnoreCase("prev"))
							break;
					}
				}
				else{
					yyyymmdd = note.getYyyymmdd();
					// 0.00 lbs, 0.00 kg
					if (isLbs) {
						// A weight that formats as 0.00 counts as no reading and leaves value
						// unchanged.
						String weight = String.format("%.2f", note.getWeight());
						if(!weight.equals("0.00"))
							value = note.getWeight();
					} else {
						String weightS = String.format("%.2f", note.getWeight());
						float weight = ApplicationPeriodTrackerLite.lbsToKg(note.getWeight());
						if(!weightS.equals("0.00"))
							value = weight;
					}
					if(prevNext.equalsIgnoreCase("prev"))
						break;
				}					
			}
		}


		Log.d("getTempOrWeightValuesBetween", "value->"+value);
		Log.d("getTempOrWeightValuesBetween", "yyyymmdd->"+yyyymmdd);

		// distance is the absolute day count between limit and reading; a reading on the 3rd
		// against a limit on the 6th gives 3.
		if(value>0){
			int diff = CalendarView.getDifferenceInDays(CalendarView.getCalendarFromYyyymmdd(limitYYYYMMDD), CalendarView.getCalendarFromYyyymmdd(yyyymmdd));
			int distance = Math.abs(diff);
			Log.d("getTempOrWeightValuesBetween", "distance->"+distance);
			data.add(value);
			data.add((float)distance);
			prevNextTempWeightValues.put(prevNext, data);
		}		
		Log.d("getTempOrWeightValuesBetween", "prevNextTempWeightValues->"+prevNextTempWeightValues);
	}

	/**
	 * Strict comparison of a yyyymmdd key with the limit: less than for "prev", greater than for
	 * any other type.
	 */
	private boolean hasReachedLimit(String type, int limitYYYYMMDD, String key){
		if(type.equalsIgnoreCase("prev"))
			return Integer.valueOf(key) < limitYYYYMMDD ? true : false;
		else
			return Integer.valueOf(key) > limitYYYYMMDD ? true : false;
	}

	// Binary search over the sorted keys for the part before ("prev") or after ("next") the limit
	private ArrayList<String> subList(ArrayList<String> sortedList, String prevNext, int limitYYYYMMDD,
			int start, int end){
		// Returns a new list copied from sortedList, searching the inclusive range start to end:
		// for "prev" the keys at or below the limit, for "next" those at or above it. Example for
		// "prev" with keys 101, 105, 110 and limit 107: the middle key 105 is at or below, so
		// search 2..2; 110 is above, so search 2..1, which ends with the first two keys.
		ArrayList<String> subList = new ArrayList<String>();

		// Math.floor on a double keeps the midpoint of start 0 and end -1 at -1, where integer
		// division would give 0.
		int medIndex = (int) Math.floor((start + end)/2d);
		List<String> result;

		// The search is exhausted: for "prev", start is the first index above the limit, so
		// everything before it qualifies; for "next", medIndex + 1 equals start here, the first
		// index at or above the limit.
		if(end < start){
			if(prevNext.equalsIgnoreCase("prev"))
				result = sortedList.subList(0, start);
			else
				result = sortedList.subList(medIndex+1, sortedList.size());
			if(result != null)
				subList.addAll(result);
		}
		else{
			if(prevNext.equalsIgnoreCase("prev")){
				// When the middle key is at or below the limit and is the last index in range, all
				// keys up to it qualify; otherwise the search continues to the right.
				if(Integer.valueOf(sortedList.get(medIndex))<=limitYYYYMMDD){
					// If end has been reached
					if(medIndex == end || Integer.valueOf(sortedList.get(medIndex))>limitYYYYMMDD){
						result = sortedList.subList(0, medIndex + 1);
						if(result != null)
							subList.addAll(result);
					}
					else
						subList = subList(sortedList, prevNext, limitYYYYMMDD, medIndex+1, end);
				}
				else 
					subList = subList(sortedList, prevNext, limitYYYYMMDD, start, medIndex-1);
			}
			else{
				// Mirror of the "prev" case: a middle key at or above the limit either closes the
				// search at the last index or sends it left to look for an earlier qualifying key.
				if(Integer.valueOf(sortedList.get(medIndex))>=limitYYYYMMDD){
					if(medIndex == end || Integer.valueOf(sortedList.get(medIndex))<limitYYYYMMDD){
						result = sortedList.subList(medIndex, sortedList.size());
						if(result != null)
							subList.addAll(result);
					}
					else
						subList = subList(sortedList, prevNext, limitYYYYMMDD, start, medIndex-1);
				}
				else
					subList = subList(sortedList, prevNext, limitYYYYMMDD, medIndex+1, end);
			}
		}
		return subList;
	}

	// Interpolates the first and last chart points from the nearest values outside the shown range
	private void getTempOrWeightPoints(){		
		// Flags are reset on every redraw, so a window without edge readings draws no interpolated
		// ends.
		hasPrevTemp = false;
		hasNextTemp = false;

		Log.d("getTempOrWeightPoints", "temperatureOrWeightArray->"+temperatureOrWeightArray);

		// value is the reading before the window, and distance is its days before index 0.
		ArrayList<Float> data = prevNextTempWeightValues.get("prev");
		float value;
		if(data != null && data.size()>0){
			value = data.get(0);
			float distance = data.get(1);
			float origDistance = distance;
			float tempWeight = 0;

			int i = 0;
			// Scans forward to the first real reading; distance grows once per slot checked, so
			// after the scan distance - 1 is the day count from the earlier reading to that slot.
			while(i < temperatureOrWeightArray.size()){
				tempWeight = temperatureOrWeightArray.get(i);
				distance ++;
				if(tempWeight != -1)
					break;
				i++;
			}

			// Only an empty index 0 is filled. Example: reading 365 two days before the window and
			// slots -1, -1, 368: the scan stops at i 2 with distance 5, so index 0 gets 365 + (3 *
			// 2) / 4 = 366.5. If every slot is -1 the scan ends with tempWeight -1 and the fixed
			// value 370 is used.
			if(i>0){
				Log.d("getTempOrWeightPoints", "tempWeight->"+tempWeight);
				Log.d("getTempOrWeightPoints", "value->"+value);
				Log.d("getTempOrWeightPoints", "distance->"+distance);	

				if(tempWeight == -1)
					value = 370;
				else
					value = (value + ((tempWeight - value) * origDistance)/(distance -1));
				Log.d("getTempOrWeightPoints", "new value->"+value);
				hasPrevTemp = true;
				temperatureOrWeightArray.set(0, value);
			}
		}

		data = prevNextTempWeightValues.get("next");
		if(data != null && data.size()>0){
			value = data.get(0);
			float distance = data.get(1);
			float origDistance = distance;
			float tempWeight = 0;

			// Mirror of the "prev" case from index 29, the day the "next" search was measured
			// from; the list needs at least 30 entries, and getDates always makes 79.
			int i = 29;
			while(i >= 0){
				tempWeight = temperatureOrWeightArray.get(i);
				distance ++;
				if(tempWeight != -1)
					break;
				i--;
			}

			// Only an empty index 29 is filled, using the same interpolation while scanning back
			// toward index 0.
			if(i<29){
				Log.d("getTempOrWeightPoints", "tempWeight->"+tempWeight);
				Log.d("getTempOrWeightPoints", "value->"+value);
				Log.d("getTempOrWeightPoints", "distance->"+distance);

				if(tempWeight == -1)
					value = 370;
				else
					value = (value + ((tempWeight - value) * origDistance)/(distance -1));
				Log.d("getTempOrWeightPoints", "new value->"+value);
				hasNextTemp = true;
				temperatureOrWeightArray.set(29, value);
			}
		}
		Log.d("getTempOrWeightPoints", "temperatureOrWeightArray->"+temperatureOrWeightArray);
	}

	/**
	 * Builds 79 day entries starting 29 days before today plus delayDays, so index 29 is today
	 * plus delayDays, and returns their "month/day" labels. Each pass appends exactly one item to
	 * dataCycleArray, daysInPeriod, temperatureOrWeightArray and intimatePoints, keeping them
	 * index-aligned with the labels.
	 */
	private ArrayList<String> getDates(int delayDays) {
		ArrayList<String> tempList = new ArrayList<String>();
		ArrayList<DataUtil.Days> daysinperiod = DataUtil.getDaysInPeriod(); 
		boolean hasPeriod = false;
		boolean isCelsius = ApplicationPeriodTrackerLite.isCelsius();
		boolean isLbs = ApplicationPeriodTrackerLite.isLbs();

		// currentCal is parked one day before the first entry; the loop advances it before reading
		// each day.
		Calendar currentCal = Calendar.getInstance();
		currentCal.add(Calendar.DAY_OF_YEAR, delayDays);
		currentCal.add(Calendar.DAY_OF_YEAR, -30);

		// daysCurrentCal is the day at index 29 and daysPreviousCal is one month earlier; each is
		// then moved to the last day of its month to read that month's length.
		Calendar daysCurrentCal = Calendar.getInstance();
		daysCurrentCal.setTime(currentCal.getTime());
		daysCurrentCal.add(Calendar.DAY_OF_YEAR, 30);

		Calendar daysPreviousCal = Calendar.getInstance();
		daysPreviousCal.setTime(daysCurrentCal.getTime());
		daysPreviousCal.add(Calendar.MONTH, -1);

		// First day, plus one month, minus one day gives the month's last day, such as 30 for a
		// day in April.
		daysCurrentCal.set(Calendar.DATE, 1);
		daysCurrentCal.add(Calendar.MONTH, 1);
		daysCurrentCal.add(Calendar.DATE, -1);
		int daysInCurrentMonth = daysCurrentCal.get(Calendar.DATE);

		daysPreviousCal.set(Calendar.DATE, 1);
		daysPreviousCal.add(Calendar.MONTH, 1);
		daysPreviousCal.add(Calendar.DATE, -1);
		int daysInPreviousMonth = daysPreviousCal.get(Calendar.DATE);

		ArrayList<DataCycleContainer> dataCycleCurrentMonth = DataCycleUtil.getDayCycle(daysInCurrentMonth, daysCurrentCal.get(Calendar.MONTH), daysCurrentCal.get(Calendar.YEAR));
		ArrayList<DataCycleContainer> dataCyclePreviousMonth = DataCycleUtil.getDayCycle(daysInPreviousMonth, daysPreviousCal.get(Calendar.MONTH), daysPreviousCal.get(Calendar.YEAR));

		// Edge readings are searched again for each window: "prev" before the first entry and
		// "next" after index 29, both with the temperature type whatever the chart shows.
		prevNextTempWeightValues.clear();
		currentCal.add(Calendar.DAY_OF_YEAR, 1);
		getTempOrWeightValuesBetween("temp", "prev", CalendarView.getYyyymmddFromCalendar(currentCal));
		currentCal.add(Calendar.DAY_OF_YEAR, -1);
		currentCal.add(Calendar.DAY_OF_YEAR, 30);
		getTempOrWeightValuesBetween("temp", "next", CalendarView.getYyyymmddFromCalendar(currentCal));
		currentCal.add(Calendar.DAY_OF_YEAR, -30);

		for (int i = 0; i < 79; i++) {
			boolean hasEnd = false;
			boolean hasEndIntimate = false;
			hasPeriod = false;
			boolean hasDayCycle = false;
			currentCal.add(Calendar.DAY_OF_YEAR, 1);

			if(dataCycleCurrentMonth != null && !dataCycleCurrentMonth.isEmpty()){
				// DAY_OF_MONTH is 1-based while the cycle list is 0-based; the size check guards
				// days past the list's end.
				if(currentCal.get(Calendar.DAY_OF_MONTH) - 1 < dataCycleCurrentMonth.size()){
					if((currentCal.get(Calendar.MONTH) == daysCurrentCal.get(Calendar.MONTH)) && 
							(currentCal.get(Calendar.YEAR) == daysCurrentCal.get(Calendar.YEAR))){
						if(dataCycleCurrentMonth.get(currentCal.get(Calendar.DAY_OF_MONTH) - 1) != null){
							dataCycleArray.add(String.valueOf(dataCycleCurrentMonth.get(currentCal.get(Calendar.DAY_OF_MONTH) - 1).getNumber()));
							hasDayCycle = true;
						}
					}
				}
			}

			if(dataCyclePreviousMonth != null && !dataCyclePreviousMonth.isEmpty()){
				if(currentCal.get(Calendar.DAY_OF_MONTH) - 1 < dataCyclePreviousMonth.size()){
					if((currentCal.get(Calendar.MONTH) == daysPreviousCal.get(Calendar.MONTH)) && 
							(currentCal.get(Calendar.YEAR) == daysPreviousCal.get(Calendar.YEAR))){
						if(dataCyclePreviousMonth.get(currentCal.get(Calendar.DAY_OF_MONTH) - 1) != null){
							dataCycleArray.add(String.valueOf(dataCyclePreviousMonth.get(currentCal.get(Calendar.DAY_OF_MONTH) - 1).getNumber()));
							hasDayCycle = true;
						}
					}
				}
			}

			// Days outside both months, or with no cycle entry, get null so the list keeps one
			// entry per day.
			if(!hasDayCycle)
				dataCycleArray.add(null);

			// A day is a period day when it falls within duration days of any recorded start;
			// hasPeriod stops later records from adding a second entry for the same day.
			for (Days ds : daysinperiod) {
				if(!hasPeriod){
					Calendar dsCal = CalendarView.getCalendarFromYyyymmdd(ds.getStartDate());
					for(int s=0; s<ds.getDuration(); s++){
						if((dsCal.get(Calendar.YEAR) == currentCal.get(Calendar.YEAR)) &&
								(dsCal.get(Calendar.MONTH) == currentCal.get(Calendar.MONTH)) &&
								(dsCal.get(Calendar.DAY_OF_MONTH) == currentCal.get(Calendar.DAY_OF_MONTH))){					
							daysInPeriod.add("Period");
							hasPeriod = true;					
						}
						dsCal.add(Calendar.DATE, 1);
					}
				}
			}
			if(!hasPeriod)
				daysInPeriod.add(null);

			Ptnotes2 note = temperatureWeightNotesMap.get(""+CalendarView.getYyyymmddFromCalendar(currentCal));
			if (note != null) {	
				if(isTemperatureChart){				
					// The reading is truncated to int here, so a stored temperature below 1 counts
					// as missing.
					if((int) note.getTemp() > 0) {
						if (isCelsius) {
							temperatureOrWeightArray.add(note.getTemp() * 10);
						} else {
							float temp = ApplicationPeriodTrackerLite.celsiusToFahrenheit(note.getTemp());
							temperatureOrWeightArray.add(10 * temp);
						}
						hasEnd = true;
					}
				}
				else{
					// A weight note always adds an entry, -1 when the weight formats as 0.00; a
					// temperature note without a reading falls through to the -1 added below.
					if (isLbs) {
						String weight = String.format("%.2f", note.getWeight());
						if(!weight.equals("0.00"))
							temperatureOrWeightArray.add(note.getWeight());
						else
							temperatureOrWeightArray.add((float) -1);
						hasEnd = true;
					} else {
						String weightS = String.format("%.2f", note.getWeight());
						float weight = ApplicationPeriodTrackerLite.lbsToKg(note.getWeight());
						if(!weightS.equals("0.00"))
							temperatureOrWeightArray.add(weight);
						else
							temperatureOrWeightArray.add((float) -1);
						hasEnd = true;
					}
				}
				if (note.getIntimate() == 1) {
					intimatePoints.add("intimate");
					hasEndIntimate = true;
				}
			}
			if (!hasEnd) 
				temperatureOrWeightArray.add((float) -1);
			if (!hasEndIntimate)
				intimatePoints.add(null);
			// Calendar.MONTH is 0-based, hence the + 1 in the label.
			tempList.add((currentCal.get(Calendar.MONTH)+1)+"/"+currentCal.get(Calendar.DAY_OF_MONTH));
		}

		// Fertile days are marked backward from each period start. Scanning from the end, mode
		// turns on inside a run of period days and ready fires on the first non-period day before
		// it, whose y + 1 is the run's first day; a run starting at index 0 is never preceded by a
		// null, so it gets no fertile window.
		boolean mode = false;
		boolean ready = false;
		int offset = 0;
		int fertilePeriodLength = ApplicationPeriodTrackerLite.getFertileDaysMax() - ApplicationPeriodTrackerLite.getFertileDaysMin() + 1;
		int i = ApplicationPeriodTrackerLite.getFertileDaysMax() - ApplicationPeriodTrackerLite.getOvulation();
		for (int x = 0; x < daysInPeriod.size(); x++)
			fertileDays.add(null);

		for (int y = daysInPeriod.size()-1; y >= 0; y--) {
			if (!mode) {
				if(daysInPeriod.get(y) != null){
					mode = true;
					ready = false;
				}
			} else if (daysInPeriod.get(y) == null) {
				mode = false;
				ready = true;
			}
			if(ready){
				// The window starts getFertileDaysMax days before the period start and spans max -
				// min + 1 days, clipped at index 0. Example with max 19, min 12 and a period
				// starting at index 40: tempIndex is 21, and indices 21 through 28 are marked.
				int tempIndex = y+1 - ApplicationPeriodTrackerLite.getFertileDaysMax(); 
				offset = 0;
				while(tempIndex<0){
					tempIndex++;
					offset++;
				}
				for(int j=0; j<fertilePeriodLength - offset; j++)
					fertileDays.set(tempIndex+j, "Fertile");
				ready = false;
			}	
		}
		return tempList;
	}

	public void onClickDone(View v) {
		onBackPressed();
	}

	/**
	 * Queried again on each draw, so the chart uses the display size at that moment.
	 */
	private DisplayMetrics getDisplayMetrics() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	public void onClickWeekView(View v) {
		// The label names the mode a tap would switch to: month view text while week view is on.
		weekView = !weekView;
		if(weekView)
			((VerticalTextView)findViewById(R.id.button_chart_week_view)).setText(getString(R.string.button_month_view));
		else
			((VerticalTextView)findViewById(R.id.button_chart_week_view)).setText(getString(R.string.button_week_view));
		createChart(delay, weekView);
		scroll.fullScroll(ScrollView.FOCUS_DOWN);
	}

	public void onClickBack(View v) {
		// Temperature goes back to the period-days chart and weight back to temperature; finishing
		// this activity makes the screens replace each other instead of stacking.
		if(isTemperatureChart){
			Intent intent = new Intent(this, ActivityChartsDaysInPeriod.class);
			startActivity(intent);
			finish();
		}else{
			Intent intent = new Intent(this, ActivityChartsTemperatureAndWeight.class);
			intent.putExtra("type", "temperature");
			startActivity(intent);
			finish();
		}
	}

	public void onClickNext(View v) {
		// Temperature moves on to weight, and weight moves on to moods.
		if(isTemperatureChart){
			Intent intent = new Intent(this, ActivityChartsTemperatureAndWeight.class);
			intent.putExtra("type", "weight");
			startActivity(intent);
			finish();
		}else{
			Intent intent = new Intent(this, ActivityChartsMoods.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Created along with the activity on the UI thread, so its messages are handled there.
	 */
	private final MyHandler handler = new MyHandler(this);

	/**
	 * Holds the activity weakly so a pending delayed message does not keep it alive; if it has
	 * been collected, the message is dropped and the dialog is left alone.
	 */
	static class MyHandler extends Handler {
		private final WeakReference<ActivityChartsTemperatureAndWeight> weakReference;
		public MyHandler(ActivityChartsTemperatureAndWeight tempWeightChart) 
		{
			weakReference = new WeakReference<ActivityChartsTemperatureAndWeight>(tempWeightChart);
		}
		@Override
		public void handleMessage(Message msg) {
			final ActivityChartsTemperatureAndWeight tempWeightChart = weakReference.get();
			if (tempWeightChart == null)
				return;
			// Redraws, then posts the scroll so it runs after this message, once the new images
			// have been set.
			if (msg != null && msg.obj.toString().contains("draw")) {
				tempWeightChart.createChart(tempWeightChart.delay, tempWeightChart.weekView);
				tempWeightChart.scroll.post(new Runnable() {
					public void run() {
						tempWeightChart.scroll.fullScroll(ScrollView.FOCUS_DOWN);
					}
				});
			}
			// The dialog is dismissed after any message, draw or not.
			if(tempWeightChart.progress.isShowing())
				tempWeightChart.progress.dismiss();
		}
	};
}
