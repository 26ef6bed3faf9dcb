/*
 * Lets the user edit a first and a last name passed in as the "first_name" and "last_name" extras.
 * Each field has a clear button, which is visible only while its field holds text, and key events
 * keep that visibility current. The back button writes both current values into the launching
 * intent as "edited_first_name" and "edited_last_name", sets it as the result with code 1000 and
 * closes the screen.
 */
package com.solberix.tracker.social.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.activity.SuperActivity;

public class ActivityEditName extends SuperActivity {
	
	/**
	 * Original values from the extras, or null if absent; backClick compares the fields against
	 * them.
	 */
	private String firstName;
	private String lastName;
	
	private TextView firstNameTextView;
	private TextView lastNameTextView;
	
	private Button firstCloseButton;
	private Button lastCloseButton;
	
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_editname);
		
		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			firstName = (String) extras.getSerializable("first_name");
			lastName = (String) extras.getSerializable("last_name");
		}
		
		firstCloseButton = (Button) findViewById(R.id.button_edit_first_close);
		lastCloseButton = (Button) findViewById(R.id.button_edit_last_close);
		
		firstNameTextView = (TextView) findViewById(R.id.textView_first_name_value);
		lastNameTextView = (TextView) findViewById(R.id.textView_last_name_value);
		
		// Each clear button starts visible only if the matching name is non-empty; a null name
		// counts as empty.
		if (firstName != null && firstName.length() > 0)
			firstCloseButton.setVisibility(View.VISIBLE);
		else
			firstCloseButton.setVisibility(View.INVISIBLE);
		
		if (lastName != null && lastName.length() > 0)
			lastCloseButton.setVisibility(View.VISIBLE);
		else
			lastCloseButton.setVisibility(View.INVISIBLE);
		
		firstNameTextView.setText(firstName);
		// The listener rechecks the length on each key event and returns false, so the field still
		// handles the key itself.
		firstNameTextView.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, final int keyCode, final KeyEvent event) {
				TextView txt = ((TextView) v);
				
				if (txt.getText().length() > 0)
					firstCloseButton.setVisibility(View.VISIBLE);
				else
					firstCloseButton.setVisibility(View.INVISIBLE);
				firstCloseButton.invalidate();
				return false;
			}
		});
		
		lastNameTextView.setText(lastName);
		lastNameTextView.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, final int keyCode, final KeyEvent event) {
				TextView txt = ((TextView) v);
				
				if (txt.getText().length() > 0)
					lastCloseButton.setVisibility(View.VISIBLE);
				else
					lastCloseButton.setVisibility(View.INVISIBLE);
				lastCloseButton.invalidate();
				return false;
			}
		});
	}
	
	@Override
		protected void onResume() {
		super.onResume();
		applySkin();
	}
	
	@Override
		public void onStart() {
		super.onStart();
	}
	
	@Override
		public void onStop() {
		super.onStop();
	}
	
	@Override
		protected void applySkin() {
		super.skinName = ApplicationPeriodTrackerLite.getSkin();
		this.setBackgroundById(R.id.layout_edit_name_titlebar);
		this.setBackgroundById(R.id.button_edit_name_back);
	}
	
	@Override
		public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.pop_in, R.anim.pop_out);
	}
	
	public void backClick(final View v) {
		// The launching intent is reused as the result, so its original extras go back along with
		// the edited ones.
		final Intent data = getIntent();
		
		String strFirstName = firstNameTextView.getText().toString();
		
		// Either branch stores the field's current text: equal strings store the original, and
		// unequal ones store the new text; a null original never equals, so the field text is
		// used.
		if (!strFirstName.equals(firstName)) {
			data.putExtra("edited_first_name", strFirstName);
		}
		else {
			data.putExtra("edited_first_name", firstName);
		}
		
		String strLastName = lastNameTextView.getText().toString();
		
		if (!strLastName.equals(lastName)) {
			data.putExtra("edited_last_name", strLastName);
		}
		else {
			data.putExtra("edited_last_name", lastName);
		}
		
		// The result code is 1000, so the caller has to test for that value, not RESULT_OK.
		setResult(1000, data);
		
		onBackPressed();
	}
	
	public void eraseLastClick(final View v) {
		// setText does not pass through the key listener, so the clicked clear button is hidden
		// directly.
		lastNameTextView.setText("");
		v.setVisibility(View.INVISIBLE);
		v.invalidate();
	}
	
	public void eraseFirstClick(final View v) {
		firstNameTextView.setText("");
		v.setVisibility(View.INVISIBLE);
		v.invalidate();
	}
}
