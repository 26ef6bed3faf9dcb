/*
 * Collects a first and last name for a new profile, picks a default photo from the current skin,
 * and passes all three on to ActivityAgeOptions. The text watchers copy each field into a string
 * field and restart a 500 ms timer on delayHandler; only when that timer fires does
 * enableDisableNext decide whether Next is enabled. nextClick starts the age screen for a result,
 * and onActivityResult also closes this screen when a result code of 3000 comes back.
 */
package com.solberix.tracker.social.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.activity.SuperActivity;

import java.util.HashMap;
import java.util.Map;

public class ActivityUpdateProfileName extends SuperActivity {

	private TextView firstNameTextView;
	private TextView lastNameTextView;
	
	private String firstName;
	private String lastName;
	
	private Button nextButton;
	/**
	 * Runs delayerRunnable on the main thread. Both watchers share it, so typing in either field
	 * restarts the same timer.
	 */
	private Handler delayHandler;
	
	/**
	 * Set once in onCreate from the skin at that time; applySkin in onResume doesn't change it.
	 */
	private Bitmap photoBitmap;

	/**
	 * Used both as the request code for ActivityAgeOptions and as the result code that closes this
	 * screen.
	 */
	private final int AGE_OPTIONS_RESULT_CODE = 3000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_update_profilename);

		delayHandler = new Handler();
		
		firstNameTextView = (TextView) findViewById(R.id.textView_first_name_value);
		lastNameTextView = (TextView) findViewById(R.id.textView_last_name_value);
		nextButton = (Button) findViewById(R.id.button_update_name_next);

		firstNameTextView.addTextChangedListener(new TextWatcher(){
		    public void afterTextChanged(Editable s) {
		    	firstName = firstNameTextView.getText().toString();
				// Removing the pending run before posting a new one turns a burst of keystrokes
				// into a single check. For example, typing "Ann" quickly runs enableDisableNext
				// once, 500 ms after the last letter.
				delayHandler.removeCallbacks(delayerRunnable);
				delayHandler.postDelayed(delayerRunnable, 500);
		    }
		    public void  beforeTextChanged(CharSequence s, int start, int count, int after){}
		    public void  onTextChanged(CharSequence s, int start, int before, int count){}
		});
		
		lastNameTextView.addTextChangedListener(new TextWatcher(){
		    public void afterTextChanged(Editable s) {
		    	lastName = lastNameTextView.getText().toString();
				delayHandler.removeCallbacks(delayerRunnable);
				delayHandler.postDelayed(delayerRunnable, 500);
		    }
		    public void  beforeTextChanged(CharSequence s, int start, int count, int after){}
		    public void  onTextChanged(CharSequence s, int start, int before, int count){}
		});

		getDefaultProfileBasedOnSkin();
		
	} // onCreate
	
	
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

	/**
	* Sets the activity background, based on the current user-selected skin
	*/
	@Override
	protected void applySkin() {
		skinName = ApplicationPeriodTrackerLite.getSkin();
		setBackgroundById(R.id.layout_update_name_titlebar);
		setBackgroundById(R.id.button_update_name_back);
		setBackgroundById(R.id.button_update_name_next);
	}



	/**
	 * Called when the user has pressed the android back-button.
	 * We want to close the activity and transition using a slide animation
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.pop_in, R.anim.pop_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data){

		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, not requestCode, so a 3000 result from the age screen
		// closes this screen as well.
		if (resultCode == AGE_OPTIONS_RESULT_CODE) {
			onBackPressed();
		}
	}

	/**
	 * Closes this activity
	 * @param v A reference to the current view
	 */
	public void backClick(View v){
		onBackPressed();
	}
	
	public void nextClick(View v){
		
		Log.d("ActivityUpdateProfileName", "nextClick");
		
		Intent i = new Intent(this, ActivityAgeOptions.class);
		i.putExtra("firstName", firstName);
		i.putExtra("lastName", lastName);
		i.putExtra("imageType", "user[photo]");
		i.putExtra("imageFilename", "photo.jpeg");
		// The default avatar bitmap travels to the next screen as a Parcelable extra.
		i.putExtra("photoData", photoBitmap);
		startActivityForResult(i, AGE_OPTIONS_RESULT_CODE);
		overridePendingTransition(R.anim.push_in, R.anim.push_out);
		
	}
	
	private Runnable delayerRunnable = new Runnable() {
		public void run() {
			enableDisableNext();
		}
	};
	
	private void enableDisableNext() {
		
		boolean enabled = true;
		
		// Next is enabled only when both names are non-null and non-empty; a name made only of
		// spaces still counts as filled.
		if	(
			(firstName == null) || (firstName.length() < 1)
			||
			(lastName == null) || (lastName.length() < 1)
			) {
			enabled = false;
		}
		
		nextButton.setEnabled(enabled);
	}
	
	private void getDefaultProfileBasedOnSkin() {
		
		skinName = ApplicationPeriodTrackerLite.getSkin();
		
		// Skin names are compared ignoring case; for example "THEME_GLAMG_" selects
		// drawable/glam_icon. An unmatched skin leaves avatar empty, so getIdentifier finds
		// nothing and returns 0.
		String avatar = "";
		if (skinName.equalsIgnoreCase("theme_beachyg_")) {
			avatar = "@drawable/beachy_icon";
		}
		else if (skinName.equalsIgnoreCase("theme_girlyg_")) {
			avatar = "@drawable/girly_icon";
		}
		else if (skinName.equalsIgnoreCase("theme_glamg_")) {
			avatar = "@drawable/glam_icon";
		}
		else if (skinName.equalsIgnoreCase("theme_glowg_")) {
			avatar = "@drawable/glow_icon";
		}
		else if (skinName.equalsIgnoreCase("theme_holidayg_")) {
			avatar = "@drawable/holiday_icon";
		}
		else if (skinName.equalsIgnoreCase("theme_luxg_")) {
			avatar = "@drawable/lux_icon";
		}
		else if (skinName.equalsIgnoreCase("theme_natureg_")) {
			avatar = "@drawable/nature_icon";
		}
		else if (skinName.equalsIgnoreCase("theme_outdoorsyg_")) {
			avatar = "@drawable/outdoorsy_icon";
		}
		else if (skinName.equalsIgnoreCase("theme_partyg_")) {
			avatar = "@drawable/party_icon";
		}
		else if (skinName.equalsIgnoreCase("Period Tracker Original")) {
			avatar = "@drawable/original_icon";
		}
		else if (skinName.equalsIgnoreCase("theme_retrog_")) {
			avatar = "@drawable/retro_icon";
		}
		else if (skinName.equalsIgnoreCase("theme_stageg_")) {
			avatar = "@drawable/stage_icon";
		}
		
		// getIdentifier takes "type/name": the names above drop their leading '@'
		int imageResource = getResources().getIdentifier(avatar.replace("@", ""),null,getPackageName());
		
		photoBitmap = BitmapFactory.decodeResource(getResources(), imageResource);
	}
	
	private Map<String, Object> getUserInfoFromUI() {
		
		// Builds a map with the same name, image type and photo values as nextClick's extras, with
		// the filename given as "photo.jpg".
		Map<String, Object> userInfo = new HashMap<String, Object>();
		
		userInfo.put("firstName", firstName);
		userInfo.put("lastName", lastName);
		userInfo.put("imageType", "user[photo]");
		userInfo.put("imageFilename", "photo.jpg");
		userInfo.put("photoData", photoBitmap);
		
		return userInfo;
	}
}
