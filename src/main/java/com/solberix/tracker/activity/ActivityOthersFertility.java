/*
 * Lets the user record a day's fertility observations: an ovulation toggle, one of five cervical
 * mucus options, and one of three options each for cervical position, texture and opening. The
 * values live in a FertilityData object read from the "fertility_data" extra and returned the same
 * way with result code 1334 when the user goes back. onCreate replays stored values by feeding
 * them as tags to the same click handlers a tap uses, so images, backgrounds and selection flags
 * are restored together. FertilityData also has static helpers that turn its codes into display
 * strings.
 */
package com.solberix.tracker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.google.analytics.tracking.android.EasyTracker;
import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;

import java.io.Serializable;

public class ActivityOthersFertility extends SuperActivity {

	/**
	 * Working copy of the entry. onCreate fills it from the extra, the click handlers and the
	 * toggle listener write into it, and onBackPressed returns it.
	 */
	private FertilityData fertilityData;

	/**
	 * True initially, to indicate each respective option is not yet toggled
	 */
	private boolean isP1 = true;
	private boolean isP2 = true;
	private boolean isP3 = true;

	/**
	 * True initially, to indicate each respective option is not yet toggled
	 */
	private boolean isT1 = true;
	private boolean isT2 = true;
	private boolean isT3 = true;

	/**
	 * True initially, to indicate each respective option is not yet toggled
	 */
	private boolean is1 = true;
	private boolean is2 = true;
	private boolean is3 = true;

