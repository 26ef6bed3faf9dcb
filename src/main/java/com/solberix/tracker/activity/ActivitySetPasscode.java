/*
 * Runs a four-digit passcode pad in one of four modes, chosen by the state extra of the launching
 * intent. Each digit button appends its tag to pin and fills the next asterisk slot, and the
 * fourth digit triggers the action for the current mode. Setting a passcode takes two instances:
 * the first relaunches this activity in the second state carrying the pin, and the second compares
 * the two entries and, on a match, collects a secret question and answer before turning protection
 * on. The enter and resume modes check the stored passcode, block the back key and offer a reset
 * through the secret answer.
 */
package com.solberix.tracker.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.utils.CustomDialog;

public class ActivitySetPasscode extends SuperActivity {

	/**
	 * Intent extra key for the mode; onCreate falls back to STATE_SET_FIRST when the extra is
	 * absent.
	 */
	public static final String TAG_STATE = "state";
	public static final int STATE_SET_FIRST = 1;
	public static final int STATE_SET_SECOND = 2;
	public static final int STATE_ENTER = 3;
	public static final int STATE_RESUME = 4;
	
	/**
	 * Extra key that carries the first entry from the set-first instance to the set-second
	 * instance, which compares against it.
	 */
	private final String TAG_PIN = "pin";

