/*
 * Edits or deletes one period start, chosen by the "id" and "yyyymmdd" extras. The activity's day,
 * month and year fields hold the shown date and are shared with the nested DatePickerFragment,
 * which reads them to seed its dialog and writes the picked date into them before calling
 * savePeriod. savePeriod moves the row only when no period exists on the new date, then refreshes
 * the start list, alarms and widget. onClickLayout chooses between opening the picker and
 * confirming a delete by the tapped view's tag.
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
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.utils.CustomDialog;
import com.solberix.tracker.widgets.CalendarView;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public class ActivityEditPeriod extends SuperActivity {

	/**
	 * The month is zero-based, as in Calendar; without extras all three stay 0.
	 */
	int day, month, year;
	private DatePickerFragment datePickerFragment;
	/**
	 * Date of the edited period as yyyymmdd; it follows the period when savePeriod moves it, so a
	 * later delete targets the new date.
	 */
	private int yyyymmdd;
	/**
	 * Row id used by savePeriod to move the period.
	 */
	private int id_2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_period);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			id_2 = bundle.getInt("id");

			yyyymmdd = bundle.getInt("yyyymmdd");

			Calendar calendar = CalendarView
					.getCalendarFromYyyymmdd(yyyymmdd);
			day = calendar.get(Calendar.DAY_OF_MONTH);
			month = calendar.get(Calendar.MONTH);
			year = calendar.get(Calendar.YEAR);
		}

		TextView editPeriodTextView = (TextView) findViewById(R.id.textview_edit_period);
		editPeriodTextView.setText(getString(R.string.activity_data_period_start) + ":");

		updatePeriodDate();
	}

	@Override
	protected void applySkin() {
		skinName = ApplicationPeriodTrackerLite.getSkin();

		setBackgroundById(R.id.button_about_back);
		setBackgroundById(R.id.button_edit_period_save);
		setBackgroundById(R.id.layout_about_titlebar);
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
	public void onBackPressed() {
		super.onBackPressed();
	}

	public void onClickLayout(View v) {
		// The view tag must hold an integer string: tag 1 opens the date picker and any other
		// value asks whether to delete the period.
		int elementTag = Integer.valueOf(v.getTag().toString());

		switch (elementTag) {
		case 1:
			// The fragment is built once and reused, so its parent and title arguments are set
			// only on first use.
			if (datePickerFragment == null) {
				datePickerFragment = new DatePickerFragment();
				datePickerFragment.setParentActivity(this);
				Bundle args = new Bundle();
				args.putString("title", getString(R.string.time_picker_choose_start));
				datePickerFragment.setArguments(args);
			}

			datePickerFragment.show(getSupportFragmentManager(), "datePicker");
			break;
		default:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.delete_period_start_dialog_text));
			builder.setPositiveButton(getString(R.string.button_ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							// Deletion uses the period's current date (moved by savePeriod).
							// After it the start list, alarms and widget are refreshed.
							ApplicationPeriodTrackerLite.getDatabaseUtilities()
									.deletePeriodByYyyymmdd(yyyymmdd);
							ApplicationPeriodTrackerLite.updatePeriodStartWithPregList();
							ActivityAlert.refreshAlarms(ActivityEditPeriod.this);
							ApplicationPeriodTrackerLite.updateWidget(ActivityEditPeriod.this);
							onBackPressed();
						}
					});
			builder.setNegativeButton(getString(R.string.button_cancel), null);
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}
	}

	public void savePeriod() {

		// Packs the date with a one-based month: year 2024, month 0 and day 9 give 20240000 + 100
		// + 9, which is 20240109.
		int yyymmdd = year * 10000 + (month + 1) * 100 + day;
		if (!ApplicationPeriodTrackerLite.getDatabaseUtilities()
				.periodOnDateExists(yyymmdd, 0)) {
			ApplicationPeriodTrackerLite.getDatabaseUtilities()
					.updatePeriodById(yyymmdd, id_2);
			// Keeping this field in step lets the picker tell that the move happened and lets a
			// delete find the row.
			yyyymmdd = yyymmdd;
			ApplicationPeriodTrackerLite.updatePeriodStartWithPregList();

			ActivityAlert.refreshAlarms(this);
			ApplicationPeriodTrackerLite.updateWidget(this);

		} else {
			new CustomDialog(this, "Info",
								   "Period for current date, already exist!").show();
		}
	}

	public void backClick(View v) {
		onBackPressed();
	}

	final void updatePeriodDate() {
		TextView dateTextView = (TextView) findViewById(R.id.edittext_edit_period);
		// Shows the text from CalendarView.getMonth for the zero-based month, then the day, a
		// comma and the year.
		String dateString = String.format("%s %d, %d",
				CalendarView.getMonth(month), day, year);

		dateTextView.setText(dateString);
	}

	/**
	 * Date picker dialog for a new start date that holds the activity only through a weak
	 * reference, so an open dialog does not keep the activity reachable.
	 */
	public static class DatePickerFragment extends DialogFragment {

		WeakReference<ActivityEditPeriod> editPeriodWeakReference;

		/**
		 * Working date of the picker, seeded from the activity and updated on each change; it
		 * reaches the activity only when save is pressed.
		 */
		int pickerDay;
		int pickerMonth;
		int pickerYear;

		public void setParentActivity(ActivityEditPeriod activityData) {
			this.editPeriodWeakReference = new WeakReference<ActivityEditPeriod>(activityData);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			// setParentActivity is called before show(). A fragment the system rebuilt after a
			// rotation takes its activity instead.
			if (editPeriodWeakReference == null || editPeriodWeakReference.get() == null) {
				setParentActivity((ActivityEditPeriod) getActivity());
			}
			final ActivityEditPeriod editPeriod = editPeriodWeakReference.get();

			pickerDay = editPeriod.day;
			pickerMonth = editPeriod.month;
			pickerYear = editPeriod.year;

			final String title = getArguments().getString("title");

			// No date-set listener is passed; changes are tracked by overriding onDateChanged and
			// applied only by the save button.
			DatePickerDialog dpdlg = new DatePickerDialog (getActivity(), null, pickerYear, pickerMonth, pickerDay) {
				public void onDateChanged(DatePicker view, int selectedYear,
						int selectedMonth, int selectedDay) {
					Log.d("onClick", "onDateChanged->");
					pickerYear = selectedYear;
					pickerMonth = selectedMonth;
					pickerDay = selectedDay;
				}
			};

			dpdlg.setTitle(title);

			// Save sits on the negative button and cancel on the positive one; cancel only logs,
			// so the activity fields stay unchanged.
			dpdlg.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_save),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							Log.d("onClick", "save");

							ActivityEditPeriod editPeriod = editPeriodWeakReference.get();

							// The picked date is copied into the activity before the period is
							// saved, since savePeriod reads those fields. If the period was not
							// moved, the previous date is put back before the text is updated.
							int oldYear = editPeriod.year;
							int oldMonth = editPeriod.month;
							int oldDay = editPeriod.day;
							editPeriod.year = pickerYear;
							editPeriod.month = pickerMonth;
							editPeriod.day = pickerDay;
							editPeriod.savePeriod();
							// savePeriod sets yyyymmdd to the picked date only when it moved the
							// row, so a mismatch means the move was refused: picking a date that
							// already has a period leaves yyyymmdd at its old value and the fields
							// are rolled back.
							if (editPeriod.yyyymmdd != pickerYear * 10000 + (pickerMonth + 1) * 100 + pickerDay) {
								editPeriod.year = oldYear;
								editPeriod.month = oldMonth;
								editPeriod.day = oldDay;
							}
							editPeriod.updatePeriodDate();
						}
					});

			dpdlg.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.button_cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							Log.d("onClick", "cancel");
						}
					});
			dpdlg.setTitle(title);

			return dpdlg;
		}

		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			ActivityEditPeriod editPeriod = editPeriodWeakReference.get();

			editPeriod.year = selectedYear;
			editPeriod.month = selectedMonth;
			editPeriod.day = selectedDay;
			editPeriod.updatePeriodDate();
		}
	}
}
