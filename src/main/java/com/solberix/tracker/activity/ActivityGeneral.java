/*
 * Settings screen: three toggles write display options straight through to
 * ApplicationPeriodTrackerLite. The other click handlers open sub-screens or dialogs for symptoms,
 * moods, units, abstinence, the cycle numbers and legacy imports. Each toggle is first set from
 * its stored value and only then given its listener, so loading the screen writes nothing back.
 * Analytics tracking follows the activity lifecycle through onStart and onStop, and the skin is
 * reapplied on every resume.
 */
package com.solberix.tracker.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.google.analytics.tracking.android.EasyTracker;
import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;

public class ActivityGeneral extends ActivityBackupSupport
{
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_general);
		
		ToggleButton dayCycle = (ToggleButton) findViewById(R.id.toggle_display_cycle_day);
		//lockToEnElements
		ToggleButton lockToEN = (ToggleButton) findViewById(R.id.togglebutton_show_app_in_eng);
		ToggleButton monSunCalendar = (ToggleButton) findViewById(R.id.toggle_mon_sun);
 
		// Display Cycle Day
		dayCycle.setChecked(ApplicationPeriodTrackerLite.isShowDayCycle());
		dayCycle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked)
			{
				// Each change is saved at once; there is no separate save step on leaving the
				// screen.
				ApplicationPeriodTrackerLite.setShowDayCycle (isChecked);
			}
		
		});
		
		// Mon-Sun View
		monSunCalendar.setChecked(ApplicationPeriodTrackerLite.isMonSunCalendar());
		monSunCalendar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) 
			{
				ApplicationPeriodTrackerLite.setMonSunCalendar(isChecked);
			}
		
		});
		
		// lock to english
		lockToEN.setChecked(ApplicationPeriodTrackerLite.isLocaleLockedToEN());
		lockToEN.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) 
			{
				ApplicationPeriodTrackerLite.lockLocaleToEN(isChecked);
			}
		
		});
	}	
	
	public void backClick(View view)
	{
		// Delegates to normal back handling, so the on-screen back button behaves like the system
		// Back key.
		onBackPressed();
	}
	
	@Override
	protected void applySkin()
	{
		// Re-read on each resume, so a skin chosen elsewhere shows here when the user returns.
		// Only the title bar and back button get new backgrounds.
		this.skinName = ApplicationPeriodTrackerLite.getSkin();
		setBackgroundById(R.id.layout_appearance_titlebar);
		setBackgroundById(R.id.button_appearance_back);		
	}	
	@Override
	protected void onResume()
	{
		super.onResume();
		applySkin();
	}
	
	@Override
	public void onStart() 
	{
		super.onStart();
		// Paired with activityStop in onStop, so the tracker is told both when this screen becomes
		// visible and when it is hidden.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() 
	{
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
	
	public void hideShowSymptomsClick(View view)
	{
		Intent myIntent = new Intent(ActivityGeneral.this, ActivityHideShowSymptoms.class);
		startActivity(myIntent);
	}
	public void hideShowMoodsClick(View view)
	{
		Intent myIntent = new Intent(ActivityGeneral.this, ActivityHideShowMoods.class);
		startActivity(myIntent);
	}
	
	public void widgetClick(View view)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.dialog_widget_text);
		// The neutral button only closes the dialog; this entry shows instructions and changes no
		// setting.
		builder.setNeutralButton("OK", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		builder.show();
	}
	
	/**
	 * The three number handlers open the same ActivitySettingsNumbers screen and differ only in
	 * the type extra: 1 for cycle length, 2 for period length and 3 for ovulation.
	 */
	public void periodLengthClick (View view)
	{
		Intent myIntent = new Intent(ActivityGeneral.this, ActivitySettingsNumbers.class);
		myIntent.putExtra("type", 2);
		startActivity(myIntent);
		
	}
	
	public void cycleLengthClick (View view)
	{
		Intent myIntent = new Intent(ActivityGeneral.this, ActivitySettingsNumbers.class);
		myIntent.putExtra("type", 1);
		startActivity(myIntent);		
	}
	
	public void ovulationClick (View view)
	{
		Intent myIntent = new Intent(ActivityGeneral.this, ActivitySettingsNumbers.class);
		myIntent.putExtra("type", 3);
		startActivity(myIntent);		
	}
	
	public void weighTempUnitsClick (View view)
	{
		Intent myIntent = new Intent(ActivityGeneral.this, ActivityUnits.class);
		startActivity(myIntent);		
	}
	
	/*****************************************************
	 * Legacy code compatibility
	 *****************************************************/
	public void legacyRestoreiPhoneClick (View view)
	{
		// showDialog passes the id to the activity's onCreateDialog. The id constant comes from
		// ActivityBackupSupport.
		showDialog(DIALOG_IMPORT_DATA_IPHONE);
		boolean isFirstTemp = ApplicationPeriodTrackerLite.isFirstTemp();
		boolean isFirstWeight = ApplicationPeriodTrackerLite.isFirstWeight();

	}
	
	public void legacyRestoreFromMyPeriodOvulationClick (View view)
	{
		// Same flow as the iPhone import, but with the other import dialog id.
		showDialog(DIALOG_IMPORT_DATA);
		boolean isFirstTemp = ApplicationPeriodTrackerLite.isFirstTemp();
		boolean isFirstWeight = ApplicationPeriodTrackerLite.isFirstWeight();
	}
			
	public void abstinenceClick(View view)
	{
		Intent myIntent = new Intent(ActivityGeneral.this, ActivityAbstinenceMode.class);
		startActivity(myIntent);
	}	
	
}
