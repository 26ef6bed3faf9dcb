/*
 * Shows how often each mood was recorded over a chosen number of days. onCreate builds a
 * horizontal layout: on the left, a fixed coord image above a scrolling chart image; on the right,
 * an inflated button panel. It then shows a progress dialog and posts a delayed "draw" message,
 * and the handler answers by drawing the default 7-day chart and closing the dialog. The period
 * buttons redraw with 7, 14, 30 or 90 days through drawChart, which reuses one ChartViewMoods
 * after the first draw. The back and next buttons open other chart screens and finish this one.
 */
package com.solberix.tracker.charts.activity;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zalvalin.ChartViewMoods;
import com.google.analytics.tracking.android.EasyTracker;
import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.activity.SuperActivity;
import com.solberix.tracker.container.Ptnotes2;
import com.solberix.tracker.utils.TranslationHelper;
import com.solberix.tracker.widgets.CalendarView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class ActivityChartsMoods extends SuperActivity {

	private ImageView imageChart;
	private ImageView imageCoord;
	private ChartViewMoods chartView;
	private ProgressDialog progress;
	/**
	 * The handler holds the activity only through a weak reference, so a queued message does not
	 * keep a finished activity reachable; if the activity is gone, the message is dropped.
	 */
	private final MyHandler handler = new MyHandler(this);
	private static class MyHandler extends Handler {
		private final WeakReference<ActivityChartsMoods> weakReference;

		public MyHandler(ActivityChartsMoods moodsChart) {
			weakReference = new WeakReference<ActivityChartsMoods>(moodsChart);
		}

		@Override
		public void handleMessage(Message msg) {
			ActivityChartsMoods moodsChart = weakReference.get();
			if (moodsChart == null) return;
			// Only a message whose text contains "draw" triggers the 7-day chart, but any message
			// that arrives closes the dialog.
			if (msg != null && msg.obj.toString().contains("draw")) {
				moodsChart.drawChart(7);
			}
			// The dialog is dismissed only if it is still showing, so a second message does not
			// dismiss it twice.
			if (moodsChart.progress.isShowing()) {
				moodsChart.progress.dismiss();
			}
		}
	};
	@Override
	protected void applySkin() {
		skinName = ApplicationPeriodTrackerLite.getSkin();
		setBackgroundById(R.id.layout_chart_menstrual_titlebar);
		setBackgroundById(R.id.button_chart_done);
		setBackgroundById(R.id.button_chart_left);
		setBackgroundById(R.id.button_chart_right);
	}

	@Override
	protected void onResume() {
		super.onResume();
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
	public void onPause() {
		super.onPause();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The dialog is created first because the handler reads this field when the delayed draw
		// message arrives.
		progress = new ProgressDialog(this);
		Log.d("moods", "clean up pools onCreate");

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View child = inflater.inflate(R.layout.layout_inflate_moods, null);

		LinearLayout linMAIN = new LinearLayout(this);
		LinearLayout linMain = new LinearLayout(this);
		LinearLayout linScroll = new LinearLayout(this);
		imageChart = new ImageView(this);
		imageCoord = new ImageView(this);

		linMain.setOrientation(LinearLayout.VERTICAL);
		linMAIN.setOrientation(LinearLayout.HORIZONTAL);

		// linMain gets weight 12 and the inflated panel gets weight 0, so the panel keeps its
		// wrapped width and linMain takes whatever width is left over.
		LinearLayout.LayoutParams paramsMain = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 12);
		LinearLayout.LayoutParams paramsChild = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 0);

		linMain.setLayoutParams(paramsMain);
		child.setLayoutParams(paramsChild);

		ScrollView scroll = new ScrollView(this);
		scroll.setVerticalScrollBarEnabled(false);

		// All views are attached under the content view before clearButtons runs, so its
		// findViewById lookups can reach the buttons.
		setContentView(linMAIN);
		linMAIN.addView(linMain);
		linMAIN.addView(child);

		// imageCoord is added above the ScrollView, so only imageChart scrolls vertically and the
		// coord image stays in place.
		linMain.addView(imageCoord);
		linMain.addView(scroll);
		scroll.addView(linScroll);

		linScroll.addView(imageChart);
		clearButtons();
		((Button) findViewById(R.id.btn_past_week)).getBackground()
				.setColorFilter(0xffb2b2b2, PorterDuff.Mode.MULTIPLY);

		// The draw is deferred: the thread only posts a message 250 ms later to a handler created
		// on the main thread, so drawChart runs on the UI thread after the dialog has appeared.
		progress.show();
		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.obj = "draw";
				handler.sendMessageDelayed(msg,250);
			}
		}.start();
	}
	
	/**
	 * Counts every mood id in the notes of the last daysBefore days, today included, then turns
	 * each count into a percentage of daysBefore. Example: a mood seen 3 times in 7 days gives 3 /
	 * 7 * 100, about 42.9.
	 */
	private void drawChart(int daysBefore) {
		// startCal moves back daysBefore - 1 days, so with daysBefore = 7 the query covers today
		// and the 6 days before it.
		Calendar today = Calendar.getInstance();
		Calendar startCal = Calendar.getInstance();
		startCal.add(Calendar.DAY_OF_YEAR, 1 - daysBefore);

		ArrayList<Ptnotes2> notes = ApplicationPeriodTrackerLite
				.getDatabaseUtilities().getPtnotes2Between(
						CalendarView.getYyyymmddFromCalendar(startCal),
						CalendarView.getYyyymmddFromCalendar(today));
		// Counts are keyed by translated mood name, not by id, so two ids that translate to the
		// same name share one count.
		HashMap<String, Integer> moodsMap = new HashMap<String, Integer>();
		for (int x = 0; x < notes.size(); x++) {
			// Null and empty moods strings are skipped; otherwise the string is split on commas.
			if (notes.get(x).getMoods() != null
					&& notes.get(x).getMoods().length() > 0) {
				String[] moods = notes.get(x).getMoods().split(",");
				for (int i = 0; i < moods.length; i++) {
					// Each id is looked up separately, so an id repeated within one note, or
					// recorded on several notes, adds to its count each time; a percentage can
					// therefore go above 100.
					String name = ApplicationPeriodTrackerLite
							.getDatabaseUtilities().getMoodNameById(moods[i]);
					name = TranslationHelper.getTranslation(name, this);

					Integer counter = moodsMap.get(name);
					moodsMap.put(name, (counter == null) ? 1 : counter + 1);
				}
			}
		}
		HashMap<String, Float> hashMoodPerc = new HashMap<String, Float>();
		ArrayList<Integer> colors = new ArrayList<Integer>();
		ArrayList<Integer> colorsAboveBars = new ArrayList<Integer>();
		// One green bar colour and one yellow above-bar colour are added per mood, in the same
		// keySet order used to fill hashMoodPerc.
		for (String name : moodsMap.keySet()) {
			float value = moodsMap.get(name);
			hashMoodPerc.put(name, value / daysBefore * 100);
			colors.add(Color.GREEN);
			colorsAboveBars.add(Color.YELLOW);
		}

		// The chart view is built on the first draw only; later period switches pass the new data
		// to the same instance through setChartParameters.
		if (chartView == null) {
			chartView = new ChartViewMoods(this, hashMoodPerc, moodsMap,
					colors, colorsAboveBars, getDisplayMetrics());
		} else {
			chartView.setChartParameters(this, hashMoodPerc, moodsMap, colors,
					colorsAboveBars, getDisplayMetrics());
		}

		// Both bitmaps are set on their ImageViews first and then drawn into; the chart bitmap is
		// drawn only after setupDrawingObjects.
		Bitmap chartBitmap = chartView.getBitmap();
		imageChart.setImageBitmap(chartBitmap);
		imageChart.setScaleType(ScaleType.FIT_XY);
		Bitmap coordBitmap = chartView.getCoordBitmap();
		imageCoord.setImageBitmap(coordBitmap);
		chartView.drawCoordView(coordBitmap);

		chartView.setupDrawingObjects();
		chartView.drawChart(chartBitmap);
	}

	/**
	 * A fresh DisplayMetrics is filled from the default display on every draw, so the chart is
	 * always sized to the current screen metrics.
	 */
	private DisplayMetrics getDisplayMetrics() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		return dm;
	}

	public void onClickDone(View v) {
		onBackPressed();
	}

	public void pastWeek(View v) {
		drawChart(7);
		// All four buttons are reset to the darker tint before the pressed view gets the lighter
		// one; reversing the order would wipe out the pressed button's highlight.
		clearButtons();
		v.getBackground().setColorFilter(0xffb2b2b2, PorterDuff.Mode.MULTIPLY);
	}

	public void past2Weeks(View v) {
		drawChart(14);
		clearButtons();
		v.getBackground().setColorFilter(0xffb2b2b2, PorterDuff.Mode.MULTIPLY);
	}

	public void pastMonth(View v) {
		drawChart(30);
		clearButtons();
		v.getBackground().setColorFilter(0xffb2b2b2, PorterDuff.Mode.MULTIPLY);
	}

	public void past3Months(View v) {
		drawChart(90);
		clearButtons();
		v.getBackground().setColorFilter(0xffb2b2b2, PorterDuff.Mode.MULTIPLY);
	}

	/**
	 * Opens the temperature-and-weight chart with "type" set to "weight", then finishes this
	 * screen so the chart screens do not pile up on the back stack.
	 */
	public void onClickBack(View v) {
		Intent intent = new Intent(this,
				ActivityChartsTemperatureAndWeight.class);
		intent.putExtra("type", "weight");
		startActivity(intent);
		finish();
	}

	/**
	 * Moves forward to the symptoms chart and finishes this screen.
	 */
	public void onClickNext(View v) {
		Intent intent = new Intent(this, ActivityChartsSymptoms.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Sets every period button to the unselected tint; callers then tint the chosen button.
	 */
	private void clearButtons() {

		((Button) findViewById(R.id.btn_past_week)).getBackground()
				.setColorFilter(0xff635f5f, PorterDuff.Mode.MULTIPLY);
		((Button) findViewById(R.id.btn_past_2_week)).getBackground()
				.setColorFilter(0xff635f5f, PorterDuff.Mode.MULTIPLY);
		((Button) findViewById(R.id.btn_past_month)).getBackground()
				.setColorFilter(0xff635f5f, PorterDuff.Mode.MULTIPLY);
		((Button) findViewById(R.id.btn_past_3_months)).getBackground()
				.setColorFilter(0xff635f5f, PorterDuff.Mode.MULTIPLY);
	}

}
