/*
 * Edits a three-part place, prefilled from the "country", "state" and "city" extras. Only the
 * on-screen back button returns the trimmed values: it writes them into the launching intent and
 * sets the result before closing. The device back key closes without setting that result.
 */
package com.solberix.tracker.social.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.activity.SuperActivity;

/**
 * Lets the user type country, state and city. backClick returns them with result code 2100, which
 * ActivityLocation reads.
 */
public class ActivityManualLocation extends SuperActivity {

	private EditText countryEditText;
	private EditText stateEditText;
	private EditText cityEditText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manual_location);

		countryEditText = (EditText) findViewById(R.id.editText_country);
		stateEditText = (EditText) findViewById(R.id.editText_state);
		cityEditText = (EditText) findViewById(R.id.editText_city);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// A missing key gives null, which leaves that field empty.
			countryEditText.setText(extras.getString("country"));
			stateEditText.setText(extras.getString("state"));
			cityEditText.setText(extras.getString("city"));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		applySkin();
	}

	@Override
	protected void applySkin() {
		skinName = ApplicationPeriodTrackerLite.getSkin();
		setBackgroundById(R.id.layout_manual_location_titlebar);
		setBackgroundById(R.id.button_manual_location_back);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.pop_in, R.anim.pop_out);
	}

	public void backClick(View v) {
		Intent data = getIntent();
		// Values are trimmed, so " Lyon " comes back as "Lyon", and an empty field comes back as
		// an empty string.
		data.putExtra("country", countryEditText.getText().toString().trim());
		data.putExtra("state", stateEditText.getText().toString().trim());
		data.putExtra("city", cityEditText.getText().toString().trim());
		// Set before onBackPressed, because the result has to be in place before the activity
		// finishes.
		setResult(2100, data);
		onBackPressed();
	}
}