	/**
	 * Indexed by mucus code, 1 to 5, and index 0 is never used. After onClickLayout at most one
	 * entry is true, marking the option whose image is showing, so a second tap on it can be
	 * recognised as a deselect.
	 */
	private boolean [] isListChecked = new boolean [6];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_others_fertility);

		// Starts as an empty entry and is replaced when extras exist. getSerializable returns null
		// when the key is missing, and that case is handled by the null check below.
		fertilityData = new FertilityData();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			fertilityData = (FertilityData) extras.getSerializable("fertility_data");
		}

		// A detached View that only carries a tag, so each stored value goes through the handler a
		// real tap would use.
		View v = new View(this);
		if (fertilityData != null) {
			ToggleButton ovulatedToday = (ToggleButton) findViewById(R.id.toggle_ovulated_today);
			ovulatedToday.setChecked(fertilityData.isOvulatedToday());
			ovulatedToday.setSelected(fertilityData.isOvulatedToday());

			// Zero means no mucus choice. Any other code becomes the tag, e.g. 3 becomes "3" and
			// onClickLayout then shows the creamy image.
			if (fertilityData.getCervicalMucus() != 0) {
				v.setTag(fertilityData.getCervicalMucus() + "");
				onClickLayout(v);
			}

			// Only 0 is skipped here. A stored -1 still reaches the handler, where it hits the
			// default case and changes nothing because all the flags are still true.
			if (fertilityData.getCervicalPosition() != 0) {
				v.setTag(fertilityData.getCervicalPosition() + "");
				onClickPosition(v);
			}

			if (fertilityData.getCervicalTexture() != 0) {
				v.setTag(fertilityData.getCervicalTexture() + "");
				onClickTexture(v);
			}

			if (fertilityData.getCervicalOpening() != 0) {
				v.setTag(fertilityData.getCervicalOpening() + "");
				onClickOpening(v);
			}
		} else {
			// Mucus stays 0 and ovulation stays false, the int and boolean defaults.
			fertilityData = new FertilityData();
			v.setTag("-1");

			//to initialize it in case that it is not changed by the user
			fertilityData.setCervicalOpening(-1);
			fertilityData.setCervicalPosition(-1);
			fertilityData.setCervicalTexture(-1);
		}
	}

	/**
	 * Records the current skin name in the inherited skinName field, then restyles the title bar
	 * and back button through setBackgroundById. onResume calls it, so the skin is reapplied each
	 * time the screen returns.
	 */
	@Override
	protected void applySkin() {
		String skinName = ApplicationPeriodTrackerLite.getSkin();
		this.skinName = skinName;
		
		setBackgroundById(R.id.layout_about_titlebar);
		setBackgroundById(R.id.button_about_back);
	}


	/**
	 * The listener is attached after onCreate has set the toggle, so restoring the value does not
	 * pass through it. Each resume replaces the previous listener, and from then on every change
	 * keeps the data and the view's selected state equal to the checked state.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		applySkin();
		ToggleButton ovulatedToday = (ToggleButton) findViewById(R.id.toggle_ovulated_today);
		ovulatedToday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				fertilityData.setOvilatedToday(isChecked);
				buttonView.setSelected(isChecked);
			}
		});
		// Restored view state can differ from the data read from the intent, so align both.
		fertilityData.setOvilatedToday(ovulatedToday.isChecked());
		ovulatedToday.setSelected(ovulatedToday.isChecked());
	}

	/**
	 * onStart and onStop report this screen's start and stop to Google Analytics through
	 * EasyTracker.
	 */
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

	/**
	 * @param v
	 * 			This view should contain this format for tagging: 1, 2, 3, 4, 5
	 * 			to identify the view in which event MUCUS is previously checked
	 */
	public void onClickLayout (View v) {
		int select = -1;
		try{
			// The tag holds the mucus code, 1 to 5.
			select = Integer.parseInt(v.getTag().toString());
		}catch (NumberFormatException e) {
			e.printStackTrace();
		}

		// Turn off all images in previously clicked layouts
		if (isListChecked[select]) {//if same layout is clicked twice, back to initial
			// A second tap on the marked option hides every image and sets mucus to 0. For
			// example, tapping 2 twice leaves mucus at 0 and no image shown.
			setAllUnChecked();

			// Back to initial state
			for (int i = 1; i < 6; i++) {
				isListChecked[i] = false;
			}
		} else {//if different layouts are clicked
			// only the newly clicked layout stays marked
			for (int i = 1; i < 6; i++) {
				isListChecked[i] = false;
			}
			isListChecked[select] = true;
			//turn off the previous
			setAllUnChecked();

			// This must come after setAllUnChecked, which resets mucus to 0. In the other order
			// the stored mucus would end up 0.
			if (select != -1) {
				fertilityData.setCervicalMucus(select);
			}

			switch (select) {
			case 1:
				findViewById(R.id.image_dry).setVisibility(ImageView.VISIBLE);
				break;

			case 2:
				findViewById(R.id.image_sticky).setVisibility(ImageView.VISIBLE);
				break;

			case 3:
				findViewById(R.id.image_creamy).setVisibility(ImageView.VISIBLE);
				break;

			case 4:
				findViewById(R.id.image_watery).setVisibility(ImageView.VISIBLE);
				break;

			case 5:
				findViewById(R.id.image_egg).setVisibility(ImageView.VISIBLE);
				break;
			}
		}
	}

	/**
	 * Hides all five mucus images and clears the stored mucus to 0. Callers that select an option
	 * set the new code afterwards.
	 */
	private void setAllUnChecked() {
		findViewById(R.id.image_dry).setVisibility(ImageView.INVISIBLE);
		findViewById(R.id.image_sticky).setVisibility(ImageView.INVISIBLE);
		findViewById(R.id.image_creamy).setVisibility(ImageView.INVISIBLE);
		findViewById(R.id.image_watery).setVisibility(ImageView.INVISIBLE);
		findViewById(R.id.image_egg).setVisibility(ImageView.INVISIBLE);
		fertilityData.setCervicalMucus(0);
	}

	// CERVICAL POSITION
	public void onClickPosition (View v){
		// Position, texture and opening share one scheme: of the three flags, false marks the
		// option now chosen. Example, starting with all flags true: tap 2 gives background
		// position2, value 2 and isP2 false. Tapping 2 again gives position0, value -1 and isP2
		// true. Tapping 3 instead gives position0 and -1, then position3, value 3, isP3 false and
		// isP2 true.
		LinearLayout layPosition = (LinearLayout) findViewById(R.id.layout_positions);
		int tag = 0;
		try{
			tag = Integer.parseInt((String) v.getTag());
		}catch(NumberFormatException e)
		{
			e.printStackTrace();
		}
		// Something is chosen, so drop it first. The case below reselects only when the tapped
		// option was not the chosen one.
		if (!(isP1 && isP2 && isP3)) {
			layPosition.setBackgroundResource(R.drawable.position0);
			fertilityData.setCervicalPosition(-1);
		}

		switch (tag) {
		case 1:
			if (isP1) {
				layPosition.setBackgroundResource(R.drawable.position1);
				fertilityData.setCervicalPosition(1);
			}
			// Flip the tapped flag and reset the other two, so at most one flag is false.
			isP1 = !isP1;

			isP2 = true;
			isP3 = true;

			break;

		case 2:
			if (isP2) {
				layPosition.setBackgroundResource(R.drawable.position2);
				fertilityData.setCervicalPosition(2);
			}
			isP2 = !isP2;

			isP1 = true;
			isP3 = true;

			break;

		case 3:
			if (isP3) {
				layPosition.setBackgroundResource(R.drawable.position3);
				fertilityData.setCervicalPosition(3);
			}
			isP3 = !isP3;

			isP2 = true;
			isP1 = true;
			break;

		default:
			break;
		}

	}

	// TEXTURE
	public void onClickTexture (View v) {
		// Same scheme as onClickPosition, with flags isT1 to isT3, codes 1 to 3, -1 once a choice
		// is cleared, and backgrounds texture0 to texture3.
		LinearLayout layTexture = (LinearLayout) findViewById(R.id.layout_texture);
		int tag = 0;
		try{
			tag = Integer.parseInt((String) v.getTag());
		}catch(NumberFormatException e)
		{
			e.printStackTrace();
		}
		if (!(isT1 && isT2 && isT3)) {
			layTexture.setBackgroundResource(R.drawable.texture0);
			fertilityData.setCervicalTexture(-1);
		}

		switch (tag) {
		case 1:
			if (isT1) {
				layTexture.setBackgroundResource(R.drawable.texture1);
				fertilityData.setCervicalTexture(1);
			}
			isT1 = !isT1;

			isT2 = true;
			isT3 = true;

			break;

		case 2:
			if (isT2) {
				layTexture.setBackgroundResource(R.drawable.texture2);
				fertilityData.setCervicalTexture(2);
			}
			isT2 = !isT2;

			isT1 = true;
			isT3 = true;

			break;

		case 3:
			if (isT3) {
				layTexture.setBackgroundResource(R.drawable.texture3);
				fertilityData.setCervicalTexture(3);
			}
			isT3 = !isT3;

			isT1 = true;
			isT2 = true;

			break;

		default:
			break;
		}
	}

	// OPENING
	public void onClickOpening (View v) {
		// Same scheme again, with flags is1 to is3 and backgrounds opening0 to opening3.
		LinearLayout layOpening = (LinearLayout) findViewById(R.id.layout_opening);
		int tag = 0;
		try{
			tag = Integer.parseInt((String) v.getTag());
		}catch(NumberFormatException e)
		{
			e.printStackTrace();
		}
		if(!(is1 && is2 && is3))
		{
			layOpening.setBackgroundResource(R.drawable.opening0);
			fertilityData.setCervicalOpening(-1);
		}
		switch (tag) {
		case 1:
			if (is1) {
				layOpening.setBackgroundResource(R.drawable.opening1);
				fertilityData.setCervicalOpening(1);
			}
			is1 = !is1;

			is2 = true;
			is3 = true;

			break;

		case 2:
			if (is2) {
				layOpening.setBackgroundResource(R.drawable.opening2);
				fertilityData.setCervicalOpening(2);
			}
			is2 = !is2;

			is1 = true;
			is3 = true;

			break;

		case 3:
			if (is3) {
				layOpening.setBackgroundResource(R.drawable.opening3);
				fertilityData.setCervicalOpening(3);
			}
			is3 = !is3;

			is1 = true;
			is2 = true;

			break;

		default:
			break;
		}
	}

	public void backClick (View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// The result goes on the launching intent with code 1334. It must be set before
		// super.onBackPressed finishes the activity.
		Intent intent = getIntent();
		intent.putExtra("fertility_data", fertilityData);
		setResult(1334, intent);

		super.onBackPressed();
	}

	/**
	 * Serializable so it can travel as an intent extra. Mucus uses 0 for none and 1 to 5 in the
	 * order dry, sticky, creamy, watery, egg white. Position, texture and opening use 0 for unset,
	 * -1 for no choice on this screen, and 1 to 3 otherwise.
	 */
	public static class FertilityData implements Serializable {

		private int cervicalMucus;
		private boolean isOvilatedToday;
		private int cervicalPosition;
		private int cervicalTexture;
		private int cervicalOpening;

		public int getCervicalMucus() {
			return cervicalMucus;
		}

		public void setCervicalMucus(int cervicalMucus) {
			this.cervicalMucus = cervicalMucus;
		}

		public boolean isOvulatedToday() {
			return isOvilatedToday;
		}

		public void setOvilatedToday(boolean isOvilatedToday) {
			this.isOvilatedToday = isOvilatedToday;
		}

		public int getCervicalPosition() {
			return cervicalPosition;
		}

		public void setCervicalPosition(int cervicalPosition) {
			this.cervicalPosition = cervicalPosition;
		}

		public int getCervicalTexture() {
			return cervicalTexture;
		}

		public void setCervicalTexture(int cervicalTexture) {
			this.cervicalTexture = cervicalTexture;
		}

		public int getCervicalOpening() {
			return cervicalOpening;
		}

		public void setCervicalOpening(int cervicalOpening) {
			this.cervicalOpening = cervicalOpening;
		}

		/**
		 * Any nonzero stored int means true. The overload below maps the flag back to 1 or 0.
		 */
		public static boolean getOvulated (int ovulated) {
			return ovulated == 0 ? false : true;
		}

		public static int getOvulated (boolean ovulated) {
			return ovulated ? 1 : 0;
		}

		/**
		 * Returns the ovulation label when the flag is true, otherwise an empty string.
		 */
		public static String getOvulatedString (boolean pill) {
			return pill ? ApplicationPeriodTrackerLite.getStrFromStringsXML(R.string.activity_others_fertility_ovul) : "";
		}

		/**
		 * This method only returns the first part of the text from strings.xml,
		 * the part before the opening parenthesis.
		 */
		public static String getCervicalMucus(int cervM) {
			// Each of these texts must contain "(", because indexOf otherwise returns -1 and
			// substring throws. For a text "A (b)" the result is "A ", with the trailing space
			// kept. Codes outside 0 to 5 give an empty string.
			String ret = "";

			switch (cervM) {
			case 0:
				ret = "";
				break;

			case 1:
				ret = ApplicationPeriodTrackerLite.getStrFromStringsXML(R.string.activity_others_fertility_dry).substring(0,
						ApplicationPeriodTrackerLite.getStrFromStringsXML(R.string.activity_others_fertility_dry)
						.indexOf("("));
				break;

			case 2:
				ret = ApplicationPeriodTrackerLite.getStrFromStringsXML(R.string.activity_others_fertility_sticky).substring(0,
						ApplicationPeriodTrackerLite.getStrFromStringsXML(R.string.activity_others_fertility_sticky)
						.indexOf("("));
				break;

			case 3:
				ret = ApplicationPeriodTrackerLite.getStrFromStringsXML(R.string.activity_others_fertility_creamy).substring(0,
						ApplicationPeriodTrackerLite.getStrFromStringsXML(R.string.activity_others_fertility_creamy)
						.indexOf("("));
				break;

			case 4:
				ret = ApplicationPeriodTrackerLite.getStrFromStringsXML(R.string.activity_others_fertility_watery).substring(0,
						ApplicationPeriodTrackerLite.getStrFromStringsXML(R.string.activity_others_fertility_watery)
						.indexOf("("));
				break;

			case 5:
				ret = ApplicationPeriodTrackerLite.getStrFromStringsXML(R.string.activity_others_fertility_egg_white).substring(0,
						ApplicationPeriodTrackerLite.getStrFromStringsXML(R.string.activity_others_fertility_egg_white)
						.indexOf("("));
				break;
			}

			return ret;
		}

		/**
		 * Returns original text from strings.xml
		 */
		public static String getCervicalMucusOriginal (int cervM) {
			// Uses the same code mapping as getCervicalMucus but returns the full text. Unknown
			// codes give an empty string.
			String ret = "";

			switch (cervM) {
			case 0:
				ret = "";
				break;

			case 1:
				ret = ApplicationPeriodTrackerLite.getStrFromStringsXML(R.string.activity_others_fertility_dry);
				break;

			case 2:
				ret = ApplicationPeriodTrackerLite.getStrFromStringsXML(R.string.activity_others_fertility_sticky);
				break;

			case 3:
				ret = ApplicationPeriodTrackerLite.getStrFromStringsXML(R.string.activity_others_fertility_creamy);
				break;

			case 4:
				ret = ApplicationPeriodTrackerLite.getStrFromStringsXML(R.string.activity_others_fertility_watery);
				break;

			case 5:
				ret = ApplicationPeriodTrackerLite.getStrFromStringsXML(R.string.activity_others_fertility_egg_white);
				break;
			}

			return ret;
		}

		public static String getCoPosition(int coPos) {
			// -1 maps to the "none" text while 0 maps to empty, so a group cleared on this screen
			// still shows a label. Codes outside -1 to 3 give an empty string.
			String ret = "";

			switch (coPos){
			case -1:
				ret = ApplicationPeriodTrackerLite.getStrFromStringsXML(R.string.activity_others_fertility_none);
				break;

			case 0:
				ret = "";
				break;

			case 1:
				ret = ApplicationPeriodTrackerLite.getStrFromStringsXML(R.string.activity_others_fertility_low);
				break;

			case 2:
				ret = ApplicationPeriodTrackerLite.getStrFromStringsXML(R.string.activity_others_fertility_med);
				break;

			case 3:
				ret = ApplicationPeriodTrackerLite.getStrFromStringsXML(R.string.activity_others_fertility_high);
				break;
			}

			return ret;
		}

		public static String getCoTexture(int coTex) {
			// Codes 1 to 3 map to the firm, med and soft strings; -1 and 0 behave as in
			// getCoPosition.
			String ret = "";

			switch (coTex){
			case -1:
				ret = ApplicationPeriodTrackerLite.getStrFromStringsXML(R.string.activity_others_fertility_none);
				break;

			case 0:
				ret = "";
				break;

			case 1:
				ret = ApplicationPeriodTrackerLite.getStrFromStringsXML(R.string.activity_others_fertility_firm);
				break;

			case 2:
				ret = ApplicationPeriodTrackerLite.getStrFromStringsXML(R.string.activity_others_fertility_med);
				break;

			case 3:
				ret = ApplicationPeriodTrackerLite.getStrFromStringsXML(R.string.activity_others_fertility_soft);
				break;
			}

			return ret;
		}

		public static String getCoOpening(int coOpen) {
			// Codes 1 to 3 map to the closed, med and open strings; -1 and 0 behave as in
			// getCoPosition.
			String ret = "";

			switch (coOpen){
			case -1:
				ret = ApplicationPeriodTrackerLite.getStrFromStringsXML(R.string.activity_others_fertility_none);
				break;

			case 0:
				ret = "";
				break;

			case 1:
				ret = ApplicationPeriodTrackerLite.getStrFromStringsXML(R.string.activity_others_fertility_closed);
				break;

			case 2:
				ret = ApplicationPeriodTrackerLite.getStrFromStringsXML(R.string.activity_others_fertility_med);
				break;

			case 3:
				ret = ApplicationPeriodTrackerLite.getStrFromStringsXML(R.string.activity_others_fertility_open);
				break;
			}

			return ret;
		}

	}
}
