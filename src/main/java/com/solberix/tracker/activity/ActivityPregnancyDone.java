/*
 * Ends pregnancy mode in one of two ways: "not pregnant" deletes the pregnancy entry, and
 * "delivered/miscarried" records an end date chosen in a date-picker dialog. Both paths rebuild
 * the same Periods record from the stored estimated baby date, change the database, switch
 * pregnancy mode off and finish with result 4700. The back button reports 4500 instead. The nested
 * DatePickerFragment keeps its title and start date in its arguments, tracks the picked day in its
 * fields, and calls savePregnancyEndDate when save is pressed.
 */
package com.solberix.tracker.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;

import com.google.analytics.tracking.android.EasyTracker;
import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.container.Periods;
import com.solberix.tracker.widgets.CalendarView;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public class ActivityPregnancyDone extends SuperActivity {

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private DatePickerFragment datePickerFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pregnancy_done);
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
	protected void applySkin() {
		skinName = ApplicationPeriodTrackerLite.getSkin();

		setBackgroundById(R.id.layout_pregnancy_done_titlebar);
		setBackgroundById(R.id.button_pregnancy_done_back);

	}

	@Override
	protected void onResume() {
		applySkin();
		super.onResume();
	}


	public void backClick (View v)
	{
		// 4500 tells ActivityPregnancyMode the user backed out, so it resets its toggle to the
		// stored mode instead of finishing.
		setResult(4500);
		onBackPressed();
	}

	public void clickNotPregnant (View v)
	{

		// Confirmation before deleting; the cancel button has no listener, so dismissing changes
		// nothing.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.pregnancy_not_pregnant_alert_text));
		builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				removePregnancyNote();
			}
		});
		builder.setNegativeButton(getString(R.string.button_cancel), null);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();

	}

	public void clickDeliveredMiscarried (View v)
	{
		showDatePicker();
	}

	private void showDatePicker() 
	{
		// The picker always opens on today's date, even when an earlier fragment is reused.
		Calendar calendar = Calendar.getInstance();

		// Created once and then reused; the arguments bundle is set only here, and setYYYYMMDD
		// needs it to exist.
		if (datePickerFragment == null)
		{
			datePickerFragment = new DatePickerFragment();
			datePickerFragment.setParentActivity(this);

			Bundle args = new Bundle();

			args.putString("title", getString(R.string.pregnancy_date_ended));
			datePickerFragment.setArguments(args);
		}

		datePickerFragment.setYYYYMMDD(CalendarView.getYyyymmddFromCalendar(calendar));
		datePickerFragment.show(getSupportFragmentManager(),
				"datePicker");
	}


	/**
	 * Packs the picked date into a yyyymmdd int with two-digit month and day. The month arrives
	 * zero-based, so sel_month 2 and sel_day 7 give the suffix "0307", i.e. year*10000 + 307.
	 */
	final void savePregnancyEndDate(int sel_year, int sel_month, int sel_day)
	{
		String month = 	sel_month + 1 + "";
	    String   day = 	sel_day + "";  
		
		if (sel_month + 1 < 10)
		{
			month = "0" + (sel_month + 1);
		}
		
		if (sel_day < 10)
		{
			day = "0" + sel_day;
		}
		int newDate = Integer.valueOf ( sel_year + month + day);
		
		// The stored estimated date and the same constructor arguments used when pregnancy mode
		// was turned on identify that record, so the update targets it.
		int oldDate =	ApplicationPeriodTrackerLite.getEstimatedBabyDate();
		Periods period = new Periods (0, 3, oldDate, oldDate);
		
		Log.d ("savePregnancyEndDate", "newDate->" + newDate);
		Log.d ("savePregnancyEndDate", "oldDate->" + oldDate);
		
		ApplicationPeriodTrackerLite.getDatabaseUtilities().updatePregnancyFinishedDate(period, newDate);
		// Mode is switched off only after the database update, and result 4700 lets the calling
		// screen finish as well.
		ApplicationPeriodTrackerLite.endPregnancyMode();
		setResult(4700);
		finish();
	}

	/**
	 * Deletes the pregnancy record outright, then refreshes the cached start-with-pregnancy list
	 * so it matches the database.
	 */
	private void removePregnancyNote()
	{

		int oldDate =	ApplicationPeriodTrackerLite.getEstimatedBabyDate();
		Periods period = new Periods (0, 3, oldDate, oldDate);
		ApplicationPeriodTrackerLite.getDatabaseUtilities().deletePeriod(period);
		ApplicationPeriodTrackerLite.endPregnancyMode();
		ApplicationPeriodTrackerLite.updatePeriodStartWithPregList();
		setResult(4700);
		finish();
	}

	/**
	 * Dialog fragment wrapping a DatePickerDialog; onDateChanged keeps pickerYear/Month/Day
	 * current and the save button reads them.
	 */
	public static class DatePickerFragment extends DialogFragment
	{
		/**
		 * A weak reference, so holding it does not keep the activity from being collected.
		 */
		WeakReference<ActivityPregnancyDone> parentWeakReference;
		int pickerYear;
		int pickerMonth; 
		int pickerDay;
		String dialogTitle;
		DatePickerDialog dialog;

		public void setParentActivity (ActivityPregnancyDone parentActivity)
		{
			parentWeakReference = new WeakReference<ActivityPregnancyDone>(parentActivity);
		}

		/**
		 * getArguments() must already return a bundle, which showDatePicker guarantees by calling
		 * setArguments first.
		 */
		public void setYYYYMMDD (int ymd)
		{
			// Kept in the arguments, which a fragment recreated after a rotation gets back.
			getArguments().putInt("yyyymmdd", ymd);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) 
		{

			// The start date and title are read from the arguments each time the dialog is built,
			// so a recreated dialog opens on the stored date.
			Calendar calendar = CalendarView.getCalendarFromYyyymmdd(getArguments().getInt("yyyymmdd"));
			pickerDay = calendar.get(Calendar.DAY_OF_MONTH);
			pickerMonth = calendar.get(Calendar.MONTH);
			pickerYear = calendar.get(Calendar.YEAR);
			dialogTitle = getArguments().getString("title");


			// No OnDateSetListener is passed; the chosen date is taken from the fields in the save
			// button's listener instead.
			dialog = new DatePickerDialog(getActivity(), null, pickerYear, pickerMonth, pickerDay)
			{

				// Replaces the default handler: it shows the title followed by the formatted
				// selected date and records the pick in the fields.
				@Override
				public void onDateChanged(DatePicker view, int year, int month,
						int day) 
				{
					Log.d("onClick", "onDateChanged->");
					Calendar selectedDate = Calendar.getInstance();
					selectedDate.clear();
					selectedDate.set(year, month, day);

					Log.d("onDateChanged", "dialogTitle->" + dialogTitle);
					dialog.setTitle(dialogTitle + " " + CalendarView.getDateString(selectedDate, true));

					pickerYear = year;
					pickerMonth = month;
					pickerDay = day;
				}
			};

			// Save sits in the negative slot and cancel in the positive one; only the labels
			// decide what the user sees.
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_save), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					Log.d("onClick", "save");
					// Casts the host activity, so this fragment must be shown from
					// ActivityPregnancyDone.
					ActivityPregnancyDone parentActivity = (ActivityPregnancyDone) getActivity();
					parentActivity.savePregnancyEndDate(pickerYear, pickerMonth, pickerDay);
				}
			});

			dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.button_cancel), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					Log.d("onClick", "cancel");
				}
			});

			dialog.setTitle(dialogTitle);

			return dialog;
		}



		public void onDateSet(DatePicker view, int pickerYear, int pickerMonth, int pickerDay) {

			ActivityPregnancyDone parentActivity = parentWeakReference.get();
			parentActivity.savePregnancyEndDate(pickerYear, pickerMonth, pickerDay);

		}
	}
}
