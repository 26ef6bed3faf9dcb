/*
 * Each onResume reapplies the skin and rebuilds the screen from the application's stored period
 * state through refresh(). isInPeriod decides both the main button's label and the record type
 * periodClick writes, so the button and the insert always agree. onCreate either closes onboarding
 * and starts the backup-reminder clock, or runs the monthly reminder check. The reminder's sign-up
 * and login screens report back through onActivityResult under request code 8000.
 */
package com.solberix.tracker.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.charts.activity.ActivityCharts;
import com.solberix.tracker.container.Periods;
import com.solberix.tracker.container.User;
import com.solberix.tracker.social.activity.ActivitySocial;
import com.solberix.tracker.utils.CustomDialog;
import com.solberix.tracker.utils.NewDatabaseUtilities;
import com.solberix.tracker.widgets.CalendarView;

import java.util.Calendar;

/**
 * The hub and root of the back stack: days to the next period (or to the baby in pregnancy mode),
 * the projected date, the fertile marker, one-tap logging of today's period start or end, and the
 * tabs that open the other screens.
 */
public class ActivityHome extends SuperActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		// The community is part of the deluxe edition only.
		findViewById(R.id.button_tab_social).setVisibility(ApplicationPeriodTrackerLite.isDeluxe() ? View.VISIBLE : View.GONE);
		// Reaching Home ends onboarding, whichever way it went.
		if (ApplicationPeriodTrackerLite.isFirstStart()) {
			ApplicationPeriodTrackerLite.setFirstStartFalse();
			// The backup reminders count their month from the end of onboarding.
			Calendar today = Calendar.getInstance();
			// Only year and day-of-year are stored; showBackupReminder rebuilds the base date from
			// exactly these two values.
			ApplicationPeriodTrackerLite.setMonthlyBackupTAGS(today.get(Calendar.YEAR), today.get(Calendar.DAY_OF_YEAR));
		} else {
			showBackupReminder();
		}
	}

	/**
	 * A month after the last backup (or the last reminder), asks an active account on the monthly
	 * schedule to back up, and asks a user without an account to sign up or log in.
	 */
	private void showBackupReminder() {
		// The base date is rebuilt from the stored year and day-of-year, keeping today's time of
		// day, then moved one month on. E.g. stored day 31 (31 January) gives a due date of 28
		// February, or 29 in a leap year, because Calendar clamps to the month's end.
		Calendar due = Calendar.getInstance();
		due.set(Calendar.YEAR, ApplicationPeriodTrackerLite.getMonthlyBackupYear());
		due.set(Calendar.DAY_OF_YEAR, ApplicationPeriodTrackerLite.getMonthlyBackupDayOfYear());
		due.add(Calendar.MONTH, 1);
		// Before the due instant nothing is shown and the stored date stays as it is, so the check
		// runs again on each later creation of Home.
		if (Calendar.getInstance().before(due)) {
			return;
		}
		User user = ApplicationPeriodTrackerLite.getLogedUser();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (user == null) {
			Calendar today = Calendar.getInstance();
			// The stored date is reset before the dialog appears, so the reminder stays away for
			// another month whichever button is pressed, Cancel included.
			ApplicationPeriodTrackerLite.setMonthlyBackupTAGS(today.get(Calendar.YEAR), today.get(Calendar.DAY_OF_YEAR));
			builder.setMessage(R.string.no_account_reminder_message);
			builder.setPositiveButton(R.string.first_launch_message_bold1, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Request code 8000 ties this screen's result to onActivityResult, and the
					// extra marks that it was opened from this reminder.
					startActivityForResult(new Intent(ActivityHome.this, ActivityNewAccount.class)
							.putExtra("loaded_from_no_backup_reminder", true), 8000);
				}
			});
			builder.setNeutralButton(R.string.no_account_reminder_bold2, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					startActivityForResult(new Intent(ActivityHome.this, ActivityLogIn.class)
							.putExtra("loaded_from_no_backup_reminder", true), 8000);
				}
			});
		} else if (user.getToken() != null && user.getToken().length() > 0
				&& ApplicationPeriodTrackerLite.getBackupSchedule().equalsIgnoreCase("Monthly")) {
			// Only a logged user with a non-empty token on the "Monthly" schedule (case ignored)
			// reaches this prompt, and the date is reset here for the same reason as above.
			Calendar today = Calendar.getInstance();
			ApplicationPeriodTrackerLite.setMonthlyBackupTAGS(today.get(Calendar.YEAR), today.get(Calendar.DAY_OF_YEAR));
			builder.setTitle(R.string.activity_home_your_monthly_backup);
			builder.setMessage(R.string.activity_home_would_you);
			builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					startActivity(new Intent(ActivityHome.this, ActivityBackup.class));
				}
			});
		} else {
			// A logged user with no token, or on another schedule, sees nothing and the stored
			// date is not touched, so this branch is reached again on later creations.
			return;
		}
		// Both dialog variants share this Cancel button, which only dismisses.
		builder.setNegativeButton(R.string.button_cancel, null);
		builder.show();
	}

	/**
	 * From the no-account reminder: 1500 when the account is set up, 8000 to offer a restore.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code, 1500 included, leaves Home without a dialog.
		if (requestCode == 8000 && resultCode == 8000) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.activity_backup_support_would_you_like);
			builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The restore screen is started under the same request code, so a restore that
					// also returns 8000 brings this prompt up again.
					startActivityForResult(new Intent(ActivityHome.this, ActivityRestore.class)
							.putExtra("loaded_from_no_backup_reminder", true), 8000);
				}
			});
			builder.setNegativeButton(R.string.button_cancel, null);
			builder.show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		applySkin();
		// applySkin runs first so skinName is current when refresh repaints the period button.
		refresh();
	}

	@Override
	protected void applySkin() {
		// The super call loads the stored skin into skinName before the views below are painted
		// with it.
		super.applySkin();
		setBackgroundById(R.id.layout_home);
		setBackgroundById(R.id.layout_home_titlebar);
		setBackgroundById(R.id.image_flowers);
		setBackgroundById(R.id.layout_tab_bar);
	}

	/**
	 * A start (type 0) not yet ended and within the period length limit means today's tap logs
	 * the end (type 1); otherwise it logs a start.
	 */
	private boolean isInPeriod() {
		Periods last = ApplicationPeriodTrackerLite.getDatabaseUtilities().getLastPeriod();
		// Only a start (type 0) as the latest record can mean a running period; no record at all,
		// or an end record, means none is running.
		if (last == null || last.getType() != 0) {
			return false;
		}
		// The day difference between today and the start's date is held against the limit: with a
		// limit of 7, a difference of 3 keeps the period running, while 7 treats the start as over
		// so the next tap logs a new start.
		int days = CalendarView.getDifferenceInDays(Calendar.getInstance(),
				CalendarView.getCalendarFromYyyymmdd(last.getYyyymmdd()));
		return days < ApplicationPeriodTrackerLite.getCurrentPeriodLengthLimit();
	}

	private void refresh() {
		// Recomputes the application's derived period and pregnancy state before any getter below
		// reads it.
		ApplicationPeriodTrackerLite.updatePeriodStartWithPregList();
		TextView days = (TextView) findViewById(R.id.textview_days);
		TextView daysLabel = (TextView) findViewById(R.id.textview_days_label);
		TextView projected = (TextView) findViewById(R.id.textview_projected_date);
		// Whether any start is logged decides if the countdown, the fertile marker and the tap
		// hint can show.
		boolean hasStart = ApplicationPeriodTrackerLite.getDatabaseUtilities().getLastStartPeriod() != null;

		if (ApplicationPeriodTrackerLite.isPregnancyMode()) {
			days.setText(String.valueOf(ApplicationPeriodTrackerLite.getDaysToBaby()));
			daysLabel.setText(R.string.pregnancy_days_to_baby);
			projected.setText(getString(R.string.activity_home_text_projected_date) + " "
					+ CalendarView.getDateString(ApplicationPeriodTrackerLite.getEstimatedBabyDate(), true));
		} else if (hasStart) {
			// A difference of zero or more counts days left and a negative one counts days late;
			// the label shows its absolute value. E.g. -3 shows "3" with days_late, and 1 shows
			// "1" with day_left.
			int difference = ApplicationPeriodTrackerLite.getDifference();
			int count = Math.abs(difference);
			days.setText(String.valueOf(count));
			if (difference >= 0) {
				daysLabel.setText(count == 1 ? R.string.day_left : R.string.days_left);
			} else {
				daysLabel.setText(count == 1 ? R.string.day_late : R.string.days_late);
			}
			// The projected date is today shifted by the signed difference, so at -2 (late) it
			// shows the date two days ago.
			Calendar next = Calendar.getInstance();
			next.add(Calendar.DAY_OF_MONTH, difference);
			projected.setText(getString(R.string.activity_home_text_projected_date) + " "
					+ CalendarView.getDateString(next, true));
		} else {
			// With no start and no pregnancy mode, all three texts are blanked so values from an
			// earlier resume don't linger.
			days.setText("");
			daysLabel.setText("");
			projected.setText("");
		}

		boolean fertile = hasStart && !ApplicationPeriodTrackerLite.isPregnancyMode()
				&& !ApplicationPeriodTrackerLite.isHideOvulAndFertility()
				&& ApplicationPeriodTrackerLite.isFertileDay();
		findViewById(R.id.layout_fertile).setVisibility(fertile ? View.VISIBLE : View.GONE);

		boolean inPeriod = isInPeriod();
		Button period = (Button) findViewById(R.id.button_period);
		period.setText(inPeriod ? R.string.activity_home_text_period_ended : R.string.activity_home_text_period_started);
		// The tag must be set before setBackgroundById, which joins skinName with the tag, so the
		// background changes together with the label.
		period.setTag(inPeriod ? "btn_period_ended" : "periodstart");
		setBackgroundById(R.id.button_period);
		// The "tap here" hint shows only until the first start is logged.
		findViewById(R.id.textview_tap_here).setVisibility(hasStart ? View.GONE : View.VISIBLE);
	}

	/**
	 * Logs today as a period start, or as its end while a period is running.
	 */
	public void periodClick(View v) {
		NewDatabaseUtilities db = ApplicationPeriodTrackerLite.getDatabaseUtilities();
		int today = CalendarView.getYyyymmddFromCalendar(Calendar.getInstance());
		// This is the same test the button label used: 1 ends a running period and 0 starts a new
		// one.
		int type = isInPeriod() ? 1 : 0;
		// If the same date and type are already logged, an info dialog shows and nothing is
		// written.
		if (db.periodOnDateExists(today, type)) {
			new CustomDialog(this, getString(R.string.info),
					getString(R.string.activity_home_text_date_already_logged)).show();
			return;
		}
		db.insertPeriod(new Periods(0, type, 0, today));
		// After the insert, the derived state is recomputed before the widget update and refresh,
		// so both read state that includes the new record.
		ApplicationPeriodTrackerLite.updatePeriodStartWithPregList();
		ApplicationPeriodTrackerLite.updateWidget(this);
		refresh();
	}

	/////////////////////////////// tabs ///////////////////////////////

	public void calendarClick(View v) {
		startActivity(new Intent(this, ActivityCalendar.class));
	}

	public void addNoteClick(View v) {
		Intent intent = new Intent(this, ActivityAddNote.class);
		// The note screen receives whether a period was running at the moment of the tap.
		intent.putExtra("inperiod", isInPeriod());
		startActivity(intent);
	}

	public void periodLogClick(View v) {
		startActivity(new Intent(this, ActivityPeriodLog.class));
	}

	public void chartsClick(View v) {
		startActivity(new Intent(this, ActivityCharts.class));
	}

	public void settingsClick(View v) {
		startActivity(new Intent(this, ActivitySettings.class));
	}

	public void sponsorClick(View v) {
		startActivity(new Intent(this, ActivitySponsor.class));
	}

	public void socialClick(View v) {
		// The check repeats even though the tab is hidden in lite, so a click can never open the
		// community there.
		if (ApplicationPeriodTrackerLite.isDeluxe()) {
			startActivity(new Intent(this, ActivitySocial.class));
		}
	}
}
