/*
 * Shows a month of notes either as a calendar grid or as a scrolling list, and lets the user add,
 * edit, move, delete or email a day's note. Tapping a grid day runs getData, which reads that
 * day's note from the database into a text summary and a list of four-field icon tags.
 * updateNoteTextView and updateIconButtonsDisplay then render them, and tapping an icon button
 * highlights the matching words in the note. The list view is filled by populateList, which reads
 * a whole month of notes at once and formats each day with getDataForList. The yyyymmdd field is
 * the shared current date: day taps and month paging rewrite it, and onResume moves the grid back
 * to it.
 */
package com.solberix.tracker.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.SpannableString;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.container.Periods;
import com.solberix.tracker.container.Ptnotes2;
import com.solberix.tracker.social.activity.UtilitiesHelper;
import com.solberix.tracker.utils.CustomDialog;
import com.solberix.tracker.utils.SkinHelper;
import com.solberix.tracker.utils.TranslationHelper;
import com.solberix.tracker.widgets.CalendarView;
import com.solberix.tracker.widgets.PeriodCalendarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

/**
 * Marks the class for API level 13, which Display.getSize in updateIconButtonsDisplay needs;
 * devices below that level take the getWidth branch instead.
 */
@TargetApi(13)
public class ActivityCalendar extends SuperActivity {
	/**
	 * Grid widget whose current month and year drive both the month label and the list contents;
	 * it is moved back to yyyymmdd on every resume.
	 */
	private PeriodCalendarView calendar;

	/**
	 * Whether the day last handled by getData or getDataForList falls inside a period, as worked
	 * out by isSelectedDateInPeriod; addClick forwards it to the note editor, and getData uses it
	 * to relabel flow notes.
	 */
	private boolean inPeriod;
	private TextView note;
	private ViewGroup buttonsContainer;
	/**
	 * Rebuilt from scratch by each getData call and read right afterwards by the date-selected
	 * listener.
	 */
	private StringBuilder textNotesSummary;
	/**
	 * Icon tags for the selected day, each "id,imageName,type,displayName" with type mood, symptom
	 * or pill. getData clears and refills this one list object and never replaces it.
	 */
	private ArrayList<String> iconNotesSummary;
	/**
	 * Icon button currently drawn as pressed, kept so that a new selection can first clear its
	 * highlight; null when nothing is selected.
	 */
	private ImageButton previouslySelectedButton;
	/**
	 * Current date as an eight-digit yyyymmdd int: the tapped day, or the first of the month after
	 * paging. New notes are added for this date, and the grid returns to it on resume.
	 */
	private int yyyymmdd;
	private ListView calendarListView;
	/**
	 * Tells which of the two views is showing; onPostResume uses it to redraw the matching
	 * navigation button as pressed.
	 */
	private boolean isListView;
	private TextView loadingText;
	/**
	 * Set only by homeClick, so onPause clears the stored icon selection only when the user leaves
	 * through the home button.
	 */
	private boolean isHomeClicked;
	
	/**
	 * Created on the first Change tap and reused afterwards, so its arguments bundle is kept
	 * between uses.
	 */
	private DatePickerFragment datePickerFragment;
	/**
	 * Date handed over by DatePickerFragment just before dateSaveClick runs; the month uses the
	 * same zero-based numbering as Calendar.
	 */
	int sel_month;
	int sel_day;
	int sel_year;
	/**
	 * Date of the note being moved. Zero means there is none, and dateSaveClick then only
	 * refreshes the list.
	 */
	private int dateForChange;

	private MyArrayAdapter arrayAdapter;	
	
	/**
	 * Created on the main thread together with the activity, so its delayed runnables also run on
	 * the UI thread and may touch views.
	 */
	private final Handler delayHandler = new Handler();

