/*
 * Edits the estimated due date of a pregnancy with a date picker, starting from the stored date,
 * or from today when the stored value is -1. The picker listener keeps the selected day, month and
 * year in fields. Save packs them into a yyyymmdd integer, moves or inserts the pregnancy period
 * row for that date, stores it as the estimated date and rebuilds the period start list before
 * going back.
 */
package com.solberix.tracker.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.container.Periods;
import com.solberix.tracker.widgets.CalendarView;

import java.util.Calendar;

public class ActivityDueDate extends SuperActivity {

	private DatePicker datePicker;
	/**
	 * The month is zero-based, as in Calendar and DatePicker; saveClick adds one.
	 */
	private int sel_day;
	private int sel_month;
	private int sel_year;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_due_date);

		Calendar c = Calendar.getInstance();

		if (ApplicationPeriodTrackerLite.getEstimatedBabyDate() != -1) {
			c = CalendarView.getCalendarFromYyyymmdd(ApplicationPeriodTrackerLite
					.getEstimatedBabyDate());
		}

		sel_month = c.get(Calendar.MONTH);
		sel_year = c.get(Calendar.YEAR);
		sel_day = c.get(Calendar.DAY_OF_MONTH);

		datePicker = (DatePicker) findViewById(R.id.datepicker);

		datePicker.updateDate(sel_year, sel_month, sel_day);
		// init sets the same date as updateDate above and also attaches the listener that keeps
		// the fields current.
		datePicker.init(sel_year, sel_month, sel_day,
				new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						sel_month = monthOfYear;
						sel_year = year;
						sel_day = dayOfMonth;
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		applySkin();
	}

	public void cancelClick(View view) {
		onBackPressed();
	}

	public void saveClick(View view) {
		// Month and day are zero-padded so the string has eight digits: year 2024, sel_month 2 and
		// day 5 give "2024" + "03" + "05", which is 20240305.
		String month = sel_month + 1 + "";
		String day = sel_day + "";
		if (sel_month + 1 < 10) {
			month = "0" + (sel_month + 1);
		}
		if (sel_day < 10) {
			day = "0" + (sel_day);
		}
		int newDate = Integer.valueOf(sel_year + month + day);
		
		Log.d("DueDate", "saveClick->newDAte->"+newDate);

		int oldDate = ApplicationPeriodTrackerLite.getEstimatedBabyDate();

		// Describes the existing row with the same arguments the insert below uses, with the old
		// date in place of the new one.
		Periods periodPreg = new Periods(0, 3, oldDate, oldDate);

		if (!ApplicationPeriodTrackerLite.getDatabaseUtilities()
				.updatePregnancyDate(periodPreg, newDate)) {
			// No pregnancy row was found at the old date, so one is inserted at the new date.
			ApplicationPeriodTrackerLite.getDatabaseUtilities().insertPeriod(
					new Periods(0, 3, newDate, newDate));
		}
		ApplicationPeriodTrackerLite.setEstimatedBabyDate(newDate);
		// Runs after the new date is stored, so the rebuilt start list sees it.
		ApplicationPeriodTrackerLite.updatePeriodStartWithPregList();
		onBackPressed();
	}

	@Override
	protected void applySkin() {
		skinName = ApplicationPeriodTrackerLite.getSkin();

		//set background
		setBackgroundById(R.id.layout_due_date_titlebar);
		setBackgroundById(R.id.button_due_date_cancel);
		setBackgroundById(R.id.button_due_date_save);
	}
}
