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
import android.widget.TextView;
import android.widget.ToggleButton;

import com.solberix.tracker.activity.ActivityDueDate;
import com.solberix.tracker.activity.ActivityHome;
import com.solberix.tracker.activity.ActivityPregnancyDone;
import com.solberix.tracker.activity.ActivityPregnancyMode;
import com.solberix.tracker.activity.ActivitySplash;
import com.solberix.tracker.container.Periods;
import com.solberix.tracker.utils.NewDatabaseUtilities;
import com.solberix.tracker.widgets.CalendarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PeriodLogTest {

	private NewDatabaseUtilities db;

	/** The helper is cached in a static, which outlives each test's application and files. */
	@Before
	public void freshDatabase() throws Exception {
		Field f = ApplicationPeriodTrackerLite.class.getDeclaredField("databaseUtilities");
		f.setAccessible(true);
		f.set(null, null);
		db = ApplicationPeriodTrackerLite.getDatabaseUtilities();
	}

	private static Calendar day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return c;
	}

	private static int ymd(int offset) {
		return CalendarView.getYyyymmddFromCalendar(day(offset));
	}

	private void logStart(int yyyymmdd) {
		db.insertPeriod(new Periods(0, 0, yyyymmdd, yyyymmdd));
		ApplicationPeriodTrackerLite.updatePeriodStartWithPregList();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sets the shown date picker dialog to the day and presses its Save button. */
	private static void pickAndSave(Calendar c) {
		idle();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.getDatePicker().updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
	}

	private ArrayList<Periods> rowsOfType(int type) {
		ArrayList<Periods> rows = new ArrayList<Periods>();
		for (Periods p : db.getAllPeriods()) {
			if (p.getType() == type) rows.add(p);
		}
		return rows;
	}

	// ---------------------------------------------------------------- widget

	@Test
	public void widgetShowsHomesDaysToNextPeriodAndATapOpensTheApp() {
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
		Robolectric.buildService(UpdateWidgetService.class, service).create().startCommand(0, 1);

		View widget = shadowManager.getViewFor(widgetId);
		assertEquals("27", homeDays);
		assertEquals(homeDays, ((TextView) widget.findViewById(R.id.text_view_widget)).getText().toString());
		assertEquals(ApplicationPeriodTrackerLite.isFertileDay() ? View.VISIBLE : View.GONE,
				widget.findViewById(R.id.widget_flowers).getVisibility());

		widget.findViewById(R.id.widget_layout).performClick();
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ActivitySplash.class.getName(), opened.getComponent().getClassName());

		// once the provider is known, a data change refreshes every placed widget
		ApplicationPeriodTrackerLite.updateWidget(home);
		service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(widgetId, service.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)[0]);
	}

	@Test
	public void widgetCountIsRedWhenLateAndCountsToTheBabyInPregnancy() {
		logStart(ymd(-40));
		ShadowAppWidgetManager shadowManager = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
		int widgetId = shadowManager.createWidget(MyWidgetProvider.class, R.layout.widget_layout);
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(UpdateWidgetService.class, service).create().startCommand(0, 1);
		TextView count = (TextView) shadowManager.getViewFor(widgetId).findViewById(R.id.text_view_widget);
		assertEquals("-12", count.getText().toString());
		assertEquals(0xffa3010d, count.getCurrentTextColor());

		ApplicationPeriodTrackerLite.setPregnancyMode(true);
		ApplicationPeriodTrackerLite.setEstimatedBabyDate(ymd(100));
		Robolectric.buildService(UpdateWidgetService.class, service).create().startCommand(0, 2);
		count = (TextView) shadowManager.getViewFor(widgetId).findViewById(R.id.text_view_widget);
		assertEquals(String.valueOf(ApplicationPeriodTrackerLite.getDaysToBaby()), count.getText().toString());
	}

	// ---------------------------------------------------------------- pregnancy (deluxe screens, started directly)

	@Test
	public void pregnancyModeSetsDueDateMovesItAndEndsAsDelivered() {
		logStart(ymd(-20));
		ActivityPregnancyMode mode = Robolectric.buildActivity(ActivityPregnancyMode.class).setup().get();
		ToggleButton toggle = (ToggleButton) mode.findViewById(R.id.toggle_temp);
		toggle.performClick();

		Calendar due = day(-20);
		due.add(Calendar.DAY_OF_YEAR, 280);
		assertTrue(ApplicationPeriodTrackerLite.isPregnancyMode());
		assertEquals(CalendarView.getYyyymmddFromCalendar(due), ApplicationPeriodTrackerLite.getEstimatedBabyDate());
		assertEquals(ApplicationPeriodTrackerLite.getEstimatedBabyDate(), rowsOfType(3).get(0).getYyyymmdd());
		assertEquals(CalendarView.getDateString(due, true), ((TextView) mode.findViewById(R.id.text_im_pregnant)).getText().toString());

		// edit the due date
		mode.findViewById(R.id.layout_estimated_delivery).performClick();
		Intent next = shadowOf(mode).getNextStartedActivity();
		ActivityDueDate dueDate = Robolectric.buildActivity(ActivityDueDate.class, next).setup().get();
		Calendar moved = day(200);
		((DatePicker) dueDate.findViewById(R.id.datepicker)).updateDate(moved.get(Calendar.YEAR), moved.get(Calendar.MONTH), moved.get(Calendar.DAY_OF_MONTH));
		dueDate.findViewById(R.id.button_due_date_save).performClick();
		assertEquals(ymd(200), ApplicationPeriodTrackerLite.getEstimatedBabyDate());
		assertEquals(1, rowsOfType(3).size());
		assertEquals(ymd(200), rowsOfType(3).get(0).getYyyymmdd());

		// switching the mode off asks how it ended
		toggle.performClick();
		next = shadowOf(mode).getNextStartedActivity();
		assertEquals(ActivityPregnancyDone.class.getName(), next.getComponent().getClassName());
		ActivityPregnancyDone done = Robolectric.buildActivity(ActivityPregnancyDone.class, next).setup().get();
		done.findViewById(R.id.button_pregnancy_delivered).performClick();
		pickAndSave(day(-1));
		assertFalse(ApplicationPeriodTrackerLite.isPregnancyMode());
		assertEquals(-1, ApplicationPeriodTrackerLite.getEstimatedBabyDate());
		assertEquals(ymd(-1), rowsOfType(3).get(0).getYyyymmdd());
		assertEquals(4700, shadowOf(done).getResultCode());
		assertTrue(done.isFinishing());
	}

	@Test
	public void notPregnantRemovesThePregnancyRow() {
		logStart(ymd(-20));
		ActivityPregnancyMode mode = Robolectric.buildActivity(ActivityPregnancyMode.class).setup().get();
		mode.findViewById(R.id.toggle_temp).performClick();
		assertEquals(1, rowsOfType(3).size());

		ActivityPregnancyDone done = Robolectric.buildActivity(ActivityPregnancyDone.class).setup().get();
		done.findViewById(R.id.button_pregnancy_not_pregnant).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(rowsOfType(3).isEmpty());
		assertFalse(ApplicationPeriodTrackerLite.isPregnancyMode());
		assertEquals(4700, shadowOf(done).getResultCode());
	}

	@Test
	public void dueDateAlreadyLoggedIsRefusedWithoutAskingHowThePregnancyEnded() {
		logStart(ymd(-20));
		int due = CalendarView.getYyyymmddFromCalendar(ActivityPregnancyMode.calculateDateForBaby());
		db.insertPeriod(new Periods(0, 3, due, due));
		ActivityPregnancyMode mode = Robolectric.buildActivity(ActivityPregnancyMode.class).setup().get();
		ToggleButton toggle = (ToggleButton) mode.findViewById(R.id.toggle_temp);
		toggle.performClick();

		assertFalse(toggle.isChecked());
		assertFalse(ApplicationPeriodTrackerLite.isPregnancyMode());
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(mode).getNextStartedActivity());
	}

	@Test
	public void savingADueDateWithNoPregnancyRowStoresItAtTheNewDate() {
		ApplicationPeriodTrackerLite.setPregnancyMode(true);
		ApplicationPeriodTrackerLite.setEstimatedBabyDate(ymd(100));
		ActivityDueDate dueDate = Robolectric.buildActivity(ActivityDueDate.class).setup().get();
		Calendar moved = day(120);
		((DatePicker) dueDate.findViewById(R.id.datepicker)).updateDate(moved.get(Calendar.YEAR), moved.get(Calendar.MONTH), moved.get(Calendar.DAY_OF_MONTH));
		dueDate.findViewById(R.id.button_due_date_save).performClick();

		assertEquals(ymd(120), ApplicationPeriodTrackerLite.getEstimatedBabyDate());
		assertEquals(1, rowsOfType(3).size());
		assertEquals(ymd(120), rowsOfType(3).get(0).getYyyymmdd());
	}
}
