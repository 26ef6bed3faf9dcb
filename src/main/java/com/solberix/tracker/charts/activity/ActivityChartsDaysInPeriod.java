/*
 * Draws a bar chart of how many days each recorded period lasted, one bar per period start from
 * the database, each labelled with its MM/dd/yy date. onCreate builds the views in code, loads the
 * periods, picks the bars per page, shows a progress dialog and has a thread post a delayed "draw"
 * message. MyHandler then calls createChart on the main thread, scrolls down and dismisses the
 * dialog. createChart gathers four parallel lists (labels, lengths, bar colors, colors above bars)
 * from the whole-list or the ByPage getters and passes them to one reused ChartView, and the arrow
 * buttons change pageNumber and redraw.
 */
package com.solberix.tracker.charts.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zalvalin.ChartView;
import com.zalvalin.Dimensions;
import com.google.analytics.tracking.android.EasyTracker;
import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.activity.SuperActivity;
import com.solberix.tracker.container.Periods;
import com.solberix.tracker.widgets.CalendarView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

public class ActivityChartsDaysInPeriod extends SuperActivity{


	/**
	 * Period starts that every getter reads by index; oldest first when fewer than 25 exist,
	 * newest first otherwise.
	 */
	private ArrayList<Periods> periods;
	/**
	 * Created on the first createChart call and reused afterwards; only its constructor receives
	 * the page size and default period length.
	 */
	private ChartView chartView;
	
	/**
	 * Receives the chart bitmap, stretched with FIT_XY, between the two arrow buttons inside the
	 * scroll view.
	 */
	private ImageView imageChart;
	/**
	 * Holds the coordinate bitmap above the scroll view, outside it, so it does not move when the
	 * bars scroll.
	 */
	private ImageView imageCoord;
	private Button btnNext;
	private Button btnPrev;

	ScrollView scroll;
	
	/**
	 * Raised by the previous-arrow button toward older periods and lowered by the next-arrow
	 * button toward newer ones.
	 */
	private int pageNumber;  // first page 1
	/**
	 * Only the value 25 switches createChart to paged mode, over the newest-first list.
	 */
	private int NUMBER_OF_BARS_PER_PAGE;// 8, 25 or the number of periods
	private ProgressDialog progress ;
	
	/**
	 * Created during field initialisation on the main thread, so the draw message posted from the
	 * worker thread is handled on the main thread, where views may be touched.
	 */
	private final MyHandler handler = new MyHandler(this);
	
	
	/**
	 * Holds the activity only weakly so a pending delayed message does not keep a finished
	 * activity in memory.
	 */
	static class MyHandler extends Handler {
	    private final WeakReference<ActivityChartsDaysInPeriod> weakReference;
	 
	    public MyHandler(ActivityChartsDaysInPeriod daysChart) {
	        weakReference = new WeakReference<ActivityChartsDaysInPeriod>(daysChart);
	    }
	 
