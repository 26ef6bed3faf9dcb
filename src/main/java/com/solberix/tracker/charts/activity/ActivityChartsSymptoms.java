/*
 * Shows a scrollable 79-day chart of up to five chosen symptoms, together with period bars,
 * fertile-window bars, intimacy markers and a second line of cycle-day numbers. onCreate builds
 * the layout and indexes the stored notes by date and by symptom once. onResume rereads the five
 * symptom slots and fills the legend, then triggers a delayed message so the handler calls
 * createChart. createChart has getDates rebuild aligned per-day lists, holding a value or null for
 * each day, and then getPointValues turns each shown symptom into a series for the chart view. The
 * paging buttons, the week/month toggle and the legend toggles change delay, weekView or hide and
 * redraw.
 */
package com.solberix.tracker.charts.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.zalvalin.ChartViewSymptoms;
import com.zalvalin.DataUtil;
import com.zalvalin.DataUtil.Days;
import com.zalvalin.DataUtil.SimpleSymptom;
import com.zalvalin.VerticalTextView;
import com.google.analytics.tracking.android.EasyTracker;
import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.activity.SuperActivity;
import com.solberix.tracker.container.Ptnotes2;
import com.solberix.tracker.utils.DataCycleUtil;
import com.solberix.tracker.utils.TranslationHelper;
import com.solberix.tracker.widgets.CalendarView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class ActivityChartsSymptoms extends SuperActivity {

	/**
	 * Line colors by symptom slot. onResume colors the legend text with the same index, so a
	 * slot's legend matches its plotted series.
	 */
	private final int[] COLORS = { Color.GREEN, Color.BLUE, Color.RED, Color.CYAN,
		Color.MAGENTA, Color.RED };

	/**
	 * Legend rows, one per slot, visible only when the slot holds a symptom name.
	 */
	private RelativeLayout rel1;
	private RelativeLayout rel2;
	private RelativeLayout rel3;
	private RelativeLayout rel4;
	private RelativeLayout rel5;

	/**
	 * Slot toggle buttons, tinted dark while their series is shown and light while it is hidden.
	 */
	private Button btn1;
	private Button btn2;
	private Button btn3;
	private Button btn4;
	private Button btn5;
	private Button btnMore;

	private VerticalTextView text1;
	private VerticalTextView text2;
	private VerticalTextView text3;
	private VerticalTextView text4;
	private VerticalTextView text5;

	/**
	 * Holds the previous button, the chart image and the next button; every redraw scrolls it to
	 * the bottom.
	 */
	ScrollView scroll;
	/**
	 * Day offset of the chart window from today. The paging buttons move it in steps of 30, and 0
	 * is the newest window.
	 */
	int delay;

	/**
	 * Axis labels in "M/D" form for the 79 plotted days, rebuilt by getDates.
	 */
	private ArrayList<String> dates;
	/**
	 * Per-day lists aligned with dates: a marker string on matching days, null on all others.
	 */
	private ArrayList<String> daysInPeriod;
	private ArrayList<String> fertileDays;

	private ArrayList<Ptnotes2> notesFromDB;
	private ArrayList<String> intimatePoints;
	private ChartViewSymptoms chartView;

	private Bitmap chartBitmap;
	private Bitmap coordBitmap;
	private ImageView imageChart;
	private ImageView imageCoord;
	private boolean weekView;
	private Button btnNext;
	/**
	 * Per slot, true hides that series without clearing the slot.
	 */
	private boolean[] hide = new boolean[5];
	private String[] visibleSymptoms = new String[5];
	/**
	 * Cycle-day number as text for each plotted day, or null outside the two months whose cycle
	 * data getDates loads.
	 */
	private ArrayList<String> dataCycleArray;
	/**
	 * One entry per plotted day: the parsed symptoms from that day's note, or null.
	 */
	private ArrayList<TempArray> symptomsArray;

	/**
	 * Notes that carry symptoms or intimacy, keyed by their date number as a string; filled once
	 * by gatherPlottingData.
	 */
	private Map<String, Ptnotes2> symptomsIntimacyNotes;
	/**
	 * Maps a symptom name to every date number on which a note recorded it.
	 */
	private Map<String, ArrayList<Integer>> selectedSymptomsDatesWithNotes;
	/**
	 * For each visible symptom name, whether it was recorded on or before the day before the
	 * window. getPointValues unboxes these values, so every visible name needs an entry.
	 */
	private Map<String, Boolean> symptomExistedPrev;

	private ProgressDialog progress;
	/**
	 * The handler is created with the activity on the UI thread, so createChart runs there even
	 * though onResume sends the message from a background thread.
	 */
	private final MyHandler handler = new MyHandler(this);

	@Override
	protected void applySkin(){
		skinName=ApplicationPeriodTrackerLite.getSkin();
		setBackgroundById(R.id.layout_chart_menstrual_titlebar);
		setBackgroundById(R.id.button_chart_done);
		setBackgroundById(R.id.button_chart_left);
		setBackgroundById(R.id.button_chart_right);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("symptoms","clean up pools onCreate");

		delay = 0;

		// The symptom panel is inflated on its own, and its views are looked up here before
		// onResume touches the legend fields.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View child = inflater.inflate(R.layout.layout_inflate_symptoms, null);
		defineViewResources(child);

		// The horizontal root holds the chart column (weight 12) and the symptom panel. The column
		// stacks the fixed coordinate image above the scroll view, so the axis stays in place
		// while the chart scrolls.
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

		LayoutParams paramsMain = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 12.0f);
		LayoutParams paramsChild = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0);
		LayoutParams paramsButton = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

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

		setContentView(linMAIN);

		btnNext.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Moves the window 30 days later. The next button is hidden at delay 0, so this
				// button cannot push delay above 0.
				delay += 30;
				createChart(delay, weekView);
				scroll.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});

		btnPrev.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Moves the window 30 days earlier; there is no lower bound.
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

		// Notes are read only here. Returning from another screen refreshes the symptom slots but
		// not these notes.
		notesFromDB = ApplicationPeriodTrackerLite.getDatabaseUtilities().getAllPtnotes2();
		daysInPeriod = new ArrayList<String>();
		fertileDays = new ArrayList<String>();
		intimatePoints = new ArrayList<String>();
		dataCycleArray = new ArrayList<String>();
		symptomsArray = new ArrayList<TempArray>();

		symptomsIntimacyNotes = new HashMap<String, Ptnotes2>();
		selectedSymptomsDatesWithNotes = new HashMap<String, ArrayList<Integer>>();
		symptomExistedPrev = new HashMap<String, Boolean>();
		weekView = true;
		progress = new ProgressDialog(this);

		// Indexes the notes before the first createChart, which the delayed message from onResume
		// triggers.
		gatherPlottingData();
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
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume(){
		super.onResume();
		applySkin();
		// Slots 1 to 5. An empty name marks an unused slot.
		for (int c = 0; c < 5; c++) {
			visibleSymptoms[c] = ApplicationPeriodTrackerLite.getBtnText("tag_btn_" + (c + 1));
		}
		if (visibleSymptoms[0].length() > 0) {
			rel1.setVisibility(View.VISIBLE);
			text1.setText(TranslationHelper.getTranslation(visibleSymptoms[0],this));
			text1.setTextColor(COLORS[0]);
		} else {
			rel1.setVisibility(View.INVISIBLE);
		}

		if (visibleSymptoms[1].length() > 0) {
			rel2.setVisibility(View.VISIBLE);
			text2.setText(TranslationHelper.getTranslation(visibleSymptoms[1],this));
			text2.setTextColor(COLORS[1]);
		} else {
			rel2.setVisibility(View.INVISIBLE);
		}

		if (visibleSymptoms[2].length() > 0) {
			rel3.setVisibility(View.VISIBLE);
			text3.setText(TranslationHelper.getTranslation(visibleSymptoms[2],this));
			text3.setTextColor(COLORS[2]);
		} else {
			rel3.setVisibility(View.INVISIBLE);
		}

		if (visibleSymptoms[3].length() > 0) {
			rel4.setVisibility(View.VISIBLE);
			text4.setText(TranslationHelper.getTranslation(visibleSymptoms[3],this));
			text4.setTextColor(COLORS[3]);
		} else {
			rel4.setVisibility(View.INVISIBLE);
		}

		if (visibleSymptoms[4].length() > 0) {
			rel5.setVisibility(View.VISIBLE);
			text5.setText(TranslationHelper.getTranslation(visibleSymptoms[4],this));
			text5.setTextColor(COLORS[4]);
		} else {
			rel5.setVisibility(View.INVISIBLE);
		}

		// Drawing is deferred. A background thread sends a "draw" message 250 ms later, and the
		// handler draws on the UI thread and then closes the dialog.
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
	 * The lists are cleared first because getDates appends to them. getDates must run before
	 * getPointValues, since the series read the symptomsArray and symptomExistedPrev that getDates
	 * fills. The first call builds the chart view and draws the coordinate bitmap once; later
	 * calls only swap the dates and the mode.
	 */
	private void createChart(int delayDays, boolean weekView) {
		Log.d("SYMPTOMS CHART","createChart");
		daysInPeriod.clear();
		fertileDays.clear();
		intimatePoints.clear();
		dataCycleArray.clear();
		symptomsArray.clear();
		dates = getDates(delayDays);
		if (chartView == null) {
			chartView = new ChartViewSymptoms(this, dates, getDisplayMetrics(), weekView);
			coordBitmap = chartView.getCoordBitmap();
			imageCoord.setImageBitmap(coordBitmap);
			chartView.drawCoordView(coordBitmap);
		} else {
			chartView.setDates(dates);
			chartView.setDisplayView(weekView);
		}

		// m follows the slot index, empty slots included, so colors and hide stay tied to the
		// slot.
		int m = 0;
		chartView.clearPoints();
		for (String name : visibleSymptoms) {
			if (name.length() > 0) {
				if (!hide[m]) {
					chartView.addPoints(getPointValues(name), COLORS[m]);
				}
			}
			m++;
		}

		// These are ARGB literals with alpha below 0xff, so the bars are translucent.
		chartView.addBarsPeriod(daysInPeriod, 0x88ff00ff);
		chartView.addBarsFertile(fertileDays, 0x6600ff00);
		chartView.addIntimatePoint(intimatePoints);
		Log.d("createChart", "secondLineText->" + dataCycleArray);
		chartView.setSecondLineText(dataCycleArray);

		chartBitmap = chartView.getBitmap();
		imageChart.setImageBitmap(chartBitmap);
		imageChart.setScaleType(ScaleType.FIT_XY);

		chartView.setupDrawingObjects();
		chartView.drawChart(chartBitmap);

		// At delay 0 the window is the newest one, so there is no later page.
		if (delayDays == 0) {
			btnNext.setVisibility(View.GONE);
		} else {
			btnNext.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds the 79 axis labels and fills the per-day lists. With delayDays 0 the days run from 29
	 * days before today to 49 days after it.
	 */
	private ArrayList<String> getDates(int delayDays) {
		ArrayList<String> tempList = new ArrayList<String>();
		ArrayList<Days> daysinperiod = DataUtil.getDaysInPeriod();
		Calendar currentCal = Calendar.getInstance();
		currentCal.add(Calendar.DAY_OF_YEAR, delayDays);
		// currentCal now sits on the day before the first plotted day, and the loop adds a day
		// before each use.
		currentCal.add(Calendar.DAY_OF_YEAR, -30);
		// daysCurrentCal is today plus delayDays and daysPreviousCal is one month earlier. Only
		// these two months get cycle numbers.
		Calendar daysCurrentCal = Calendar.getInstance();
		daysCurrentCal.setTime(currentCal.getTime());
		daysCurrentCal.add(Calendar.DAY_OF_YEAR, 30);
		Calendar daysPreviousCal = Calendar.getInstance();
		daysPreviousCal.setTime(daysCurrentCal.getTime());
		daysPreviousCal.add(Calendar.MONTH, -1);


		// Reads the month's length by moving to its last day (set day 1, add a month, subtract a
		// day); the month and year fields stay those of the original month.
		daysCurrentCal.set(Calendar.DAY_OF_MONTH, 1);
		daysCurrentCal.add(Calendar.MONTH, 1);
		daysCurrentCal.add(Calendar.DAY_OF_MONTH, -1);
		int daysInCurrentMonth = daysCurrentCal.get(Calendar.DAY_OF_MONTH);


		daysPreviousCal.set(Calendar.DAY_OF_MONTH, 1);
		daysPreviousCal.add(Calendar.MONTH, 1);
		daysPreviousCal.add(Calendar.DAY_OF_MONTH, -1);
		int daysInPreviousMonth = daysPreviousCal.get(Calendar.DAY_OF_MONTH);


		ArrayList<DataCycleUtil.DataCycleContainer> dataCycleCurrentMonth = DataCycleUtil.getDayCycle(
				daysInCurrentMonth, daysCurrentCal.get(Calendar.MONTH),
				daysCurrentCal.get(Calendar.YEAR));
		ArrayList<DataCycleUtil.DataCycleContainer> dataCyclePreviousMonth = DataCycleUtil.getDayCycle(
				daysInPreviousMonth, daysPreviousCal.get(Calendar.MONTH),
				daysPreviousCal.get(Calendar.YEAR));

		// savePreviousStatusOfVisibleSymptom steps back one day itself. Bracketing the call with
		// +1 and -1 makes it test the day before the first plotted day and leaves currentCal
		// unchanged.
		currentCal.add(Calendar.DAY_OF_YEAR, 1);
		savePreviousStatusOfVisibleSymptom(currentCal);
		currentCal.add(Calendar.DAY_OF_YEAR, -1);
		int x;
		// On each day, dataCycleArray, symptomsArray, intimatePoints and tempList get exactly one
		// entry each, and daysInPeriod gets a marker or null, so index x lines up across the
		// lists.
		for (x = 0; x < 79; x++) {
			currentCal.add(Calendar.DAY_OF_YEAR, 1);

			boolean hasEndIntimate = false;
			boolean hasPeriod = false;
			boolean hasDayCycle = false;
			boolean hasSymptom = false;

			// The cycle list is indexed by day of month minus 1, and only when the month and year
			// match; the two months differ, so at most one branch adds.
			if (dataCycleCurrentMonth != null && !dataCycleCurrentMonth.isEmpty()
					&& !(currentCal.get(Calendar.DAY_OF_MONTH) - 1 >= dataCycleCurrentMonth.size())
					&& (currentCal.get(Calendar.MONTH) == daysCurrentCal.get(Calendar.MONTH))
					&& (currentCal.get(Calendar.YEAR) == daysCurrentCal.get(Calendar.YEAR))) {

				if (dataCycleCurrentMonth.get(currentCal.get(Calendar.DAY_OF_MONTH) - 1) != null) {
					dataCycleArray.add("" + dataCycleCurrentMonth.get(currentCal.get(Calendar.DAY_OF_MONTH) - 1).getNumber());
					hasDayCycle = true;
				}
			}
			if (dataCyclePreviousMonth != null && !dataCyclePreviousMonth.isEmpty()
					&& !(currentCal.get(Calendar.DAY_OF_MONTH) - 1 >= dataCyclePreviousMonth.size())
					&& (currentCal.get(Calendar.MONTH) == daysPreviousCal.get(Calendar.MONTH))
					&& (currentCal.get(Calendar.YEAR) == daysPreviousCal.get(Calendar.YEAR))) {
				if (dataCyclePreviousMonth.get(currentCal.get(Calendar.DAY_OF_MONTH) - 1) != null) {
					dataCycleArray.add("" + dataCyclePreviousMonth.get(currentCal.get(Calendar.DAY_OF_MONTH) - 1).getNumber());
					hasDayCycle = true;
				}
			}

			if (!hasDayCycle) {
				dataCycleArray.add(null);
			}

			// Walks each stored period day by day from its start for its duration. Once a match is
			// found, the remaining periods are skipped.
			for (Days ds : daysinperiod) {
				if(!hasPeriod){
					Calendar dsCal = CalendarView.getCalendarFromYyyymmdd(ds.getStartDate());
					for (int s = 0; s < ds.getDuration(); s++) {
						if((dsCal.get(Calendar.YEAR) == currentCal.get(Calendar.YEAR)) &&
								(dsCal.get(Calendar.MONTH) == currentCal.get(Calendar.MONTH)) &&
								(dsCal.get(Calendar.DAY_OF_MONTH) == currentCal.get(Calendar.DAY_OF_MONTH))){
							daysInPeriod.add("Period");
							hasPeriod = true;
						}
						dsCal.add(Calendar.DAY_OF_YEAR, 1);
					}
				}
			}

			if (!hasPeriod) {
				daysInPeriod.add(null);
			}

			// Looks the note up by a date-number string in the same form as the keys made by
			// gatherPlottingData.
			Ptnotes2 note = symptomsIntimacyNotes.get("" + CalendarView.getYyyymmddFromCalendar(currentCal));
			if (note != null) {
				// Symptoms are stored as comma-separated "id:amount" pairs. The length > 1 test
				// matches the filter in gatherPlottingData.
				if (note.getSymptoms() != null && note.getSymptoms().length() > 1) {
					String[] symplomS = note.getSymptoms().split(",");
					TempArray tm = new TempArray();
					for (int i = 0; i < symplomS.length; i++) {
						String id = symplomS[i].split(":")[0];
						String amount = symplomS[i].split(":")[1];
						// An amount that does not parse keeps the value -1.
						int amountInt = -1;
						try {
							amountInt = Integer.valueOf(amount);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						String name = ApplicationPeriodTrackerLite.getDatabaseUtilities().getSymptomNameById(id);
						tm.add(new SimpleSymptom(name, amountInt));
					}
					if (!tm.isEmpty()) {
						symptomsArray.add(tm);
						hasSymptom = true;
					}
				}

				if (note.getIntimate() == 1) {
					intimatePoints.add("intimate");
					hasEndIntimate = true;
				}
			}
			if (!hasSymptom) {
				symptomsArray.add(null);
			}

			if (!hasEndIntimate) {
				intimatePoints.add(null);
			}

			// Calendar.MONTH is zero-based, hence the +1.
			tempList.add(((currentCal.get(Calendar.MONTH) + 1) + "/" + currentCal.get(Calendar.DAY_OF_MONTH)));
		}

		boolean mode = false;
		boolean ready = false;
		int offset = 0;
		// The window length counts both ends of the min/max range; for example, max 18 and min 11
		// give 8 days.
		int fertilePeriodLength = ApplicationPeriodTrackerLite.getFertileDaysMax() - ApplicationPeriodTrackerLite.getFertileDaysMin() + 1;
		int i = ApplicationPeriodTrackerLite.getFertileDaysMax() - ApplicationPeriodTrackerLite.getOvulation();

		for (x = 0; x < daysInPeriod.size(); x++) {
			fertileDays.add(null);
		}

		// Walk backwards; when a period's first day is passed, mark the fertile window before it
		for (int i1 = daysInPeriod.size() - 1; i1 >= 0; i1--) {
			// mode is true while the backward scan is inside a period run. The first null before
			// the run means i1 + 1 is that run's first day, which sets ready. A run that begins at
			// index 0 never reaches this point, so it gets no window.
			if (!mode) {
				if (daysInPeriod.get(i1) != null) {
					mode = true;
					ready = false;
				}
			} else {
				if (daysInPeriod.get(i1) == null) {
					mode = false;
					ready = true;
				}
			}

			if (ready) {
				// The window starts fertileDaysMax days before the period's first day. With max 18
				// and length 8, a period starting at index 40 marks indexes 22..29, which is 18
				// down to 11 days before. A start before index 0 is clamped and the window
				// shortened, so a period at index 15 marks 0..4.
				int tempIndex = i1 + 1 - ApplicationPeriodTrackerLite.getFertileDaysMax();
				offset = 0;
				while (tempIndex < 0) {
					tempIndex++;
					offset++;
				}
				for (int j = 0; j < fertilePeriodLength - offset; j++) {
					fertileDays.set(tempIndex + j, "Fertile");
				}
				ready = false;
			}
		}
		return tempList;
	}

	/**
	 * Steps the calendar back one day and restores it, so the caller's calendar ends unchanged.
	 * Every visible slot name gets an entry, set to true if any of its dates falls on or before
	 * the stepped-back day.
	 */
	private void savePreviousStatusOfVisibleSymptom(Calendar currentCal) {
		currentCal.add(Calendar.DAY_OF_YEAR, -1);
		symptomExistedPrev.clear();
		for (int i = 0; i < visibleSymptoms.length; i++) {
			String symptomName = visibleSymptoms[i];
			symptomExistedPrev.put(symptomName, false);

			ArrayList<Integer> dateList = selectedSymptomsDatesWithNotes.get(symptomName);
			if (dateList != null) {
				for (Integer yyyymmdd : dateList) {
					if (yyyymmdd<= CalendarView.getYyyymmddFromCalendar(currentCal)){
						symptomExistedPrev.put(symptomName, true);
					}
				}
			}
		}
		currentCal.add(Calendar.DAY_OF_YEAR, 1);
	}

	/**
	 * Returns one value per entry of symptomsArray, so the series aligns with dates. On days with
	 * the symptom it takes the amount from the first match; on other days it adds a marker.
	 * hasPoints turns true after the first recorded day in the window. Example: with no earlier
	 * record, days [none, 3, none] give [-2, 3, -1].
	 */
	private ArrayList<Integer> getPointValues(String symptomName) {
		ArrayList<Integer> temp = new ArrayList<Integer>();
		boolean hasPoints = false;
		for (TempArray tm : symptomsArray) {
			boolean hasValue = false;
			if (tm != null) {
				for (int c = 0; c < tm.size(); c++) {
					SimpleSymptom ss = tm.get(c);
					if (ss != null) {
						if (!hasValue && ss.getName().equals(symptomName)) {
							temp.add(ss.getAmount());
							hasValue = true;
							hasPoints = true;
						}
					}
				}
			}

			if (temp == null) {
				temp = new ArrayList<Integer>();
			}

			// -1 once the symptom was recorded before, -2 while it never was
			if (!hasValue) {
				// Unboxing relies on savePreviousStatusOfVisibleSymptom having put every visible
				// name during the same createChart.
				boolean hasPrev = symptomExistedPrev.get(symptomName);
				if (hasPoints || hasPrev) {
					temp.add(-1);
				} else {
					temp.add(-2);
				}
			}
		}

		return temp;
	}

	/**
	 * Makes a single pass over the notes. A later note with the same date number replaces the
	 * earlier one in symptomsIntimacyNotes, while its symptom dates are still appended. Only the
	 * id before ':' is used, mapped to a name so the keys match visibleSymptoms.
	 */
	private void gatherPlottingData() {
		symptomsIntimacyNotes.clear();
		selectedSymptomsDatesWithNotes.clear();
		for (Ptnotes2 p : notesFromDB) {
			if ((p.getSymptoms() != null && p.getSymptoms().length() > 1) || p.getIntimate() == 1) {
				symptomsIntimacyNotes.put("" + p.getYyyymmdd(), p);
				if (p.getSymptoms() != null && p.getSymptoms().length() > 1) {
					String[] symptomS = p.getSymptoms().split(",");

					for (int i = 0; i < symptomS.length; i++) {
						String id = symptomS[i].split(":")[0];
						String symptomName = ApplicationPeriodTrackerLite.getDatabaseUtilities().getSymptomNameById(id);
						ArrayList<Integer> datesList = selectedSymptomsDatesWithNotes.get(symptomName);
						if (datesList == null) {
							datesList = new ArrayList<Integer>();
							selectedSymptomsDatesWithNotes.put(symptomName, datesList);
						}
						datesList.add(p.getYyyymmdd());
					}
				}
			}
		}
	}

	public void onClickDone(View v) {
		onBackPressed();
	}

	private DisplayMetrics getDisplayMetrics() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	/**
	 * The label shows the mode the next tap switches to. The redraw keeps the current delay.
	 */
	public void onClickWeekView(View v) {
		weekView = !weekView;
		if (weekView) {
			((VerticalTextView) findViewById(R.id.button_chart_week_view)).setText(getString(R.string.button_month_view));
		} else {
			((VerticalTextView) findViewById(R.id.button_chart_week_view)).setText(getString(R.string.button_week_view));
		}
		createChart(delay, weekView);
		scroll.fullScroll(ScrollView.FOCUS_DOWN);
	}

	/**
	 * Opens the moods chart and finishes this activity, so the chart screens replace one another
	 * instead of stacking.
	 */
	public void onClickBack(View v) {
		Intent intent = new Intent(this, ActivityChartsMoods.class);
		startActivity(intent);
		finish();
	}

	public void onClickNext(View v) {
		Intent intent = new Intent(this, ActivityChartsMenstrualCycle.class);
		startActivity(intent);
		finish();
	}

	/**
	 * The views live in the inflated panel, so they are found through child. All six buttons start
	 * with the dark tint, which matches hide being all false.
	 */
	private void defineViewResources(View child) {
		btn1 = (Button) child.findViewById(R.id.btn_1);
		btn2 = (Button) child.findViewById(R.id.btn_2);
		btn3 = (Button) child.findViewById(R.id.btn_3);
		btn4 = (Button) child.findViewById(R.id.btn_4);
		btn5 = (Button) child.findViewById(R.id.btn_5);
		btnMore = (Button) child.findViewById(R.id.btn_more);

		btn1.getBackground().setColorFilter(0xff524D4D, PorterDuff.Mode.MULTIPLY);
		btn2.getBackground().setColorFilter(0xff524D4D, PorterDuff.Mode.MULTIPLY);
		btn3.getBackground().setColorFilter(0xff524D4D, PorterDuff.Mode.MULTIPLY);
		btn4.getBackground().setColorFilter(0xff524D4D, PorterDuff.Mode.MULTIPLY);
		btn5.getBackground().setColorFilter(0xff524D4D, PorterDuff.Mode.MULTIPLY);
		btnMore.getBackground().setColorFilter(0xff524D4D, PorterDuff.Mode.MULTIPLY);

		text1 = (VerticalTextView) child.findViewById(R.id.textview_symp_1);
		text2 = (VerticalTextView) child.findViewById(R.id.textview_symp_2);
		text3 = (VerticalTextView) child.findViewById(R.id.textview_symp_3);
		text4 = (VerticalTextView) child.findViewById(R.id.textview_symp_4);
		text5 = (VerticalTextView) child.findViewById(R.id.textview_symp_5);

		rel1 = (RelativeLayout) child.findViewById(R.id.button_1);
		rel2 = (RelativeLayout) child.findViewById(R.id.button_2);
		rel3 = (RelativeLayout) child.findViewById(R.id.button_3);
		rel4 = (RelativeLayout) child.findViewById(R.id.button_4);
		rel5 = (RelativeLayout) child.findViewById(R.id.button_5);
	}

	/**
	 * Toggles slot 1's series; the light tint marks it hidden. The redraw keeps the same window.
	 * The next four methods do the same for slots 2 to 5.
	 */
	public void onClickSymptom1(View v) {
		hide[0] = !hide[0];
		if (!hide[0]) {
			btn1.getBackground().setColorFilter(0xff524D4D, PorterDuff.Mode.MULTIPLY);
		} else {
			btn1.getBackground().setColorFilter(0xffB2B2B2, PorterDuff.Mode.MULTIPLY);
		}
		createChart(delay, weekView);
		scroll.fullScroll(ScrollView.FOCUS_DOWN);
	}

	public void onClickSymptom2(View v) {
		hide[1] = !hide[1];
		if (!hide[1]) {
			btn2.getBackground().setColorFilter(0xff524D4D, PorterDuff.Mode.MULTIPLY);
		} else {
			btn2.getBackground().setColorFilter(0xffB2B2B2, PorterDuff.Mode.MULTIPLY);
		}
		createChart(delay, weekView);
		scroll.fullScroll(ScrollView.FOCUS_DOWN);
	}

	public void onClickSymptom3(View v) {
		hide[2] = !hide[2];
		if (!hide[2]) {
			btn3.getBackground().setColorFilter(0xff524D4D, PorterDuff.Mode.MULTIPLY);
		} else {
			btn3.getBackground().setColorFilter(0xffB2B2B2, PorterDuff.Mode.MULTIPLY);
		}
		createChart(delay, weekView);
		scroll.fullScroll(ScrollView.FOCUS_DOWN);
	}

	public void onClickSymptom4(View v) {
		hide[3] = !hide[3];
		if (!hide[3]) {
			btn4.getBackground().setColorFilter(0xff524D4D, PorterDuff.Mode.MULTIPLY);
		} else {
			btn4.getBackground().setColorFilter(0xffB2B2B2, PorterDuff.Mode.MULTIPLY);
		}
		createChart(delay, weekView);
		scroll.fullScroll(ScrollView.FOCUS_DOWN);
	}

	public void onClickSymptom5(View v) {
		hide[4] = !hide[4];
		if (!hide[4]) {
			btn5.getBackground().setColorFilter(0xff524D4D, PorterDuff.Mode.MULTIPLY);
		} else {
			btn5.getBackground().setColorFilter(0xffB2B2B2, PorterDuff.Mode.MULTIPLY);
		}
		createChart(delay, weekView);
		scroll.fullScroll(ScrollView.FOCUS_DOWN);
	}

	/**
	 * Opens the symptom chooser without finishing. On return, onResume reloads the slots and
	 * redraws.
	 */
	public void onClickMore(View v) {
		startActivity(new Intent(this, ActivityChartsChooseSymptoms.class));
	}

	/**
	 * Holds the activity weakly, so a pending delayed message does not keep a closed activity
	 * alive; if the activity is gone, the message is dropped. Any message closes the dialog, but
	 * only "draw" redraws. The scroll is posted so it runs after the new bitmap is laid out.
	 */
	static class MyHandler extends Handler {
		private final WeakReference<ActivityChartsSymptoms> weakReference;
		public MyHandler(ActivityChartsSymptoms symptomsChart) {
			weakReference = new WeakReference<ActivityChartsSymptoms>(symptomsChart);
		}
		@Override
		public void handleMessage(Message msg) {
			final ActivityChartsSymptoms symptomsChart = weakReference.get();
			if (symptomsChart == null) {
				return;
			}
			if (msg != null && msg.obj.toString().contains("draw")) {
				symptomsChart.createChart(symptomsChart.delay, symptomsChart.weekView);
				symptomsChart.scroll.post(new Runnable() {
					public void run() {
						symptomsChart.scroll.fullScroll(ScrollView.FOCUS_DOWN);
					}
				});
			}

			if(symptomsChart.progress.isShowing()){
				symptomsChart.progress.dismiss();
			}
		}
	}

	/**
	 * One day's parsed symptoms in note order. getPointValues reads only the first match for each
	 * name.
	 */
	private class TempArray {

		private ArrayList<SimpleSymptom> ssArray;

		public TempArray() {
			ssArray = new ArrayList<SimpleSymptom>();
		}

		public void add(SimpleSymptom s) {
			ssArray.add(s);
		}

		public SimpleSymptom get(int i) {
			return ssArray.get(i);
		}

		public int size() {
			return ssArray.size();
		}

		public boolean isEmpty() {
			return ssArray.isEmpty();
		}
	}
}
