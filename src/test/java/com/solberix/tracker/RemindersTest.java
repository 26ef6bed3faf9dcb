package com.solberix.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.solberix.tracker.activity.ActivityAlert;
import com.solberix.tracker.activity.ActivityCustomAlert;
import com.solberix.tracker.activity.ActivityHome;
import com.solberix.tracker.activity.ActivityNotifications;
import com.solberix.tracker.activity.ActivitySettings;
import com.solberix.tracker.activity.ActivitySplash;
import com.solberix.tracker.container.Periods;
import com.solberix.tracker.utils.NotificationsUtils;
import com.solberix.tracker.utils.PeriodUtils;
import com.solberix.tracker.widgets.CalendarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Reminders: Settings → Notifications → period/fertility/ovulation alerts and custom
 * alarms, and the AlarmReceiver that posts them.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void freshDatabase() {
		ReflectionHelpers.setStaticField(ApplicationPeriodTrackerLite.class, "databaseUtilities", null);
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
	}

	/** The scheduled alarm whose intent carries this notification text. */
	private ScheduledAlarm alarmWithText(String text) {
		for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			if (text.equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("text"))) {
				return alarm;
			}
		}
		return null;
	}

	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		idle();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Home → Settings (showing the notifications state). */
	private static ActivitySettings openSettings() {
		ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
		home.findViewById(R.id.button_tab_settings).performClick();
		return next(home, ActivitySettings.class);
	}

	/** Home → Settings → Notifications. */
	private static ActivityNotifications openNotifications() {
		ActivitySettings settings = openSettings();
		((View) settings.findViewById(R.id.textview_notifications_value).getParent()).performClick();
		return next(settings, ActivityNotifications.class);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void logPeriodStartDaysAgo(int days) {
		Calendar start = Calendar.getInstance();
		start.add(Calendar.DAY_OF_MONTH, -days);
		ApplicationPeriodTrackerLite.getDatabaseUtilities()
				.insertPeriod(new Periods(0, 0, 0, CalendarView.getYyyymmddFromCalendar(start)));
	}

	private static Calendar at(Calendar day, int hourOfDay, int minute) {
		day.set(Calendar.HOUR_OF_DAY, hourOfDay);
		day.set(Calendar.MINUTE, minute);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day;
	}

	/** The trigger is now plus the whole minutes to the fire time, so it lands within that minute. */
	private static void assertFiresAt(Calendar expected, ScheduledAlarm alarm) {
		long diff = alarm.triggerAtTime - expected.getTimeInMillis();
		assertTrue("trigger off by " + diff + " ms", diff >= -1000 && diff < 61000);
	}

	/** Notifications → one of Period, Fertility, Ovulation. */
	private static ActivityAlert openAlert(int rowId) {
		ActivityNotifications notifications = openNotifications();
		notifications.findViewById(rowId).performClick();
		return next(notifications, ActivityAlert.class);
	}

	/** Switches a day row on and picks its time. */
	private ActivityAlert setAlert(int rowId, String rowName, int hourOfDay, int minute) {
		ActivityAlert alert = openAlert(rowId);
		alert.findViewById(ReflectionHelpers.getStaticField(R.id.class, "layout_" + rowName)).performClick();
		pickTime(alert, rowName, hourOfDay, minute);
		return alert;
	}

	/** Picks a new time for a day row that is on. */
	private static void pickTime(ActivityAlert alert, String rowName, int hourOfDay, int minute) {
		alert.findViewById(ReflectionHelpers.getStaticField(R.id.class, "imageview_image_" + rowName)).performClick();
		idle();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hourOfDay, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	// A period reminder two days before at 8:30 PM is scheduled for that date and time.
	@Test
	public void periodReminderTwoDaysBeforeIsScheduledAtPickedTime() {
		logPeriodStartDaysAgo(5);
		ActivityAlert alert = setAlert(R.id.textview_notifications_period, "two_day", 20, 30);

		assertEquals("Period Alert", ((TextView) alert.findViewById(R.id.titlebar_text)).getText().toString());
		assertEquals("8:30 PM", ((TextView) alert.findViewById(R.id.text_two_day)).getText().toString());
		assertEquals("8:30 PM", ApplicationPeriodTrackerLite.getAlarmPeriod(2));
		assertEquals("On", ((TextView) openSettings().findViewById(R.id.textview_notifications_value)).getText().toString());
		assertEquals(1, alarms().getScheduledAlarms().size());
		ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		Calendar expected = PeriodUtils.getNextPeriodCalendar();
		expected.add(Calendar.DATE, -2);
		assertFiresAt(at(expected, 20, 30), alarm);
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals("Period Alarm", fired.getStringExtra("title"));
		assertEquals("Two days left to predicted p-start.", fired.getStringExtra("text"));

		// Tapping the row again switches it off: the alarm and the saved time go.
		alert.findViewById(R.id.layout_two_day).performClick();
		assertEquals("", ApplicationPeriodTrackerLite.getAlarmPeriod(2));
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		assertEquals("Off", ((TextView) openSettings().findViewById(R.id.textview_notifications_value)).getText().toString());
	}

	// A reminder moved to a time already past no longer fires at its old time.
	@Test
	public void reminderMovedToAPastTimeIsCancelled() {
		logPeriodStartDaysAgo(28);
		ActivityAlert alert = setAlert(R.id.textview_notifications_period, "on_day", 23, 59);
		assertEquals(1, alarms().getScheduledAlarms().size());
		pickTime(alert, "on_day", 0, 0);
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	/** Notifications → Add: names the alarm and saves one frequency row at a time. */
	private ActivityCustomAlert addCustomAlarm(String name, int rowId, int dayPickerId, int dayIndex, int hourOfDay, int minute) {
		ActivityNotifications notifications = openNotifications();
		notifications.findViewById(R.id.textview_add_custom_alert).performClick();
		ActivityCustomAlert alert = next(notifications, ActivityCustomAlert.class);
		((EditText) alert.findViewById(R.id.edittext_alert_name)).setText(name);
		alert.findViewById(rowId).performClick();
		if (dayPickerId != 0) {
			// What a scroll of the wheel to that day calls.
			ReflectionHelpers.callInstanceMethod(alert.findViewById(dayPickerId), "setValueInternal",
					ClassParameter.from(int.class, dayIndex), ClassParameter.from(boolean.class, true));
		}
		TimePicker time = (TimePicker) alert.findViewById(R.id.timePicker);
		time.setHour(hourOfDay);
		time.setMinute(minute);
		alert.findViewById(R.id.dummy_button_right_alarm).performClick();
		alert.findViewById(R.id.button_custom_alert_save).performClick();
		return alert;
	}

	private static ArrayList<String> names() {
		return ApplicationPeriodTrackerLite.getCustomAlarmArray("tag_alarmname_custom");
	}

	/** Opens the stored custom alarm shown in row index of the Notifications list. */
	private ActivityCustomAlert openCustomAlarm(int index, String expectedName) {
		ActivityNotifications notifications = openNotifications();
		TextView row = (TextView) ((LinearLayout) notifications.findViewById(R.id.layout_custom_alarms)).getChildAt(index);
		assertEquals(expectedName, row.getText().toString());
		row.performClick();
		ActivityCustomAlert alert = next(notifications, ActivityCustomAlert.class);
		assertEquals(expectedName, ((EditText) alert.findViewById(R.id.edittext_alert_name)).getText().toString());
		return alert;
	}

	// Custom alarms: add daily and weekly, edit one, refuse a duplicate name, delete one.
	@Test
	public void customAlarmsAreAddedEditedRefusedAsDuplicateAndDeleted() {
		addCustomAlarm("Pill", R.id.layout_daily, 0, 0, 23, 59);
		addCustomAlarm("Yoga", R.id.layout_weekly, R.id.picker_weekly, 6, 23, 59);
		assertEquals(2, NotificationsUtils.getCustomAlarmsFromPreferences().size());
		ScheduledAlarm daily = alarmWithText("Pill");
		assertFiresAt(at(Calendar.getInstance(), 23, 59), daily);
		assertEquals(AlarmManager.INTERVAL_DAY, daily.interval);
		ScheduledAlarm weekly = alarmWithText("Yoga");
		Calendar saturday = Calendar.getInstance();
		saturday.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
		assertFiresAt(at(saturday, 23, 59), weekly);
		assertEquals(AlarmManager.INTERVAL_DAY * 7, weekly.interval);

		// Edit: rename the daily alarm; it is stored and scheduled once, under the new name.
		ActivityCustomAlert edit = openCustomAlarm(0, "Pill");
		// a frequency row opened and cancelled leaves the alarm daily
		edit.findViewById(R.id.layout_weekly).performClick();
		edit.findViewById(R.id.dummy_button_left_alarm).performClick();
		((EditText) edit.findViewById(R.id.edittext_alert_name)).setText("Vitamins");
		edit.findViewById(R.id.button_custom_alert_save).performClick();
		assertTrue(edit.isFinishing());
		assertEquals("[Yoga, Vitamins]", names().toString());
		assertEquals(2, NotificationsUtils.getCustomAlarmsFromPreferences().size());
		assertEquals(2, alarms().getScheduledAlarms().size());
		assertNull(alarmWithText("Pill"));
		assertFiresAt(at(Calendar.getInstance(), 23, 59), alarmWithText("Vitamins"));
		assertEquals(AlarmManager.INTERVAL_DAY, alarmWithText("Vitamins").interval);

		// A second alarm named Yoga is refused.
		ActivityCustomAlert duplicate = addCustomAlarm("Yoga", R.id.layout_daily, 0, 0, 23, 59);
		assertFalse(duplicate.isFinishing());
		assertEquals("Alarm is already present", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(2, NotificationsUtils.getCustomAlarmsFromPreferences().size());

		// Delete Yoga (its name field edited first): entry, name and alarm go.
		ActivityCustomAlert delete = openCustomAlarm(0, "Yoga");
		((EditText) delete.findViewById(R.id.edittext_alert_name)).setText("Yoga class");
		delete.findViewById(R.id.button_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(delete.isFinishing());
		assertEquals("[Vitamins]", names().toString());
		assertEquals(1, NotificationsUtils.getCustomAlarmsFromPreferences().size());
		assertEquals(1, alarms().getScheduledAlarms().size());
		assertNull(alarmWithText("Yoga"));
	}

	// A custom alarm whose first time has passed waits for its next occurrence.
	@Test
	public void customAlarmsWhoseTimeHasPassedFireNextTime() {
		addCustomAlarm("Early", R.id.layout_daily, 0, 0, 0, 0);
		addCustomAlarm("Sunday", R.id.layout_weekly, R.id.picker_weekly, 0, 0, 0);
		addCustomAlarm("First", R.id.layout_monthly, R.id.picker_monthly, 0, 0, 0);
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_YEAR, 1);
		assertFiresAt(at(tomorrow, 0, 0), alarmWithText("Early"));
		Calendar sunday = Calendar.getInstance();
		sunday.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		sunday.add(Calendar.DAY_OF_YEAR, 7);
		assertFiresAt(at(sunday, 0, 0), alarmWithText("Sunday"));
		Calendar first = Calendar.getInstance();
		first.set(Calendar.DAY_OF_MONTH, 1);
		first.add(Calendar.MONTH, 1);
		assertFiresAt(at(first, 0, 0), alarmWithText("First"));
	}

	// Delivering a monthly alarm posts its notification, opens the app on tap and schedules
	// the following month. Across the new year the receiver asks for month 12 or 13: each alarm
	// carries the month of the date it set (0-11), so the next one is a month on, not a year.
	@Test
	public void firedMonthlyAlarmPostsNotificationAndSchedulesNextMonth() {
		int month = Calendar.getInstance().get(Calendar.MONTH);
		NotificationsUtils.monthlyCustomAlert(77, month + 12, 1, 8, 0, Calendar.AM, "Check", context);
		ScheduledAlarm first = alarms().peekNextScheduledAlarm();
		assertEquals(month, shadowOf(first.operation).getSavedIntent().getIntExtra("month", -1));

		alarms().fireAlarm(first);
		idle();

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification posted = shadowOf(nm).getNotification(1444);
		assertEquals("Monthly Alarm", shadowOf(posted).getContentTitle().toString());
		assertEquals("Check", shadowOf(posted).getContentText().toString());
		Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
		assertEquals(ActivitySplash.class.getName(), tap.getComponent().getClassName());
		Calendar nextMonth = Calendar.getInstance();
		nextMonth.set(Calendar.DAY_OF_MONTH, 1);
		nextMonth.add(Calendar.MONTH, 1);
		ScheduledAlarm second = alarms().peekNextScheduledAlarm();
		assertFiresAt(at(nextMonth, 8, 0), second);
		assertEquals(nextMonth.get(Calendar.MONTH), shadowOf(second.operation).getSavedIntent().getIntExtra("month", -1));
	}

	// Alarms follow the predicted dates: a newer period moves them (refreshAlarms); noon is kept.
	@Test
	public void refreshAlarmsMovesNoonOvulationAlertToNewPrediction() {
		logPeriodStartDaysAgo(20);
		setAlert(R.id.textview_notifications_ovulation, "on_day", 12, 30);
		assertEquals("0:30 PM", ApplicationPeriodTrackerLite.getAlarmOvulation(0));
		ActivityAlert reopened = openAlert(R.id.textview_notifications_ovulation);
		assertEquals("12:30 PM", ((TextView) reopened.findViewById(R.id.text_on_day)).getText().toString());

		logPeriodStartDaysAgo(2);
		ActivityAlert.refreshAlarms(context);

		assertEquals(1, alarms().getScheduledAlarms().size());
		assertFiresAt(at(PeriodUtils.getNextOvulationDate(), 12, 30), alarms().peekNextScheduledAlarm());
	}

	// A custom alarm at 12:30 PM reopens at 12:30 PM (on a 24-hour clock too) and stays there.
	@Test
	public void customAlarmAtNoonReopensAtNoon() {
		ShadowSettings.set24HourTimeFormat(true);
		addCustomAlarm("Lunch", R.id.layout_daily, 0, 0, 12, 30);
		ActivityCustomAlert edit = openCustomAlarm(0, "Lunch");
		edit.findViewById(R.id.layout_daily).performClick();
		assertEquals(12, ((TimePicker) edit.findViewById(R.id.timePicker)).getHour());
		edit.findViewById(R.id.dummy_button_right_alarm).performClick();
		assertEquals("12:30 PM", ((TextView) edit.findViewById(R.id.textview_daily_value)).getText().toString());
	}
}