	/**
	 * Paging resets the current date to the first of the new month. It also empties the note text
	 * and icons, since no day is selected any more.
	 */
	private CalendarView.OnMonthChangedListener monthChangedListener = new CalendarView.OnMonthChangedListener() {
		public void onMonthChanged(int month) {
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.MONTH, month);
			cal.set(Calendar.YEAR, calendar.getCurrentYear());
			cal.set(Calendar.DATE, 1);
			yyyymmdd = PeriodCalendarView.getYyyymmddFromCalendar(cal);
			updateNoteTextView("");
			updateIconButtonsDisplay(null);
		}
	};

	private CalendarView.OnDateSelectedListener calendarListener = new CalendarView.OnDateSelectedListener() {
		public void onDateSelected(RelativeLayout dateCell, int date) {
			// getData must run first, because it fills textNotesSummary and iconNotesSummary,
			// which the two update calls below read.
			getData(dateCell, date);
			yyyymmdd = date;
			updateNoteTextView(textNotesSummary.toString());
			updateIconButtonsDisplay(iconNotesSummary);
		}
	};
	
	/**
	 * Finds the views, attaches the listeners and starts on today's date. When isDeluxe is true
	 * the title is hidden, and otherwise the extra calendar buttons are hidden.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendar);
		
		isHomeClicked = false;
		iconNotesSummary = new ArrayList<String>();
		calendar = (PeriodCalendarView) findViewById(R.id.calendarview_calendar);
		note = (TextView) findViewById(R.id.textview_note);
		buttonsContainer = (ViewGroup) findViewById(R.id.layout_iconsbutton_container);
		
		// Starting on today gives addClick and onResume a date before any day has been tapped.
		this.yyyymmdd = PeriodCalendarView.getYyyymmddFromCalendar(Calendar.getInstance());
		calendar.setOnDateSelectedListener(calendarListener);
		calendar.setOnMonthChanged(monthChangedListener);
		
		this.loadingText = (TextView)this.findViewById(R.id.textview_loading);
		// The loading label stays hidden until a list load starts.
		this.loadingText.setVisibility(View.GONE);
		
		if(ApplicationPeriodTrackerLite.isDeluxe()) {
			TextView calendarTitle = (TextView) this.findViewById(R.id.textview_calendar_title);
			calendarTitle.setVisibility(View.INVISIBLE);
		} else {
			RelativeLayout calendarPlusLayout= (RelativeLayout) this.findViewById(R.id.relative_calendar_buttons);
			calendarPlusLayout.setVisibility(View.INVISIBLE);
		}
		
		this.calendarListView = (ListView)this.findViewById(R.id.listview_calendar_list);
		// The adapter starts empty; rows appear only after onClickList or month paging calls
		// populateList.
		this.arrayAdapter = new MyArrayAdapter(this);
		this.calendarListView.setAdapter(arrayAdapter);
	}	

	@Override
	public void onStart() {
		super.onStart();
		// The analytics session for this screen is started here and stopped in onStop, in step
		// with the screen's visibility.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only an exit through the home button drops the remembered icon selection. Leaving for
		// the note editor or the legend keeps it, so the highlight comes back on return.
		if(this.isHomeClicked) {
			ApplicationPeriodTrackerLite.setClickedCalendarIconName("");
		}		
	}

	@Override
	protected void onResume() {
		super.onResume();
		applySkin();
		
		// Shows the remembered date again each time the screen comes back to the front.
		this.calendar.goToDate(PeriodCalendarView
				.getCalendarFromYyyymmdd(this.yyyymmdd), true);
	}

	@Override
	protected void applySkin() {
		// Backgrounds come from the current skin through setBackgroundById. The selected-day
		// colour is looked up under the skin name plus "calendarColor" and handed to
		// PeriodCalendarView through a static setter.
		this.skinName = ApplicationPeriodTrackerLite.getSkin();
		
		setBackgroundById(R.id.background_green);		
		setBackgroundById(R.id.dummy_calendar_titlebar);
		setBackgroundById(R.id.button_calendar_home);
		setBackgroundById(R.id.button_calendar_plus);
		setBackgroundById(R.id.button_calendar);
		setBackgroundById(R.id.button_list);
		PeriodCalendarView.setSelectedDayColor((Integer) SkinHelper
				.getAssets(ApplicationPeriodTrackerLite.getSkin() + "calendarColor"));
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Runs after onResume, so the navigation buttons are redrawn for the current skin and view
		// mode every time the screen returns.
		if(this.isListView) {
			pressNavButton(1);
		} else {
			pressNavButton(0);
		}
	}
	
	
	public void homeClick(View v) {
		// The flag is set before onBackPressed so that the onPause which follows sees it.
		this.isHomeClicked = true;
		onBackPressed();
	}
	
	/**
	 * Moves the grid back one month and rebuilds the month label and the list for that month.
	 * yyyymmdd becomes the first of that month, so addClick then targets day one.
	 */
	public void onClickMonthPrevious(View v) {
		Log.d("Calendar", "onClickMonthPrevious");
		this.calendar.prevMonth();
		
		TextView curMonth = ((TextView) findViewById(R.id.textview_calendar_month));

		curMonth.setText(PeriodCalendarView.getMonth(calendar
					.getCurrentMonth())
					+ " "
					+ this.calendar.getCurrentYear());
		
		// The list is emptied and the loading label shown first. populateList then runs 150 ms
		// later on the UI thread, once the label has had a chance to draw, and hides the label
		// again.
		this.loadingText.setVisibility(View.VISIBLE);
		this.arrayAdapter.setItemsArray(new ArrayList<CalendarItem>());
		
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.MONTH, calendar.getCurrentMonth());
		cal.set(Calendar.YEAR, calendar.getCurrentYear());
		cal.set(Calendar.DATE, 1);
		this.yyyymmdd = PeriodCalendarView
				.getYyyymmddFromCalendar(cal);
		Log.d("Calendar", "addClick->yyyymmdd" + this.yyyymmdd);
		
		this.delayHandler.postDelayed(new Runnable() {
			public void run() {
				// The month is read from the grid when the runnable runs, not when it was posted,
				// so several quick page taps load whichever month is showing at that moment.
				populateList(ActivityCalendar.this.calendar.getCurrentMonth(), ActivityCalendar.this.calendar.getCurrentYear());
				ActivityCalendar.this.loadingText.setVisibility(View.GONE);
			}			
		}, 150);
	}
	
	/**
	 * Works like onClickMonthPrevious but one month forward: it resets yyyymmdd to the first of
	 * the month and loads the list after the same delay.
	 */
	public void onClickMonthNext(View v) {
		this.calendar.nextMonth();
		TextView curMonth = ((TextView) findViewById(R.id.textview_calendar_month));

		curMonth.setText(PeriodCalendarView.getMonth(calendar
					.getCurrentMonth())
					+ " "
					+ calendar.getCurrentYear());
		this.loadingText.setVisibility(View.VISIBLE);
		this.arrayAdapter.setItemsArray(new ArrayList<CalendarItem>());
		
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.MONTH, calendar.getCurrentMonth());
		cal.set(Calendar.YEAR, calendar.getCurrentYear());
		cal.set(Calendar.DATE, 1);
		this.yyyymmdd = PeriodCalendarView
				.getYyyymmddFromCalendar(cal);
		Log.d("Calendar", "addClick->yyyymmdd" + this.yyyymmdd);
		
		this.delayHandler.postDelayed(new Runnable() {
			public void run() {
				populateList(ActivityCalendar.this.calendar.getCurrentMonth(), ActivityCalendar.this.calendar.getCurrentYear());
				ActivityCalendar.this.loadingText.setVisibility(View.GONE);
			}			
		}, 150);
	}

	/**
	 * Opens the note editor for the current date. inPeriod is whatever getData or getDataForList
	 * last computed, which after a grid tap is the tapped day.
	 */
	public void addClick(View v) {
		Log.d("Calendar", "addClick->yyyymmdd" + this.yyyymmdd);
		Intent addNoteIntent = new Intent(this, ActivityAddNote.class);
		addNoteIntent.putExtra("yyyymmdd", this.yyyymmdd);
		addNoteIntent.putExtra("inperiod", this.inPeriod);
		startActivity(addNoteIntent);
	}

	/**
	 * Builds the note summary text and the icon list for the selected day.
	 * 
	 * @param dateCell
	 * @param yyyymmdd
	 */
	private void getData(RelativeLayout dateCell, int yyyymmdd) {
		// Sections are added in this order: remark, moods, symptoms, weight and temperature,
		// pills, status notes, cervix data, intimacy, and last the period-ended line. Most
		// sections start with a newline only when text already precedes them.
		textNotesSummary = new StringBuilder();
		iconNotesSummary.clear();
		this.inPeriod = dateCell.findViewWithTag("inperiod") != null;
		this.inPeriod = isSelectedDateInPeriod(yyyymmdd);

		// When the note is null, only the period-ended check at the end can add text.
		Ptnotes2 pt = ApplicationPeriodTrackerLite.getDatabaseUtilities()
				.getNotesForDay(yyyymmdd);
		
		if (pt != null) {
	
			// The free-text remark always comes first. An empty remark adds nothing, and the
			// length checks below then skip the leading newline.
			textNotesSummary.append(pt.getRemark());
			
			// moods
			if (!pt.getMoods().equals("")) {
				if(textNotesSummary.length() != 0) textNotesSummary.append("\n");
				textNotesSummary.append(getString(R.string.activity_calendar_moods));
				// Moods are stored as comma-separated ids, and each one becomes a translated name
				// in the text plus an icon tag.
				String[] moodArray = pt.getMoods().split(",");
				for (int i = 0; i < moodArray.length; i++) {
					String moodName = TranslationHelper.getTranslation(ApplicationPeriodTrackerLite.getDatabaseUtilities().getMoodNameById(moodArray[i]),this);
					textNotesSummary.append(moodName);
					String moodImageName= ApplicationPeriodTrackerLite.getDatabaseUtilities().getMoodImageNameById(moodArray[i]);
					// The image name is adjusted to drawable naming. When its first underscore is
					// also its last character, that underscore is dropped; then spaces become
					// underscores. For example "cramps_" becomes "cramps" and "back pain" becomes
					// "back_pain".
					int retValue = moodImageName.indexOf("_");
					if((retValue != -1) && (retValue == (moodImageName.length()-1))) {
						moodImageName = moodImageName.replace("_", "");
					}
					moodImageName = moodImageName.replace(" ", "_");
					// The tag fields are id, image name, type and display name.
					// updateNoteTextView, showIconsInCalendar and highlightTextNote read fields 2
					// and 3, and updateIconButtonsDisplay reads field 1, so the order must not
					// change.
					String iconNote = moodArray[i] + "," + moodImageName + "," + "mood" + "," + moodName;
					this.iconNotesSummary.add(iconNote);
					if (i != moodArray.length - 1)
						textNotesSummary.append(", ");
				}
			}

			if (!pt.getSymptoms().equals("")) {
				if(textNotesSummary.length() != 0) textNotesSummary.append("\n");
				textNotesSummary.append(getString(R.string.activity_calendar_symptoms));
				// Symptoms are stored as "id:level" pairs. Levels 0, 1 and 2 become the light,
				// medium and heavy strings, and any other level is shown exactly as stored.
				String[] symptomArray = pt.getSymptoms().split(",");
				for (int i = 0; i < symptomArray.length; i++) {
					String id = symptomArray[i].split(":")[0];
					String type = symptomArray[i].split(":")[1];
					if (type.equals("0"))
						type = getString(R.string.light);
					if (type.equals("1"))
						type = getString(R.string.medium);
					if (type.equals("2"))
						type = getString(R.string.heavy);
					String symptomName = TranslationHelper.getTranslation(ApplicationPeriodTrackerLite.getDatabaseUtilities().getSymptomNameById(id),this);
					// The symptom named flow notes, matched ignoring case, gets text but no icon
					// button.
					if(!ApplicationPeriodTrackerLite.getDatabaseUtilities().getSymptomNameById(id).equalsIgnoreCase("flow notes")) {
						String symptomImageName = ApplicationPeriodTrackerLite.getDatabaseUtilities().getSymptomImageNameById(id);
						int retValue = symptomImageName.indexOf("_");
						if((retValue != -1) && (retValue == (symptomImageName.length()-1))) {
							symptomImageName = symptomImageName.replace("_", "");
						}
						symptomImageName = symptomImageName.replace(" ", "_");
						String iconNote = id + "," + symptomImageName + "," + "symptom" + "," + symptomName;
						this.iconNotesSummary.add(iconNote);						
					}

					// Outside a period, the flow notes entry is shown with the spotting label
					// instead.
					if (ApplicationPeriodTrackerLite.getDatabaseUtilities().getSymptomNameById(id).equalsIgnoreCase("flow notes")
							&& !this.inPeriod) {
						symptomName = getString(R.string.activity_symptoms_spotting);
					}

			        symptomName = TranslationHelper.getTranslation(symptomName,this);

					// The level goes in parentheses after the name, as in "Cramps (Heavy)";
					// highlightTextNote searches for exactly this form.
					symptomName += " (" + type + ")";
					textNotesSummary.append(symptomName);

					if (i != symptomArray.length - 1)
						textNotesSummary.append(", ");

				}

				
			}

			// weight
			if (pt.getWeight() != 0.0f && !String.format("%.2f", pt.getWeight()).equals("0.00")) {
				String weightTemp;
				// The stored weight is shown unchanged in pounds mode and converted with lbsToKg
				// otherwise, so storage holds pounds. Weights that round to 0.00 are skipped by
				// the condition above.
				if (ApplicationPeriodTrackerLite.isLbs()) {
					weightTemp = String.format("%.2f", pt.getWeight())
							+ " lbs";
				} else {
					weightTemp = String.format(
							"%.2f",
							ApplicationPeriodTrackerLite.lbsToKg(pt
									.getWeight())) + " kg";
				}
				if(textNotesSummary.length() != 0) textNotesSummary.append("\n");
				textNotesSummary.append(getString(R.string.text_weight) +  ": ");
				textNotesSummary.append(weightTemp);
				// The trailing ", " lets the temperature follow on the same line; it is trimmed
				// below when nothing follows.
				textNotesSummary.append(", ");
			}

			// temperature
			if (pt.getTemp() != 0.0f) {
				// The temperature is shown unchanged in Celsius mode and converted with
				// celsiusToFahrenheit otherwise, so storage holds Celsius. The 0.00 check drops
				// values too small to show at two decimals.
				String tempDup = String.format("%.2f", pt.getTemp());
				if (!tempDup.equals("0.00")) {
					if (ApplicationPeriodTrackerLite.isCelsius()) {

						tempDup = String.format("%.2f", pt.getTemp())
								+ "\u2103";

					} else {

						tempDup = String.format(
								"%.2f",
								ApplicationPeriodTrackerLite.celsiusToFahrenheit(pt
										.getTemp()))
								+ "\u2109";

					}
					// A newline is added only when the text does not end with the weight's ", ".
					// Weight and temperature then share a line, for example "Weight: 130.00 lbs,
					// Temperature: 36.60℃".
					if(!textNotesSummary.toString().endsWith(", ") && textNotesSummary.length() > 0) {
						textNotesSummary.append("\n");
					}
					textNotesSummary.append(getString(R.string.text_temperature) +  ": ");
					textNotesSummary.append(tempDup);
				}
			}
			
			// Removes the separator left behind when a weight has no temperature after it.
			if(textNotesSummary.toString().endsWith(", ")) textNotesSummary.delete(textNotesSummary.length()-2, textNotesSummary.length());

			// pills
			if (pt.getPills() != null && !pt.getPills().equals("")) {
				// Only pills for which isPillVisible is true appear, both in the text and as icon
				// tags. A pill tag's image field is the literal "pill", so every pill uses the
				// same drawable.
				String[] pillArray = pt.getPills().split(",");
				String pillNames = "";
				for (int i = 0; i < pillArray.length; i++) {

					if (ApplicationPeriodTrackerLite.getDatabaseUtilities()
							.isPillVisible(pillArray[i])) {
						pillNames += ApplicationPeriodTrackerLite.getDatabaseUtilities()
								.getPillNameById(pillArray[i]);
						pillNames += ", ";

						String iconNote = pillArray[i] + "," + "pill" + "," + "pill" + "," + ApplicationPeriodTrackerLite.getDatabaseUtilities().getPillNameById(pillArray[i]);
						this.iconNotesSummary.add(iconNote);
						
					}

				}
				// Drops the separator after the last visible pill. Nothing is written at all when
				// no pill is visible.
				if (pillNames.length() > 0) {
					if (pillNames.endsWith(", "))
						pillNames = pillNames.substring(0,
								pillNames.length() - 2);

					if(textNotesSummary.length() != 0) textNotesSummary.append("\n");
					textNotesSummary.append(getString(R.string.activity_others_pills) +  ": ");
					textNotesSummary.append(pillNames);
				}

			}
			
			
			// The notes label is written when at least one of the two status lines below will
			// follow: a type 0 record on this date, or a type 4 record with ovulation and
			// fertility display switched on. These conditions must stay in step with the checks
			// that follow.
			if((!ApplicationPeriodTrackerLite.isHideOvulAndFertility() && ApplicationPeriodTrackerLite.getDatabaseUtilities().periodOnDateExists(yyyymmdd, 4))
					|| ApplicationPeriodTrackerLite.getDatabaseUtilities().periodOnDateExists(yyyymmdd, 0)) {
				if(textNotesSummary.length() != 0) textNotesSummary.append("\n");
				textNotesSummary.append(getString(R.string.activity_data_notes) +  ": ");
			}
			// status notes
			if ( ApplicationPeriodTrackerLite.getDatabaseUtilities().periodOnDateExists(yyyymmdd, 0)) {
				// This ", " is trimmed below when the type 4 text does not follow it.
				textNotesSummary.append(getString(R.string.period_started));
				textNotesSummary.append(", ");
			}
			
			if ( !ApplicationPeriodTrackerLite.isHideOvulAndFertility() && ApplicationPeriodTrackerLite.getDatabaseUtilities().periodOnDateExists(yyyymmdd, 4)) {
				textNotesSummary.append(getString(R.string.activity_others_fertility_ovul));
			}
			
			if(textNotesSummary.toString().endsWith(", ")) textNotesSummary.delete(textNotesSummary.length()-2, textNotesSummary.length());
				 
			// Cervix details appear only when ovulation and fertility display is on and at least
			// one value is set. An unset position, texture or opening is shown as "None" so the
			// three keep their order; with only the position set, the line ends "<position>, None,
			// None".
			if(!ApplicationPeriodTrackerLite.isHideOvulAndFertility()) {

				StringBuilder builderTemp = new StringBuilder();
				if (pt.getCm() != 0
						|| pt.getCoOpening() > 0
						|| pt.getCoPosition() > 0
						|| pt.getCoTexture() > 0) {
					textNotesSummary.append("\n");
					builderTemp.append(getString(R.string.activity_others_fertility_cervix) +  ": ");
					if (pt.getCm() != 0)
						builderTemp.append(pt.getCm() != 0 ? ActivityOthersFertility.FertilityData
								.getCervicalMucusOriginal(pt.getCm())
								+ ", "
								: "");

					if (pt.getCoPosition() > 0 || pt.getCoTexture() > 0
							|| pt.getCoOpening() > 0) {
						builderTemp
								.append((pt.getCoPosition() > 0 ? ActivityOthersFertility.FertilityData
										.getCoPosition(pt.getCoPosition())
										: "None") + ", ");
						builderTemp
								.append((pt.getCoTexture() > 0 ? ActivityOthersFertility.FertilityData
										.getCoTexture(pt.getCoTexture())
										: "None") + ", ");
						builderTemp
								.append(pt.getCoOpening() > 0 ? ActivityOthersFertility.FertilityData
										.getCoOpening(pt.getCoOpening())
										: "None");
					}
					
					String temp = builderTemp.toString();
					
					if(temp.endsWith(", ")) {
						temp = temp.substring(0, temp.length()-2);
					}
	
					textNotesSummary.append(temp);
	
				}
				
			}

			// Intimacy is shown only when the intimate value is 1 and the hide setting is off.
			if (pt.getIntimate() == 1) {
				if(!ApplicationPeriodTrackerLite.isHideIntimacy()) {
					textNotesSummary.append("\n");
					textNotesSummary.append(getString(R.string.activity_calendar_note_intimate));
				}
			}
		}

		// This check runs even when there is no note, so a day that has only a type 1 record still
		// gets text.
		if (ApplicationPeriodTrackerLite.getDatabaseUtilities()
				.periodOnDateExists(yyyymmdd, 1)) {
			textNotesSummary.append("\n");
			textNotesSummary.append(getString(R.string.activity_calendar_note_period_ended)).append(' ');
			
		}
		
		// Only one trailing newline is removed; the space after the period-ended text stays.
		if(textNotesSummary.length() != 0 && textNotesSummary.charAt(textNotesSummary.length() - 1) == '\n') {
			textNotesSummary.deleteCharAt(textNotesSummary.length() - 1);
		}

	}

	
	/**
	 * Builds the same kind of summary as getData, with the same section order and separators, but
	 * for one list row. It works from a note the caller already loaded and collects no icon tags.
	 * It returns the text instead of storing it, though it still overwrites the inPeriod field. pt
	 * may be null, which gives either the period-ended line or an empty string.
	 */
	private String getDataForList(int yyyymmdd, Ptnotes2 pt) {
		StringBuilder textNotes= new StringBuilder();

		this.inPeriod = isSelectedDateInPeriod(yyyymmdd);

		if (pt != null) {
	
			textNotes.append(pt.getRemark());
			
			// moods
			if (!pt.getMoods().equals("")) {
				if(textNotes.length() != 0) textNotes.append("\n");
				textNotes.append(getString(R.string.activity_calendar_moods));
				String[] moodArray = pt.getMoods().split(",");
				for (int i = 0; i < moodArray.length; i++) {
					String moodName = TranslationHelper.getTranslation(ApplicationPeriodTrackerLite.getDatabaseUtilities().getMoodNameById(moodArray[i]),this);
					textNotes.append(moodName);
					if (i != moodArray.length - 1)
						textNotes.append(", ");
				}
			}

			if (!pt.getSymptoms().equals("")) {
				if(textNotes.length() != 0) textNotes.append("\n");
				textNotes.append(getString(R.string.activity_calendar_symptoms));
				// Uses the same "id:level" parsing and level names as getData.
				String[] symptomArray = pt.getSymptoms().split(",");
				for (int i = 0; i < symptomArray.length; i++) {
					String id = symptomArray[i].split(":")[0];
					String type = symptomArray[i].split(":")[1];
					if (type.equals("0"))
						type = getString(R.string.light);
					if (type.equals("1"))
						type = getString(R.string.medium);
					if (type.equals("2"))
						type = getString(R.string.heavy);
					String symptomName = TranslationHelper.getTranslation(ApplicationPeriodTrackerLite.getDatabaseUtilities().getSymptomNameById(id),this);
					
					if (ApplicationPeriodTrackerLite.getDatabaseUtilities().getSymptomNameById(id).equalsIgnoreCase("flow notes")
							&& !this.inPeriod) {
						symptomName = getString(R.string.activity_symptoms_spotting);
					}

			        symptomName = TranslationHelper.getTranslation(symptomName,this);

					symptomName += " (" + type + ")";
					textNotes.append(symptomName);

					if (i != symptomArray.length - 1)
						textNotes.append(", ");

				}

				
			}

			// weight
			if (pt.getWeight() != 0.0f && !String.format("%.2f", pt.getWeight()).equals("0.00")) {
				String weightTemp;
				// The same units rule as getData applies: storage holds pounds, which are
				// converted when kilograms are chosen.
				if (ApplicationPeriodTrackerLite.isLbs()) {
					weightTemp = String.format("%.2f", pt.getWeight())
							+ " lbs";
				} else {
					weightTemp = String.format(
							"%.2f",
							ApplicationPeriodTrackerLite.lbsToKg(pt
									.getWeight())) + " kg";
				}
				if(textNotes.length() != 0) textNotes.append("\n");
				textNotes.append(getString(R.string.text_weight) +  ": ");
				textNotes.append(weightTemp);
				textNotes.append(", ");
			}

			// temperature
			if (pt.getTemp() != 0.0f) {
				String tempDup = String.format("%.2f", pt.getTemp());
				if (!tempDup.equals("0.00")) {
					if (ApplicationPeriodTrackerLite.isCelsius()) {

						tempDup = String.format("%.2f", pt.getTemp())
								+ "\u2103";

					} else {

						tempDup = String.format(
								"%.2f",
								ApplicationPeriodTrackerLite.celsiusToFahrenheit(pt
										.getTemp()))
								+ "\u2109";

					}
					// Keeps weight and temperature on one line, in the same way as getData.
					if(!textNotes.toString().endsWith(", ") && textNotes.length() > 0) {
						textNotes.append("\n");
					}
					textNotes.append(getString(R.string.text_temperature) +  ": ");
					textNotes.append(tempDup);
				}
			}
			
			if(textNotes.toString().endsWith(", ")) textNotes.delete(textNotes.length()-2, textNotes.length());

			// pills
			if (pt.getPills() != null && !pt.getPills().equals("")) {
				String[] pillArray = pt.getPills().split(",");
				String pillNames = "";
				for (int i = 0; i < pillArray.length; i++) {

					if (ApplicationPeriodTrackerLite.getDatabaseUtilities()
							.isPillVisible(pillArray[i])) {
						pillNames += ApplicationPeriodTrackerLite.getDatabaseUtilities()
								.getPillNameById(pillArray[i]);
						pillNames += ", ";
						
					}

				}
				if (pillNames.length() > 0) {
					if (pillNames.endsWith(", "))
						pillNames = pillNames.substring(0,
								pillNames.length() - 2);

					if(textNotes.length() != 0) textNotes.append("\n");
					textNotes.append(getString(R.string.activity_others_pills) +  ": ");
					textNotes.append(pillNames);
				}

			}
			
			
			// Must match the two status checks that follow, as in getData.
			if((!ApplicationPeriodTrackerLite.isHideOvulAndFertility() && ApplicationPeriodTrackerLite.getDatabaseUtilities().periodOnDateExists(yyyymmdd, 4))
					|| ApplicationPeriodTrackerLite.getDatabaseUtilities().periodOnDateExists(yyyymmdd, 0)) {
				if(textNotes.length() != 0) textNotes.append("\n");
				textNotes.append(getString(R.string.activity_data_notes) +  ": ");
			}
			// status notes
			if ( ApplicationPeriodTrackerLite.getDatabaseUtilities().periodOnDateExists(yyyymmdd, 0)) {
				textNotes.append(getString(R.string.period_started));
				textNotes.append(", ");
			}
			
			if ( !ApplicationPeriodTrackerLite.isHideOvulAndFertility() && ApplicationPeriodTrackerLite.getDatabaseUtilities().periodOnDateExists(yyyymmdd, 4)) {
				textNotes.append(getString(R.string.activity_others_fertility_ovul));
			}
			
			if(textNotes.toString().endsWith(", ")) textNotes.delete(textNotes.length()-2, textNotes.length());
				 
			if(!ApplicationPeriodTrackerLite.isHideOvulAndFertility()) {

				StringBuilder builderTemp = new StringBuilder();
				if (pt.getCm() != 0
						|| pt.getCoOpening() > 0
						|| pt.getCoPosition() > 0
						|| pt.getCoTexture() > 0) {
					textNotes.append("\n");
					builderTemp.append(getString(R.string.activity_others_fertility_cervix) +  ": ");
					if (pt.getCm() != 0)
						builderTemp.append(pt.getCm() != 0 ? ActivityOthersFertility.FertilityData
								.getCervicalMucusOriginal(pt.getCm())
								+ ", "
								: "");

					if (pt.getCoPosition() > 0 || pt.getCoTexture() > 0
							|| pt.getCoOpening() > 0) {
						builderTemp
								.append((pt.getCoPosition() > 0 ? ActivityOthersFertility.FertilityData
										.getCoPosition(pt.getCoPosition())
										: "None") + ", ");
						builderTemp
								.append((pt.getCoTexture() > 0 ? ActivityOthersFertility.FertilityData
										.getCoTexture(pt.getCoTexture())
										: "None") + ", ");
						builderTemp
								.append(pt.getCoOpening() > 0 ? ActivityOthersFertility.FertilityData
										.getCoOpening(pt.getCoOpening())
										: "None");
					}
					
					String temp = builderTemp.toString();
					
					if(temp.endsWith(", ")) {
						temp = temp.substring(0, temp.length()-2);
					}
	
					textNotes.append(temp);
	
				}
				
			}

			if (pt.getIntimate() == 1) {
				if(!ApplicationPeriodTrackerLite.isHideIntimacy()) {
					textNotes.append("\n");
					textNotes.append(getString(R.string.activity_calendar_note_intimate));
				}
			}
		}

		// This check is also reached with a null note, which is how days that have only a type 1
		// record get into the list.
		if (ApplicationPeriodTrackerLite.getDatabaseUtilities()
				.periodOnDateExists(yyyymmdd, 1)) {
			textNotes.append("\n");
			textNotes.append(getString(R.string.activity_calendar_note_period_ended)).append(' ');
			
		}
		
		if(textNotes.length() != 0 && textNotes.charAt(textNotes.length() - 1) == '\n') {
			textNotes.deleteCharAt(textNotes.length() - 1);
		}
		
		return textNotes.toString();

	}
	
	
	/**
	 * Switches to the grid and moves it back to yyyymmdd. Paging in list mode also updated
	 * yyyymmdd, so the grid opens on the month last shown in the list.
	 */
	public void onClickCalendar(View v) {
		isListView = false;
		
		this.calendar.goToDate(PeriodCalendarView
				.getCalendarFromYyyymmdd(this.yyyymmdd), true);

		((RelativeLayout) findViewById(R.id.layout_calendar_list))
				.setVisibility(View.GONE);
		((RelativeLayout) findViewById(R.id.layout_calendar))
				.setVisibility(View.VISIBLE);
		pressNavButton(0);
	}
	

	/**
	 * Draws the calendar/list toggle: 0 shows the calendar button as pressed and 1 the list
	 * button, while any other value changes nothing. Icons swap for every skin, but backgrounds
	 * change only for skins whose name contains one of the listed theme fragments. Each check is a
	 * separate if, so a skin name containing several fragments ends up with the last matching set.
	 */
	private void pressNavButton(int buttonId) {
		Log.d("Calendar", "pressNavButton");
		String skin = ApplicationPeriodTrackerLite.getSkin();
		switch (buttonId) {

		case 0:

			Log.d("pressNav", "0");
			((ImageButton) findViewById(R.id.button_list))
					.setImageResource(R.drawable.icon_list_transparent);
			((ImageButton) findViewById(R.id.button_calendar))
					.setImageResource(R.drawable.icon_calendar_transparent_pressed);
			
			// Each skin block gives both buttons the plain skin background and puts the pressed
			// drawable on the container on the left, behind the calendar button.
			if (skin.contains("theme_natureg_")) {
			((ImageButton) findViewById(R.id.button_list))
					.setBackgroundResource(R.drawable.theme_natureg_btn_past_and_future);
			((ImageButton) findViewById(R.id.button_calendar))
					.setBackgroundResource(R.drawable.theme_natureg_btn_past_and_future);
			((RelativeLayout) findViewById(R.id.relative_calendar_container))
					.setBackgroundResource(R.drawable.theme_natureg_btn_past_and_future_pressed_left);
			( (RelativeLayout) findViewById(R.id.relative_list_container)).
			setBackgroundResource(R.drawable.theme_natureg_btn_past_and_future_right);
			
			}
			
			if (skin.contains("theme_girlyg_")) {
		
				((ImageButton) findViewById(R.id.button_list))
						.setBackgroundResource(R.drawable.theme_girlyg_btn_past_and_future);
				((ImageButton) findViewById(R.id.button_calendar))
						.setBackgroundResource(R.drawable.theme_girlyg_btn_past_and_future);
				((RelativeLayout) findViewById(R.id.relative_calendar_container))
						.setBackgroundResource(R.drawable.theme_girlyg_btn_past_and_future_pressed_left);
				( (RelativeLayout) findViewById(R.id.relative_list_container)).
				setBackgroundResource(R.drawable.theme_girlyg_btn_past_and_future_right);
				}
			
				if (skin.contains("theme_beachyg_")) {
	
					((ImageButton) findViewById(R.id.button_list))
					.setBackgroundResource(R.drawable.theme_beachyg_btn_past_and_future);
			((ImageButton) findViewById(R.id.button_calendar))
					.setBackgroundResource(R.drawable.theme_beachyg_btn_past_and_future);
			((RelativeLayout) findViewById(R.id.relative_calendar_container))
					.setBackgroundResource(R.drawable.theme_beachyg_btn_past_and_future_pressed_left);
			( (RelativeLayout) findViewById(R.id.relative_list_container)).
			setBackgroundResource(R.drawable.theme_beachyg_btn_past_and_future_right);
			
			
				}
				
				if (skin.contains("theme_retrog_")) {

					((ImageButton) findViewById(R.id.button_list))
					.setBackgroundResource(R.drawable.theme_retrog_btn_past_and_future);
			((ImageButton) findViewById(R.id.button_calendar))
					.setBackgroundResource(R.drawable.theme_retrog_btn_past_and_future);
			((RelativeLayout) findViewById(R.id.relative_calendar_container))
					.setBackgroundResource(R.drawable.theme_retrog_btn_past_and_future_pressed_left);
			( (RelativeLayout) findViewById(R.id.relative_list_container)).
			setBackgroundResource(R.drawable.theme_retrog_btn_past_and_future_right);
			
			
				}

			if (skin.contains("theme_glamg_")) {

					((ImageButton) findViewById(R.id.button_list))
							.setBackgroundResource(R.drawable.theme_glamg_btn_past_and_future);
					((ImageButton) findViewById(R.id.button_calendar))
							.setBackgroundResource(R.drawable.theme_glamg_btn_past_and_future);
					((RelativeLayout) findViewById(R.id.relative_calendar_container))
							.setBackgroundResource(R.drawable.theme_glamg_btn_past_and_future_pressed_left);
					( (RelativeLayout) findViewById(R.id.relative_list_container)).
					setBackgroundResource(R.drawable.theme_glamg_btn_past_and_future_right);


			}

			
			if (skin.contains("theme_glowg_")) {

				((ImageButton) findViewById(R.id.button_list))
						.setBackgroundResource(R.drawable.theme_glowg_btn_past_and_future);
						((ImageButton) findViewById(R.id.button_calendar))
						.setBackgroundResource(R.drawable.theme_glowg_btn_past_and_future);
				((RelativeLayout) findViewById(R.id.relative_calendar_container))
						.setBackgroundResource(R.drawable.theme_glowg_btn_past_and_future_pressed_left);
				( (RelativeLayout) findViewById(R.id.relative_list_container)).
				setBackgroundResource(R.drawable.theme_glowg_btn_past_and_future_right);


			}
	
			if (skin.contains("theme_holidayg_")) {


				((ImageButton) findViewById(R.id.button_list))
						.setBackgroundResource(R.drawable.theme_holidayg_btn_past_and_future);
				((ImageButton) findViewById(R.id.button_calendar))
						.setBackgroundResource(R.drawable.theme_holidayg_btn_past_and_future);
				((RelativeLayout) findViewById(R.id.relative_calendar_container))
						.setBackgroundResource(R.drawable.theme_holidayg_btn_past_and_future_pressed_left);
				( (RelativeLayout) findViewById(R.id.relative_list_container)).
				setBackgroundResource(R.drawable.theme_holidayg_btn_past_and_future_right);


			}
			
			if (skin.contains("theme_luxg_")) {


				((ImageButton) findViewById(R.id.button_list))
						.setBackgroundResource(R.drawable.theme_luxg_btn_past_and_future);
				((ImageButton) findViewById(R.id.button_calendar))
						.setBackgroundResource(R.drawable.theme_luxg_btn_past_and_future);
				((RelativeLayout) findViewById(R.id.relative_calendar_container))
						.setBackgroundResource(R.drawable.theme_luxg_btn_past_and_future_pressed_left);
				( (RelativeLayout) findViewById(R.id.relative_list_container)).
				setBackgroundResource(R.drawable.theme_luxg_btn_past_and_future_right);


			}

			if (skin.contains("theme_outdoorsyg_")) {

				((ImageButton) findViewById(R.id.button_list))
						.setBackgroundResource(R.drawable.theme_outdoorsyg_btn_past_and_future);
				((ImageButton) findViewById(R.id.button_calendar))
						.setBackgroundResource(R.drawable.theme_outdoorsyg_btn_past_and_future);
				((RelativeLayout) findViewById(R.id.relative_calendar_container))
						.setBackgroundResource(R.drawable.theme_outdoorsyg_btn_past_and_future_pressed_left);
				( (RelativeLayout) findViewById(R.id.relative_list_container)).
				setBackgroundResource(R.drawable.theme_outdoorsyg_btn_past_and_future_right);

			}
			
			if (skin.contains("theme_partyg_")) {
				
				((ImageButton) findViewById(R.id.button_list))
				.setBackgroundResource(R.drawable.theme_partyg_btn_past_and_future);
		((ImageButton) findViewById(R.id.button_calendar))
				.setBackgroundResource(R.drawable.theme_partyg_btn_past_and_future);
		((RelativeLayout) findViewById(R.id.relative_calendar_container))
				.setBackgroundResource(R.drawable.theme_partyg_btn_past_and_future_pressed_left);
		( (RelativeLayout) findViewById(R.id.relative_list_container)).
		setBackgroundResource(R.drawable.theme_partyg_btn_past_and_future_right);


			}

			if (skin.contains("theme_stageg_")) {
				((ImageButton) findViewById(R.id.button_list))
						.setBackgroundResource(R.drawable.theme_stageg_btn_past_and_future);
				((ImageButton) findViewById(R.id.button_calendar))
						.setBackgroundResource(R.drawable.theme_stageg_btn_past_and_future);
				((RelativeLayout) findViewById(R.id.relative_calendar_container))
						.setBackgroundResource(R.drawable.theme_stageg_btn_past_and_future_pressed_left);
				( (RelativeLayout) findViewById(R.id.relative_list_container)).
				setBackgroundResource(R.drawable.theme_stageg_btn_past_and_future_right);

		}

			if (skin.contains("theme_fantasyg_")) {

				((ImageButton) findViewById(R.id.button_list))
						.setBackgroundResource(R.drawable.theme_fantasyg_btn_past_and_future);
				((ImageButton) findViewById(R.id.button_calendar))
						.setBackgroundResource(R.drawable.theme_fantasyg_btn_past_and_future);
				((RelativeLayout) findViewById(R.id.relative_calendar_container))
						.setBackgroundResource(R.drawable.theme_fantasyg_btn_past_and_future_pressed_left);
				( (RelativeLayout) findViewById(R.id.relative_list_container)).
				setBackgroundResource(R.drawable.theme_fantasyg_btn_past_and_future_right);
		}

			break;

		case 1:

			Log.d("pressNav", "1");
			((ImageButton) findViewById(R.id.button_list))
					.setImageResource(R.drawable.icon_list_transparent_pressed);
			((ImageButton) findViewById(R.id.button_calendar))
			.setImageResource(R.drawable.icon_calendar_transparent);

			// Mirrors case 0: the pressed drawable moves to the list container on the right, and
			// the calendar container gets the unpressed left drawable.
			if (skin.contains("theme_natureg_")) {
		
			((ImageButton) findViewById(R.id.button_calendar))
					.setBackgroundResource(R.drawable.theme_natureg_btn_past_and_future);
			((ImageButton) findViewById(R.id.button_list))
					.setBackgroundResource(R.drawable.theme_natureg_btn_past_and_future);
			((RelativeLayout) findViewById(R.id.relative_calendar_container))
					.setBackgroundResource(R.drawable.theme_natureg_btn_past_and_future_left);
			( (RelativeLayout) findViewById(R.id.relative_list_container)).
			setBackgroundResource(R.drawable.theme_natureg_btn_past_and_future_pressed_right);

			}
			
	if (skin.contains("theme_girlyg_")) {
		
			((ImageButton) findViewById(R.id.button_calendar))
		.setBackgroundResource(R.drawable.theme_girlyg_btn_past_and_future);
		((ImageButton) findViewById(R.id.button_list))
		.setBackgroundResource(R.drawable.theme_girlyg_btn_past_and_future);
		((RelativeLayout) findViewById(R.id.relative_calendar_container))
		.setBackgroundResource(R.drawable.theme_girlyg_btn_past_and_future_left);
		( (RelativeLayout) findViewById(R.id.relative_list_container)).
		setBackgroundResource(R.drawable.theme_girlyg_btn_past_and_future_pressed_right);

		}
			if (skin.contains("theme_beachyg_")) {


			((ImageButton) findViewById(R.id.button_calendar))
					.setBackgroundResource(R.drawable.theme_beachyg_btn_past_and_future);
			((ImageButton) findViewById(R.id.button_list))
					.setBackgroundResource(R.drawable.theme_beachyg_btn_past_and_future);
			((RelativeLayout) findViewById(R.id.relative_calendar_container))
					.setBackgroundResource(R.drawable.theme_beachyg_btn_past_and_future_left);
			( (RelativeLayout) findViewById(R.id.relative_list_container)).
			setBackgroundResource(R.drawable.theme_beachyg_btn_past_and_future_pressed_right);


	
			}
			
			
			if (skin.contains("theme_retrog_")) {

			((ImageButton) findViewById(R.id.button_calendar))
					.setBackgroundResource(R.drawable.theme_retrog_btn_past_and_future);
			((ImageButton) findViewById(R.id.button_list))
					.setBackgroundResource(R.drawable.theme_retrog_btn_past_and_future);
			((RelativeLayout) findViewById(R.id.relative_calendar_container))
					.setBackgroundResource(R.drawable.theme_retrog_btn_past_and_future_left);
			( (RelativeLayout) findViewById(R.id.relative_list_container)).
			setBackgroundResource(R.drawable.theme_retrog_btn_past_and_future_pressed_right);


			}
			
	if (skin.contains("theme_glamg_")) {
		
			((ImageButton) findViewById(R.id.button_calendar))
					.setBackgroundResource(R.drawable.theme_glamg_btn_past_and_future);
			((ImageButton) findViewById(R.id.button_list))
					.setBackgroundResource(R.drawable.theme_glamg_btn_past_and_future);
			((RelativeLayout) findViewById(R.id.relative_calendar_container))
					.setBackgroundResource(R.drawable.theme_glamg_btn_past_and_future_left);
			( (RelativeLayout) findViewById(R.id.relative_list_container)).
			setBackgroundResource(R.drawable.theme_glamg_btn_past_and_future_pressed_right);


			}
			
			if (skin.contains("theme_glowg_")) {


			((ImageButton) findViewById(R.id.button_calendar))
					.setBackgroundResource(R.drawable.theme_glowg_btn_past_and_future);
			((ImageButton) findViewById(R.id.button_list))
					.setBackgroundResource(R.drawable.theme_glowg_btn_past_and_future);
			((RelativeLayout) findViewById(R.id.relative_calendar_container))
					.setBackgroundResource(R.drawable.theme_glowg_btn_past_and_future_left);
			( (RelativeLayout) findViewById(R.id.relative_list_container)).
			setBackgroundResource(R.drawable.theme_glowg_btn_past_and_future_pressed_right);


			}
	
			if (skin.contains("theme_holidayg_")) {

				((ImageButton) findViewById(R.id.button_calendar))
						.setBackgroundResource(R.drawable.theme_holidayg_btn_past_and_future);
				((ImageButton) findViewById(R.id.button_list))
						.setBackgroundResource(R.drawable.theme_holidayg_btn_past_and_future);
				((RelativeLayout) findViewById(R.id.relative_calendar_container))
						.setBackgroundResource(R.drawable.theme_holidayg_btn_past_and_future_left);
				( (RelativeLayout) findViewById(R.id.relative_list_container)).
				setBackgroundResource(R.drawable.theme_holidayg_btn_past_and_future_pressed_right);


			}
			
			if (skin.contains("theme_luxg_")) {


				((ImageButton) findViewById(R.id.button_calendar))
						.setBackgroundResource(R.drawable.theme_luxg_btn_past_and_future);
				((ImageButton) findViewById(R.id.button_list))
						.setBackgroundResource(R.drawable.theme_luxg_btn_past_and_future);
				((RelativeLayout) findViewById(R.id.relative_calendar_container))
						.setBackgroundResource(R.drawable.theme_luxg_btn_past_and_future_left);
				( (RelativeLayout) findViewById(R.id.relative_list_container)).
				setBackgroundResource(R.drawable.theme_luxg_btn_past_and_future_pressed_right);


			}
			if (skin.contains("theme_outdoorsyg_")) {

				((ImageButton) findViewById(R.id.button_calendar))
				.setBackgroundResource(R.drawable.theme_outdoorsyg_btn_past_and_future);
		((ImageButton) findViewById(R.id.button_list))
				.setBackgroundResource(R.drawable.theme_outdoorsyg_btn_past_and_future);
		((RelativeLayout) findViewById(R.id.relative_calendar_container))
				.setBackgroundResource(R.drawable.theme_outdoorsyg_btn_past_and_future_left);
		( (RelativeLayout) findViewById(R.id.relative_list_container)).
		setBackgroundResource(R.drawable.theme_outdoorsyg_btn_past_and_future_pressed_right);

			
			}


			if (skin.contains("theme_partyg_")) {

				((ImageButton) findViewById(R.id.button_calendar))
				.setBackgroundResource(R.drawable.theme_partyg_btn_past_and_future);
		((ImageButton) findViewById(R.id.button_list))
				.setBackgroundResource(R.drawable.theme_partyg_btn_past_and_future);
		((RelativeLayout) findViewById(R.id.relative_calendar_container))
				.setBackgroundResource(R.drawable.theme_partyg_btn_past_and_future_left);
		( (RelativeLayout) findViewById(R.id.relative_list_container)).
		setBackgroundResource(R.drawable.theme_partyg_btn_past_and_future_pressed_right);

			}

			if (skin.contains("theme_stageg_")) {


				((ImageButton) findViewById(R.id.button_calendar))
						.setBackgroundResource(R.drawable.theme_stageg_btn_past_and_future);
				((ImageButton) findViewById(R.id.button_list))
						.setBackgroundResource(R.drawable.theme_stageg_btn_past_and_future);
				((RelativeLayout) findViewById(R.id.relative_calendar_container))
						.setBackgroundResource(R.drawable.theme_stageg_btn_past_and_future_left);
				( (RelativeLayout) findViewById(R.id.relative_list_container)).
				setBackgroundResource(R.drawable.theme_stageg_btn_past_and_future_pressed_right);

	
			}		

			
			
			if (skin.contains("theme_fantasyg_")) {


				((ImageButton) findViewById(R.id.button_calendar))
						.setBackgroundResource(R.drawable.theme_fantasyg_btn_past_and_future);
				((ImageButton) findViewById(R.id.button_list))
						.setBackgroundResource(R.drawable.theme_fantasyg_btn_past_and_future);
				((RelativeLayout) findViewById(R.id.relative_calendar_container))
						.setBackgroundResource(R.drawable.theme_fantasyg_btn_past_and_future_left);
				( (RelativeLayout) findViewById(R.id.relative_list_container)).
				setBackgroundResource(R.drawable.theme_fantasyg_btn_past_and_future_pressed_right);

			

			}

			
			

			break;

		}
	}

	/**
	 * Opens the legend screen without passing any data.
	 */
	public void nextLegendClick(View v) {

		Intent intent = new Intent(this, ActivityLegend.class);
		startActivity(intent);

	}

	/**
	 * Sets the note text and applies the highlight again for the remembered icon selection. A
	 * selection made on one day therefore stays highlighted on another day if its name appears
	 * there. Only a four-field tag is used, and null or empty text clears the view without any
	 * highlight.
	 */
	private void updateNoteTextView(String text) {
		if(text != null && text.length()>0) {
			this.note.setText(text);
			String clickedIconName = ApplicationPeriodTrackerLite.getClickedCalendarIconName();
			if(clickedIconName.length()>0) {
				String[] tags = clickedIconName.split(",");
				if(tags.length == 4) {
					String itemType = tags[2];
					String iconName = tags[3];
					this.highlightTextNote(iconName, itemType, true);
				}
			}
		} else {
			this.note.setText("");
		}
	}

	/**
	 * Rebuilds the icon buttons only when isDeluxe is true; otherwise the container is left
	 * untouched. Buttons go into horizontal rows holding as many as fit the screen width, and a
	 * null list just empties the container.
	 */
	private void updateIconButtonsDisplay(ArrayList<String> iconArrayList) {

		if(ApplicationPeriodTrackerLite.isDeluxe() ) {
			this.buttonsContainer.removeAllViews();
			if(iconArrayList != null) {
				// Buttons measure 41 by 34 density-independent pixels; at density 2.0 that is 82
				// by 68 pixels.
				int w=(int) (41* this.getResources().getDisplayMetrics().density);
				int h=(int) (34* this.getResources().getDisplayMetrics().density);
				int childrenAdded=0;
				ImageButton iconButton = null;
				LinearLayout rowLayout = null;
				int imageResource;
			    LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,h);
			    // These margins, like the button margins below, are raw pixels and are not scaled
			    // by density.
			    rowLayoutParams.setMargins(12, 5, 0, 3);
				rowLayout = new LinearLayout(this.getApplicationContext());
				rowLayout.setOrientation(LinearLayout.HORIZONTAL);
				rowLayout.setLayoutParams(rowLayoutParams);
				LinearLayout.LayoutParams imageButtonParams = new LinearLayout.LayoutParams(w,h);
				imageButtonParams.setMargins(3, 0, 12, 0);
				Display display = this.getWindowManager().getDefaultDisplay();
				int displayWidth = 0;
				if (Build.VERSION.SDK_INT >= 13) {
				    Point size = new Point();
				    display.getSize(size);
				    displayWidth = size.x;
				} else {
				    displayWidth = display.getWidth();
				}
				// buttons per row: screen width / (button width + horizontal margins 3 + 12)
				int numberOfChildren = displayWidth / (w + 15);
				// With buttons 82 pixels wide on a 1080-pixel screen, 1080 / 97 gives 11 buttons
				// per row. A count of 0 never matches childrenAdded, so every button then goes
				// into a single row that is added at the last icon.
				for(int i=0; i<iconArrayList.size(); i++) {
					String iconNoteSummary = iconArrayList.get(i);
					String[] items = iconNoteSummary.split(",");
					if(items != null) {
						String imageName = items[1];
						Log.d("ActivityCalendar", "imageName->"+imageName);
						// The drawable is looked up by name in the application's package: image
						// "cramps" needs a drawable named cramps_calendar_button. getIdentifier
						// returns 0 when no such drawable exists.
						imageResource = this.getResources().getIdentifier("drawable/"+ imageName+"_calendar_button", null, ApplicationPeriodTrackerLite.getInstance().getPackageName());					
						iconButton = new ImageButton(this);
						iconButton.setImageResource(imageResource);
						// The whole tag is stored on the button so the click handler can read the
						// type and the name back from it.
						iconButton.setTag(iconNoteSummary);
						iconButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						iconButton.setLayoutParams(imageButtonParams);
						iconButton.setPadding(1,1, 1, 1);
						iconButton.setOnClickListener(new View.OnClickListener() {							
							public void onClick(View v) {
								showIconsInCalendar(v);
							}
						});
						
						// A button whose tag matches the remembered selection, ignoring case, is
						// drawn as pressed and becomes previouslySelectedButton.
						String clickedIconName = ApplicationPeriodTrackerLite.getClickedCalendarIconName();
						if(iconNoteSummary.equalsIgnoreCase(clickedIconName)) {
							iconButton.setSelected(true);
							iconButton.setBackgroundResource(R.drawable.calendar_buttonpressed);
							this.previouslySelectedButton = iconButton;
						} else {
							iconButton.setSelected(false);
							iconButton.setBackgroundResource(R.drawable.calendar_button);
						}
						
						rowLayout.addView(iconButton);
						rowLayout.invalidate();
						childrenAdded ++;
						// A row is added when it is full or at the last icon. A new row is started
						// only when icons remain, so an empty row is never added.
						if(numberOfChildren == childrenAdded || (i == iconArrayList.size()-1)) {
							this.buttonsContainer.addView(rowLayout);
							if(i < (iconArrayList.size()-1)){
								childrenAdded = 0;
								rowLayout = new LinearLayout(this);
								rowLayout.setOrientation(LinearLayout.HORIZONTAL);
								rowLayout.setLayoutParams(rowLayoutParams);
							}
						}						
					}
				}
				this.buttonsContainer.invalidate();
			}
		}
		
	}
	
	/**
	 * Toggles the highlight for a tapped icon. Tapping the selected button clears its highlight
	 * and stores an empty selection, because iconNoteSummary stays empty in that branch. Tapping
	 * another button first clears the previous one, then highlights the new one and stores its
	 * tag. Exceptions from tag parsing are caught and ignored, and the calendar is told to toggle
	 * its dot display in every case.
	 */
	private void showIconsInCalendar(View v) {
		String iconNoteSummary="";
		ImageButton b = (ImageButton)v;
		if(b.isSelected()) {
				//already selected so turn highlight off
			try {
				String tag = b.getTag().toString();
				String[] items = tag.split(",");
				String itemType = items[2];
				String iconName = items[3];
				highlightTextNote(iconName, itemType, false);
				b.setSelected(false);
				b.setBackgroundResource(R.drawable.calendar_button);
				this.previouslySelectedButton = null;
			} catch(Exception e) {
				
			}
		} else {
			//select, but first unselect previously selected
			if(this.previouslySelectedButton != null) {
				try {
					String tag = this.previouslySelectedButton.getTag().toString();
					String[] items = tag.split(",");
					String itemType = items[2];
					String iconName = items[3];
					highlightTextNote(iconName, itemType, false);
					this.previouslySelectedButton.setSelected(false);
					this.previouslySelectedButton.setBackgroundResource(R.drawable.calendar_button);
				} catch(Exception e) {
					
				}
			}		
			try {
				iconNoteSummary = b.getTag().toString();
				String[] items = iconNoteSummary.split(",");
				String itemType = items[2];
				String iconName = items[3];
				highlightTextNote(iconName, itemType, true);
				this.previouslySelectedButton = b;
				b.setSelected(true);
				b.setBackgroundResource(R.drawable.calendar_buttonpressed);
			} catch(Exception e) {
				
			}
		}		
		
		// Also stored on deselection, where the value is empty. updateNoteTextView skips an empty
		// value, and it matches no button tag in updateIconButtonsDisplay.
		ApplicationPeriodTrackerLite.setClickedCalendarIconName(iconNoteSummary);
		this.calendar.toggleIconBlackDotDisplay();	
	}
	
	
	/**
	 * Colours the first occurrence of an item's text in the note view: in the highlight colour
	 * when highlightNeeded is true, and in black otherwise. The text is rebuilt from its plain
	 * string each time, so any earlier span is dropped and at most one item is coloured at a time.
	 * Nothing changes when the text is not found.
	 */
	private void highlightTextNote(String iconName, String itemType, boolean highlightNeeded) {
		int color = Color.BLACK;
		if(highlightNeeded) {
			color = Color.rgb(122,158,54);
		}		
		int start=-1, end=-1;
		String txt =  this.note.getText().toString();
		if(txt != null && iconName != null) {
			// The type is compared ignoring case, so the lower-case "symptom" written by getData
			// matches. Symptoms are then searched as "name (level)", trying light, medium and then
			// heavy, while moods and pills are matched on the bare name.
			if(itemType.equalsIgnoreCase("Symptom")) {
				String pattern = iconName + " (" + getString(R.string.light) + ")";
				Log.d("calendar","pattern->"+pattern);
				Log.d("calendar","iconName->"+iconName);
				Log.d("calendar","noteText->"+txt);
				if(txt.indexOf(pattern) == -1) {
					pattern = iconName + " (" + getString(R.string.medium) + ")";
					if(txt.indexOf(pattern) == -1) {
						pattern = iconName + " (" + getString(R.string.heavy) + ")";
					}
				}
				start = txt.indexOf(pattern);
				end = start + pattern.length();
			} else {
				start = txt.indexOf(iconName);
				end = start + iconName.length();
			}			
		}
		Log.d("calendar","start->"+start);
		Log.d("calendar","end->"+end);
		if(start > -1 && end > -1) {
			try {
	            SpannableString textForHighlight = new SpannableString(this.note.getText().toString());
	            Log.d("calendar","textForHighlight->"+textForHighlight);
	            textForHighlight = UtilitiesHelper.highlightWithColor(textForHighlight, color, start, end);
	            this.note.setText(textForHighlight);
			} catch(Exception e) {
				
			}
		}
	}
	

	/**
	 * Switches to the list and loads the grid's current month into it, using the same loading
	 * label and 150 ms delay as paging.
	 */
	public void onClickList(View v) {
		this.isListView = true;
		((RelativeLayout) findViewById(R.id.layout_calendar_list))
				.setVisibility(View.VISIBLE);
		((RelativeLayout) findViewById(R.id.layout_calendar))
				.setVisibility(View.GONE);
		pressNavButton(1);

		((TextView) findViewById(R.id.textview_calendar_month)).setText(PeriodCalendarView
				.getMonth(this.calendar.getCurrentMonth())
				+ " "
				+ this.calendar.getCurrentYear());
		this.loadingText.setVisibility(View.VISIBLE);
		this.arrayAdapter.setItemsArray(new ArrayList<CalendarItem>());
		delayHandler.postDelayed(new Runnable() {
			public void run() {
				populateList(ActivityCalendar.this.calendar.getCurrentMonth(), ActivityCalendar.this.calendar.getCurrentYear());
				ActivityCalendar.this.loadingText.setVisibility(View.GONE);
			}			
		}, 150);
		
		
		
	}

	
	/**
	 * Fills the list with one row for each day of the month that has any text. The month's notes
	 * are fetched in one range query keyed by yyyymmdd, and each day is then looked up in that
	 * map. Day m is the first-of-month value plus m, which works because the day is the last two
	 * digits; a 30-day month runs from day 01 to day 30. The day count comes from the grid, so
	 * callers pass the grid's own month.
	 */
	private void populateList(int curMonth, int curYear) {
		ArrayList<CalendarItem> calArray = new ArrayList<CalendarItem>();
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.MONTH, curMonth);
		cal.set(Calendar.YEAR, curYear);
		cal.set(Calendar.DATE, 1);
		Map<Integer, Ptnotes2> notes  = ApplicationPeriodTrackerLite.getDatabaseUtilities().getPtnotes2ToMapBetween(PeriodCalendarView.getYyyymmddFromCalendar(cal), PeriodCalendarView.getYyyymmddFromCalendar(cal)+(this.calendar.getDaysInCurrentMonth()-1));  
		for (int m = 0; m < this.calendar.getDaysInCurrentMonth(); m++) {
			// A day without a stored note gives null here, and getDataForList may still return the
			// period-ended line for it.
			Ptnotes2 note = notes.get(PeriodCalendarView.getYyyymmddFromCalendar(cal) + m); // Get Either this day's note or null if there isn't
			
			String notesString = this.getDataForList(PeriodCalendarView.getYyyymmddFromCalendar(cal)+m, note);
			
			Log.d("Calendar", "notesString->"+notesString);
			
			if(notesString.length() > 0) {
				calArray.add(new CalendarItem(PeriodCalendarView.getYyyymmddFromCalendar(cal)+m,notesString));
			}
		}

		Log.d("populateList", "this.calItemsArray->" + calArray);
		this.arrayAdapter.setItemsArray(calArray);
	}

	/**
	 * Moves the note stored at dateForChange to the date picked in DatePickerFragment, then
	 * reloads the list. The new date is built as text: picker month 2 and day 7 give the suffix
	 * 0307 after the year digits. The note is rewritten under its old date key only when no note
	 * exists on the new date; otherwise an error dialog is shown and nothing is saved.
	 */
	public void dateSaveClick() {

		// month from the picker is zero-based
		String month = sel_month + 1 + "";
		String day = sel_day + "";
		if (sel_month + 1 < 10) {
			month = "0" + (sel_month + 1);
		}
		if (sel_day < 10) {
			day = "0" + sel_day;
		}

		int newDate =  Integer.valueOf(sel_year + month + day);
		
		if (this.dateForChange != 0) {
			Ptnotes2 pt = ApplicationPeriodTrackerLite.getDatabaseUtilities()
					.getNotesForDay(this.dateForChange);
			if (pt != null) {
				pt.setYyyymmdd(newDate);
				if (!ApplicationPeriodTrackerLite.getDatabaseUtilities()
						.noteOnDateExists((newDate))) {
					ApplicationPeriodTrackerLite.getDatabaseUtilities()
							.updateNoteByYyyymmdd(pt, this.dateForChange);
				} else {

					CustomDialog errorDialog = new CustomDialog(this,
							getString(R.string.error),
							getString(R.string.choose_note_error));
					errorDialog.show();

				}
			}
		}
		// The list is reloaded whether or not the move took place.
		this.populateList(this.calendar.getCurrentMonth(),
				this.calendar.getCurrentYear());
	}

	/**
	 * One list row: the day as a yyyymmdd int and the summary text built for it by getDataForList.
	 */
	private static class CalendarItem {
		private int calDate;
		private String calNotes;


		public int getCalDate() {
			return calDate;
		}

		public String getCalNotes() {
			return calNotes;
		}

		public CalendarItem(int date, String notes) {
			this.calDate = date;
			this.calNotes = notes;
		}
	}
	


	/**
	 * Keeps its own list of rows instead of using the ArrayAdapter's storage, so getCount and
	 * getView read calItemsArray directly. setItemsArray is the only way the rows change.
	 */
	public class MyArrayAdapter extends ArrayAdapter<CalendarItem> {
		private final Activity context;
		private final ArrayList<CalendarItem> calItemsArray;

		public MyArrayAdapter(Activity context) {
			super(context,R.layout.list_item_calendar_list);
			this.context = context;
			this.calItemsArray = new ArrayList<CalendarItem>();
		}
		

		/**
		 * Copies the given rows into the adapter's own list and tells the ListView to redraw; an
		 * empty list clears the view.
		 */
		public void setItemsArray(ArrayList<CalendarItem> calItems) {
			this.calItemsArray.clear();
			this.calItemsArray.addAll(calItems);
			notifyDataSetChanged();
		}		

		@Override
		public int getCount() {
			return this.calItemsArray.size();
		}

		/**
		 * Reuses recycled row views through a ViewHolder stored in the row's tag, so findViewById
		 * runs only when a row is first inflated. The row's position goes into the notes view's
		 * tag, and the click handler reads it back from there.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.d("getView", "calItemsArray->" + this.calItemsArray);
			View rowView = convertView;

			ViewHolder holder = null;
			if (rowView == null) {
				LayoutInflater inflater = context.getLayoutInflater();
				rowView = inflater.inflate(R.layout.list_item_calendar_list,
						null, true);

				holder = new ViewHolder();
				holder.textDate = ((TextView) rowView
						.findViewById(R.id.textview_calendar_list_date));
				holder.textNotes = ((TextView) rowView
						.findViewById(R.id.textview_calendar_list_text));
				rowView.setTag(holder);
			} else {
				holder = (ViewHolder) rowView.getTag();

			}

			// The date line is formatted by PeriodCalendarView.getDateString.
			holder.textDate.setText(PeriodCalendarView.getDateString(
					this.calItemsArray.get(position).getCalDate(), true));
			holder.textNotes.setText(this.calItemsArray.get(position).getCalNotes());
			holder.textNotes.setTag(position);
			holder.textNotes.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping a row's text opens an option dialog with edit, change-date, delete,
					// email and cancel buttons for that row.
					final int position = (Integer) v.getTag();
					final Dialog dialog = new Dialog(ActivityCalendar.this);

					dialog.setContentView(R.layout.option_dialog);
					dialog.setCancelable(true);
					Button editNoteButton = (Button) dialog
							.findViewById(R.id.btn_edit_note);

					// if button is clicked, close the custom dialog
					editNoteButton
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {

									Intent addNoteIntent = new Intent(
											ActivityCalendar.this,
											ActivityAddNote.class);
									addNoteIntent.putExtra("yyyymmdd",
											calItemsArray.get(position).getCalDate());
									// The editor gets an in-period flag freshly computed for the
									// row's date, not the inPeriod field.
									addNoteIntent.putExtra("inperiod",
											isSelectedDateInPeriod(calItemsArray.get(position).getCalDate()));
									startActivity(addNoteIntent);

									dialog.dismiss();

								}
							});

					Button changeNoteButton = (Button) dialog
							.findViewById(R.id.btn_change_note);

					// if button is clicked, close the custom dialog
					changeNoteButton
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {

									// The Save handler also sets dateForChange again from the
									// fragment's arguments.
									dateForChange = calItemsArray
											.get(position).getCalDate();
									// The fragment and its title argument are created only once.
									// setYYYYMMDD writes into that arguments bundle, so
									// setArguments has to come before it.
									if (datePickerFragment == null) {
										datePickerFragment = new DatePickerFragment();
										Bundle args = new Bundle();
										args.putString(
												"title",
												getString(R.string.time_picker_choose_start));
										datePickerFragment
												.setArguments(args);
									}
									datePickerFragment.setYYYYMMDD(dateForChange);
									datePickerFragment
											.show(getSupportFragmentManager(),
													"datePicker");


									dialog.dismiss();

								}
							});

					Button deleteNoteButton = (Button) dialog
							.findViewById(R.id.btn_delete_note);

					// if button is clicked, close the custom dialog
					deleteNoteButton
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {

									AlertDialog.Builder builder = new AlertDialog.Builder(
											ActivityCalendar.this);
									builder.setMessage(
											getString(R.string.dialog_delete_confirm))
											.setCancelable(false)
											.setPositiveButton(
													getString(R.string.dialog_delete_OK),
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int id) {
															// After confirmation, deletes the note by its date
															// and reloads the grid's current month into the
															// list.
															ApplicationPeriodTrackerLite.getDatabaseUtilities().deleteNoteByYyyymmdd(calItemsArray.get(position).getCalDate());
															populateList(ActivityCalendar.this.calendar.getCurrentMonth(), ActivityCalendar.this.calendar.getCurrentYear());
														}
													})
											.setNegativeButton(
													getString(R.string.dialog_btn_cancel),
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dlg,
																int id) {
															dlg.cancel();
														}
													});

									AlertDialog alert = builder.create();
									alert.show();

									dialog.dismiss();
								}

							});

					Button emailNoteButton = (Button) dialog
							.findViewById(R.id.btn_email_note);

					// if button is clicked, close the custom dialog
					emailNoteButton
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The message/rfc822 type asks for email apps. The body is the
									// row's date line, a blank line, and then its notes.
									Intent i = new Intent(Intent.ACTION_SEND);
								    i.setType("message/rfc822");
								    i.putExtra(Intent.EXTRA_SUBJECT,  getString(R.string.email_notes));
								    i.putExtra(Intent.EXTRA_TEXT   , PeriodCalendarView.getDateString(calItemsArray.get(position).getCalDate(),true) + "\n\n" + calItemsArray.get(position).getCalNotes());
								    startActivity(Intent.createChooser(i, ""));


									dialog.dismiss();

								}
							});

					Button cancelNoteButton = (Button) dialog
							.findViewById(R.id.btn_cancel_note);

					// if button is clicked, close the custom dialog
					cancelNoteButton
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.cancel();

								}
							});

					dialog.show();

				}

			});
			return rowView;
		}

		/**
		 * Holds the two text views of one inflated row so recycled rows skip findViewById.
		 */
		public class ViewHolder {
			public TextView textDate;
			public TextView textNotes;
		}
	}

	/**
	 * Lets the user pick a new date for a note; the chosen date is handed
	 * to the parent activity's dateSaveClick.
	 * 
	 */
	public static class DatePickerFragment extends DialogFragment {

		/**
		 * Picker values, set from the note's date in onCreateDialog and updated as the user turns
		 * the picker; the Save handler reads them.
		 */
		int pickerDay, pickerMonth, pickerYear;
		/**
		 * The arguments must already be set, because this writes into the existing bundle.
		 */
		public void setYYYYMMDD(int date) {
			// Kept in the arguments, which a fragment recreated after a rotation gets back.
			getArguments().putInt("yyyymmdd", date);
		}
		
		/**
		 * Builds a DatePickerDialog with no date-set listener, so the chosen date reaches the
		 * activity only through the Save button below.
		 */
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			// Start the picker at the note's date
			Calendar calendar= PeriodCalendarView.getCalendarFromYyyymmdd(getArguments().getInt("yyyymmdd"));
			pickerDay = calendar.get(Calendar.DAY_OF_MONTH);
			pickerMonth = calendar.get(Calendar.MONTH);
			pickerYear = calendar.get(Calendar.YEAR);

			// The title was put into the arguments when the fragment was first created.
			String title = getArguments().getString("title");

			// Create a new instance of DatePickerDialog and return it
			DatePickerDialog dpd = new DatePickerDialog(getActivity(), null,
					pickerYear, pickerMonth, pickerDay) {

				// Records every change of the picker so the Save handler sees the current choice.
				public void onDateChanged(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {

					Log.d("onClick", "onDateChanged->");

					pickerYear = year;
					pickerMonth = monthOfYear;
					pickerDay = dayOfMonth;

				}
			};

			dpd.setTitle(title);
			// The Save action is placed in the negative button slot and Cancel in the positive
			// slot; Cancel only logs, and the dialog then closes.
			dpd.setButton(DatePickerDialog.BUTTON_NEGATIVE,
					getString(R.string.button_save), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {

							Log.d("onClick", "save");
							// getActivity must be an ActivityCalendar here; the fields are written
							// before dateSaveClick reads them.
							ActivityCalendar parent = (ActivityCalendar) getActivity();
							// A recreated activity has lost dateForChange; the note's date is the
							// one this picker was opened with.
							parent.dateForChange = getArguments().getInt("yyyymmdd");
							parent.sel_day = pickerDay;
							parent.sel_month = pickerMonth;
							parent.sel_year = pickerYear;

							parent.dateSaveClick();
						}
					});

			dpd.setButton(DatePickerDialog.BUTTON_POSITIVE,
					getString(R.string.button_cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							Log.d("onClick", "cancel");
						}
					});

			dpd.setTitle(title);

			return dpd;
		}
	}
	
	
	
	/**
	 * Adds offset days through Calendar, which rolls over months and years. Stepping back one day
	 * from the first of a month gives the last day of the previous month, which plain integer
	 * subtraction on a yyyymmdd value would not.
	 */
	private int getDateInYYYYMMDD(int baseDate, int offset) {
		Calendar cal = PeriodCalendarView.getCalendarFromYyyymmdd(baseDate);
		cal.add(Calendar.DATE, offset);
		int date = PeriodCalendarView.getYyyymmddFromCalendar(cal);
		return date;
	}
	
	/**
	 * Inclusive at both ends; a start later than the end always gives false.
	 */
	private boolean isInRange(int start, int end, int middle) {
		boolean inrange = false;

		if (middle >= start && middle <= end) {
			inrange = true;
		}
		return inrange;
	}
	
	/**
	 * Decides from stored records whether a date lies in a period. It walks back day by day, up to
	 * 30 days from the date, to the nearest day with a type 0 record and judges the range from
	 * there. Dates after today always give false, and so does a date with no such record within
	 * those 31 days. Comparing yyyymmdd ints works because their numeric order is the calendar
	 * order.
	 */
	private boolean isSelectedDateInPeriod(int selYYYYMMDD) {
		if(selYYYYMMDD <= PeriodCalendarView.getYyyymmddFromCalendar(Calendar.getInstance())) { //only historical or todays date can be true
		
			boolean inPeriod = false;
			int startDate; 
			int endDate;
			int todayDate = PeriodCalendarView.getYyyymmddFromCalendar(Calendar.getInstance());
			int maxOffset = 30; // how many days back to look for a period start
			int maxEnd    = 15; // how many days after a start to look for its end
			ArrayList<Periods> tempPPs;  // to store any end periods to compare
			startDate = getDateInYYYYMMDD(selYYYYMMDD, -maxOffset); // lower limit
			for(int d=selYYYYMMDD ; d>= startDate; d=getDateInYYYYMMDD(d, -1)) {//if no period start period continue
				if (ApplicationPeriodTrackerLite.getDatabaseUtilities().periodOnDateExists(d, 0)) {
					//start period found, check for end period
					endDate = getDateInYYYYMMDD(d, maxEnd);
					// Ends are searched from the start day to 15 days after it. With ends found at
					// start+3 and start+6, the range runs from start to start+6.
					tempPPs = ApplicationPeriodTrackerLite.getDatabaseUtilities().getEndPeriodsBetween(d, endDate);
					if(tempPPs != null && tempPPs.size() > 0) {
						//end found, check range
						//could be multiple ends after start date so make sure to test with the last end in this collection
						inPeriod = isInRange(d, tempPPs.get(tempPPs.size()-1).getYyyymmdd(), selYYYYMMDD);
						break;
					} else { //further checking required, no ends found...
						// Period lengths count the start as day one, so a length of 5 covers start
						// to start+4.
						int startPeriodOnly = ApplicationPeriodTrackerLite.getDatabaseUtilities().getLastStartPeriodOnly().getYyyymmdd();
						if(d == startPeriodOnly) { //this is the most recent start period and has no end either
							if(todayDate > getDateInYYYYMMDD(d, ApplicationPeriodTrackerLite.getCurrentPeriodLengthLimit()-1)) { //today is past the current period length limit, so use the default length
								inPeriod = isInRange(d, getDateInYYYYMMDD(d, ApplicationPeriodTrackerLite.getDefaultPeriodLength()-1), selYYYYMMDD);
								break;
							} else {//today is still within the current period length limit, so use it
								inPeriod = isInRange(d, getDateInYYYYMMDD(d, ApplicationPeriodTrackerLite.getCurrentPeriodLengthLimit()-1), selYYYYMMDD);
								break;
							}						
						} else {
							//older start without end, so use the default length
							inPeriod = isInRange(d, getDateInYYYYMMDD(d, ApplicationPeriodTrackerLite.getDefaultPeriodLength()-1), selYYYYMMDD);
							break;
						}
					}
				}
			}
			return inPeriod;
		}
		return false;
	}
	
}
