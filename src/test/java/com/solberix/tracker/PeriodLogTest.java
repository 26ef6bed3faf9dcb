/*
 * Walks the period log, the home-screen widget and the pregnancy screens under Robolectric against
 * the real database helper. freshDatabase clears the application's cached helper and its cached
 * start list before each test. logStart writes a start row and then rebuilds that list, which the
 * screens read. Dates are offsets from today turned into yyyymmdd ints by ymd, so assertions hold
 * on any run day. Dialogs are taken as the latest shown after idling the main looper, and
 * activities started by a click are pulled from the shadow and built with that intent.
 */
package com.solberix.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.solberix.tracker.activity.ActivityDueDate;
import com.solberix.tracker.activity.ActivityEditPeriod;
import com.solberix.tracker.activity.ActivityHome;
import com.solberix.tracker.activity.ActivityPeriodLog;
import com.solberix.tracker.activity.ActivityPregnancyDone;
import com.solberix.tracker.activity.ActivityPregnancyLite;
import com.solberix.tracker.activity.ActivityPregnancyMode;
import com.solberix.tracker.activity.ActivitySettings;
import com.solberix.tracker.activity.ActivitySplash;
import com.solberix.tracker.container.Periods;
import com.solberix.tracker.utils.NewDatabaseUtilities;
import com.solberix.tracker.widgets.CalendarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PeriodLogTest {

	/**
	 * Fetched only after the statics are cleared, so it belongs to this test's application.
	 */
	private NewDatabaseUtilities db;

	/** The helper is cached in a static, which outlives each test's application and files. */
	@Before
	public void freshDatabase() throws Exception {
		Field f = ApplicationPeriodTrackerLite.class.getDeclaredField("databaseUtilities");
		f.setAccessible(true);
		f.set(null, null);
		// The cached start list would otherwise keep an earlier test's starts and pregnancy rows.
		ReflectionHelpers.setStaticField(ApplicationPeriodTrackerLite.class, "periodStartListWithPreg", null);
		db = ApplicationPeriodTrackerLite.getDatabaseUtilities();
	}

	private static Calendar day(int offset) {
		// Today at the current time; add rolls over month and year ends, so offsets such as -60 or
		// 260 are safe.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return c;
	}

	private static int ymd(int offset) {
		return CalendarView.getYyyymmddFromCalendar(day(offset));
	}

	private void logStart(int yyyymmdd) {
		// Type 0 is the type the tests count as a period start.
		db.insertPeriod(new Periods(0, 0, yyyymmdd, yyyymmdd));
		// The screens and widget read the cached list, so without this rebuild they would not see
		// the new start.
		ApplicationPeriodTrackerLite.updatePeriodStartWithPregList();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sets the shown date picker dialog to the day and presses its Save button. */
	private static void pickAndSave(Calendar c) {
		// Idling first lets the picker opened by the preceding click actually be shown.
		idle();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.getDatePicker().updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		// The negative slot holds Save in this dialog, so it is clicked rather than the positive
		// one.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
	}

	/**
	 * Type 0 rows are starts and type 3 rows are pregnancy entries in these tests.
	 */
	private ArrayList<Periods> rowsOfType(int type) {
		ArrayList<Periods> rows = new ArrayList<Periods>();
		for (Periods p : db.getAllPeriods()) {
			if (p.getType() == type) rows.add(p);
		}
		return rows;
	}

	// ---------------------------------------------------------------- period log

	/** The list's own row view, laid out on screen. */
	private static View row(ListView list, int position) {
		// populateItems lays the adapter's views out as children, so getChildAt can return the
		// bound row.
		shadowOf(list).populateItems();
		return list.getChildAt(position);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void periodLogFromHomeAddsMovesRefusesTwiceAndDeletesStarts() {
		ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
		// The tab only starts an activity; its intent is taken from the shadow and used to build
		// the log.
		home.findViewById(R.id.button_tab_period_log).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		ActivityPeriodLog log = Robolectric.buildActivity(ActivityPeriodLog.class, next).setup().get();
		ListView list = (ListView) log.findViewById(R.id.listview_period_log);
		for (int offset : new int[] { -60, -31, -3 }) {
			// Row 0 is the add row: tapping it opens the date picker for a new start.
			row(list, 0).performClick();
			pickAndSave(day(offset));
		}
		// newest first, each with its span to the start before it, and the average of the spans
		assertEquals(4, list.getAdapter().getCount());
		assertEquals(CalendarView.getDateString(ymd(-3), true), text(row(list, 1), R.id.textview_date));
		// Spans are -3 - (-31) = 28 and -31 - (-60) = 29; the row for -60 has no earlier start.
		assertEquals("28", text(row(list, 1), R.id.textview_cycle));
		assertEquals("29", text(row(list, 2), R.id.textview_cycle));
		// The average of 28 and 29 is 28.5, shown as 29.
		assertEquals("29 " + log.getString(R.string.days), text(log.getWindow().getDecorView(), R.id.textview_day));
		ActivityHome again = Robolectric.buildActivity(ActivityHome.class).setup().get();
		// The projected date is the newest start plus the average: -3 + 29 = day 26.
		assertTrue(text(again.getWindow().getDecorView(), R.id.textview_projected_date)
				.endsWith(CalendarView.getDateString(day(26), true)));

		// a date already logged is refused
		row(list, 0).performClick();
		pickAndSave(day(-3));
		// Still three starts: saving -3 again adds nothing and an alert is shown instead.
		assertEquals(3, rowsOfType(0).size());
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());

		// tap → edit: move the date, then delete it from the same screen
		row(list, 2).performClick();
		next = shadowOf(log).getNextStartedActivity();
		// Rows run add row, -3, -31, -60, so row 2 opens the -31 start.
		assertEquals(ymd(-31), next.getIntExtra("yyyymmdd", 0));
		ActivityEditPeriod edit = Robolectric.buildActivity(ActivityEditPeriod.class, next).setup().get();
		((View) edit.findViewById(R.id.edittext_edit_period).getParent()).performClick();
		// Saving moves the start: -33 now exists and -31 is gone.
		pickAndSave(day(-33));
		assertTrue(db.periodOnDateExists(ymd(-33), 0));
		assertFalse(db.periodOnDateExists(ymd(-31), 0));
		edit.findViewById(R.id.button_edit_period_delete).performClick();
		// The delete asks for confirmation; positive removes the row.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(db.periodOnDateExists(ymd(-33), 0));
		// Starts -60 and -3 remain.
		assertEquals(2, rowsOfType(0).size());

		// long-press shows the row's delete button
		log = Robolectric.buildActivity(ActivityPeriodLog.class).setup().get();
		list = (ListView) log.findViewById(R.id.listview_period_log);
		// Row 1 is the newest start, -3.
		View newest = row(list, 1);
		newest.performLongClick();
		View delete = newest.findViewById(R.id.button_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		assertEquals(1, rowsOfType(0).size());
		assertEquals(ymd(-60), rowsOfType(0).get(0).getYyyymmdd());
		// The add row plus the one remaining start.
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void aPickerOpenAcrossARotationStillAddsTheStart() {
		ActivityController<ActivityPeriodLog> controller = Robolectric.buildActivity(ActivityPeriodLog.class).setup();
		// Opens the picker from the add row before the activity is recreated.
		row((ListView) controller.get().findViewById(R.id.listview_period_log), 0).performClick();
		idle();
		// Recreation destroys and rebuilds the activity while the picker is open.
		controller.recreate();
		// The picker shown after recreation must still save into the database.
		pickAndSave(day(-10));
		assertEquals(ymd(-10), rowsOfType(0).get(0).getYyyymmdd());
	}

	@Test
	public void deletingThePregnancyRowEndsPregnancyMode() {
		logStart(ymd(-20));
		// A type 3 row at the expected baby date, 260 days ahead.
		db.insertPeriod(new Periods(0, 3, ymd(260), ymd(260)));
		ApplicationPeriodTrackerLite.setPregnancyMode(true);
		ApplicationPeriodTrackerLite.setEstimatedBabyDate(ymd(260));
		ActivityController<ActivityPeriodLog> controller = Robolectric.buildActivity(ActivityPeriodLog.class).setup();
		ActivityPeriodLog log = controller.get();
		ListView list = (ListView) log.findViewById(R.id.listview_period_log);
		// Row 1 is the pregnancy row, labelled pregnant, with days to the baby in the cycle
		// column.
		View pregnancy = row(list, 1);
		assertEquals(log.getString(R.string.pregnant), text(pregnancy, R.id.textview_date));
		assertEquals(String.valueOf(ApplicationPeriodTrackerLite.getDaysToBaby()), text(pregnancy, R.id.textview_cycle));
		// coming back to the log binds the row again, and it still counts to the baby
		controller.pause().resume();
		// pause and resume rebind the list, so the row is fetched again.
		pregnancy = row(list, 1);
		assertEquals(String.valueOf(ApplicationPeriodTrackerLite.getDaysToBaby()), text(pregnancy, R.id.textview_cycle));
		// The header asserts 0 days while only one start is logged.
		assertEquals("0 " + log.getString(R.string.days), text(log.getWindow().getDecorView(), R.id.textview_day));

		// Long-press shows the row's delete button; tapping it removes the row at once, with no
		// confirm dialog.
		pregnancy.performLongClick();
		pregnancy.findViewById(R.id.button_delete).performClick();
		assertTrue(rowsOfType(3).isEmpty());
		assertFalse(ApplicationPeriodTrackerLite.isPregnancyMode());
		// Removing the pregnancy row also clears the stored baby date back to -1.
		assertEquals(-1, ApplicationPeriodTrackerLite.getEstimatedBabyDate());
	}

	@Test
	public void futureTabPredictsTenStartsOneAverageCycleApart() {
		// Starts at -58 and -30 give one span of 28 days.
		logStart(ymd(-58));
		logStart(ymd(-30));
		ActivityPeriodLog log = Robolectric.buildActivity(ActivityPeriodLog.class).setup().get();
		log.findViewById(R.id.button_future).performClick();
		ListView list = (ListView) log.findViewById(R.id.listview_period_log);
		// The future view lists exactly ten predicted starts and no add row.
		assertEquals(10, list.getAdapter().getCount());
		// The first prediction is -30 + 28 = -2, and each later one adds 28, so the tenth is -2 +
		// 9 * 28.
		assertEquals(CalendarView.getDateString(ymd(-2), true), text(row(list, 0), R.id.textview_date));
		// getView is called directly because row 9 may not be laid out as a child.
		assertEquals(CalendarView.getDateString(ymd(-2 + 9 * 28), true), text(list.getAdapter().getView(9, null, list), R.id.textview_date));
		// Predicted rows are shown disabled, so they take no taps.
		assertFalse(row(list, 0).isEnabled());

		// back in the past view, a recycled future row that becomes the add row takes taps again
		View futureRow = row(list, 0);
		log.findViewById(R.id.button_past).performClick();
		// Passing the old future view as convertView checks that binding re-enables it for the add
		// row.
		assertTrue(list.getAdapter().getView(0, futureRow, list).isEnabled());
	}

	// ---------------------------------------------------------------- widget

	@Test
	public void widgetShowsHomesDaysToNextPeriodAndATapOpensTheApp() {
		// Spans are 30 and 28, so the average is 29 and the next start is -2 + 29 = day 27.
		logStart(ymd(-60));
		logStart(ymd(-30));
		logStart(ymd(-2));
		ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
		String homeDays = ((TextView) home.findViewById(R.id.textview_days)).getText().toString();

		AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
		ShadowAppWidgetManager shadowManager = shadowOf(manager);
		// placing the widget runs MyWidgetProvider.onUpdate, which starts the service
		int widgetId = shadowManager.createWidget(MyWidgetProvider.class, R.layout.widget_layout);
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpdateWidgetService.class.getName(), service.getComponent().getClassName());
		// startCommand runs the update the provider asked for, with start id 1.
		Robolectric.buildService(UpdateWidgetService.class, service).create().startCommand(0, 1);

		View widget = shadowManager.getViewFor(widgetId);
		// The home count shows those 27 days, and the widget must show the same text.
		assertEquals("27", homeDays);
		assertEquals(homeDays, ((TextView) widget.findViewById(R.id.text_view_widget)).getText().toString());
		// The flowers follow isFertileDay: visible when fertile, gone otherwise.
		assertEquals(ApplicationPeriodTrackerLite.isFertileDay() ? View.VISIBLE : View.GONE,
				widget.findViewById(R.id.widget_flowers).getVisibility());

		// Tapping the widget opens the splash screen, not Home directly.
		widget.findViewById(R.id.widget_layout).performClick();
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ActivitySplash.class.getName(), opened.getComponent().getClassName());

		// once the provider is known, a data change refreshes every placed widget
		ApplicationPeriodTrackerLite.updateWidget(home);
		service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// The refresh intent carries the placed widget's id in EXTRA_APPWIDGET_IDS.
		assertEquals(widgetId, service.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)[0]);
	}

	@Test
	public void widgetCountIsRedWhenLateAndCountsToTheBabyInPregnancy() {
		// With only a start 40 days ago, the expected next start has already passed.
		logStart(ymd(-40));
		ShadowAppWidgetManager shadowManager = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
		int widgetId = shadowManager.createWidget(MyWidgetProvider.class, R.layout.widget_layout);
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(UpdateWidgetService.class, service).create().startCommand(0, 1);
		TextView count = (TextView) shadowManager.getViewFor(widgetId).findViewById(R.id.text_view_widget);
		// A negative count means the next start is late by that many days.
		assertEquals("-12", count.getText().toString());
		// The late count is drawn in this fixed colour.
		assertEquals(0xffa3010d, count.getCurrentTextColor());

		ApplicationPeriodTrackerLite.setPregnancyMode(true);
		ApplicationPeriodTrackerLite.setEstimatedBabyDate(ymd(100));
		// Running the service again with start id 2 redraws the same widget for pregnancy mode.
		Robolectric.buildService(UpdateWidgetService.class, service).create().startCommand(0, 2);
		count = (TextView) shadowManager.getViewFor(widgetId).findViewById(R.id.text_view_widget);
		assertEquals(String.valueOf(ApplicationPeriodTrackerLite.getDaysToBaby()), count.getText().toString());
		// In pregnancy mode the count shows days to the baby in black.
		assertEquals(0xff000000, count.getCurrentTextColor());
	}

	// ---------------------------------------------------------------- pregnancy (deluxe screens, started directly)

	@Test
	public void liteEditionShowsThePregnancyLiteScreenFromSettings() {
		ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
		// The settings tab starts ActivitySettings; it is built from the intent the click
		// produced.
		home.findViewById(R.id.button_tab_settings).performClick();
		ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class, shadowOf(home).getNextStartedActivity()).setup().get();
		((View) settings.findViewById(R.id.textview_pregnancy_value).getParent()).performClick();
		Intent next = shadowOf(settings).getNextStartedActivity();
		// This edition routes to the lite screen instead of the pregnancy mode screen.
		assertEquals(ActivityPregnancyLite.class.getName(), next.getComponent().getClassName());
		ActivityPregnancyLite lite = Robolectric.buildActivity(ActivityPregnancyLite.class, next).setup().get();
		assertEquals(lite.getString(R.string.pregnancy_lite_text), text(lite.getWindow().getDecorView(), R.id.textview_pregnancy_lite));
	}

	@Test
	public void pregnancyModeSetsDueDateMovesItAndEndsAsDelivered() {
		// a fresh start: the start logged earlier, the app opened on Home
		db.insertPeriod(new Periods(0, 0, ymd(-20), ymd(-20)));
		Robolectric.buildActivity(ActivityHome.class).setup();
		ActivityPregnancyMode mode = Robolectric.buildActivity(ActivityPregnancyMode.class).setup().get();
		ToggleButton toggle = (ToggleButton) mode.findViewById(R.id.toggle_temp);
		// Turning the toggle on enters pregnancy mode and computes a due date.
		toggle.performClick();

		Calendar due = day(-20);
		// The due date is the last start plus 280 days.
		due.add(Calendar.DAY_OF_YEAR, 280);
		assertTrue(ApplicationPeriodTrackerLite.isPregnancyMode());
		assertEquals(CalendarView.getYyyymmddFromCalendar(due), ApplicationPeriodTrackerLite.getEstimatedBabyDate());
		// A type 3 row is stored at that due date.
		assertEquals(ApplicationPeriodTrackerLite.getEstimatedBabyDate(), rowsOfType(3).get(0).getYyyymmdd());
		assertEquals(CalendarView.getDateString(due, true), ((TextView) mode.findViewById(R.id.text_im_pregnant)).getText().toString());

		// edit the due date
		mode.findViewById(R.id.layout_estimated_delivery).performClick();
		Intent next = shadowOf(mode).getNextStartedActivity();
		ActivityDueDate dueDate = Robolectric.buildActivity(ActivityDueDate.class, next).setup().get();
		Calendar moved = day(200);
		((DatePicker) dueDate.findViewById(R.id.datepicker)).updateDate(moved.get(Calendar.YEAR), moved.get(Calendar.MONTH), moved.get(Calendar.DAY_OF_MONTH));
		// Saving moves the existing pregnancy row; 538 checks it was not duplicated.
		dueDate.findViewById(R.id.button_due_date_save).performClick();
		assertEquals(ymd(200), ApplicationPeriodTrackerLite.getEstimatedBabyDate());
		assertEquals(1, rowsOfType(3).size());
		assertEquals(ymd(200), rowsOfType(3).get(0).getYyyymmdd());

		// switching the mode off asks how it ended
		toggle.performClick();
		// Switching off opens the screen that asks how the pregnancy ended.
		next = shadowOf(mode).getNextStartedActivity();
		assertEquals(ActivityPregnancyDone.class.getName(), next.getComponent().getClassName());
		ActivityPregnancyDone done = Robolectric.buildActivity(ActivityPregnancyDone.class, next).setup().get();
		done.findViewById(R.id.button_pregnancy_delivered).performClick();
		// Delivered opens a picker; the chosen day, -1, becomes the pregnancy row's date.
		pickAndSave(day(-1));
		assertFalse(ApplicationPeriodTrackerLite.isPregnancyMode());
		assertEquals(-1, ApplicationPeriodTrackerLite.getEstimatedBabyDate());
		assertEquals(ymd(-1), rowsOfType(3).get(0).getYyyymmdd());
		// The done screen returns result code 4700 and finishes.
		assertEquals(4700, shadowOf(done).getResultCode());
		assertTrue(done.isFinishing());
	}

	@Test
	public void notPregnantRemovesThePregnancyRow() {
		logStart(ymd(-20));
		ActivityPregnancyMode mode = Robolectric.buildActivity(ActivityPregnancyMode.class).setup().get();
		mode.findViewById(R.id.toggle_temp).performClick();
		assertEquals(1, rowsOfType(3).size());

		// Built without an intent, since the choice and its handling do not need one here.
		ActivityPregnancyDone done = Robolectric.buildActivity(ActivityPregnancyDone.class).setup().get();
		done.findViewById(R.id.button_pregnancy_not_pregnant).performClick();
		// Not pregnant asks for confirmation; positive removes the pregnancy row.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(rowsOfType(3).isEmpty());
		assertFalse(ApplicationPeriodTrackerLite.isPregnancyMode());
		assertEquals(4700, shadowOf(done).getResultCode());
	}

	@Test
	public void dueDateAlreadyLoggedIsRefusedWithoutAskingHowThePregnancyEnded() {
		logStart(ymd(-20));
		// Uses the same due-date calculation as the toggle, so the pre-inserted row collides with
		// it.
		int due = CalendarView.getYyyymmddFromCalendar(ActivityPregnancyMode.calculateDateForBaby());
		db.insertPeriod(new Periods(0, 3, due, due));
		ActivityPregnancyMode mode = Robolectric.buildActivity(ActivityPregnancyMode.class).setup().get();
		ToggleButton toggle = (ToggleButton) mode.findViewById(R.id.toggle_temp);
		toggle.performClick();

		// The toggle falls back to off, the mode stays off and an alert explains the refusal.
		assertFalse(toggle.isChecked());
		assertFalse(ApplicationPeriodTrackerLite.isPregnancyMode());
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		// Nothing is started, so the how-it-ended screen is never shown.
		assertNull(shadowOf(mode).getNextStartedActivity());
	}

	@Test
	public void savingADueDateWithNoPregnancyRowStoresItAtTheNewDate() {
		// Pregnancy mode and a baby date are set, but no type 3 row is stored.
		ApplicationPeriodTrackerLite.setPregnancyMode(true);
		ApplicationPeriodTrackerLite.setEstimatedBabyDate(ymd(100));
		ActivityDueDate dueDate = Robolectric.buildActivity(ActivityDueDate.class).setup().get();
		Calendar moved = day(120);
		((DatePicker) dueDate.findViewById(R.id.datepicker)).updateDate(moved.get(Calendar.YEAR), moved.get(Calendar.MONTH), moved.get(Calendar.DAY_OF_MONTH));
		dueDate.findViewById(R.id.button_due_date_save).performClick();

		assertEquals(ymd(120), ApplicationPeriodTrackerLite.getEstimatedBabyDate());
		// Saving creates exactly one pregnancy row at the new date.
		assertEquals(1, rowsOfType(3).size());
		assertEquals(ymd(120), rowsOfType(3).get(0).getYyyymmdd());
	}
}
