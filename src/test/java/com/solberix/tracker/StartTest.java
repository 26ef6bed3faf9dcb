/*
 * Runs the app's start-up and date and database helpers under Robolectric. Before each test, the
 * cached database helper is nulled so the test begins with a new database. One test follows the
 * launcher through onboarding to Home, logs today as a period start and restarts. Another checks
 * CalendarView day counts across New York daylight-saving changes. The last checks what a new
 * database holds and where the code looks it up.
 */
package com.solberix.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.solberix.tracker.activity.ActivityFirstLaunchSignup;
import com.solberix.tracker.activity.ActivityHome;
import com.solberix.tracker.activity.ActivitySplash;
import com.solberix.tracker.container.Moods;
import com.solberix.tracker.container.Periods;
import com.solberix.tracker.container.Ptnotes2;
import com.solberix.tracker.container.Symptoms;
import com.solberix.tracker.utils.NewDatabaseUtilities;
import com.solberix.tracker.widgets.CalendarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** The helper is cached in a static, which outlives each test's application and files. */
	@Before
	public void freshDatabase() throws Exception {
		Field f = ApplicationPeriodTrackerLite.class.getDeclaredField("databaseUtilities");
		f.setAccessible(true);
		f.set(null, null);
	}

	/**
	 * Polls up to 50 times, 100 ms apart (about 5 seconds), and returns null if nothing was
	 * started in that time.
	 */
	private static Intent nextStarted(android.app.Activity from) throws InterruptedException {
		// ActivitySplash moves on from its own thread after SPLASH_TIME.
		for (int i = 0; i < 50; i++) {
			Intent next = shadowOf(from).getNextStartedActivity();
			if (next != null) return next;
			Thread.sleep(100);
		}
		return null;
	}

	@Test
	public void launcherOnboardsOnceAndHomeLogsTodayAsPeriodStart() throws Exception {
		ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
		Intent next = nextStarted(splash);
		assertEquals(ActivityFirstLaunchSignup.class.getName(), next.getComponent().getClassName());

		ActivityFirstLaunchSignup signup = Robolectric.buildActivity(ActivityFirstLaunchSignup.class, next).setup().get();
		// Skipping sign-up leads on to Home.
		signup.findViewById(R.id.textview_skip).performClick();
		next = nextStarted(signup);
		assertEquals(ActivityHome.class.getName(), next.getComponent().getClassName());

		ActivityHome home = Robolectric.buildActivity(ActivityHome.class, next).setup().get();
		assertTrue(ApplicationPeriodTrackerLite.getDatabaseUtilities().getAllPeriods().isEmpty());
		// One press on the period button logs today as a start, stored with type 0.
		home.findViewById(R.id.button_period).performClick();

		Calendar today = Calendar.getInstance();
		Periods start = ApplicationPeriodTrackerLite.getDatabaseUtilities().getLastStartPeriod();
		assertEquals(CalendarView.getYyyymmddFromCalendar(today), start.getYyyymmdd());
		assertEquals(0, start.getType());
		// "28" is the default cycle length, so the projected date is today plus 28 days; it is
		// matched by suffix because the view puts other text before the date.
		assertEquals("28", ((TextView) home.findViewById(R.id.textview_days)).getText().toString());
		today.add(Calendar.DAY_OF_MONTH, 28);
		assertTrue(((TextView) home.findViewById(R.id.textview_projected_date)).getText().toString()
				.endsWith(CalendarView.getDateString(today, true)));

		// a second start goes straight to Home
		ActivitySplash again = Robolectric.buildActivity(ActivitySplash.class).setup().get();
		// Once onboarding has been done, the splash screen goes straight to Home.
		next = nextStarted(again);
		assertEquals(ActivityHome.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void differenceInDaysCountsCalendarDaysAcrossDaylightSaving() {
		TimeZone saved = TimeZone.getDefault();
		// New York is used because the chosen dates cross its 2024 daylight-saving changes.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			// 10 March 2024 has 23 hours, 3 November 2024 has 25
			assertEquals(1, CalendarView.getDifferenceInDays(CalendarView.getCalendarFromYyyymmdd(20240311),
					CalendarView.getCalendarFromYyyymmdd(20240310)));
			// March 1 to April 1 counts 31 days, even though the span is one hour short of 31 × 24
			// hours.
			assertEquals(31, CalendarView.getDifferenceInDays(CalendarView.getCalendarFromYyyymmdd(20240401),
					CalendarView.getCalendarFromYyyymmdd(20240301)));
			// The result is the first date minus the second, so the earlier date first gives -7.
			assertEquals(-7, CalendarView.getDifferenceInDays(CalendarView.getCalendarFromYyyymmdd(20241101),
					CalendarView.getCalendarFromYyyymmdd(20241108)));
			// 23:00 on November 3 to November 4 still counts as one day, so the time of day does
			// not matter.
			Calendar lateEvening = CalendarView.getCalendarFromYyyymmdd(20241103);
			lateEvening.set(Calendar.HOUR_OF_DAY, 23);
			assertEquals(1, CalendarView.getDifferenceInDays(CalendarView.getCalendarFromYyyymmdd(20241104), lateEvening));
		} finally {
			TimeZone.setDefault(saved);
		}
		assertNull(CalendarView.getCalendarFromYyyymmdd(-1));
		// 2023 is not a leap year, so February 29 is rejected with null, while the 2024 date below
		// survives a round trip.
		assertNull(CalendarView.getCalendarFromYyyymmdd(20230229));
		assertEquals(20240229, CalendarView.getYyyymmddFromCalendar(CalendarView.getCalendarFromYyyymmdd(20240229)));
	}

	@Test
	public void freshDatabaseHoldsTheBuiltInsWhereTheCodeLooksForThem() {
		NewDatabaseUtilities db = ApplicationPeriodTrackerLite.getDatabaseUtilities();
		String[] builtIns = { "Backaches", "Bloating", "Bodyaches", "Cramps", "Headaches", "Flow Notes",
				"Tender Breasts", "Neckaches", "Nausea", "Acne", "Insomnia", "Cravings (Sweets)",
				"Cravings (Salty)", "Dizziness", "Constipation", "Indigestion", "Joint Pains" };
		android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		for (int id = 1; id <= builtIns.length; id++) {
			// the ids importXml gives each built-in
			assertEquals(builtIns[id - 1], id, db.getSymptomIdByName(builtIns[id - 1]));
		}
		ArrayList<Symptoms> symptoms = db.getAllVisibleSymptoms();
		assertEquals(17, symptoms.size());
		for (Symptoms s : symptoms) {
			// Each visible symptom has a drawable named by its image name plus "0".
			assertNotEquals(s.getImageName(), 0, res.getIdentifier(s.getImageName() + "0", "drawable", pkg));
		}
		// Id "6" is "Flow Notes", whose image name is "flow".
		assertEquals("flow", db.getSymptomImageNameById("6"));
		ArrayList<Moods> moods = db.getAllVisibleMoods();
		assertTrue(moods.size() > 30);
		for (Moods m : moods) {
			// Underscores are removed, then spaces become underscores, with "btn_" in front: "a_b
			// c" becomes "btn_ab_c".
			String image = m.getImageName().replace("_", "").replace(" ", "_");
			assertNotEquals(m.getName(), 0, res.getIdentifier("btn_" + image, "drawable", pkg));
		}

		// A new database gives a default cycle of 28 and an ovulation value of 14.
		assertEquals(28, ApplicationPeriodTrackerLite.getDefaultCycleLength());
		assertEquals(14, ApplicationPeriodTrackerLite.getOvulation());
		// every key the app writes has its row, so setDbInfo sticks
		for (String key : new String[] { "TempUnitKey", "WeightUnitKey", "PeriodDaysKey", "DefaultCycleKey",
				"DefaultOvulationKey", "PregnancyModeEnabledKey", "AlwaysDefaultCycleKey" }) {
			// A write followed by a read of 3 for each key shows the row exists.
			db.setDbInfo(key, 3);
			assertEquals(key, 3, db.getDbInfo(key));
		}
		// A new database holds no pills.
		assertTrue(db.getAllPills().isEmpty());
		// a note keeps every column insertNote writes
		db.insertNote(new Ptnotes2(0, 20240105, 1, "r", 130.5f, 36.6f, "6:2", "3", "1", 2, 1, 2, 3, 0));
		Ptnotes2 note = db.getNotesForDay(20240105);
		// Joining with '|' lets one assertion show all ten columns; a weight of 130.5f prints as
		// "130.5".
		assertEquals("r|130.5|36.6|6:2|3|1|2|1|2|3", note.getRemark() + "|" + note.getWeight() + "|" + note.getTemp()
				+ "|" + note.getSymptoms() + "|" + note.getMoods() + "|" + note.getPills() + "|" + note.getCm()
				+ "|" + note.getCoPosition() + "|" + note.getCoTexture() + "|" + note.getCoOpening());
	}
}
