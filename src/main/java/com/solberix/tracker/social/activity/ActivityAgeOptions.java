/*
 * Lets the user pick a birth month and day on two wheels, an age on a third, and whether to hide
 * that age, then sends these as a new signup or as a profile update. A fresh start reads intent
 * extras and, outside signup, the profile held in SocialEngine. A recreated one reads every field
 * back from the saved bundle. Each network request is kept in requestsPerformed under a key so
 * onStop can cancel it, and the callbacks remove the entry for their type. After a signup that
 * needs confirmation, the confirmation screen opens; its result code 11000 sets
 * isFromConfirmation, and the next onResume returns 10000 and leaves.
 */
package com.solberix.tracker.social.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.activity.ActivityHome;
import com.solberix.tracker.activity.SuperActivity;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAgeOptions extends SuperActivity {
	
	/**
	 * Open requests keyed by type, "updateUserWithInfo" or "signUp"; onStop cancels whatever is
	 * still held here.
	 */
	private Map<String, PerformNetworkRequest> requestsPerformed;
	private SocialWebServiceManagerCallback signupCallback, updateUserInfoCallback;
	/**
	 * Month and day wheel items are zero-based indices; the age wheel's index is the age minus
	 * minVal.
	 */
	private WheelView month, day, age;
	private TextView monthDayValue;
	private ToggleButton toggle;
	private View loadingView;
	private TextView loadingTextView;
	/**
	 * Zero-based month and day indices, kept in step with the wheels by updateDays and the day
	 * listener; they drive the month/day label and survive recreation.
	 */
	private int sel_month, sel_day;
	/**
	 * Age range 10 to 120 shown on the age wheel; selectedAge is an index into it, so age =
	 * selectedAge + minVal.
	 */
	private int minVal, maxVal, selectedAge;
	/**
	 * From the intent; 0 sends a completed signup to the confirmation screen, any other value
	 * straight to the social screen.
	 */
	private int autoconfirm;
	/**
	 * shouldShowAge is the inverse of the toggle, where checked means hide the age.
	 * isFromConfirmation is set by onActivityResult and read in onResume.
	 */
	private boolean isFromSignup, isFromConfirmation, shouldShowAge;
	private String email, password;
	/**
	 * Image details for the profile update; stays null during signup or when no imageType extra
	 * arrives. nameUserInfo holds firstName and lastName and is merged into every request body.
	 */
	private Map<String, Object> imageUserInfo;
	private Map<String,String> nameUserInfo;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_age_options);

		minVal = 10;
		maxVal = 120;

		age = (WheelView) findViewById(R.id.age);
		month = (WheelView) findViewById(R.id.wheel_month);
		day = (WheelView) findViewById(R.id.wheel_day);

		OnWheelChangedListener listener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(month, day);
			}
		};

		// Runs before any state is restored, while sel_day and selectedAge are still 0, so these
		// adapters and sel fields are provisional until the calls further down replace them.
		updateDays(month, day);

		updateAge(age);

		// Recreation path: every field comes back from onSaveInstanceState, so intent extras and
		// the profile are not read again.
		if( savedInstanceState != null ) {
			Log.d("ActivityEditor", "getting saved instance");
			minVal = savedInstanceState.getInt("minVal");
			maxVal = savedInstanceState.getInt("maxVal");
			selectedAge = savedInstanceState.getInt("selectedAge");
			sel_day = savedInstanceState.getInt("sel_day");
			sel_month = savedInstanceState.getInt("sel_month");
			autoconfirm = savedInstanceState.getInt("autoconfirm");
			isFromSignup = savedInstanceState.getBoolean("isFromSignup");
			isFromConfirmation = savedInstanceState.getBoolean("isFromConfirmation");
			shouldShowAge = savedInstanceState.getBoolean("shouldShowAge");
			email = savedInstanceState.getString("email");
			password = savedInstanceState.getString("password");
			imageUserInfo = (Map<String, Object>) savedInstanceState.getSerializable("imageUserInfo");
			nameUserInfo = (Map<String, String>) savedInstanceState.getSerializable("nameUserInfo");
		} else {
			Bundle extras = getIntent().getExtras();
			if(extras != null) {
				isFromSignup = extras.getBoolean("from_signup");
				email = extras.getString("email");
				password = extras.getString("password");
				autoconfirm = extras.getInt("autoconfirm");
				
				String firstName = extras.getString("firstName");
				String lastName = extras.getString("lastName");

				nameUserInfo = new HashMap<String, String>();
				nameUserInfo.put("firstName", firstName);
				nameUserInfo.put("lastName", lastName);
				
				// Image data is taken only outside signup and only when an imageType extra exists;
				// filename and bitmap go along as given.
				if(!isFromSignup) {
					String imageType = extras.getString("imageType");
					String imageFilename = extras.getString("imageFilename");
					Bitmap photoData = (Bitmap) extras.getParcelable("photoData");
					if(imageType != null) {
						imageUserInfo = new HashMap<String, Object>();
						imageUserInfo.put("imageType", imageType);
						imageUserInfo.put("imageFilename", imageFilename);
						imageUserInfo.put("photoData", photoData);
					}
				}
			}
			
			requestsPerformed = new HashMap<String, PerformNetworkRequest>();

			Button rightBarButton = (Button) findViewById(R.id.button_ageoptions_right);

			// Zero defaults leave every wheel on its first item: the first month, day 1 and age
			// 10.
			int monthValue = 0, dayValue = 0, ageValue = 0;
			shouldShowAge = true;
			if (isFromSignup) {
				rightBarButton.setText(R.string.signup_complete_text);
			} else {
				rightBarButton.setText(R.string.button_save);
				SocialUserProfile profile = SocialEngine.userInfo;
				if(profile != null) {
					monthValue = profile.getBirthMonth();
					dayValue = profile.getBirthDay();
					// A profile with no positive age starts with the age visible; otherwise its
					// own showAge flag decides.
					if(profile.getAge() <= 0) {
						shouldShowAge = true;
					} else {
						shouldShowAge = profile.showAge();
					}
					ageValue = profile.getAge();
				}
			}

			// Profile month and day are 1-based, the wheels 0-based: birth month 7 and day 15 give
			// indices 6 and 14.
			sel_month = monthValue > 0?(monthValue-1):0;

			sel_day = dayValue > 0?(dayValue-1):0;

			// Age to wheel index: age 25 gives 25 - 10 = 15. With no stored age the index is 0,
			// age 10, which saveClick refuses, so the user has to turn the wheel.
			selectedAge = ageValue > 0?ageValue-minVal:0;

			isFromConfirmation = false;
		}
		
		requestsPerformed = new HashMap<String, PerformNetworkRequest>();

		// The month listener is attached after setCurrentItem, so that call does not run
		// updateDays; the explicit updateDays after setting the day rebuilds the day adapter for
		// that month and clamps the day, e.g. index 30 in a 30-day month becomes 29.
		month.setViewAdapter(new DateArrayAdapter(this, ApplicationPeriodTrackerLite.getMonthsList(), sel_month));
		month.setCurrentItem(sel_month);
		month.addChangingListener(listener);
		day.setCurrentItem(sel_day);
		updateDays(month, day);
		day.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Keeps sel_day equal to the day wheel index for the label.
				sel_day = newValue;
			}
		});
		age.setCurrentItem(selectedAge);
		age.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// selectedAge stays a wheel index, e.g. index 3 is age 13.
				selectedAge = newValue;
			}
		});

		// Label reads "<month name> <day>"; month index 2 and day index 4 show the third name in
		// the months list followed by 5.
		monthDayValue = (TextView) findViewById(R.id.textView_age_filter_value);
		String[] monthsArr = ApplicationPeriodTrackerLite.getMonthsList();
		String curSelectedMonth = monthsArr[sel_month];
		int curSelectedDay = sel_day+1;
		String monthDayText = curSelectedMonth+" "+curSelectedDay;
		monthDayValue.setText(monthDayText);
		monthDayValue.invalidate();
		
		toggle = (ToggleButton) findViewById(R.id.toggle_show_hide_age);
		// A checked toggle hides the age, so it starts as the inverse of shouldShowAge.
		toggle.setChecked(!shouldShowAge);
		
		loadingView = findViewById(R.id.layout_loading);
		// Loading overlay stays hidden until a request starts.
		loadingView.setVisibility(View.INVISIBLE);
		loadingTextView = (TextView) findViewById(R.id.textView_loading);
	}

	/**
	 * Writes every field that onCreate reads back on recreation; the two maps are HashMaps stored
	 * through putSerializable.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("minVal", minVal);
		outState.putInt("maxVal", maxVal);
		outState.putInt("selectedAge", selectedAge);
		outState.putInt("sel_day", sel_day);
		outState.putInt("sel_month", sel_month);
		outState.putInt("autoconfirm", autoconfirm);
		outState.putBoolean("isFromSignup", isFromSignup);
		outState.putBoolean("isFromConfirmation", isFromConfirmation);
		outState.putBoolean("shouldShowAge", shouldShowAge);
		outState.putString("email", email);
		outState.putString("password", password);
		outState.putSerializable("imageUserInfo", (Serializable) imageUserInfo);
		outState.putSerializable("nameUserInfo", (Serializable) nameUserInfo);
	}

	@Override
	protected void onResume() {
		super.onResume();
		applySkin();
		// After the confirmation screen answered 11000, this screen hands result 10000 back with
		// its own intent and closes as soon as it is shown again.
		if (isFromConfirmation) {
			Intent i = getIntent();
			this.setResult(10000, i);
			onBackPressed();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// With the callbacks cleared, the next save in updateUserInfo or performSignup builds
		// fresh ones.
		signupCallback = null;
		updateUserInfoCallback = null;

	}

	@Override
	public void onStop() {
		super.onStop();
		// Copies the tracked requests into a list for cancelNetworkRequest; the map itself is not
		// cleared here.
		if (requestsPerformed.size()>0) {
			ArrayList<PerformNetworkRequest> arrayToCancel = new ArrayList<PerformNetworkRequest>();
			arrayToCancel.addAll(requestsPerformed.values());
			SocialWebServiceManager.cancelNetworkRequest(arrayToCancel);
		}
	}

	@Override
	protected void applySkin() {
		// Reads the current skin name before restyling the title bar and its two buttons with it.
		skinName = ApplicationPeriodTrackerLite.getSkin();
		setBackgroundById(R.id.layout_ageoptions_titlebar);
		setBackgroundById(R.id.button_ageoptions_back);
		setBackgroundById(R.id.button_ageoptions_right);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Every backward exit gets the pop animation, including those from onResume and the update
		// callback.
		overridePendingTransition(R.anim.pop_in, R.anim.pop_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, not the request code.
		if (resultCode == 11000) {
			isFromConfirmation = true;
		}
	}

	public void backClick(View v) {
		onBackPressed();
	}

	/**
	 * selectedAge is the age wheel index, not the age. The age check comes first, then signup
	 * versus update.
	 */
	public void saveClick(View v) {
		// Blocks indices 0 to 2, ages 10 to 12. The alert then sends the user home instead of
		// saving.
		if(selectedAge < 3) {
			AlertDialog.Builder builder =
					new AlertDialog.Builder(this);

			String alertMessageText = getString(R.string.age_below_13_alert_text);
			builder.setMessage(alertMessageText);
			builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					Intent i = new Intent(ActivityAgeOptions.this, ActivityHome.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					ActivityAgeOptions.this.startActivity(i);
					ActivityAgeOptions.this.overridePendingTransition(0, R.anim.dismiss_out);
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		} else if (isFromSignup) {
			performSignup();
		} else {
			updateUserInfo();
		}

	}
	
	/**
	 * Hides the month/day panel and rewrites the label from sel_month and sel_day, which the wheel
	 * listeners have kept current.
	 */
	public void hideMonthDaySelectionView(View v) {
		LinearLayout layout = (LinearLayout) findViewById(R.id.layout_month_day_selection);
		layout.setVisibility(View.GONE);
		
		String[] monthsArr = ApplicationPeriodTrackerLite.getMonthsList();
		String curSelectedMonth = monthsArr[sel_month];
		int curSelectedDay = sel_day+1;
		String monthDayText = curSelectedMonth+" "+curSelectedDay;
		monthDayValue.setText(monthDayText);
		monthDayValue.invalidate();
	}
	
	/**
	 * Only shows the panel; the label is refreshed when it is hidden again.
	 */
	public void showMonthList(View v) {
		LinearLayout layout = (LinearLayout) findViewById(R.id.layout_month_day_selection);
		layout.setVisibility(View.VISIBLE);
	}

	/**
	 * One-button alert with no click action, used for signup errors.
	 */
	private void showAlertDialog(String messageString, String titleString) {
		AlertDialog.Builder builder =
				new AlertDialog.Builder(this);

		builder.setTitle(titleString);
		builder.setMessage(messageString);
		builder.setPositiveButton(getString(R.string.button_ok), null);
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Updates age field
	 * @param age the wheel age
	 */
	private void updateAge(WheelView age) {
		// The age wheel lists 10 to 120, 111 items, highlighting index selectedAge. The current
		// index plus one is at most 111, below maxVal, so the min leaves it as is and the wheel is
		// set back to its own item with animation.
		age.setViewAdapter(new NumericAdapter(this, minVal, maxVal, selectedAge));
		int curDay = Math.min(maxVal, age.getCurrentItem() + 1);
		age.setCurrentItem(curDay-1, true);
	}

	/**
	 * Updates day wheel. Sets max days according to selected month
	 * @param month the wheel month
	 * @param day the wheel day
	 */
	void updateDays(WheelView month, WheelView day) {
		// Uses the current year, so February gets 28 or 29 days depending on when this runs.
		Calendar calendar = Calendar.getInstance();
		// Day 1 is set before the month so a date such as the 31st does not roll into the
		// following month when a shorter month is chosen.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.MONTH, month.getCurrentItem());

		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		day.setViewAdapter(new NumericAdapter(this, 1, maxDays, sel_day));
		// Clamps the day index to the new month: index 30 (the 31st) in a 30-day month becomes 29.
		// That index becomes sel_day, and sel_month equals the month wheel index.
		int curDay = Math.min(maxDays - 1, day.getCurrentItem());
		day.setCurrentItem(curDay, true);
		sel_month = calendar.get(Calendar.MONTH);
		sel_day = curDay;

	}

	/**
	 * Builds the string map sent to the server from the wheels, not the sel fields: age index 15
	 * gives "25", month index 6 gives "7", day index 14 gives "15". showAge is "true" when the
	 * toggle is unchecked.
	 */
	private Map<String, String> getUserInfoFromUI() {
		Map<String, String> userInfo = new HashMap<String, String>();

		if (nameUserInfo != null) {
			userInfo.putAll(nameUserInfo);
		}
		userInfo.put("age", Integer.toString(age.getCurrentItem()+minVal));
		userInfo.put("birthMonth", Integer.toString(month.getCurrentItem()+1));
		userInfo.put("birthDay", Integer.toString(day.getCurrentItem()+1));
		userInfo.put("showAge", Boolean.toString(!toggle.isChecked()));
		if(isFromSignup) {
			// Only signup sends the device language, as the language code of the default locale.
			Locale loc = Locale.getDefault();
			String lang = loc.getLanguage();
			userInfo.put("userLanguage", lang);
		}
		
		return userInfo;
	}
	
	/**
	 * Returns null when no image extras were given or during signup.
	 */
	private Map<String, Object> getUserInfoForImage() {
		return imageUserInfo;
	}

	/**
	 * Needs a connection; without one only an alert is shown and no request is tracked.
	 */
	private void updateUserInfo() {
		Log.d("ActivityAgeOptions", "updateUserInfo");
		if (ApplicationPeriodTrackerLite.hasInternetConnection()) {
			loadingView.setVisibility(View.VISIBLE);
			// The callback is reused until onPause clears it.
			if (updateUserInfoCallback == null){
				updateUserInfoCallback = new SocialWebServiceManagerCallback() {

					@Override
					public void requestComplete(Object responseData, String type) {
						// The entry for this type is dropped before the type is checked.
						requestsPerformed.remove(type);
						// Stores the returned profile in SocialEngine and reports 3000 when names
						// came with the request, 5000 otherwise, then goes back.
						if ( type.equalsIgnoreCase("updateUserWithInfo") ) {
							SocialUserProfile profile = (SocialUserProfile) responseData;
							SocialEngine.userInfo = profile;
							Intent i = getIntent();
							if( nameUserInfo != null )
								ActivityAgeOptions.this.setResult(3000, i);
							else
								ActivityAgeOptions.this.setResult(5000, i);
							loadingView.setVisibility(View.INVISIBLE);
							ActivityAgeOptions.this.onBackPressed();
						}
					}

					@Override
					public void requestFailed(Object responseData, final String type) {
						requestsPerformed.remove(type);
						if ( type.equalsIgnoreCase("updateUserWithInfo") ) {
							loadingView.setVisibility(View.INVISIBLE);
							AlertDialog.Builder builder =
									new AlertDialog.Builder(ActivityAgeOptions.this);

							String alertMessageText = getString(R.string.social_activity_backup_custom_dialog_there_was);
							builder.setMessage(alertMessageText);
							builder.setPositiveButton(getString(R.string.button_ok), null);
							AlertDialog alert = builder.create();
							alert.show();
						}
					}

				};
			}

			// Stored under the key the callback checks, so a finished update removes its own
			// entry.
			PerformNetworkRequest nr = SocialWebServiceManager.updateUserWithInfo(getUserInfoFromUI(), getUserInfoForImage(), updateUserInfoCallback);
			requestsPerformed.put("updateUserWithInfo", nr);
		} else {
			AlertDialog.Builder builder =
					new AlertDialog.Builder(this);

			String alertMessageText = getString(R.string.no_internet_text);
			builder.setMessage(alertMessageText);
			builder.setPositiveButton(getString(R.string.button_ok), null);
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Shows the loading overlay, then sends the email, the password twice as password and
	 * confirmation, and the wheel values.
	 */
	private void performSignup() {
		try {
			loadingView.setVisibility(View.VISIBLE);
			loadingTextView.setText(getString(R.string.progress_bar_please_wait));

			if( signupCallback == null ) {
				signupCallback = new SocialWebServiceManagerCallback() {

					@Override
					public void requestComplete(Object responseData, String type) {
						requestsPerformed.remove(type);
						loadingView.setVisibility(View.INVISIBLE);
						
						// Credentials are saved for backup and used to log in before either next
						// screen opens.
						ApplicationPeriodTrackerLite.saveEmailForBackup(email);
						ApplicationPeriodTrackerLite.savePasswordForBackup(password);
						SocialEngine.login(email, password);
						// autoconfirm 0 opens the confirmation screen for a result whose 11000
						// code onActivityResult catches; otherwise the social screen starts with
						// FLAG_ACTIVITY_CLEAR_TOP.
						if (autoconfirm == 0) {
							Intent i = new Intent(ActivityAgeOptions.this, ActivityConfirmation.class);
							i.putExtra("signup_email_address", email);
							startActivityForResult(i, 11000);
							overridePendingTransition(R.anim.push_in, R.anim.push_out);
						} else { 
							Intent i = new Intent(ActivityAgeOptions.this, ActivitySocial.class);
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							ActivityAgeOptions.this.startActivity(i);
							ActivityAgeOptions.this.overridePendingTransition(0, R.anim.dismiss_out);
						}
					}

					@Override
					public void requestFailed(Object responseData, String type) {
						requestsPerformed.remove(type);
						loadingView.setVisibility(View.INVISIBLE);
						// The failure payload is cast to SocialHttpResponse, whose body may hold
						// an "error" entry parsed below as a JSON object.
						SocialHttpResponse sResponse = (SocialHttpResponse) responseData;
						Object err = sResponse.getBody().get("error");
						if (err != null) {
							try {
								// Keys are tried in the order email, password,
								// password_confirmation, device_id, and the first present one
								// picks the message; {"password":["is too short"]} shows the
								// password message. A device_id error shows the email message with
								// an empty title.
								JSONObject obj = new JSONObject(err
											.toString());
								if (obj != null) {
									// opt() returns null for missing keys so each field can be checked in turn
									if (obj.opt("email") != null) {
										showAlertDialog(getString(R.string.activity_new_account_email_account), getString(R.string.signup_error));
									} else if (obj.opt("password") != null) {
										showAlertDialog(getString(R.string.signup_message2_text), getString(R.string.signup_error));
									} else if (obj.opt("password_confirmation") != null) {
										showAlertDialog(getString(R.string.pasword_confirmation_blank_text), getString(R.string.signup_error));
									} else if (obj.opt("device_id") != null) {
										showAlertDialog(getString(R.string.activity_new_account_email_account), "");
									} else {
										showAlertDialog(getString(R.string.activity_backup_custom_dialog_there_was), getString(R.string.error));
									}
								}
							} catch (JSONException e) {
								// An error that does not parse as a JSON object falls back to the
								// generic message.
								e.printStackTrace();
								showAlertDialog(getString(R.string.activity_backup_custom_dialog_there_was), getString(R.string.error));
							}
						}  else {
							showAlertDialog(getString(R.string.activity_backup_custom_dialog_there_was), getString(R.string.error));
						}
					}

				};
			}

			PerformNetworkRequest nr = SocialWebServiceManager.signup(email, password, password, 
					getUserInfoFromUI(), signupCallback);

			requestsPerformed.put("signUp", nr);

		} catch (UnsupportedEncodingException e) {
			// On this exception only the overlay is hidden; no request is recorded.
			e.printStackTrace();
			loadingView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Adapter for text only items
	 */
	private class DateArrayAdapter extends ArrayWheelAdapter<String> {
		// Index of current item
		int currentItem;
		// Index of item to be highlighted
		int currentValue;

		/**
		 * Constructor
		 */
		public DateArrayAdapter(Context context, String[] items, int current) {
			// current is the highlighted index, fixed when the adapter is built.
			super(context, items);
			this.currentValue = current;
			setTextSize(20);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			// Only the item whose index equals the constructor value turns opaque blue.
			if (currentItem == currentValue) {
				view.setTextColor(0xFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// Records the index before super builds the view, so configureTextView, called while
			// that item is styled, compares the right index.
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

	/**
	 * Adapter for numeric wheels. Highlights the current value.
	 */
	private class NumericAdapter extends NumericWheelAdapter {
		// Index of current item
		int currentItem;
		// Index of item to be highlighted
		int currentValue;

		/**
		 * Constructor
		 */
		public NumericAdapter(Context context, int minValue, int maxValue, int current) {
			// minValue to maxValue inclusive map to indices from 0; current is an index, not a
			// value, so current 15 on the age wheel highlights 25.
			super(context, minValue, maxValue);
			this.currentValue = current;
			setTextSize(20);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			// Same highlight rule as the month adapter, applied to the numeric item whose index
			// matches.
			if (currentItem == currentValue) {
				view.setTextColor(0xFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// Index is recorded first so the styling step during super.getItem sees it.
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}
}
