/*
 * Pregnancy-mode screen built around one toggle. Switching it on computes an estimated delivery
 * date 280 days after a period start, stores a pregnancy record unless that date is already
 * logged, turns the mode on and shows the date. Switching it off opens ActivityPregnancyDone for a
 * result. That result either finishes this screen, when the pregnancy was ended there, or puts the
 * toggle back to the stored mode when the user backed out, using fromResume so the reset is not
 * handled as a new click.
 */
package com.solberix.tracker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.analytics.tracking.android.EasyTracker;
import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.container.Periods;
import com.solberix.tracker.utils.CustomDialog;
import com.solberix.tracker.widgets.CalendarView;

import java.util.ArrayList;
import java.util.Calendar;

public class ActivityPregnancyMode extends SuperActivity {


	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pregnancy_mode);

		final RelativeLayout layoutEstimate = (RelativeLayout) findViewById(R.id.layout_estimated_delivery);
		final TextView textPregnant = (TextView) findViewById(R.id.text_im_pregnant);

		final ToggleButton togglePregn = (ToggleButton) findViewById(R.id.toggle_temp);
		// Initial state is set before the listener is attached, so it does not trigger the
		// listener.
		togglePregn.setChecked(ApplicationPeriodTrackerLite.isPregnancyMode());
		togglePregn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				
				// Swallows one change event after onActivityResult has reset the toggle.
				if (fromResume)
				{
					fromResume = false;
				}
				else
				{	
					if (isChecked)
					{
						int dateForBaby = CalendarView.getYyyymmddFromCalendar(calculateDateForBaby());
						Periods periodPreg = new Periods(0, 3, dateForBaby, dateForBaby);

						// A true result is handled as the date being already logged: a notice is
						// shown, nothing is inserted and the toggle is unchecked.
						if (ApplicationPeriodTrackerLite.getDatabaseUtilities().updatePeriodByYyyymmdd(periodPreg))
						{
							CustomDialog customDialog = new CustomDialog(ActivityPregnancyMode.this, getString(R.string.info), getString(R.string.activity_home_text_date_already_logged));
							customDialog.show();
							
							togglePregn.setChecked(false);
						}
						else
						{
							layoutEstimate.setVisibility(View.VISIBLE);
							// The record is inserted first, then the mode flag and list refresh,
							// and the estimated date is stored last; ActivityPregnancyDone reads
							// that date to find this record again.
							ApplicationPeriodTrackerLite.getDatabaseUtilities().insertPeriod(periodPreg);
							ApplicationPeriodTrackerLite.setPregnancyMode(isChecked);
							ApplicationPeriodTrackerLite.updatePeriodStartWithPregList();
							ApplicationPeriodTrackerLite.setEstimatedBabyDate(dateForBaby);
							
							// -1 is treated as no stored estimate, and the text is then left
							// unchanged.
							if (ApplicationPeriodTrackerLite.getEstimatedBabyDate() != -1)
							{
								textPregnant.setText(CalendarView.getDateString(ApplicationPeriodTrackerLite.getEstimatedBabyDate(), true));
							}
						}
					}
					else
					{

						// Request code 4700 is the one matched in onActivityResult.
						Intent i = new Intent(ActivityPregnancyMode.this, ActivityPregnancyDone.class);
						ActivityPregnancyMode.this.startActivityForResult(i, 4700);

					}
				}
			}
		});

		Log.d("PregnancyMode", "pregnancy status->" + ApplicationPeriodTrackerLite.isPregnancyMode());


		// The estimate row is visible only while pregnancy mode is on.
		if (ApplicationPeriodTrackerLite.isPregnancyMode())
		{
			layoutEstimate.setVisibility(View.VISIBLE);
			if (ApplicationPeriodTrackerLite.getEstimatedBabyDate() != -1)
			{
				textPregnant.setText(CalendarView.getDateString(ApplicationPeriodTrackerLite.getEstimatedBabyDate(), true));
			}
		}
		else
		{
			layoutEstimate.setVisibility(View.GONE);
		}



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
	protected void onResume() {

		applySkin();

		// Refreshes the shown date on each resume, picking up changes made while this screen was
		// in the background.
		TextView textPregnant = (TextView) findViewById(R.id.text_im_pregnant);
		if (ApplicationPeriodTrackerLite.getEstimatedBabyDate() != -1)
		{
			textPregnant.setText(CalendarView.getDateString(ApplicationPeriodTrackerLite.getEstimatedBabyDate(), true));
		}

		super.onResume();
	}	

	/**
	 * Takes the first entry in list order whose type is not 3 and adds 280 days to it. For
	 * example, a start 10 days ago yields a date 270 days from today. With no such entry, today
	 * plus 280 days is used.
	 */
	public static Calendar calculateDateForBaby()
	{

		ArrayList<Periods> startPeriods = ApplicationPeriodTrackerLite.getPeriodStartWithPregList();

		Calendar cal = Calendar.getInstance();
		if (!startPeriods.isEmpty())
		{
			for (Periods p: startPeriods)
			{
				Log.d("Pregnancy Page", "type->" + p.getType());
				if (p.getType() != 3)
				{
					Log.d("Pregnancy Page", "date->" + p.getYyyymmdd());
					cal = CalendarView.getCalendarFromYyyymmdd(p.getYyyymmdd());
					cal.add(Calendar.DAY_OF_YEAR, 280);
					return cal;
				}
			}
		}

		// no usable period start: count from today
		cal.add(Calendar.DAY_OF_YEAR, 280);
		return cal;
	}

	public void onClickDelivery (View v)
	{
		Intent intent = new Intent (this, ActivityDueDate.class);
		startActivity(intent);
	}

	public void backClick (View v)
	{
		onBackPressed();
	}

	@Override
	protected void applySkin() {
		skinName = ApplicationPeriodTrackerLite.getSkin();

		setBackgroundById(R.id.layout_pregnancy_mode_titlebar);
		setBackgroundById(R.id.button_pregnancy_mode_back);

	}

	private boolean fromResume; // set when the toggle is reset programmatically, so that change is not handled as a user click

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		super.onActivityResult(requestCode, resultCode, data);
		Log.d("ActivityNewAccount", "onActivityResult");

		if (requestCode == 4700)
		{
			// 4700 means pregnancy mode was ended on that screen, so this screen closes too.
			if (resultCode == 4700)
			{
				finish();
			}
			else if (resultCode == 4500)
			{
				// Set before setChecked so the listener ignores this programmatic change.
				fromResume = true;
				final ToggleButton togglePregn = (ToggleButton) findViewById(R.id.toggle_temp);
				togglePregn.setChecked(ApplicationPeriodTrackerLite.isPregnancyMode());
			}

		}
	}


}
