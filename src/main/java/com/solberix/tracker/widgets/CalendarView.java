package com.solberix.tracker.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Month calendar view. Its static helpers convert between Calendar and the yyyymmdd integers the
 * database stores, and format dates for display.
 */
public class CalendarView extends LinearLayout {

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		Calendar now = Calendar.getInstance();
		currentMonth = now.get(Calendar.MONTH);
		currentYear = now.get(Calendar.YEAR);

		LinearLayout header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER_VERTICAL);
		ImageButton prev = new ImageButton(context);
		prev.setImageResource(R.drawable.cal_previous);
		prev.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				prevMonth();
			}
		});
		monthTitle = new TextView(context);
		monthTitle.setGravity(Gravity.CENTER);
		monthTitle.setTextColor(Color.BLACK);
		ImageButton next = new ImageButton(context);
		next.setImageResource(R.drawable.cal_next);
		next.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				nextMonth();
			}
		});
		header.addView(prev);
		header.addView(monthTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		header.addView(next);
		addView(header);

		weekDays = new LinearLayout(context);
		addView(weekDays);
		grid = new LinearLayout(context);
		grid.setOrientation(VERTICAL);
		addView(grid);
	}

	/////////////////////////////// static date helpers ///////////////////////////////

	/**
	 * For example, 5 March 2024 gives 20240305.
	 */
	public static int getYyyymmddFromCalendar(Calendar cal) {
		return cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100
				+ cal.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Midnight of that day in the default time zone, or null when the value is not a date (such as
	 * -1 for "not set").
	 */
	public static Calendar getCalendarFromYyyymmdd(int yyyymmdd) {
		int year = yyyymmdd / 10000;
		int month = yyyymmdd / 100 % 100;
		int day = yyyymmdd % 100;
		if (year < 1 || month < 1 || month > 12 || day < 1) {
			return null;
		}
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month - 1, 1);
		if (day > cal.getActualMaximum(Calendar.DAY_OF_MONTH)) {
			return null;
		}
		cal.set(Calendar.DAY_OF_MONTH, day);
		return cal;
	}

	/**
	 * Calendar days from earlier to later (negative when later is before earlier). Only the dates
	 * count, not the time of day, so a 23- or 25-hour day across a daylight-saving shift is still
	 * one day.
	 */
	public static int getDifferenceInDays(Calendar later, Calendar earlier) {
		return (int) ((utcMidnight(later) - utcMidnight(earlier)) / (24L * 60 * 60 * 1000));
	}

	private static long utcMidnight(Calendar cal) {
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		utc.clear();
		utc.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		return utc.getTimeInMillis();
	}

	/**
	 * Month name for a Calendar month index (January = 0).
	 */
	public static String getMonth(int month) {
		return ApplicationPeriodTrackerLite.getMonthsList()[month];
	}

	/**
	 * "March 5, 2024", or "March 5" without the year; "" when yyyymmdd is not a date.
	 */
	public static String getDateString(int yyyymmdd, boolean withYear) {
		Calendar cal = getCalendarFromYyyymmdd(yyyymmdd);
		return cal == null ? "" : getDateString(cal, withYear);
	}

	public static String getDateString(Calendar cal, boolean withYear) {
		String date = getMonth(cal.get(Calendar.MONTH)) + " " + cal.get(Calendar.DAY_OF_MONTH);
		return withYear ? date + ", " + cal.get(Calendar.YEAR) : date;
	}

	/////////////////////////////// calendar view ///////////////////////////////

	public interface OnDateSelectedListener {
		void onDateSelected(RelativeLayout cell, int yyyymmdd);
	}

	public interface OnMonthChangedListener {
		void onMonthChanged(int month);
	}

	/** Ids of the views that setCellDrawable adds: LAYER_ID + layer, so a layer is replaced in place. */
	private static final int LAYER_ID = 0x00ca1000;
	private static final int CORNER_ID = LAYER_ID + 100;
	private static final int DAY_ID = LAYER_ID + 101;

	private static Integer selectedDayColor = Color.DKGRAY;

	private int currentMonth;
	private int currentYear;
	private final TextView monthTitle;
	private final LinearLayout weekDays;
	private final LinearLayout grid;
	private final ArrayList<RelativeLayout> cells = new ArrayList<RelativeLayout>();
	private RelativeLayout selectedCell;
	private OnDateSelectedListener dateSelectedListener;
	private OnMonthChangedListener monthChangedListener;

	/**
	 * The skin's colour for the selected day; null keeps the current one.
	 */
	public static void setSelectedDayColor(Integer color) {
		if (color != null) selectedDayColor = color;
	}

	public void setOnDateSelectedListener(OnDateSelectedListener listener) {
		dateSelectedListener = listener;
	}

	public void setOnMonthChanged(OnMonthChangedListener listener) {
		monthChangedListener = listener;
	}

	/**
	 * Paints the month's cells; called each time the grid is built. Subclasses draw their data here.
	 */
	protected void init() {
	}

	/** January = 0. */
	public int getCurrentMonth() {
		return currentMonth;
	}

	public int getCurrentYear() {
		return currentYear;
	}

	public int getDaysInCurrentMonth() {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(currentYear, currentMonth, 1);
		return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** One cell per day of the shown month; index 0 is day 1. */
	public ArrayList<RelativeLayout> getCells() {
		return cells;
	}

	/**
	 * Shows the month of cal; with select, that day is selected and the listener told.
	 */
	public void goToDate(Calendar cal, boolean select) {
		currentMonth = cal.get(Calendar.MONTH);
		currentYear = cal.get(Calendar.YEAR);
		build();
		if (select) selectCell(cells.get(cal.get(Calendar.DAY_OF_MONTH) - 1));
	}

	public void prevMonth() {
		changeMonth(-1);
	}

	public void nextMonth() {
		changeMonth(1);
	}

	private void changeMonth(int step) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(currentYear, currentMonth, 1);
		cal.add(Calendar.MONTH, step);
		currentMonth = cal.get(Calendar.MONTH);
		currentYear = cal.get(Calendar.YEAR);
		build();
		if (monthChangedListener != null) monthChangedListener.onMonthChanged(currentMonth);
	}

	/**
	 * Adds an image to a cell on a layer: 2 spotting (bottom right), 5 period, 6 fertile (whole
	 * cell), 7 bottom-left icon, 8 heart (top right). A higher layer draws above a lower one, the
	 * day number above all; a new image replaces the one on the same layer.
	 */
	public void setCellDrawable(RelativeLayout cell, int layer, int resId) {
		setCellDrawable(cell, layer, resId, null);
	}

	public void setCellDrawable(RelativeLayout cell, int layer, int resId, String tag) {
		View old = cell.findViewById(LAYER_ID + layer);
		if (old != null) cell.removeView(old);
		ImageView image = new ImageView(getContext());
		image.setId(LAYER_ID + layer);
		image.setTag(tag);
		image.setImageResource(resId);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		RelativeLayout.LayoutParams params;
		if (layer == 2 || layer == 7 || layer == 8) {
			int size = dp(layer == 7 ? 12 : 10);
			params = new RelativeLayout.LayoutParams(size, size);
			params.addRule(layer == 8 ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(layer == 7 ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
		} else {
			params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
		int index = 0;
		while (index < cell.getChildCount() && cell.getChildAt(index).getId() < LAYER_ID + layer) index++;
		cell.addView(image, index, params);
	}

	/** The cell's layer-7 view, or null. */
	public View getBottomLeftViewFromCell(RelativeLayout cell) {
		return cell.findViewById(LAYER_ID + 7);
	}

	/**
	 * A small number in the cell's top-left corner; color shows it in red, otherwise in grey.
	 */
	public void setCornerText(RelativeLayout cell, int number, boolean color) {
		TextView corner = (TextView) cell.findViewById(CORNER_ID);
		corner.setText(String.valueOf(number));
		corner.setTextColor(color ? Color.RED : Color.GRAY);
	}

	private void build() {
		monthTitle.setText(getMonth(currentMonth) + " " + currentYear);
		// Monday first when isMonSunCalendar, else Sunday first.
		int firstDay = ApplicationPeriodTrackerLite.isMonSunCalendar() ? Calendar.MONDAY : Calendar.SUNDAY;
		String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
		weekDays.removeAllViews();
		for (int i = 0; i < 7; i++) {
			TextView name = new TextView(getContext());
			name.setGravity(Gravity.CENTER);
			name.setTextColor(Color.BLACK);
			name.setText(names[(firstDay - 1 + i) % 7 + 1]);
			weekDays.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}

		grid.removeAllViews();
		cells.clear();
		selectedCell = null;
		Calendar first = Calendar.getInstance();
		first.clear();
		first.set(currentYear, currentMonth, 1);
		int offset = (first.get(Calendar.DAY_OF_WEEK) - firstDay + 7) % 7;
		int days = getDaysInCurrentMonth();
		LinearLayout row = null;
		for (int slot = 0; slot < offset + days || slot % 7 != 0; slot++) {
			if (slot % 7 == 0) {
				row = new LinearLayout(getContext());
				grid.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, dp(44)));
			}
			int day = slot - offset + 1;
			if (day < 1 || day > days) {
				row.addView(new View(getContext()), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
				continue;
			}
			final RelativeLayout cell = new RelativeLayout(getContext());
			cell.setBackgroundColor(Color.WHITE);
			TextView number = new TextView(getContext());
			number.setId(DAY_ID);
			number.setText(String.valueOf(day));
			number.setTextColor(Color.BLACK);
			number.setGravity(Gravity.CENTER);
			RelativeLayout.LayoutParams numberParams = new RelativeLayout.LayoutParams(dp(26), dp(26));
			numberParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			cell.addView(number, numberParams);
			TextView corner = new TextView(getContext());
			corner.setId(CORNER_ID);
			corner.setTextSize(9);
			cell.addView(corner);
			cell.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					selectCell(cell);
				}
			});
			LayoutParams cellParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
			cellParams.setMargins(1, 1, 1, 1);
			row.addView(cell, cellParams);
			cells.add(cell);
		}
		init();
	}

	private void selectCell(RelativeLayout cell) {
		if (selectedCell != null) {
			TextView old = (TextView) selectedCell.findViewById(DAY_ID);
			old.setBackgroundColor(Color.TRANSPARENT);
			old.setTextColor(Color.BLACK);
		}
		selectedCell = cell;
		TextView number = (TextView) cell.findViewById(DAY_ID);
		number.setBackgroundColor(selectedDayColor);
		number.setTextColor(Color.WHITE);
		if (dateSelectedListener != null) {
			dateSelectedListener.onDateSelected(cell, currentYear * 10000 + (currentMonth + 1) * 100 + cells.indexOf(cell) + 1);
		}
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density);
	}
}
