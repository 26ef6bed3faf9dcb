/*
 * Lets the user switch two display preferences, hiding intimacy entries and hiding ovulation and
 * fertility, each backed by a static getter and setter on ApplicationPeriodTrackerLite. The
 * toggles are seeded from the stored values in onCreate and write every change straight back, so
 * there is no save step. The skin is reapplied on each resume.
 */
package com.solberix.tracker.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;

public class ActivityAbstinenceMode extends SuperActivity{
	private ToggleButton btnHideIntimacy ;
	private ToggleButton btnHideOvul;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_abstinence_mode);

		btnHideIntimacy = (ToggleButton) findViewById(R.id.toggle_hide_intimacy);
		btnHideOvul = (ToggleButton) findViewById(R.id.toggle_hide_ovul_fert);


		// Checked state is set before the listeners are attached, so seeding the toggles does not
		// write the stored values back.
		btnHideIntimacy.setChecked(ApplicationPeriodTrackerLite.isHideIntimacy());
		btnHideOvul.setChecked(ApplicationPeriodTrackerLite.isHideOvulAndFertility());

		btnHideIntimacy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				ApplicationPeriodTrackerLite.setHideIntimacy(isChecked);

			}
		});

		btnHideOvul.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				ApplicationPeriodTrackerLite.setHideOvulAndFertility(isChecked);

			}
		});


	}


	public void backClick(View v){
		onBackPressed();
	}
	@Override
	protected void applySkin(){
		skinName = ApplicationPeriodTrackerLite.getSkin();
		setBackgroundById(R.id.layout_abstinence_mode_titlebar);
		setBackgroundById(R.id.button_abstinence_mode_back);
	}
	@Override
	protected void onResume(){
		super.onResume();
		applySkin();

	}
}