	    @Override
	    public void handleMessage(Message msg) {
	    	// A null referent means the activity was already collected, and the message is
	    	// dropped.
	    	final ActivityChartsDaysInPeriod daysChart = weakReference.get();
	    	if (daysChart == null) {
	    		return;
	    	}
	    	// Reads msg.obj without a null check, so any message sent here needs a non-null obj;
	    	// only the "draw" string from onCreate is sent in this code.
	    	if ( msg!= null  &&  msg.obj.toString().contains("draw")) {
	    		daysChart.createChart();	    		
	    		
	    		// Posting the scroll lets the scroll view lay out the new bitmap first, so the
	    		// full scroll reaches the real bottom, where the next-arrow button sits.
	    		daysChart.scroll.post(new Runnable() {
                    @Override
                    public void run() {		
                    	daysChart.scroll.fullScroll(View.FOCUS_DOWN);
                    }
                });	
	    		
	    	}
	    	
	    	//handle progress bar
	        if (daysChart.progress.isShowing()) {
	        	// Runs for every message that reaches a live activity, drawn or not, and closes
	        	// the dialog shown in onCreate.
	        	daysChart.progress.dismiss();
	        }
	    	
	    }
	}
	
	
	/**
	 * Called from onResume, so the current skin is applied again each time this activity comes
	 * back to the front.
	 */
	@Override
	protected void applySkin() {
		this.skinName = ApplicationPeriodTrackerLite.getSkin();
		setBackgroundById(R.id.layout_chart_days_titlebar);
		setBackgroundById(R.id.button_chart_done);
		setBackgroundById(R.id.button_chart_left);
		setBackgroundById(R.id.button_chart_right);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.getDisplayMetrics();
		// loading dialog
		progress = new ProgressDialog(this);

		// control of the page number
		this.pageNumber = 1;

		Log.d("days in period", "clean up pools onCreate");

		// general background
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View child = inflater.inflate(R.layout.layout_inflate_days, null);
		btnNext = new Button(this);
		btnPrev = new Button(this);
		LinearLayout.LayoutParams paramsButton = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Both arrows share one MATCH_PARENT width parameter, so each spans the full width of the
		// scrolled column.
		btnNext.setLayoutParams(paramsButton);
		btnNext.setGravity(1); // center horizontal
		btnNext.setBackgroundColor(Color.BLACK);
		btnNext.setTextColor(Color.WHITE);
		btnPrev.setLayoutParams(paramsButton);
		btnPrev.setGravity(1); // center horizontal
		btnPrev.setBackgroundColor(Color.BLACK);
		btnPrev.setTextColor(Color.WHITE);
		btnNext.setBackgroundResource(R.drawable.arrow_right);
		btnPrev.setBackgroundResource(R.drawable.arrow_left);

		// The next arrow moves toward newer bars; page 1 holds the newest periods, so it lowers
		// the page number and is hidden there by updateNextPrevBtn.
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				pageNumber--;
				updateNextPrevBtn();
				createChart();
				scroll.fullScroll(View.FOCUS_DOWN);
			}
		});
		btnPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The previous arrow moves to older periods by raising the page number;
				// updateNextPrevBtn hides it once the page reaches the end of the list.
				pageNumber++;
				updateNextPrevBtn();
				createChart();
				scroll.fullScroll(View.FOCUS_DOWN);
			}
		});
		
		// linMAIN is horizontal and holds first the chart column (coordinate image above the
		// scroll view), then the inflated layout.
		LinearLayout linMAIN= new LinearLayout(this);
		LinearLayout linMain = new LinearLayout(this);
		LinearLayout linScroll = new LinearLayout(this);
		imageChart = new ImageView(this);
		imageCoord = new ImageView(this);
		linMain.setOrientation(LinearLayout.VERTICAL);
		linMAIN.setOrientation(LinearLayout.HORIZONTAL);
		linScroll.setOrientation(LinearLayout.VERTICAL);

		// With both children at WRAP_CONTENT, the weights 15 and 1 split any leftover width 15 to
		// 1 between the chart column and the inflated layout.
		LinearLayout.LayoutParams paramsMain = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 15);
		LinearLayout.LayoutParams paramsChild = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

		linMain.setLayoutParams(paramsMain);
		child.setLayoutParams(paramsChild);

		scroll = new ScrollView(this);
		scroll.setVerticalScrollBarEnabled(false);

		setContentView(linMAIN);
		linMAIN.addView(linMain);
		linMAIN.addView(child);
		linMain.addView(imageCoord);
		linMain.addView(scroll);
		scroll.addView(linScroll);
		linScroll.addView(btnPrev);
		linScroll.addView(imageChart);
		linScroll.addView(btnNext);

		// data for chart
		this.periods = new ArrayList<Periods>();
		// The ascending query is always made first, here only to count the periods; at 25 or more,
		// a second, descending query supplies the list that is kept.
		ArrayList<Periods> allPeriods = ApplicationPeriodTrackerLite
				.getDatabaseUtilities().getStartPeriodsAsc();
		Log.d("create", "allPeriods.size()->"+allPeriods.size());
		// From 25 periods on the list is loaded newest first, so page 1 holds the latest 25. Smaller
		// sets stay oldest first and fit on one page.
		if (allPeriods.size() >= 25) {
			periods.addAll(ApplicationPeriodTrackerLite.getDatabaseUtilities()
					.getStartPeriodsDesc());
			this.NUMBER_OF_BARS_PER_PAGE = 25;
		} else if (allPeriods.size() <= 8) {
			periods.addAll(allPeriods);
			// Up to 8 periods use 8 as the page size, so updateNextPrevBtn finds 8 >= size and
			// hides the previous arrow, while page 1 hides the next arrow.
			this.NUMBER_OF_BARS_PER_PAGE = 8;
		} else {
			periods.addAll(allPeriods);
			// Between 9 and 24 periods the page size equals the count, so one page holds them all
			// and both arrows stay hidden.
			this.NUMBER_OF_BARS_PER_PAGE = periods.size();
		}

		// Must run after NUMBER_OF_BARS_PER_PAGE is set, since the visibility test multiplies by
		// it.
		this.updateNextPrevBtn();

		progress.show();
		// The thread only queues the draw 250 ms ahead; the chart itself is built on the main
		// thread by MyHandler, after onCreate has returned.
		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.obj = "draw";
				handler.sendMessageDelayed(msg, 250);
			};
		}.start();

	}


	
	// ================== EVENTS ==================
	private void updateNextPrevBtn() {
		// Both arrows are made visible first and then hidden case by case, so a button hidden on
		// one page reappears when the page changes.
		btnNext.setVisibility(View.VISIBLE);
		btnPrev.setVisibility(View.VISIBLE);
		if (this.pageNumber == 1) {// first page
			btnNext.setVisibility(View.GONE);
		}
		// For example, 30 periods at 25 per page show this arrow on page 1 (25 < 30) and hide it
		// on page 2 (50 >= 30).
		if ((this.pageNumber * this.NUMBER_OF_BARS_PER_PAGE) >= this.periods
				.size()) {
			btnPrev.setVisibility(View.GONE);
		}

	}

	private void createChart() {
		ArrayList<String> dates;
		ArrayList<Integer> valY, colors, colorAB;
		// The value 25 is set only for lists of 25 or more, which are newest first, so only that
		// list is read a page at a time.
		if (this.NUMBER_OF_BARS_PER_PAGE == 25) {
			Log.d("create chart", "by pages");
			dates = this.getDatesByPage();
			valY = this.getValueYByPage();
			colors = this.getColorsByPage();
			colorAB = this.getColorAboveBarsByPage();
		} else {
			dates = this.getDates();
			valY = this.getValueY();
			colors = this.getColors();
			colorAB = this.getColorAboveBars();
		}
		// The first call builds the ChartView; later calls only swap in the new lists and display
		// metrics.
		if (this.chartView == null) {
			this.chartView = new ChartView(this, dates, valY, colors, colorAB,
					this.getDisplayMetrics(),
					this.NUMBER_OF_BARS_PER_PAGE, ApplicationPeriodTrackerLite
							.getDefaultPeriodLength());
		} else {
			this.chartView.setChartParameters(this, dates, valY, colors, colorAB, 
					this.getDisplayMetrics());
		}
		Bitmap chart = this.chartView.getBitmap();
		imageChart.setImageBitmap(chart);
		imageChart.setScaleType(ImageView.ScaleType.FIT_XY);

		Bitmap coordBitmap = this.chartView.getCoordBitmap();
		imageCoord.setImageBitmap(coordBitmap);
		this.chartView.drawCoordView(coordBitmap);
		this.chartView.setupDrawingObjects();
		this.chartView.drawChart(chart);

	}

	
	// ================== UTILITARIES ================
	private ArrayList<String> getDates() {
		// Produces one label per period in list order, then pads up to the chart's minimum bar
		// count.
		ArrayList<String> listDates = new ArrayList<String>();
		String strDate = "";
		for (Periods p : this.periods) {
			strDate = String.valueOf(p.getYyyymmdd());
			// For a yyyymmdd value of 20130415, the substrings give day "15", month "04" and year
			// "13", producing "04/15/13"; the value must have eight digits.
			String date = strDate.substring(6, 8);
			String month = strDate.substring(4, 6);
			String year = strDate.substring(2, 4);

			listDates.add(month + "/" + date + "/" + year);
		}
		
		Dimensions d = new Dimensions(this.getDisplayMetrics().densityDpi);
		// Short lists are padded with blank labels up to the bar count Dimensions gives for the
		// screen density; if that count is 10 and there are 3 periods, 7 blanks follow.
		if((listDates.size() > 0) && (listDates.size() < d.getNumberOfEmptyBars())){
			int border = d.getNumberOfEmptyBars() - listDates.size();
			for(int i = 0; i < border; i++){
				listDates.add("");
			}
		}
		
		// With no periods the padding above is skipped, so 12 blank labels are returned, matching
		// the 12 placeholder values and colors of the other whole-list getters.
		if (listDates.isEmpty()) {
			for (int i = 0; i < 12; i++) {
				listDates.add("");
			}
			return listDates;
		}
		return listDates;
	}

	/**
	 * Always returns exactly NUMBER_OF_BARS_PER_PAGE labels, oldest to newest, because the list is
	 * newest first and the loop walks down.
	 */
	private ArrayList<String> getDatesByPage() {
		ArrayList<String> listDates = new ArrayList<String>();
		String strDate = "";
		
		// walks the page backwards, from its last bar to its first
		for (int pageIterator = this.pageNumber * NUMBER_OF_BARS_PER_PAGE - 1; 
				pageIterator >= (this.pageNumber - 1) * NUMBER_OF_BARS_PER_PAGE; pageIterator--) {
			// Slots past the end of the list become blank labels; with 30 periods, page 2 covers
			// indices 49 down to 25, giving 20 blanks and then the 5 oldest periods.
			if (pageIterator < this.periods.size()) {
				Periods p = this.periods.get(pageIterator);
				strDate = String.valueOf(p.getYyyymmdd());
				String date = strDate.substring(6, 8);
				String month = strDate.substring(4, 6);
				String year = strDate.substring(2, 4);

				listDates.add(month + "/" + date + "/" + year);
			} else {
				listDates.add("");
			}
		}
		
		return listDates;
	}

	/**
	 * Computes one bar height per period, in days, in the same order as getDates.
	 */
	private ArrayList<Integer> getValueY() {
		Log.d("getValueY", "getValueY");
		ArrayList<Integer> listValue = new ArrayList<Integer>();
		boolean hasEnd = false;
		boolean isNextPeriodAPeriodStart = false;
		int defaultPeriodLength = ApplicationPeriodTrackerLite
				.getDefaultPeriodLength();
		Periods startPeriod1 = null;
		Periods startPeriod2 = null;
		Calendar startPerCal = null;
		Calendar startPerCal2 = null;
		ArrayList<Periods> endPeriodList = null;
		Periods endPeriod = null;
		Calendar endCal = null;

		for (int i = 0; i < this.periods.size(); i++) {
			hasEnd = false;
			isNextPeriodAPeriodStart = false;
			// Resetting to today on each pass makes today's date the upper bound for the last
			// period, which has no following start.
			startPerCal2 = Calendar.getInstance();
			startPeriod1 = this.periods.get(i);
			startPerCal = CalendarView.getCalendarFromYyyymmdd(startPeriod1
					.getYyyymmdd());

			// In the oldest-first list, the following start is the next index.
			if ((i + 1) < this.periods.size()) {
				startPeriod2 = this.periods.get(i + 1);
				startPerCal2 = CalendarView.getCalendarFromYyyymmdd(startPeriod2
						.getYyyymmdd());

				isNextPeriodAPeriodStart = true;
			}

			Log.d("LOG", "p->"
					+ CalendarView.getYyyymmddFromCalendar(startPerCal));
			Log.d("LOG", "p2->"
					+ CalendarView.getYyyymmddFromCalendar(startPerCal2));
			// Looks for end records between this start and the next start (or today); only the
			// first result returned is used.
			endPeriodList = ApplicationPeriodTrackerLite
					.getDatabaseUtilities().getEndPeriodsBetween(
							startPeriod1.getYyyymmdd(),
							CalendarView.getYyyymmddFromCalendar(startPerCal2));
			Log.d("LOG", "endPeriodList" + endPeriodList);
			if (endPeriodList != null && endPeriodList.size() > 0) {
				endPeriod = endPeriodList.get(0);
				// An end record dated on the next start, when a next start exists and differs from
				// this one, is not taken as this period's end.
				if (CalendarView.getYyyymmddFromCalendar(startPerCal2) == endPeriod
						.getYyyymmdd()
						&& isNextPeriodAPeriodStart
						&& startPeriod1.getYyyymmdd() != CalendarView
								.getYyyymmddFromCalendar(startPerCal2)) {
					// end falls on the next start: the default length is used below
				} else {
					endCal = CalendarView.getCalendarFromYyyymmdd(endPeriod
							.getYyyymmdd());
					Log.d("LOG", "endCal" + endPeriod.getYyyymmdd());
					if (endCal != null) {
						// The length counts both the start and the end day: if getDifferenceInDays
						// returns 4 for these two dates, the bar is 5.
						listValue.add(CalendarView.getDifferenceInDays(endCal,
								startPerCal) + 1);
						hasEnd = true;
					}
				}
			}

			// No end record, or one ruled out above, leaves hasEnd false, and the default period
			// length is added.
			if (!hasEnd) {
				listValue.add(defaultPeriodLength);
				Log.d("LOG", "Value: " + defaultPeriodLength);
			}

		}
		
		// Padding bars get height 1, lining up with the blank labels and transparent colors that
		// the other whole-list getters add at the same positions.
		Dimensions d = new Dimensions(this.getDisplayMetrics().densityDpi);
		if((listValue.size() > 0) && (listValue.size() < d.getNumberOfEmptyBars())){
			int border = d.getNumberOfEmptyBars() - listValue.size();
			for(int i = 0; i < border; i++){
				listValue.add(1);
			}
		}
		
		// With no periods, 12 placeholder bars of height 10 are returned; getColors makes them
		// transparent.
		if (listValue.isEmpty()) {
			for (int i = 0; i < 12; i++) {
				listValue.add(10);
			}
			return listValue;
		}
		return listValue;
	}

	/**
	 * Page version of getValueY: one value per slot, walking the newest-first list from the page's
	 * last index down to its first.
	 */
	private ArrayList<Integer> getValueYByPage() {
		Log.d("getValueYByPage", "periods->" + this.periods);
		ArrayList<Integer> listValue = new ArrayList<Integer>();
		boolean hasEnd = false;
		boolean isNextPeriodAPeriodStart = false;
		int defaultPeriodLength = ApplicationPeriodTrackerLite
				.getDefaultPeriodLength();
		Periods startPeriod1 = null;
		Periods startPeriod2 = null;
		Calendar startPerCal = null;
		Calendar startPerCal2 = null;
		ArrayList<Periods> endPeriodList = null;
		Periods endPeriod = null;
		Calendar endCal = null;

		// walks the page backwards, from its last bar to its first
		for (int pageIterator = this.pageNumber * NUMBER_OF_BARS_PER_PAGE - 1; 
				pageIterator >= (this.pageNumber - 1) * NUMBER_OF_BARS_PER_PAGE; pageIterator--) {
			hasEnd = false;
			isNextPeriodAPeriodStart = false;
			if (pageIterator < this.periods.size()) {
				startPerCal2 = Calendar.getInstance();
				startPeriod1 = this.periods.get(pageIterator);
				startPerCal = CalendarView.getCalendarFromYyyymmdd(startPeriod1
						.getYyyymmdd());
		

				// In the newest-first list, the following, newer start sits at the previous index;
				// index 0 is the newest period, so its upper bound stays today's date.
				if ((pageIterator - 1) >= 0) {
					startPeriod2 = this.periods.get(pageIterator - 1);
					startPerCal2 = CalendarView
							.getCalendarFromYyyymmdd(startPeriod2
									.getYyyymmdd());

					isNextPeriodAPeriodStart = true;
				}

				

				endPeriodList = ApplicationPeriodTrackerLite
						.getDatabaseUtilities()
						.getEndPeriodsBetween(
								startPeriod1.getYyyymmdd(),
								CalendarView
										.getYyyymmddFromCalendar(startPerCal2));

				// The same next-start rule as in getValueY decides whether the end record counts.
				if (endPeriodList != null && endPeriodList.size() > 0) {
					endPeriod = endPeriodList.get(0);
					endCal = CalendarView.getCalendarFromYyyymmdd(endPeriod
							.getYyyymmdd());
					Log.d("LOG", "endCal" + endPeriod.getYyyymmdd());

					if (((CalendarView.getYyyymmddFromCalendar(startPerCal2) == endPeriod
							.getYyyymmdd() && isNextPeriodAPeriodStart) && startPeriod1
							.getYyyymmdd() != CalendarView
							.getYyyymmddFromCalendar(startPerCal2))
							) {
						// end falls on the next start: the default length is used below
					} else if (endCal != null) {
						listValue.add(CalendarView.getDifferenceInDays(endCal,
								startPerCal) + 1);
						hasEnd = true;

					}
					if (startPeriod1.getYyyymmdd() != CalendarView
							.getYyyymmddFromCalendar(startPerCal2)) {
						CalendarView.getYyyymmddFromCalendar(startPerCal2);
						endPeriod.getYyyymmdd();
					}

				}

				if (!hasEnd) {
					listValue.add(defaultPeriodLength);
					Log.d("LOG", "defaultPeriodLength: " + defaultPeriodLength);
				}
			} else {
				// Slots beyond the list get height 0, lining up with their blank labels and
				// transparent colors.
				listValue.add(0);
			}
		}
		return listValue;
	}

	/**
	 * Gives every period a green bar and every padding slot a transparent one, so the padding from
	 * getValueY stays invisible.
	 */
	private ArrayList<Integer> getColors() {
		ArrayList<Integer> listColors = new ArrayList<Integer>();
		for (Periods periods : this.periods) {
			listColors.add(Color.GREEN);
		}
		
		Dimensions d = new Dimensions(this.getDisplayMetrics().densityDpi);
		if((listColors.size() > 0) && (listColors.size() < d.getNumberOfEmptyBars())){
			int border = d.getNumberOfEmptyBars() - listColors.size();
			for(int i = 0; i < border; i++){
				listColors.add(Color.TRANSPARENT);
			}
		}
		if (listColors.isEmpty()) {
			for (int i = 0; i < 12; i++) {
				listColors.add(Color.TRANSPARENT);
			}
			return listColors;
		}

		return listColors;
	}

	/**
	 * Matches getDatesByPage slot for slot: green for slots that hold a period, transparent for
	 * slots past the end.
	 */
	private ArrayList<Integer> getColorsByPage() {
		ArrayList<Integer> listColors = new ArrayList<Integer>();

		for (int pageIterator = this.pageNumber * NUMBER_OF_BARS_PER_PAGE - 1; 
				pageIterator >= (this.pageNumber - 1) * NUMBER_OF_BARS_PER_PAGE; pageIterator--) {
			if (pageIterator < this.periods.size()) {
				listColors.add(Color.GREEN);
			} else {
				listColors.add(Color.TRANSPARENT);
			}
		}

		return listColors;
	}
	
	/**
	 * Same padding as getColors, with yellow for each real period; ChartView receives this as the
	 * colorAB list.
	 */
	private ArrayList<Integer> getColorAboveBars() {
		ArrayList<Integer> listColors = new ArrayList<Integer>();
		for (Periods periods : this.periods) {
			listColors.add(Color.YELLOW);
		}
		
		Dimensions d = new Dimensions(this.getDisplayMetrics().densityDpi);
		if((listColors.size() > 0) && (listColors.size() < d.getNumberOfEmptyBars())){
			int border = d.getNumberOfEmptyBars() - listColors.size();
			for(int i = 0; i < border; i++){
				listColors.add(Color.TRANSPARENT);
			}
		}
		if (listColors.isEmpty()) {
			for (int i = 0; i < 12; i++) {
				listColors.add(Color.TRANSPARENT);
			}
			return listColors;
		}
		return listColors;
	}

	/**
	 * Yellow for real slots and transparent for empty ones, in the same downward walk as the other
	 * ByPage getters.
	 */
	private ArrayList<Integer> getColorAboveBarsByPage() {
		ArrayList<Integer> listColors = new ArrayList<Integer>();

		for (int pageIterator = this.pageNumber * NUMBER_OF_BARS_PER_PAGE - 1; 
				pageIterator >= (this.pageNumber - 1) * NUMBER_OF_BARS_PER_PAGE; pageIterator--) {
			if (pageIterator < this.periods.size()) {
				listColors.add(Color.YELLOW);
			} else {
				listColors.add(Color.TRANSPARENT);
			}
		}
		
		return listColors;
	}
	
	// ================== ONCLICK ==================
	public void onClickDone(View v) {
		// Done leaves through the normal back behaviour, without starting another chart screen.
		this.onBackPressed();
	} 
	
	/**
	 * Returns to the menstrual cycle chart and finishes this one, so the chart screens are
	 * switched rather than stacked.
	 */
	public void onClickBack(View v) {
		Intent intent = new Intent(this, ActivityChartsMenstrualCycle.class);
		startActivity(intent);

		finish();
	} 

	/**
	 * Moves on to the temperature and weight chart with the "type" extra set to "temperature", and
	 * finishes this screen.
	 */
	public void onClickNext(View v) {
		Intent intent = new Intent(this, ActivityChartsTemperatureAndWeight.class);
		intent.putExtra("type", "temperature");
		startActivity(intent);
	    finish();
	} 
	
	// ================== DISPLAY ==================	
	private DisplayMetrics getDisplayMetrics(){
		// Queried fresh on each call, so every getter and ChartView call sees the display's
		// current size and density.
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);	
		return dm;
	}
	// ================== SKIN ==================
	@Override
	protected void onResume() {
		super.onResume();

		this.applySkin();
	}

	// ================== GOOGLE ANALYTICS ==================
	@Override
	public void onStart() {
		super.onStart();
		// Paired with activityStop in onStop, so the analytics tracker is told when this activity
		// starts and stops.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	// ================== LIFE CIRCLE ==================
	@Override
	public void onPause(){
	  super.onPause();
	}

	@Override
	public void onDestroy(){
	  // Drops the delayed draw message if the activity ends within its 250 ms delay, so
	  // createChart never runs on a destroyed activity.
	  handler.removeCallbacksAndMessages(null);
	  // A dialog still showing when the activity is destroyed would outlive its window, so it is
	  // dismissed before super.onDestroy.
	  if (progress != null && progress.isShowing()) {
	    progress.dismiss();
	  }
	  super.onDestroy();
	}

}
