/*
 * Robolectric tests open the chart screens and check the numbers they plot by reading the chart
 * views' private lists through reflection. Each test empties the cached database helper and the
 * bitmap pools, then seeds periods and notes at day offsets from today. It opens a screen with
 * open, which waits out the screen's progress dialog, and reads bars, labels, points, mood shares
 * or symptom series. Navigation tests only follow started intents and build just the screens they
 * click on. Temperatures come out in tenths of a degree, so 36.5 reads as 365, while weights come
 * out as plotted values.
 */
package com.solberix.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.solberix.tracker.activity.ActivityAddNote;
import com.solberix.tracker.activity.ActivityHome;
import com.solberix.tracker.charts.activity.ActivityCharts;
import com.solberix.tracker.charts.activity.ActivityChartsChooseSymptoms;
import com.solberix.tracker.charts.activity.ActivityChartsDaysInPeriod;
import com.solberix.tracker.charts.activity.ActivityChartsMenstrualCycle;
import com.solberix.tracker.charts.activity.ActivityChartsMoods;
import com.solberix.tracker.charts.activity.ActivityChartsSymptoms;
import com.solberix.tracker.charts.activity.ActivityChartsTemperatureAndWeight;
import com.solberix.tracker.container.Periods;
import com.solberix.tracker.container.Ptnotes2;
import com.solberix.tracker.container.Symptoms;
import com.solberix.tracker.utils.BitmapPoolsCreator;
import com.solberix.tracker.utils.TranslationHelper;
import com.solberix.tracker.widgets.CalendarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChartsTest {

	/** The helper is cached in a static, which outlives each test's application and files. */
	@Before
	public void freshDatabase() throws Exception {
		Field f = ApplicationPeriodTrackerLite.class.getDeclaredField("databaseUtilities");
		f.setAccessible(true);
		f.set(null, null);
		// The bitmap pools are emptied before every test as well.
		BitmapPoolsCreator.cleanUpPools();
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void homeOpensTheHubAndTheChartScreensFormARing() throws Exception {
		ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
		home.findViewById(R.id.button_tab_charts).performClick();
		// Home's charts tab opens the hub, whose cycle button opens the first chart.
		ActivityCharts hub = (ActivityCharts) open(next(home, ActivityCharts.class));
		hub.findViewById(R.id.chart_menstrual_cycle).performClick();
		Activity chart = open(next(hub, ActivityChartsMenstrualCycle.class));

		// The right-arrow order from the cycle chart. The temperature-and-weight screen appears
		// twice, told apart by its type extra, and the ring ends back at the cycle chart.
		List<Class<?>> ring = Arrays.<Class<?>>asList(ActivityChartsDaysInPeriod.class,
				ActivityChartsTemperatureAndWeight.class, ActivityChartsTemperatureAndWeight.class,
				ActivityChartsMoods.class, ActivityChartsSymptoms.class, ActivityChartsMenstrualCycle.class);
		List<String> types = Arrays.asList(null, "temperature", "weight", null, null, null);
		for (int i = 0; i < ring.size(); i++) {
			chart.findViewById(R.id.button_chart_right).performClick();
			// Each arrow finishes the current screen before the next one is opened.
			assertTrue(chart.isFinishing());
			Intent intent = next(chart, ring.get(i));
			assertEquals(types.get(i), intent.getStringExtra("type"));
			chart = open(intent);
		}
		// From the cycle chart, the left arrow goes to symptoms, the screen before it in the ring.
		chart.findViewById(R.id.button_chart_left).performClick();
		next(chart, ActivityChartsSymptoms.class);

		Activity moods = open(new Intent(hub, ActivityChartsMoods.class));
		// Done on a chart screen finishes it.
		moods.findViewById(R.id.button_chart_done).performClick();
		assertTrue(moods.isFinishing());
	}

	@Test
	public void addNoteChartButtonsOpenTheirCharts() throws Exception {
		// deluxe-only buttons (hidden in lite): clicked directly, past that check
		Activity note = Robolectric.buildActivity(ActivityAddNote.class).setup().get();
		// Each note button opens its chart; next only checks the intent, so the chart screens are
		// not built.
		int[] buttons = { R.id.chart_notes, R.id.chart_others, R.id.chart_moods, R.id.chart_symptoms };
		Class<?>[] charts = { ActivityChartsMenstrualCycle.class, ActivityChartsTemperatureAndWeight.class,
				ActivityChartsMoods.class, ActivityChartsSymptoms.class };
		for (int i = 0; i < buttons.length; i++) {
			note.findViewById(buttons[i]).performClick();
			next(note, charts[i]);
		}
	}

	@Test
	public void cycleChartShowsTheDaysBetweenLoggedStarts() throws Exception {
		// Starts 90, 62, 32 and 6 days ago give cycles of 28, 30 and 26 days.
		start(-90);
		start(-62);
		start(-32);
		start(-6);
		Activity chart = open(new Intent(ApplicationPeriodTrackerLite.getInstance(), ActivityChartsMenstrualCycle.class));
		assertEquals(Arrays.asList(28, 30, 26), bars(chart).subList(0, 3));
		// The first label is the second start's date and the third is the newest start's; with a
		// single page the previous-page button is hidden.
		assertEquals(label(-62), labels(chart).get(0));
		assertEquals(label(-6), labels(chart).get(2));
		assertEquals(View.GONE, pager(chart, 0).getVisibility());
	}

	@Test
	public void cycleChartPagesByTwentyFiveNewestFirst() throws Exception {
		// With 30 starts, the first page holds 25 values ending with the newest, spans[5] through
		// spans[29].
		int[] spans = logStarts(30);
		Activity chart = open(new Intent(ApplicationPeriodTrackerLite.getInstance(), ActivityChartsMenstrualCycle.class));
		// page 1: the newest 25 starts, oldest of them first
		List<Integer> page1 = bars(chart);
		assertEquals(25, page1.size());
		assertEquals(spans[29], (int) page1.get(24));
		assertEquals(spans[5], (int) page1.get(0));
		assertEquals(View.GONE, pager(chart, 2).getVisibility());

		// The previous page holds the rest: index 20 is the 0 before the oldest start, followed by
		// spans[1] to spans[4]. With no older page, prev is hidden and next is shown.
		pager(chart, 0).performClick();
		List<Integer> page2 = bars(chart);
		assertEquals(Arrays.asList(0, spans[1], spans[2], spans[3], spans[4]), page2.subList(20, 25));
		assertEquals(View.GONE, pager(chart, 0).getVisibility());
		assertEquals(View.VISIBLE, pager(chart, 2).getVisibility());
	}

	@Test
	public void daysInPeriodShowsEachPeriodsLength() throws Exception {
		// A start 60 days ago and an end 56 days ago give 5 days, counting both ends; 30 to 27
		// days ago gives 4; the open period from 2 days ago counts as the default length.
		start(-60);
		end(-56);
		start(-30);
		end(-27);
		start(-2);
		Activity chart = open(new Intent(ApplicationPeriodTrackerLite.getInstance(), ActivityChartsDaysInPeriod.class));
		assertEquals(Arrays.asList(5, 4, ApplicationPeriodTrackerLite.getDefaultPeriodLength()),
				bars(chart).subList(0, 3));
	}

	@Test
	public void temperatureAndWeightFollowUnitsViewAndWindow() throws Exception {
		// Only today carries a weight; temperatures are logged today, yesterday and 40 days ago.
		note(0, 36.5f, 130f, null, null);
		note(-1, 36.8f, 0f, null, null);
		note(-40, 36.2f, 0f, null, null);
		ApplicationPeriodTrackerLite.setCelsius();
		Activity temp = open(chartIntent(ActivityChartsTemperatureAndWeight.class, "temperature"));
		// In the 30-day window, index 29 is today and index 28 is yesterday.
		assertEquals(365f, points(temp).get(29), 0.01f);
		assertEquals(368f, points(temp).get(28), 0.01f);
		// the first day lies between the reading 11 days before it (36.2) and the one 28 days after
		assertEquals(363.69f, points(temp).get(0), 0.01f);
		assertEquals(View.GONE, pager(temp, 2).getVisibility());

		// The previous window runs from 59 to 30 days ago, so the reading from 40 days ago falls
		// at index 19; next returns to today's window.
		pager(temp, 0).performClick();
		assertEquals(362f, points(temp).get(19), 0.01f);
		assertEquals(View.VISIBLE, pager(temp, 2).getVisibility());
		pager(temp, 2).performClick();
		assertEquals(365f, points(temp).get(29), 0.01f);

		// Clicking turns week view off: the button then shows the week-view label, and the chart's
		// weekView flag is false.
		TextView weekView = (TextView) temp.findViewById(R.id.button_chart_week_view);
		weekView.performClick();
		assertEquals(temp.getString(R.string.button_week_view), weekView.getText().toString());
		assertFalse((Boolean) field(field(temp, "chartView"), "weekView"));

		ApplicationPeriodTrackerLite.setFahrenheit();
		// 36.5 °C is 97.7 °F, plotted as 977. The weight of 130 reads as 130 in lbs and 58.97 in
		// kg (130 / 2.2046).
		assertEquals(977f, points(open(chartIntent(ActivityChartsTemperatureAndWeight.class, "temperature"))).get(29), 0.1f);
		ApplicationPeriodTrackerLite.setLbs();
		assertEquals(130f, points(open(chartIntent(ActivityChartsTemperatureAndWeight.class, "weight"))).get(29), 0.01f);
		ApplicationPeriodTrackerLite.setKg();
		assertEquals(58.97f, points(open(chartIntent(ActivityChartsTemperatureAndWeight.class, "weight"))).get(29), 0.01f);
	}

	@Test
	public void moodsShowTheirShareOfThePastDays() throws Exception {
		// Mood 3 is logged on each of the 8 days from today back to 7 days ago, and moods 1 and 3
		// ten days ago.
		for (int d = 0; d >= -7; d--) {
			note(d, 0f, 0f, null, "3");
		}
		note(-10, 0f, 0f, null, "1, 3");
		Activity chart = open(chartIntent(ActivityChartsMoods.class, null));
		// a mood logged on each of the past 7 days (today included) is 100%, not more
		assertEquals(100f, moods(chart).get(mood(chart, "Calm")), 0.01f);

		chart.findViewById(R.id.btn_past_2_week).performClick();
		Map<String, Float> twoWeeks = moods(chart);
		// Over 14 days, Calm has 9 days (64.29%) and Angry has 1 (7.14%).
		assertEquals(9 * 100f / 14, twoWeeks.get(mood(chart, "Calm")), 0.01f);
		assertEquals(100f / 14, twoWeeks.get(mood(chart, "Angry")), 0.01f);
	}

	@Test
	public void symptomsChartPlotsTheChosenSymptomsAndCapsThemAtFive() throws Exception {
		// Symptom 12 is logged at level 2 yesterday and 3 today, with symptom 4 also yesterday,
		// and a custom Hiccups symptom is added.
		note(-1, 0f, 0f, "12:2,4:1", null);
		note(0, 0f, 0f, "12:3", null);
		ApplicationPeriodTrackerLite.getDatabaseUtilities().insertSymptom(new Symptoms(0, "Hiccups", "", "", 0, 1));
		Activity chart = open(chartIntent(ActivityChartsSymptoms.class, null));
		chart.findViewById(R.id.btn_more).performClick();
		Activity choose = Robolectric.buildActivity(ActivityChartsChooseSymptoms.class,
				next(chart, ActivityChartsChooseSymptoms.class)).setup().get();

		// the five default picks fill every slot: a sixth is refused, built-in or custom
		ToggleButton cramps = toggle(choose, "Cramps");
		cramps.performClick();
		assertFalse(cramps.isChecked());
		ToggleButton custom = toggle(choose, "Hiccups");
		custom.performClick();
		assertFalse(custom.isChecked());
		// The first slot still holds Acne after both refusals.
		assertEquals("Acne", ApplicationPeriodTrackerLite.getBtnText("tag_btn_1"));

		// Freeing Acne lets Cravings (Sweets) take slot 1, and tapping the title then closes the
		// chooser.
		toggle(choose, "Acne").performClick();
		toggle(choose, "Cravings (Sweets)").performClick();
		assertEquals("Cravings (Sweets)", ApplicationPeriodTrackerLite.getBtnText("tag_btn_1"));
		choose.findViewById(R.id.textview_choose_symptoms).performClick();
		assertTrue(choose.isFinishing());

		chart = open(chartIntent(ActivityChartsSymptoms.class, null));
		assertEquals(TranslationHelper.getTranslation("Cravings (Sweets)", chart),
				((TextView) chart.findViewById(R.id.textview_symp_1)).getText().toString());
		// The first series is the new pick; its last two days hold yesterday's 2 and today's 3.
		List<Integer> sweets = series(chart).get(0);
		assertEquals(Arrays.asList(2, 3), sweets.subList(28, 30));

		int shown = series(chart).size();
		// Button 1 removes one series from the plot.
		chart.findViewById(R.id.btn_1).performClick();
		assertEquals(shown - 1, series(chart).size());
	}

	// ---------------------------------------------------------------- rules


	@Test
	public void exactlyTwentyFiveStartsAreDrawnOldestFirst() throws Exception {
		// With exactly 25 starts, one page holds them all: a leading 0 for the oldest start,
		// followed by the 24 spans in order.
		int[] spans = logStarts(25);
		Activity chart = open(new Intent(ApplicationPeriodTrackerLite.getInstance(), ActivityChartsMenstrualCycle.class));
		List<Integer> expected = new ArrayList<Integer>();
		expected.add(0);
		for (int i = 1; i < 25; i++) {
			expected.add(spans[i]);
		}
		assertEquals(expected, bars(chart));
		// each cycle is labelled with the start it begins at
		assertEquals(Arrays.asList("", label(-3 - spansSum(spans, 1))), labels(chart).subList(0, 2));
	}

	// ---------------------------------------------------------------- helpers

	private static int day(int offset) {
		// add rolls over months and years; for example, -6 on 3 January lands in late December.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, offset);
		return CalendarView.getYyyymmddFromCalendar(c);
	}

	private static String label(int offset) {
		// Turns yyyymmdd into MM/DD/YY, so 20240307 becomes 03/07/24.
		String s = String.valueOf(day(offset));
		return s.substring(4, 6) + "/" + s.substring(6, 8) + "/" + s.substring(2, 4);
	}

	private static void start(int offset) {
		// The second argument 0 marks a start; end uses 1.
		ApplicationPeriodTrackerLite.getDatabaseUtilities().insertPeriod(new Periods(0, 0, 0, day(offset)));
	}

	private static void end(int offset) {
		ApplicationPeriodTrackerLite.getDatabaseUtilities().insertPeriod(new Periods(0, 1, 0, day(offset)));
	}

	/**
	 * Logs count starts, the newest 3 days ago; spans[k] is the cycle that ends at the k-th oldest
	 * start (spans[0] is 0: nothing before it).
	 */
	private static int[] logStarts(int count) {
		// spans[k] stays between 24 and 32: k=1 gives 29, k=2 gives 25, k=3 gives 30 and k=4 gives
		// 26, while spans[0] stays 0.
		int[] spans = new int[count];
		for (int k = 1; k < count; k++) {
			spans[k] = 24 + (k * 5) % 9;
		}
		for (int k = 0; k < count; k++) {
			// Start k sits spansSum(k+1) days before the newest, so the newest (k = count-1, an
			// empty sum) lands 3 days ago.
			start(-3 - spansSum(spans, k + 1));
		}
		return spans;
	}

	/** Days from the start at index from to the newest start. */
	private static int spansSum(int[] spans, int from) {
		int sum = 0;
		// With from equal to spans.length, the sum is 0.
		for (int k = from; k < spans.length; k++) {
			sum += spans[k];
		}
		return sum;
	}

	private static void note(int offset, float temp, float weight, String symptoms, String moods) {
		// Null symptoms or moods are stored as empty strings.
		ApplicationPeriodTrackerLite.getDatabaseUtilities().insertNote(new Ptnotes2(0, day(offset), 0, "",
				weight, temp, symptoms == null ? "" : symptoms, moods == null ? "" : moods, "", 0, 0, 0, 0, 0));
	}

	private static Intent chartIntent(Class<?> cls, String type) {
		Intent intent = new Intent(ApplicationPeriodTrackerLite.getInstance(), cls);
		if (type != null) {
			intent.putExtra("type", type);
		}
		return intent;
	}

	private static Intent next(Activity from, Class<?> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Starts the screen and lets its delayed first draw run. */
	@SuppressWarnings("unchecked")
	private static Activity open(Intent intent) throws Exception {
		// The class comes from the intent's component, so any chart intent can be opened.
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		// The hub is not searched for a progress field, because fieldOrNull throws when no class
		// declares the name.
		Object progress = activity instanceof ActivityCharts ? null : fieldOrNull(activity, "progress");
		// Waits while the dialog shows, for at most 200 rounds of 5 ms real sleep plus 300 ms of
		// looper time.
		for (int i = 0; i < 200 && progress != null && ((android.app.Dialog) progress).isShowing(); i++) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		}
		return activity;
	}

	/** The prev (0) or next (2) page button around the chart image. */
	private static View pager(Activity chart, int index) throws Exception {
		return ((ViewGroup) ((ViewGroup) field(chart, "scroll")).getChildAt(0)).getChildAt(index);
	}

	@SuppressWarnings("unchecked")
	private static List<Integer> bars(Activity chart) throws Exception {
		// The plotted bar heights, read from the chart view's private list.
		return (List<Integer>) field(field(chart, "chartView"), "valueY");
	}

	@SuppressWarnings("unchecked")
	private static List<String> labels(Activity chart) throws Exception {
		return (List<String>) field(field(chart, "chartView"), "dates");
	}

	@SuppressWarnings("unchecked")
	private static List<Float> points(Activity chart) throws Exception {
		return (List<Float>) field(chart, "temperatureOrWeightArray");
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Float> moods(Activity chart) throws Exception {
		Object view = field(chart, "chartView");
		// names and values are parallel lists; a repeated name keeps the last value.
		List<String> names = (List<String>) field(view, "names");
		List<Float> values = (List<Float>) field(view, "values");
		Map<String, Float> map = new HashMap<String, Float>();
		for (int i = 0; i < names.size(); i++) {
			map.put(names.get(i), values.get(i));
		}
		return map;
	}

	private static String mood(Activity chart, String name) {
		// The name passes through getTranslation twice before being looked up among the chart's
		// names.
		return TranslationHelper.getTranslation(TranslationHelper.getTranslation(name, chart), chart);
	}

	@SuppressWarnings("unchecked")
	private static List<List<Integer>> series(Activity chart) throws Exception {
		List<List<Integer>> lines = new ArrayList<List<Integer>>();
		// One list of point values for each plotted line.
		for (Object points : (List<Object>) field(field(chart, "chartView"), "pointsArray")) {
			lines.add((List<Integer>) field(points, "pointValues"));
		}
		return lines;
	}

	private static ToggleButton toggle(Activity choose, String symptom) {
		// Toggles are found by a tag equal to the symptom's name.
		return (ToggleButton) choose.findViewById(R.id.layout_for_inflate_static).findViewWithTag(symptom);
	}

	private static Object field(Object o, String name) throws Exception {
		Object value = fieldOrNull(o, name);
		// A field that is declared but null counts as a failed check.
		if (value == null) {
			throw new AssertionError(name + " is not set");
		}
		return value;
	}

	private static Object fieldOrNull(Object o, String name) throws Exception {
		// Searches up the class chain, because the field may be declared in a superclass, and
		// throws NoSuchFieldException when no class declares it.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}
}
