/*
 * Robolectric tests that drive the settings, security, skin, report, support and sponsor screens
 * the way a user would, and check the stored settings and what the screens show or send. Each test
 * starts from a cleared database handle, seeds periods and notes through the database utilities,
 * and then walks the screens from Home. It checks each step through the intent that the previous
 * screen started. The helpers find rows by their visible text, click the nearest clickable
 * ancestor, and poll the main looper until the next activity start appears. Settings are checked
 * through the static getters on the application class, and each screen built afterwards reads them
 * anew.
 */
package com.solberix.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.solberix.tracker.activity.ActivityAbout;
import com.solberix.tracker.activity.ActivityAbstinenceMode;
import com.solberix.tracker.activity.ActivityCalendar;
import com.solberix.tracker.activity.ActivityGeneral;
import com.solberix.tracker.activity.ActivityHome;
import com.solberix.tracker.activity.ActivityPasscodeHelp;
import com.solberix.tracker.activity.ActivityReports;
import com.solberix.tracker.activity.ActivitySecurity;
import com.solberix.tracker.activity.ActivitySelectSkin;
import com.solberix.tracker.activity.ActivitySetPasscode;
import com.solberix.tracker.activity.ActivitySettings;
import com.solberix.tracker.activity.ActivitySettingsNumbers;
import com.solberix.tracker.activity.ActivitySplash;
import com.solberix.tracker.activity.ActivitySponsor;
import com.solberix.tracker.activity.ActivitySupport;
import com.solberix.tracker.activity.ActivityUnits;
import com.solberix.tracker.container.DbInfo;
import com.solberix.tracker.container.Periods;
import com.solberix.tracker.container.Ptnotes2;
import com.solberix.tracker.widgets.CalendarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Field;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Runs before every test so that no period, note or setting written by an earlier test is seen
	 * by the next one.
	 */
	@Before
	public void freshDatabase() throws Exception {
		// Clears the application's static database field by reflection, so the next
		// getDatabaseUtilities call does not reuse a handle that an earlier test filled.
		Field f = ApplicationPeriodTrackerLite.class.getDeclaredField("databaseUtilities");
		f.setAccessible(true);
		f.set(null, null);
		// A zero splash delay lets the splash screen move on within the polling window of
		// nextStarted instead of waiting out its timer.
		ActivitySplash.SPLASH_TIME = 0;
	}

	// ---------------------------------------------------------------- helpers

	private static Intent nextStarted(Activity from) throws InterruptedException {
		// Polls up to 50 times with a 50 ms sleep, so a start that is posted or delayed has about
		// 2.5 s to show up. Each pass first runs the pending main-looper tasks that may perform
		// the start.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// getNextStartedActivity removes the intent it returns, so a second call on the same
			// activity reports the start after it.
			Intent next = shadowOf(from).getNextStartedActivity();
			if (next != null) return next;
			Thread.sleep(50);
		}
		// Null means nothing was started within the window. Callers either assert on this or
		// dereference it directly.
		return null;
	}

	/** Checks that from started cls, and starts it the way the app asked. */
	private static <T extends Activity> T follow(Activity from, Class<T> cls) throws InterruptedException {
		Intent next = nextStarted(from);
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
		// The class is compared by name because the app may start the screen with an explicit
		// component rather than a class literal.
		assertEquals(cls.getName(), next.getComponent().getClassName());
		// The screen is built from the very intent that was started, so extras such as "type"
		// reach it just as they would on a device. setup runs create, start and resume.
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/** Clicks the row or button that shows this text. */
	private static void click(Activity a, int textId) {
		// The match is the full, case-sensitive label text taken from the string resource, so a
		// renamed resource or a changed label makes the assertion below fail.
		View v = findText(a.getWindow().getDecorView(), a.getString(textId));
		assertNotNull(a.getString(textId), v);
		while (!v.isClickable()) v = (View) v.getParent();
		v.performClick();
	}

	/**
	 * Depth-first, pre-order search that returns the first match in child order. When two views
	 * show the same text, the one earlier in the tree wins.
	 */
	private static View findText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = findText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/**
	 * Each call builds a new Home, so it reads the settings and records as they stand at that
	 * moment.
	 */
	private static ActivityHome home() {
		return Robolectric.buildActivity(ActivityHome.class).setup().get();
	}

	/**
	 * Each call opens Settings through a newly built Home, so changes made on an earlier screen
	 * are visible here.
	 */
	private static ActivitySettings settings() throws InterruptedException {
		ActivityHome home = home();
		home.findViewById(R.id.button_tab_settings).performClick();
		return follow(home, ActivitySettings.class);
	}

	/** Home → Settings → the row showing rowText. */
	private static <T extends Activity> T row(int rowText, Class<T> cls) throws InterruptedException {
		ActivitySettings settings = settings();
		click(settings, rowText);
		return follow(settings, cls);
	}

	private static ActivityGeneral general() throws InterruptedException {
		return row(R.string.settings_general, ActivityGeneral.class);
	}

	/**
	 * Uses the device's current local date, so seeded records always sit at the same distance from
	 * today. For example, daysAgo(10) is today minus ten days in yyyymmdd form.
	 */
	private static int daysAgo(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -days);
		return CalendarView.getYyyymmddFromCalendar(c);
	}

	private static void start(int yyyymmdd) {
		// Only the start date is set; the other constructor arguments stay 0.
		ApplicationPeriodTrackerLite.getDatabaseUtilities().insertPeriod(new Periods(0, 0, 0, yyyymmdd));
	}

	/**
	 * Weight is passed in pounds and temperature in Celsius, and the unit tests rely on these
	 * stored values being converted only when shown.
	 */
	private static void note(int yyyymmdd, String remark, float weightLbs, float tempC) {
		ApplicationPeriodTrackerLite.getDatabaseUtilities().insertNote(new Ptnotes2(0, yyyymmdd, 0, remark,
				weightLbs, tempC, "", "", "", 0, -1, -1, -1, 0));
	}

	/**
	 * Finds each key by a tag equal to its digit character. Every digit used here must therefore
	 * exist as a tagged view in the keypad layout.
	 */
	private static void enter(Activity passcode, String digits) {
		for (char c : digits.toCharArray()) {
			passcode.getWindow().getDecorView().findViewWithTag(String.valueOf(c)).performClick();
		}
	}

	private static String textOf(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Reports: taps "email", waits for the chooser and returns the mail it wraps. */
	private static Intent mailReport() throws InterruptedException {
		// Opens a new Reports screen each time, so the units and records in place at the moment of
		// the call decide what the mail contains.
		ActivityReports reports = row(R.string.settings_reports, ActivityReports.class);
		click(reports, R.string.email_notes);
		Intent chooser = nextStarted(reports);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the actual send intent in EXTRA_INTENT; the body text and attachment
		// are read from that inner intent.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		return mail;
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void generalTogglesSaveAtOnceAndRowsOpenTheirScreens() throws Exception {
		// Each click below flips its setting once. The test checks that this saves at once, with
		// no confirm step.
		ActivityGeneral general = general();

		// Cycle-day display is compared against its value before the click, so the test holds
		// whatever its default is. The other two toggles are asserted true, which means they start
		// off on a fresh database.
		boolean showDay = ApplicationPeriodTrackerLite.isShowDayCycle();
		general.findViewById(R.id.toggle_display_cycle_day).performClick();
		general.findViewById(R.id.toggle_mon_sun).performClick();
		general.findViewById(R.id.togglebutton_show_app_in_eng).performClick();
		assertEquals(!showDay, ApplicationPeriodTrackerLite.isShowDayCycle());
		assertTrue(ApplicationPeriodTrackerLite.isMonSunCalendar());
		assertTrue(ApplicationPeriodTrackerLite.isLocaleLockedToEN());

		click(general, R.string.weight_temp_units);
		follow(general, ActivityUnits.class);
		click(general, R.string.activity_period_and_fertility_abstinencemode);
		follow(general, ActivityAbstinenceMode.class);
		click(general, R.string.activity_period_and_fertility_period_length);
		// The period-length row opens the shared numbers editor and tells it what to edit through
		// the "type" extra.
		assertEquals(ActivitySettingsNumbers.PERIOD, nextStarted(general).getIntExtra("type", 0));
		click(general, R.string.activity_settings_widget);
		assertEquals(general.getString(R.string.dialog_widget_text),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
	}

	@Test
	public void cycleLengthThirtyMovesHomesProjectedDate() throws Exception {
		// A period that started ten days ago gives Home a cycle to project from.
		start(daysAgo(10));
		ActivityGeneral general = general();
		click(general, R.string.activity_period_and_fertility_default_cycle);
		ActivitySettingsNumbers numbers = follow(general, ActivitySettingsNumbers.class);

		NumberPicker picker = (NumberPicker) numbers.findViewById(R.id.numberPicker);
		// The cycle editor allows up to 90 days and opens on 28, and only this type shows the
		// lock-to-default row.
		assertEquals(90, picker.getMaxValue());
		assertEquals(28, picker.getValue());
		assertEquals(View.VISIBLE, numbers.findViewById(R.id.layout_default_cycle_on_off).getVisibility());
		// a scroll of the wheel reports through the picker's listener
		ReflectionHelpers.callInstanceMethod(picker, "setValueInternal",
				ClassParameter.from(int.class, 30), ClassParameter.from(boolean.class, true));
		// The value is saved when the user leaves the screen. With a 30-day cycle and a start 10
		// days ago, the next period is 30 - 10 = 20 days away, which is what Home must show below.
		numbers.onBackPressed();

		assertEquals(30, ApplicationPeriodTrackerLite.getDefaultCycleLength());
		Calendar expected = Calendar.getInstance();
		expected.add(Calendar.DAY_OF_MONTH, 20);
		ActivityHome home = home();
		assertEquals("20", textOf(home, R.id.textview_days));
		assertTrue(textOf(home, R.id.textview_projected_date).endsWith(CalendarView.getDateString(expected, true)));
	}

	@Test
	public void numberEditorsKeepTheirRangesAndLockAverage() throws Exception {
		// Each pair is an editor type and its expected maximum: period length up to 15 and
		// ovulation up to 30, both starting at 1.
		int[][] cases = { { ActivitySettingsNumbers.PERIOD, 15 }, { ActivitySettingsNumbers.OVULATION, 30 } };
		for (int[] c : cases) {
			Intent i = new Intent().putExtra("type", c[0]);
			ActivitySettingsNumbers numbers = Robolectric.buildActivity(ActivitySettingsNumbers.class, i).setup().get();
			NumberPicker picker = (NumberPicker) numbers.findViewById(R.id.numberPicker);
			assertEquals(1, picker.getMinValue());
			assertEquals(c[1], picker.getMaxValue());
			// The lock-to-default row belongs only to the cycle editor, so it is hidden for these
			// two types.
			assertEquals(View.GONE, numbers.findViewById(R.id.layout_default_cycle_on_off).getVisibility());
			// setValueInternal with notify set to true makes the picker call its change listener;
			// setValue alone does not notify it.
			ReflectionHelpers.callInstanceMethod(picker, "setValueInternal",
					ClassParameter.from(int.class, 9), ClassParameter.from(boolean.class, true));
			// The on-screen back button saves just as the back key does in the cycle test.
			numbers.findViewById(R.id.button_settings_numbers_back).performClick();
		}
		assertEquals(9, ApplicationPeriodTrackerLite.getDefaultPeriodLength());
		assertEquals(9, ApplicationPeriodTrackerLite.getOvulation());

		Intent i = new Intent().putExtra("type", ActivitySettingsNumbers.CYCLE);
		ActivitySettingsNumbers numbers = Robolectric.buildActivity(ActivitySettingsNumbers.class, i).setup().get();
		// Turning the toggle on in the cycle editor locks the average cycle to the default length
		// straight away.
		numbers.findViewById(R.id.toggle_default_cycle).performClick();
		assertTrue(ApplicationPeriodTrackerLite.isAverageCycleLockedToDefault());
		// an import or restore reads the lock back from db_info
		DbInfo.updateSharedPreferences();
		assertTrue(ApplicationPeriodTrackerLite.isAverageCycleLockedToDefault());
	}

	@Test
	public void unitsConvertStoredValuesWhereTheyAreShown() throws Exception {
		// A period five days ago and a note two days into it give the report one cycle with a
		// weight of 150 lbs and a temperature of 37 °C.
		start(daysAgo(5));
		note(daysAgo(3), "ok", 150f, 37f);
		ActivityGeneral general = general();
		click(general, R.string.weight_temp_units);
		ActivityUnits units = follow(general, ActivityUnits.class);

		// Each unit row is clicked so the test can check the matching check mark; pound and
		// Celsius values are shown just as stored.
		click(units, R.string.celsius_unit_text);
		click(units, R.string.pounds_unit_text);
		// Only the check mark of the chosen unit is visible in each pair; the other stays
		// invisible and keeps its space.
		assertEquals(View.VISIBLE, units.findViewById(R.id.image_view_celsius).getVisibility());
		assertEquals(View.INVISIBLE, units.findViewById(R.id.image_view_kilo).getVisibility());
		// The report is the place where stored values are shown converted, so the mail body is
		// checked after each choice.
		String body = mailReport().getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(body, body.contains("37.0\u00B0C"));
		assertTrue(body, body.contains("150.0 lbs"));

		// Switching units changes only the display. 37 °C becomes 37 × 9/5 + 32 = 98.6 °F, and 150
		// lbs × 0.4536 ≈ 68.04 is shown as 68.0 in kilograms.
		click(units, R.string.fahrenheit_unit_text);
		click(units, R.string.kilo_unit_text);
		assertFalse(ApplicationPeriodTrackerLite.isCelsius());
		assertFalse(ApplicationPeriodTrackerLite.isLbs());
		assertEquals(View.VISIBLE, units.findViewById(R.id.image_view_fahrenheit).getVisibility());
		assertEquals(View.INVISIBLE, units.findViewById(R.id.image_view_pounds).getVisibility());
		body = mailReport().getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(body, body.contains("98.6\u00B0F"));
		assertTrue(body, body.contains("68.0"));
	}

	@Test
	public void abstinenceModeHidesFertilityOnHome() throws Exception {
		// A period twelve days ago puts today in a window where Home shows the fertility layout,
		// so hiding it can be observed.
		start(daysAgo(12));
		assertEquals(View.VISIBLE, home().findViewById(R.id.layout_fertile).getVisibility());

		ActivityGeneral general = general();
		click(general, R.string.activity_period_and_fertility_abstinencemode);
		ActivityAbstinenceMode abstinence = follow(general, ActivityAbstinenceMode.class);
		// Both toggles save as soon as they are clicked; no further action is needed before Home
		// reads them.
		abstinence.findViewById(R.id.toggle_hide_intimacy).performClick();
		abstinence.findViewById(R.id.toggle_hide_ovul_fert).performClick();

		assertTrue(ApplicationPeriodTrackerLite.isHideIntimacy());
		assertTrue(ApplicationPeriodTrackerLite.isHideOvulAndFertility());
		// A newly built Home reads the stored setting and removes the fertility layout altogether.
		assertEquals(View.GONE, home().findViewById(R.id.layout_fertile).getVisibility());
	}

	@Test
	public void passcodeSetTwiceAskedAtStartAndResetByTheSecretQuestion() throws Exception {
		ActivitySecurity security = row(R.string.activity_settings_security, ActivitySecurity.class);
		click(security, R.string.activity_security_passcode_help);
		// The help row only starts the help screen; the test checks the intent without opening it.
		assertEquals(ActivityPasscodeHelp.class.getName(), nextStarted(security).getComponent().getClassName());
		// Turning the lock on does not save anything yet; it starts the first of the set-passcode
		// screens.
		security.findViewById(R.id.toggle_password).performClick();
		ActivitySetPasscode first = follow(security, ActivitySetPasscode.class);

		enter(first, "1234");
		// After four digits, the first screen finishes and passes the code to a new confirmation
		// screen.
		assertTrue(first.isFinishing());
		ActivitySetPasscode confirm = follow(first, ActivitySetPasscode.class);
		enter(confirm, "1235");
		// refused on the same screen, which stays to show why and takes a new first entry
		assertFalse(confirm.isFinishing());
		assertEquals(confirm.getString(R.string.passcode_no_match),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		// A mismatch leaves the lock off, because the code is saved only after a matching
		// confirmation and a secret question.
		assertFalse(ApplicationPeriodTrackerLite.isPasswordProtected());
		// Here the same confirmation screen takes the digits as a new first entry and starts a
		// fresh confirmation screen, which is followed below.
		enter(confirm, "1234");
		confirm = follow(confirm, ActivitySetPasscode.class);
		enter(confirm, "1234");
		// A matching confirmation opens the secret-question dialog. The lock is switched on only
		// when OK is pressed with both fields filled.
		Dialog question = ShadowDialog.getLatestDialog();
		((EditText) question.findViewById(R.id.dialog_edit_security_question)).setText("Pet?");
		((EditText) question.findViewById(R.id.dialog_edit_security_answer)).setText("Rex");
		question.findViewById(R.id.button_ok).performClick();
		assertTrue(ApplicationPeriodTrackerLite.isPasswordProtected());
		assertEquals("1234", ApplicationPeriodTrackerLite.getPasscode());
		ActivitySettings shown = settings();
		// A newly built Settings screen shows the lock as on in the security row.
		assertEquals(shown.getString(R.string.on_text), textOf(shown, R.id.textview_security_value));

		// restart: asked before Home; a wrong code is refused, the right one unlocks
		ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
		// With the lock on, the splash screen starts the passcode screen instead of Home.
		Intent ask = nextStarted(splash);
		assertEquals(ActivitySetPasscode.class.getName(), ask.getComponent().getClassName());
		ActivitySetPasscode unlock = Robolectric.buildActivity(ActivitySetPasscode.class, ask).setup().get();
		// Back on the unlock screen does not leave it; the finishing check after the wrong code
		// depends on this.
		unlock.onBackPressed();
		enter(unlock, "4321");
		assertFalse(unlock.isFinishing());
		enter(unlock, "1234");
		assertTrue(unlock.isFinishing());
		// The right code finishes the screen with result code 1222. The test passes that result to
		// the splash screen itself, which then starts Home.
		assertEquals(1222, shadowOf(unlock).getResultCode());
		shadowOf(splash).receiveResult(ask, 1222, null);
		assertEquals(ActivityHome.class.getName(), nextStarted(splash).getComponent().getClassName());

		// forgotten: the secret question's answer turns the lock off and opens Home
		ActivitySetPasscode locked = Robolectric.buildActivity(ActivitySetPasscode.class, ask).setup().get();
		assertEquals(View.VISIBLE, locked.findViewById(R.id.imagebutton_reset_password).getVisibility());
		locked.findViewById(R.id.imagebutton_reset_password).performClick();
		Dialog reset = ShadowDialog.getLatestDialog();
		assertEquals("Pet?", ((TextView) reset.findViewById(R.id.dialog_text_question)).getText().toString());
		((EditText) reset.findViewById(R.id.dialog_edit_security_answer)).setText("Cat");
		reset.findViewById(R.id.button_reset).performClick();
		// A wrong answer leaves the lock on. The lower-case "rex" is then accepted against the
		// stored "Rex", so the answer is matched without regard to case.
		assertTrue(ApplicationPeriodTrackerLite.isPasswordProtected());
		((EditText) reset.findViewById(R.id.dialog_edit_security_answer)).setText("rex");
		reset.findViewById(R.id.button_reset).performClick();
		assertFalse(ApplicationPeriodTrackerLite.isPasswordProtected());
		assertEquals(ActivityHome.class.getName(), nextStarted(locked).getComponent().getClassName());
	}

	@Test
	public void secretQuestionNeedsBothFieldsAndSwitchingOffDropsTheLock() throws Exception {
		// Builds the confirmation step directly, with the first code handed over in the "pin"
		// extra, so the question dialog can be reached without the first screen.
		Intent i = new Intent().putExtra(ActivitySetPasscode.TAG_STATE, ActivitySetPasscode.STATE_SET_SECOND)
				.putExtra("pin", "2468");
		ActivitySetPasscode confirm = Robolectric.buildActivity(ActivitySetPasscode.class, i).setup().get();
		enter(confirm, "2468");
		Dialog question = ShadowDialog.getLatestDialog();
		((EditText) question.findViewById(R.id.dialog_edit_security_answer)).setText("Rex");
		question.findViewById(R.id.button_ok).performClick();
		// An answer without a question is refused and the lock stays off. The same dialog is then
		// completed and accepted.
		assertFalse(ApplicationPeriodTrackerLite.isPasswordProtected());
		((EditText) question.findViewById(R.id.dialog_edit_security_question)).setText("Pet?");
		question.findViewById(R.id.button_ok).performClick();
		assertTrue(ApplicationPeriodTrackerLite.isPasswordProtected());

		ActivitySecurity security = Robolectric.buildActivity(ActivitySecurity.class).setup().get();
		// The security screen shows the lock as on when it is built.
		assertTrue(((android.widget.ToggleButton) security.findViewById(R.id.toggle_password)).isChecked());
		security.findViewById(R.id.toggle_password).performClick();
		// Switching the lock off clears it at once and, unlike switching it on, starts no screen.
		assertFalse(ApplicationPeriodTrackerLite.isPasswordProtected());
		assertNull(shadowOf(security).getNextStartedActivity());
	}

	@Test
	public void skinsPreviewInLiteWithoutSaving() throws Exception {
		ActivitySelectSkin skins = row(R.string.activity_settings_appearance, ActivitySelectSkin.class);
		// The Lite edition shows its own notice on the skin list.
		assertNotNull(findText(skins.getWindow().getDecorView(), skins.getString(R.string.lite_skin_select_description)));

		// The parent of the row's label takes the click, because the label itself does not.
		View beachy = findText(skins.findViewById(R.id.skin_list_layout), "Beachy Girl");
		((View) beachy.getParent()).performClick();
		assertEquals(View.VISIBLE, skins.findViewById(R.id.skin_preview_image_layout).getVisibility());
		assertEquals(R.drawable.theme_beachyg_preview,
				shadowOf(((android.widget.ImageView) skins.findViewById(R.id.skin_preview_image)).getDrawable()).getCreatedFromResId());
		// Previewing a skin does not save it: the stored skin is still the default one.
		assertEquals(ApplicationPeriodTrackerLite.THEME_DEFAULT, ApplicationPeriodTrackerLite.getSkin());

		// The first back press only closes the preview, and the screen stays open.
		skins.onBackPressed();
		assertEquals(View.GONE, skins.findViewById(R.id.skin_preview_image_layout).getVisibility());
		assertFalse(skins.isFinishing());
	}

	@Test
	public void savedSkinRepaintsHomeAndCalendarInItsOwnColours() {
		// getSkin() hands the saved skin to the screens only in the deluxe edition; behind that
		// check, the test gives Home and the calendar the saved skin and lets each paint itself
		ApplicationPeriodTrackerLite.setSkin("theme_beachyg_");
		ActivityHome home = home();
		ActivityCalendar calendar = Robolectric.buildActivity(ActivityCalendar.class).setup().get();
		// Every expected drawable carries the saved skin name as its prefix; the suffix says which
		// part of the screen it paints.
		assertEquals(R.drawable.theme_beachyg_bg_first, repaint(home, R.id.layout_home));
		assertEquals(R.drawable.theme_beachyg_bg_title_bar, repaint(home, R.id.layout_home_titlebar));
		assertEquals(R.drawable.theme_beachyg_periodstart, repaint(home, R.id.button_period));
		assertEquals(R.drawable.theme_beachyg_bg_first, repaint(calendar, R.id.background_green));
		assertEquals(R.drawable.theme_beachyg_btn_chart_left, repaint(calendar, R.id.button_calendar_home));
	}

	/** Paints the view in the saved skin as the screen does, and gives the drawable it got. */
	private static int repaint(Activity screen, int id) {
		// Copies the saved theme name into the screen's private skinName field, where the screen's
		// painting method reads it.
		ReflectionHelpers.setField(screen, "skinName",
				ApplicationPeriodTrackerLite.getSharedPreferences().getString(ApplicationPeriodTrackerLite.TAG_THEME, null));
		// setBackgroundById is declared on SuperActivity, so the call names that class to reach
		// the inherited method.
		ReflectionHelpers.callInstanceMethod(com.solberix.tracker.activity.SuperActivity.class, screen, "setBackgroundById",
				ClassParameter.from(int.class, id));
		// The shadow reports which resource the background drawable was inflated from, which is
		// how each skin's drawable is identified.
		return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void reportMailsEachCycleWithItsNotesNewestFirst() throws Exception {
		// Two starts 28 days apart, so the first cycle's length in the report is 40 - 12 = 28.
		int first = daysAgo(40), second = daysAgo(12);
		start(first);
		start(second);
		// Zero weight and temperature keep these notes to their remarks.
		note(daysAgo(38), "cramps all day", 0, 0);
		note(daysAgo(10), "felt great", 0, 0);

		Intent mail = mailReport();
		// The send intent declares a mail type, so the chooser offers mail apps.
		assertEquals("message/rfc822", mail.getType());
		String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(body, body.contains(CalendarView.getDateString(first, true)));
		assertTrue(body, body.contains(CalendarView.getDateString(second, true)));
		assertTrue(body, body.contains("Cycle: 28"));
		// Notes are listed newest first: the note from 10 days ago comes before the one from 38
		// days ago.
		assertTrue(body, body.indexOf("felt great") < body.indexOf("cramps all day"));
		// A short report goes in the body with no attachment.
		assertNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void longReportIsAttachedAsAFile() throws Exception {
		// With storage reported as mounted, the report can be written to a file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		start(daysAgo(20));
		StringBuilder remark = new StringBuilder();
		while (remark.length() < 50001) remark.append("long day ");
		note(daysAgo(18), remark.toString(), 0, 0);

		Intent mail = mailReport();
		// For a long report the text moves into an attachment, and the body is left unset.
		assertNull(mail.getCharSequenceExtra(Intent.EXTRA_TEXT));
		assertNotNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void reportShowsCervixTextureAndOpeningWithoutPosition() throws Exception {
		start(daysAgo(20));
		// The note sets only the last group of fields. The assertions below show what the report
		// makes of them.
		ApplicationPeriodTrackerLite.getDatabaseUtilities().insertNote(new Ptnotes2(0, daysAgo(18), 0, "",
				0, 0, "", "", "", 0, -1, 1, 3, 0));
		String body = mailReport().getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		// Any activity will do here; it is used only to resolve the expected labels.
		Activity any = home();
		assertTrue(body, body.contains(any.getString(R.string.activity_others_fertility_firm)));
		assertTrue(body, body.contains(any.getString(R.string.activity_others_fertility_open)));
	}

	@Test
	public void supportOpensAboutEulaReviewAndTellAFriend() throws Exception {
		ActivitySupport support = row(R.string.activity_settings_support, ActivitySupport.class);

		click(support, R.string.activity_support_about);
		ActivityAbout about = follow(support, ActivityAbout.class);
		// The About screen shows the app's version string.
		assertTrue(textOf(about, R.id.textview_about_version).contains("1.7.3"));

		click(support, R.string.activity_support_eula);
		Intent eula = nextStarted(support);
		assertEquals(Intent.ACTION_VIEW, eula.getAction());
		// The EULA row opens the web page whose address is held in a string resource.
		assertEquals(support.getString(R.string.activity_support_webpage), eula.getDataString());
		click(support, R.string.activity_support_review);
		// The review row opens the store listing of the Lite package.
		assertEquals("market://details?id=com.solberix.tracker.lite", nextStarted(support).getDataString());
		click(support, R.string.activity_support_tell_a_friend);
		// Tell-a-friend wraps its share intent in a chooser, just as the report does.
		Intent tell = nextStarted(support).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, tell.getAction());
		assertEquals(support.getString(R.string.support_tell_title), tell.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void sponsorPreviewsFeaturesAndExportsAllDataToDeluxe() throws Exception {
		// A period record gives the export something to carry, and its date is checked in the XML
		// below.
		start(daysAgo(12));
		ActivityHome home = home();
		home.findViewById(R.id.button_tab_sponsor).performClick();
		ActivitySponsor sponsor = follow(home, ActivitySponsor.class);

		// Feature tiles are found by tag, since they show images rather than text labels.
		sponsor.getWindow().getDecorView().findViewWithTag("sponsor_pregnancy").performClick();
		assertEquals(View.VISIBLE, sponsor.findViewById(R.id.preview_image_layout).getVisibility());
		click(sponsor, R.string.button_done);
		assertEquals(View.GONE, sponsor.findViewById(R.id.preview_image_layout).getVisibility());

		// deluxe not installed: the user is told, nothing starts
		click(sponsor, R.string.button_export_to_deluxe);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the posted work so that the toast and any start take place before they are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(sponsor.getString(R.string.activity_export_to_deluxe_looks_like), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(sponsor).getNextStartedActivity());

		// installed: its launcher gets every record as XML
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.solberix.tracker.deluxe");
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.solberix.tracker.deluxe";
		info.activityInfo.name = "com.solberix.tracker.activity.ActivitySplash";
		shadowOf(sponsor.getPackageManager()).addResolveInfoForIntent(launcher, info);
		click(sponsor, R.string.button_export_to_deluxe);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent export = shadowOf(sponsor).getNextStartedActivity();
		// The export starts that package's launcher activity by its explicit component name.
		assertEquals(new ComponentName("com.solberix.tracker.deluxe", "com.solberix.tracker.activity.ActivitySplash"),
				export.getComponent());
		assertTrue(export.getBooleanExtra("deluxe_export", false));
		// The whole database goes as one XML string in the "export" extra, and must include the
		// seeded period's date.
		String xml = export.getStringExtra("export");
		assertTrue(xml, xml.contains("<yyyymmdd>" + daysAgo(12) + "</yyyymmdd>"));
		assertTrue(xml, xml.trim().endsWith("</backup>"));
		// After handing off the data, the sponsor screen finishes.
		assertTrue(sponsor.isFinishing());
	}
}