	private String pin;
	/**
	 * Sized five so that slots 1 to 4 line up with length after each digit; slot 0 stays null and
	 * is never touched.
	 */
	private TextView[] pins;
	/**
	 * Also the count of digits in pin, 0 to 4 in normal use.
	 */
	private int length; //pointing to last field
	private int state;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_passcode);
		Log.d("LOG", "ActivitySetPasscode onCreate");
		

		pins = new TextView[5];
		pins[1] = (TextView) this.findViewById(R.id.passcode_1);
		pins[2] = (TextView) this.findViewById(R.id.passcode_2);
		pins[3] = (TextView) this.findViewById(R.id.passcode_3);
		pins[4] = (TextView) this.findViewById(R.id.passcode_4);
		
		state = this.getIntent().getIntExtra(TAG_STATE, STATE_SET_FIRST);
		// Both checking modes relabel the screen for entry and show the reset button that calls
		// resetPassword.
		if (state == STATE_ENTER || state == STATE_RESUME){
			((TextView)this.findViewById(R.id.textview_enter_passcode)).setText(R.string.passcode_enter);
			((TextView)this.findViewById(R.id.textview_title)).setText(R.string.passcode_enter);
			this.findViewById(R.id.imagebutton_reset_password).setVisibility(View.VISIBLE);
		}
		
		pin = "";
		length = 0;
	}

	public void backClick(View v) {
		onBackPressed();
	}

	public void deleteNumClick(View v) {
		// The bounds keep pins[length] on a real slot. For pin "123" with length 3, the last digit
		// is removed, slot 3 is blanked and length drops to 2.
		if (length > 0 && length < 5) {
			pin = pin.substring(0, pin.length() - 1);
			pins[length].setText("");
			length--;
		}
	}

	public void passcodeNumClick(View v) {
		// Digit buttons carry their digit as a String tag, and a tag of any other type makes this
		// cast throw.
		String tag = (String) v.getTag();
		pin = pin + tag;
		length++;
		// A slot is only indexed while length is within 1 to 4.
		if (length < pins.length) {
			pins[length].setText("*");

			if (length == 4) {// pin is entered
				switch (state) {
				case STATE_SET_FIRST:
					// A new instance in the second state gets the pin as an extra, and finish
					// drops this one so that back does not return to the first entry.
					Intent i = new Intent(this, ActivitySetPasscode.class);
					i.putExtra(TAG_STATE, STATE_SET_SECOND);
					i.putExtra(TAG_PIN, pin);
					startActivity(i);
					finish();
					break;
				case STATE_SET_SECOND:// pin is entered twice
					String pinFirst = this.getIntent().getStringExtra(TAG_PIN);
					if (pin.equals(pinFirst)){//if both match
						final Dialog dialog = new Dialog(this);
						dialog.setContentView(R.layout.dialog_set_secret_question);
						dialog.setTitle(R.string.dialog_security_title);
						final EditText editQuestion = (EditText) dialog.findViewById(R.id.dialog_edit_security_question);
						final EditText editAnswer = (EditText) dialog.findViewById(R.id.dialog_edit_security_answer);
						final Button ok = (Button) dialog.findViewById(R.id.button_ok);
						final Button cancel = (Button) dialog.findViewById(R.id.button_cancel);
						
						ok.setOnClickListener(new View.OnClickListener() {					
							@Override
							public void onClick(View v) {
							// Both fields are checked before stopping, so an empty question and an
							// empty answer each show their own message.
							boolean cont = true;
								String question = editQuestion.getText().toString();
								if (question.equals("")){
									new CustomDialog(ActivitySetPasscode.this, getString(R.string.info), getString(R.string.please_enter_question)).show();
									cont = false;
								}
								String answer = editAnswer.getText().toString();
								if (answer.equals("")){
									new CustomDialog(ActivitySetPasscode.this, getString(R.string.info), getString(R.string.please_enter_answer)).show();
									cont = false;
								}
								if (cont){//if both where entered
									ApplicationPeriodTrackerLite.setSecretQuestion(question);
									ApplicationPeriodTrackerLite.setSecretAnswer(answer);
									// Protection is only switched on after the question and answer
									// are stored, and the pause time is then set to now, as the
									// resume mode also does after a correct entry.
									ApplicationPeriodTrackerLite.setPasswordProtect(true, pin);
									dialog.dismiss();
									ApplicationPeriodTrackerLite.setAppPaused(System.currentTimeMillis());
									finish();
								}
							}
						});
						
						cancel.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Cancelling only closes the dialog; pin and length stay at four
								// and nothing is saved.
								dialog.dismiss();
							}
						});
						dialog.show();
					} else {
					CustomDialog cd = new CustomDialog(this, getString(R.string.error), getString(R.string.passcode_no_match));
					cd.show();
						// A mismatch starts over from the first entry rather than asking again for
						// the confirmation, on this screen so the message stays shown.
						state = STATE_SET_FIRST;
						clearNums();
					}
					break;
				case STATE_ENTER:
					String enteredPin = ApplicationPeriodTrackerLite.getPasscode();
					if (pin.equals(enteredPin)){
						// Result code 1222 tells the caller that the passcode matched; a wrong
						// entry clears the pad and keeps the activity open.
						setResult(1222);
						finish();
					} else {
						clearNums();
						CustomDialog cd = new CustomDialog(this, getString(R.string.error), getString(R.string.passcode_wrong));
						cd.show();
					}
					break;
				case STATE_RESUME:
					String enteredPiN = ApplicationPeriodTrackerLite.getPasscode();
					if (pin.equals(enteredPiN)){
						ApplicationPeriodTrackerLite.setAppPaused(System.currentTimeMillis());
						finish();
					} else {
						clearNums();
						CustomDialog cd = new CustomDialog(this, getString(R.string.error), getString(R.string.passcode_wrong));
						cd.show();
					}
					break;
				}				
			}
		}
	}
	
	/**
	 * Resets to an empty entry so that the next digit fills slot 1 again.
	 */
	public void clearNums(){
		pin = "";
		length = 0;
		for (int i = 1; i < 5; i++)
			pins[i].setText("");
	}

	@Override
	public void onBackPressed() {

		// In the checking modes back does nothing, so the pad cannot be left without the passcode
		// or a reset; backClick also goes through here.
		if(state != STATE_ENTER && state != STATE_RESUME){
			super.onBackPressed();
		}
	}
	
	/**
	 * Shows the stored secret question, and when checkQuestion accepts the answer, turns
	 * protection off with an empty passcode, opens ActivityHome and finishes this screen.
	 */
	public void resetPassword(View v){
		
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog_reset_password);
		dialog.setTitle(R.string.dialog_reset_password_title);
		final EditText editAnswer = (EditText) dialog.findViewById(R.id.dialog_edit_security_answer);
		final Button reset = (Button) dialog.findViewById(R.id.button_reset);
		final Button cancel = (Button) dialog.findViewById(R.id.button_cancel);
		final TextView question = (TextView) dialog.findViewById(R.id.dialog_text_question);
		question.setText(ApplicationPeriodTrackerLite.getSecretQuestion());
		
		reset.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
			boolean cont = true;
				String answer = editAnswer.getText().toString();
				// An empty answer is rejected with a message before checkQuestion is ever called.
				if (answer.equals("")){
					new CustomDialog(ActivitySetPasscode.this, getString(R.string.info), getString(R.string.please_enter_answer)).show();
					cont = false;
				}
				if (cont){
					if(ApplicationPeriodTrackerLite.checkQuestion(answer)){
						ApplicationPeriodTrackerLite.setPasswordProtect(false, "");
						dialog.dismiss();
						Intent i = new Intent(ActivitySetPasscode.this, ActivityHome.class);
						startActivity(i);
						finish();
					} else {
						new CustomDialog(ActivitySetPasscode.this, getString(R.string.error), getString(R.string.answer_no_match)).show();
					}
				}
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	protected void applySkin() {
		skinName = ApplicationPeriodTrackerLite.getSkin();
		setBackgroundById(R.id.layout_set_passcode_titlebar);
		setBackgroundById(R.id.button_set_passcode_back);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The skin is reapplied on every resume, so a skin picked elsewhere shows when returning
		// here.
		applySkin();
		Log.d("LOG", "ActivitySetPasscode onResume");
	}
}
