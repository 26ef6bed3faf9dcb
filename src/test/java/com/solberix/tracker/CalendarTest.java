/*
 * Robolectric tests drive the tracker's screens end to end and check both the widgets and what
 * lands in the database. Each test starts from an emptied database helper. It seeds rows through
 * NewDatabaseUtilities where building them through the UI would be long, then clicks real views
 * and follows the intent each screen starts into the next activity. Results are read back from the
 * database or from shadows of dialogs and drawables. Screens that return results are joined by
 * hand, by feeding the finished screen's result code and intent to the caller with receiveResult.
 * Day cells are looked up by index, where index n is day n+1 of the shown month.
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
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.solberix.tracker.activity.ActivityAddNewMood;
import com.solberix.tracker.activity.ActivityAddNewSymptom;
import com.solberix.tracker.activity.ActivityAddNote;
import com.solberix.tracker.activity.ActivityAddPill;
import com.solberix.tracker.activity.ActivityCalendar;
import com.solberix.tracker.activity.ActivityEditPill;
import com.solberix.tracker.activity.ActivityHideShowMoods;
import com.solberix.tracker.activity.ActivityHideShowSymptoms;
import com.solberix.tracker.activity.ActivityHome;
import com.solberix.tracker.activity.ActivityLegend;
import com.solberix.tracker.activity.ActivityOthersFertility;
import com.solberix.tracker.activity.ActivityOthersPills;
import com.solberix.tracker.container.Periods;
import com.solberix.tracker.container.Pill;
import com.solberix.tracker.container.Ptnotes2;
import com.solberix.tracker.utils.NewDatabaseUtilities;
import com.solberix.tracker.widgets.CalendarView;
import com.solberix.tracker.widgets.PeriodCalendarView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

	/**
	 * Set again before every test by freshDatabase; tests seed and check rows through the helper
	 * that getDatabaseUtilities returns after the reset.
	 */
	private NewDatabaseUtilities db;

	/** The helper is cached in a static, which outlives each test's application and files. */
	@Before
	public void freshDatabase() throws Exception {
		Field f = ApplicationPeriodTrackerLite.class.getDeclaredField("databaseUtilities");
		f.setAccessible(true);
		// The field is static, so the target object is null; clearing it means the following
		// getDatabaseUtilities call cannot hand back the previous test's helper.
		f.set(null, null);
		db = ApplicationPeriodTrackerLite.getDatabaseUtilities();
	}

	/**
	 * Consumes the next intent the activity started, since Robolectric keeps them in a queue, and
	 * checks that it names expected. It then runs the target through create, start and resume with
	 * that same intent so its extras reach it. This fails with a null pointer if nothing was
	 * started.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** The row (a direct child of the screen's inflated list) whose text view says text. */
	private static View row(ViewGroup list, String text) {
		// The list's first child holds the rows, and each row's whole subtree is searched, so a
		// row matches if any text in it contains text, ignoring case. The first such row wins;
		// null comes back when none matches, which makes the caller's next call fail.
		ViewGroup main = (ViewGroup) list.getChildAt(0);
		for (int i = 0; i < main.getChildCount(); i++) {
			ArrayList<View> found = new ArrayList<View>();
			main.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
			if (!found.isEmpty()) return main.getChildAt(i);
		}
		return null;
	}

	private static String latestMessage() {
		// Reads the newest alert dialog and throws if none has been shown, so a missing refusal
		// dialog fails the test here.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(dialog).getMessage().toString();
	}

	/** Dialog buttons answer through the main looper. */
	private static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Running the queued work before returning lets the database change made by the button's
		// listener be seen by the asserts that follow.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void resume(ActivityController<?> controller) {
		// A full stop and restart, not just pause and resume, so the screen goes through onRestart
		// and onStart and can rebuild its rows after another screen or a direct insert changed the
		// database.
		controller.pause().stop().restart().start().resume();
	}

	@Test
	public void customSymptomIsAddedRefusedWhenEmptyOrTakenAndDeletedFromNotes() {
		ActivityController<ActivityHideShowSymptoms> controller = Robolectric.buildActivity(ActivityHideShowSymptoms.class).setup();
		ActivityHideShowSymptoms list = controller.get();
		// a built-in is hidden with its toggle
		ToggleButton acne = (ToggleButton) row((ViewGroup) list.findViewById(R.id.layout_for_inflate_static), "Acne").findViewById(R.id.toggle);
		// Tapping the toggle turns it off, and afterwards 16 symptoms are visible.
		acne.performClick();
		assertFalse(acne.isChecked());
		assertEquals(16, db.getAllVisibleSymptoms().size());

		// the "add new" row opens the empty form
		row((ViewGroup) list.findViewById(R.id.layout_for_inflate), list.getString(R.string.activity_add_new_symptom_titlebar)).performClick();
		// The add row fires an intent, and next builds the form from it.
		ActivityAddNewSymptom add = next(list, ActivityAddNewSymptom.class);
		add.findViewById(R.id.symptom03).performClick();
		// An icon is chosen but no name is typed, so the save is refused with the choose-symptom
		// message and the form stays open.
		add.findViewById(R.id.button_add_new_symptom_save).performClick();
		assertEquals(add.getString(R.string.activity_add_new_symptom_custom_dialog_choose_symptom), latestMessage());
		assertFalse(add.isFinishing());
		((EditText) add.findViewById(R.id.edittext_enter_symptom)).setText("Migraine");
		add.findViewById(R.id.button_add_new_symptom_save).performClick();
		assertTrue(add.isFinishing());
		// The new id is read back by name, and the chosen icon symptom03 is stored as the image
		// name symptom03_.
		int id = db.getSymptomIdByName("Migraine");
		assertEquals("symptom03_", db.getSymptomImageNameById(id + ""));

		// a second symptom of the same name is refused
		add = Robolectric.buildActivity(ActivityAddNewSymptom.class).setup().get();
		// A fresh form with another icon but the same name is refused with the same-name message.
		add.findViewById(R.id.symptom04).performClick();
		((EditText) add.findViewById(R.id.edittext_enter_symptom)).setText("Migraine");
		add.findViewById(R.id.button_add_new_symptom_save).performClick();
		assertEquals(add.getString(R.string.activity_add_new_symptom_custom_dialog_symptom_with_the_same), latestMessage());
		assertFalse(add.isFinishing());

		// edit mode: the minus shows the delete button, which deletes the symptom and clears notes
		db.insertNote(new Ptnotes2(0, 20240105, 0, "", 0, 0, id + ":2,4:1", "", "", 0, 0, 0, 0, 0));
		db.insertNote(new Ptnotes2(0, 20240106, 0, "", 0, 0, "4:1," + id + ":0", "", "", 0, 0, 0, 0, 0));
		// The list was built before Migraine existed; the restart makes it show the new row.
		resume(controller);
		// Edit mode comes first; the minus is the row's first child, and tapping it reveals the
		// delete button.
		list.findViewById(R.id.button_hide_show_symptoms_edit).performClick();
		View custom = row((ViewGroup) list.findViewById(R.id.layout_for_inflate), "Migraine");
		((ViewGroup) custom).getChildAt(0).performClick();
		View delete = custom.findViewById(R.id.button_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		// In this confirm dialog the negative button is the one that deletes.
		press(DialogInterface.BUTTON_NEGATIVE);
		// Lookup by name gives -1 once the symptom is gone, and both notes keep only the 4:1 pair.
		assertEquals(-1, db.getSymptomIdByName("Migraine"));
		assertEquals("4:1", db.getNotesForDay(20240105).getSymptoms());
		assertEquals("4:1", db.getNotesForDay(20240106).getSymptoms());
	}

	@Test
	public void customMoodIsEditedAndDeletedFromEveryNote() {
		ActivityController<ActivityHideShowMoods> controller = Robolectric.buildActivity(ActivityHideShowMoods.class).setup();
		ActivityHideShowMoods list = controller.get();
		// The add row opens the empty form, where icon mood02 and the name Cozy are saved as a new
		// mood.
		row((ViewGroup) list.findViewById(R.id.layout_for_inflate), list.getString(R.string.activity_add_new_mood_titlebar)).performClick();
		ActivityAddNewMood add = next(list, ActivityAddNewMood.class);
		add.findViewById(R.id.mood02).performClick();
		((EditText) add.findViewById(R.id.edittext_enter_mood)).setText("Cozy");
		add.findViewById(R.id.button_add_new_mood_save).performClick();
		int id = db.getMoodIdByName("Cozy");

		// the custom row opens the form filled in; a rename is stored
		resume(controller);
		// After the restart the list shows Cozy, and its row opens the same form with the name and
		// icon filled in.
		row((ViewGroup) list.findViewById(R.id.layout_for_inflate), "Cozy").performClick();
		ActivityAddNewMood edit = next(list, ActivityAddNewMood.class);
		EditText name = (EditText) edit.findViewById(R.id.edittext_enter_mood);
		assertEquals("Cozy", name.getText().toString());
		assertTrue(((ToggleButton) edit.findViewById(R.id.mood02)).isChecked());
		name.setText("Snug");
		edit.findViewById(R.id.button_add_new_mood_save).performClick();
		// Renaming keeps the id, so the id looked up by the new name equals the old one.
		assertEquals(id, db.getMoodIdByName("Snug"));

		// Mood lists are comma-separated ids, here with a space after the comma; the 6th holds
		// only the custom id.
		db.insertNote(new Ptnotes2(0, 20240105, 0, "", 0, 0, "", "3, " + id, "", 0, 0, 0, 0, 0));
		db.insertNote(new Ptnotes2(0, 20240106, 0, "", 0, 0, "", "" + id, "", 0, 0, 0, 0, 0));
		resume(controller);
		list.findViewById(R.id.button_hide_show_moods_edit).performClick();
		View custom = row((ViewGroup) list.findViewById(R.id.layout_for_inflate), "Snug");
		((ViewGroup) custom).getChildAt(0).performClick();
		custom.findViewById(R.id.button_delete).performClick();
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(-1, db.getMoodIdByName("Snug"));
		// Removing the id leaves 3 on the 5th, without the separator, and an empty string, not
		// null, on the 6th.
		assertEquals("3", db.getNotesForDay(20240105).getMoods());
		assertEquals("", db.getNotesForDay(20240106).getMoods());
	}

	@Test
	public void pillsAreAddedOnceHiddenAndDeletedFromNotes() {
		// saved_pills carries the checked pill ids, which are empty here.
		Intent start = new Intent().putExtra("saved_pills", "");
		ActivityController<ActivityOthersPills> controller = Robolectric.buildActivity(ActivityOthersPills.class, start).setup();
		ActivityOthersPills pills = controller.get();
		row((ViewGroup) pills.findViewById(R.id.layout_for_inflate_static), pills.getString(R.string.add_edit_pills_text)).performClick();
		ActivityAddPill add = next(pills, ActivityAddPill.class);
		((EditText) add.findViewById(R.id.add_pill_edittext)).setText("Mom's pill");
		add.findViewById(R.id.button_add_pill_save).performClick();
		assertTrue(add.isFinishing());
		int id = db.getPillIdByName("Mom's pill");
		// A stored pill gets a positive id; a missing name yields -1, as checked at the end.
		assertTrue(id > 0);

		// A second form with the same name shows the pill-exists message and adds no row.
		add = Robolectric.buildActivity(ActivityAddPill.class).setup().get();
		((EditText) add.findViewById(R.id.add_pill_edittext)).setText("Mom's pill");
		add.findViewById(R.id.button_add_pill_save).performClick();
		assertEquals(add.getString(R.string.pill_exist_text), latestMessage());
		assertEquals(1, db.getAllPills().size());

		// the pill's row opens the editor: hidden on save
		resume(controller);
		// After the restart the new pill has a row, which opens ActivityEditPill.
		row((ViewGroup) pills.findViewById(R.id.layout_for_inflate_static), "Mom's pill").performClick();
		ActivityEditPill edit = next(pills, ActivityEditPill.class);
		edit.findViewById(R.id.toggle_hide_pill).performClick();
		edit.findViewById(R.id.button_edit_pill_save).performClick();
		// Toggling hide and saving leaves exactly one hidden pill.
		assertEquals(1, db.getAllHiddenPill().size());

		// Iron goes straight into the database so the note can hold two pill ids, Iron's first and
		// then the custom one.
		db.insertPill(new Pill(0, "Iron", 0, "Iron"));
		db.insertNote(new Ptnotes2(0, 20240105, 0, "", 0, 0, "", "", db.getPillIdByName("Iron") + "," + id, 0, 0, 0, 0, 0));
		// The editor is opened directly, with the hidden pill passed as its selected_pill extra.
		edit = Robolectric.buildActivity(ActivityEditPill.class,
				new Intent().putExtra("selected_pill", db.getAllHiddenPill().get(0))).setup().get();
		edit.findViewById(R.id.button_edit_pill_delete).performClick();
		// Here the positive button confirms the delete, unlike the symptom and mood lists.
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(-1, db.getPillIdByName("Mom's pill"));
		// The note's pill list drops the deleted id and keeps only Iron's.
		assertEquals("" + db.getPillIdByName("Iron"), db.getNotesForDay(20240105).getPills());
	}







	/** The first view under root whose text is text. */
	private static View withText(View root, String text) {
		// Matches any view under root whose text contains text, ignoring case; the first match is
		// returned, or null if there is none.
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.isEmpty() ? null : found.get(0);
	}

	/** Whether the cell holds an image made from resId. */
	private static boolean shows(RelativeLayout cell, int resId) {
		// Only direct children of the cell are checked. An image without a drawable is skipped,
		// since the shadow needs one to report the resource it was made from.
		for (int i = 0; i < cell.getChildCount(); i++) {
			View v = cell.getChildAt(i);
			if (v instanceof ImageView && ((ImageView) v).getDrawable() != null
					&& shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == resId) return true;
		}
		return false;
	}

	private static int countShowing(PeriodCalendarView view, int resId) {
		int n = 0;
		// Walks every day cell of the month currently shown.
		for (RelativeLayout cell : view.getCells()) if (shows(cell, resId)) n++;
		return n;
	}

	private static int day(int dayOfMonth) {
		// Starts from today, so the result stays in the month the calendar opens on; for example,
		// day(10) in March 2024 gives 20240310.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		return CalendarView.getYyyymmddFromCalendar(c);
	}

	@Test
	public void homeOpensCalendarWhereNotesAreAddedShownEditedAndCleared() {
		// Iron is seeded so the Others tab lists a pill to pick.
		db.insertPill(new Pill(0, "Iron", 0, "Iron"));
		ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
		home.findViewById(R.id.button_tab_calendar).performClick();
		// The calendar is built from the very intent Home started.
		Intent intent = shadowOf(home).getNextStartedActivity();
		ActivityController<ActivityCalendar> controller = Robolectric.buildActivity(ActivityCalendar.class, intent).setup();
		ActivityCalendar calendar = controller.get();
		PeriodCalendarView view = (PeriodCalendarView) calendar.findViewById(R.id.calendarview_calendar);

		// the header's arrows move between months
		int month = view.getCurrentMonth();
		// Header children 0 and 2 are the previous and next arrows. The modulo lets December roll
		// over to month 0, so months run from 0 to 11.
		ViewGroup header = (ViewGroup) view.getChildAt(0);
		header.getChildAt(2).performClick();
		assertEquals((month + 1) % 12, view.getCurrentMonth());
		header.getChildAt(0).performClick();
		assertEquals(month, view.getCurrentMonth());

		// the 10th: a note with remark, intimacy, two symptoms, a mood, weight, temperature and a pill
		view.getCells().get(9).performClick();
		// Cell 9, the 10th, was selected just before, and the plus opens the note form for it.
		calendar.findViewById(R.id.button_calendar_plus).performClick();
		ActivityController<ActivityAddNote> addController = Robolectric.buildActivity(ActivityAddNote.class, shadowOf(calendar).getNextStartedActivity()).setup();
		ActivityAddNote add = addController.get();
		((EditText) add.findViewById(R.id.edittext_notes)).setText("Stayed in");
		add.findViewById(R.id.toggle_intimate).performClick();

		// The second tab holds the symptoms.
		add.findViewById(R.id.add_note_tab2).performClick();
		View symptoms = add.findViewById(R.id.linearlayout_symptoms);
		View cramps = (View) withText(symptoms, "Cramps").getParent();
		// On Cramps the second level view is tapped, and its background becomes cramps2.
		cramps.findViewById(R.id.view_symptom_2).performClick();
		assertEquals(R.drawable.cramps2, shadowOf(add.findViewById(20004).getBackground()).getCreatedFromResId());
		View acne = (View) withText(symptoms, "Acne").getParent();
		// Acne's first level is tapped twice, which turns it back to acne0, so Acne is not saved.
		acne.findViewById(R.id.view_symptom_1).performClick();
		acne.findViewById(R.id.view_symptom_1).performClick();
		assertEquals(R.drawable.acne0, shadowOf(add.findViewById(200010).getBackground()).getCreatedFromResId());
		((View) withText(symptoms, "Headaches").getParent()).findViewById(R.id.view_symptom_3).performClick();
		// taps made before a visit to the tab's Edit list still show when it comes back
		((ViewGroup) add.findViewById(R.id.chart_symptoms).getParent()).getChildAt(0).performClick();
		// Coming back from the Edit list, Cramps still shows its level-2 background.
		resume(addController);
		assertEquals(R.drawable.cramps2, shadowOf(add.findViewById(20004).getBackground()).getCreatedFromResId());

		// On the third tab, moods, a mood toggle is checked and survives the same round trip to
		// the Edit list.
		add.findViewById(R.id.add_note_tab3).performClick();
		add.findViewById(100013).performClick();
		((ViewGroup) add.findViewById(R.id.chart_moods).getParent()).getChildAt(0).performClick();
		resume(addController);
		assertTrue(((ToggleButton) add.findViewById(100013)).isChecked());

		// first visit to Others asks for the units
		add.findViewById(R.id.add_note_tab4).performClick();
		// The first unit dialog is answered negative and the second positive. That leaves lbs and
		// Celsius both off, so weight is entered in kg and temperature in Fahrenheit.
		press(DialogInterface.BUTTON_NEGATIVE);
		press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(ApplicationPeriodTrackerLite.isLbs());
		assertFalse(ApplicationPeriodTrackerLite.isCelsius());
		((EditText) add.findViewById(R.id.edittext_weight)).setText("60");
		((EditText) add.findViewById(R.id.edittext_temperature)).setText("98.6");
		View pillRow = (View) withText(add.findViewById(R.id.pills_row_layout), "Iron").getParent();
		// Tapping the image beside Iron selects that pill.
		pillRow.findViewById(R.id.selected_pill_imageview).performClick();
		add.findViewById(R.id.button_add_note_save).performClick();

		// The row as stored has converted values: 60 kg becomes 132.28 (about 60 × 2.2046), and
		// 98.6 ℉ becomes 37.0, that is (98.6 − 32) × 5 / 9.
		Ptnotes2 note = db.getNotesForDay(day(10));
		assertEquals("Stayed in", note.getRemark());
		assertEquals(1, note.getIntimate());
		// Symptom pairs store one less than the tapped level view: Cramps view 2 is saved as 4:1
		// and Headaches view 3 as 5:2. The cleared Acne is absent.
		assertEquals("4:1,5:2", note.getSymptoms());
		assertEquals("13", note.getMoods());
		assertEquals(132.28f, note.getWeight(), 0.01f);
		assertEquals(37.0f, note.getTemp(), 0.01f);
		assertEquals("" + db.getPillIdByName("Iron"), note.getPills());

		// back on the calendar the day shows its summary, a heart and a mark
		resume(controller);
		// The summary converts back to the chosen units and names levels 1 and 2 medium and heavy.
		// It puts moods before symptoms and ends with Intimate.
		String summary = ((TextView) calendar.findViewById(R.id.textview_note)).getText().toString();
		assertEquals("Stayed in\nMoods: Happy\nSymptoms: Cramps (medium), Headaches (heavy)\n"
				+ "Weight: 60.00 kg, Temperature: 98.60\u2109\nPills: Iron\nIntimate", summary);
		RelativeLayout tenth = view.getCells().get(9);
		// The intimacy flag draws a heart, and the note adds a bottom-left mark on the 10th; the
		// 11th, which has no note, has no mark.
		assertTrue(shows(tenth, R.drawable.heart));
		assertNotNull(view.getBottomLeftViewFromCell(tenth));
		assertNull(view.getBottomLeftViewFromCell(view.getCells().get(10)));

		// edit: the same day opens with its data, and the changed remark is stored
		calendar.findViewById(R.id.button_calendar_plus).performClick();
		// The plus again opens the 10th, now prefilled from the stored note.
		addController = Robolectric.buildActivity(ActivityAddNote.class, shadowOf(calendar).getNextStartedActivity()).setup();
		add = addController.get();
		EditText remark = (EditText) add.findViewById(R.id.edittext_notes);
		assertEquals("Stayed in", remark.getText().toString());
		remark.setText("Went out");
		// the typed remark outlives a pause, such as the screen turning off
		addController.pause().resume();
		assertEquals("Went out", remark.getText().toString());
		// Saving a changed remark keeps the other fields, such as the symptom pairs.
		add.findViewById(R.id.button_add_note_save).performClick();
		assertEquals("Went out", db.getNotesForDay(day(10)).getRemark());
		assertEquals("4:1,5:2", db.getNotesForDay(day(10)).getSymptoms());

		// Home's add-note link opens today's note
		home.findViewById(R.id.button_tab_add_note).performClick();
		// Only the started activity is checked; the form itself is not built.
		assertEquals(ActivityAddNote.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// clear: a note with only a remark is removed when the remark is emptied
		db.insertNote(new Ptnotes2(0, day(11), 0, "short", 0, 0, "", "", "", 0, 0, 0, 0, 0));
		// A yyyymmdd extra opens the form directly on that day.
		add = Robolectric.buildActivity(ActivityAddNote.class, new Intent().putExtra("yyyymmdd", day(11))).setup().get();
		((EditText) add.findViewById(R.id.edittext_notes)).setText("");
		add.findViewById(R.id.button_add_note_save).performClick();
		// Emptying the only filled field removes the row, so the lookup returns null.
		assertNull(db.getNotesForDay(day(11)));
		// so is one with only a weight and a temperature when both are emptied
		db.insertNote(new Ptnotes2(0, day(12), 0, "", 132.28f, 37f, "", "", "", 0, 0, 0, 0, 0));
		add = Robolectric.buildActivity(ActivityAddNote.class, new Intent().putExtra("yyyymmdd", day(12))).setup().get();
		// Weight and temperature live on the Others tab, so it is opened before their fields are
		// cleared.
		add.findViewById(R.id.add_note_tab4).performClick();
		((EditText) add.findViewById(R.id.edittext_weight)).setText("");
		((EditText) add.findViewById(R.id.edittext_temperature)).setText("");
		add.findViewById(R.id.button_add_note_save).performClick();
		assertNull(db.getNotesForDay(day(12)));
	}

	@Test
	public void monthShowsFlowPredictionsFertilityUntilHiddenAndTheLegend() {
		// The second argument marks the row kind: 0 on 3 March 2024 starts the period, and 1 on
		// the 7th ends it.
		db.insertPeriod(new Periods(0, 0, 0, 20240303));
		db.insertPeriod(new Periods(0, 1, 0, 20240307));
		// Flow is symptom 6: level 2 on the 4th, inside the period, and level 0 on the 20th,
		// outside it.
		db.insertNote(new Ptnotes2(0, 20240304, 0, "", 0, 0, "6:2", "", "", 0, 0, 0, 0, 0));
		db.insertNote(new Ptnotes2(0, 20240320, 0, "", 0, 0, "6:0", "", "", 0, 0, 0, 0, 0));
		// create alone is enough here, because goToDate then draws March 2024 whatever today is.
		ActivityController<ActivityCalendar> controller = Robolectric.buildActivity(ActivityCalendar.class,
				new Intent()).create();
		PeriodCalendarView view = (PeriodCalendarView) controller.get().findViewById(R.id.calendarview_calendar);
		view.goToDate(CalendarView.getCalendarFromYyyymmdd(20240301), false);

		ArrayList<RelativeLayout> cells = view.getCells();
		// Period days with no flow note show medium (the 3rd and the 7th). The heavy note shows on
		// the 4th, which also carries the in-period tag, and the 8th lies past the end.
		assertTrue(shows(cells.get(2), R.drawable.mediumperioddays));
		assertTrue(shows(cells.get(3), R.drawable.heavyperioddays));
		assertNotNull(cells.get(3).findViewWithTag(PeriodCalendarView.IN_PERIOD_TAG));
		assertTrue(shows(cells.get(6), R.drawable.mediumperioddays));
		assertFalse(shows(cells.get(7), R.drawable.mediumperioddays));
		assertTrue(shows(cells.get(19), R.drawable.spotting));
		// the next start is predicted 28 days on, on 31 March
		assertTrue(shows(cells.get(30), R.drawable.greyperioddays));
		// Exactly one ovulation day and more than three fertile days are drawn.
		assertEquals(1, countShowing(view, R.drawable.ovulation));
		assertTrue(countShowing(view, R.drawable.fertile) > 3);

		ApplicationPeriodTrackerLite.setHideOvulAndFertility(true);
		// The month is redrawn after each setting change so that the new setting shows.
		view.goToDate(CalendarView.getCalendarFromYyyymmdd(20240301), false);
		assertEquals(0, countShowing(view, R.drawable.ovulation) + countShowing(view, R.drawable.fertile));

		// the week starts on Monday when set: 1 March 2024 is a Friday
		ApplicationPeriodTrackerLite.setMonSunCalendar(true);
		view.goToDate(CalendarView.getCalendarFromYyyymmdd(20240301), false);
		// Day 1 is now the fifth child, at index 4, of its week row, counting Monday as 0 and
		// Friday as 4.
		assertEquals(4, ((ViewGroup) cells.get(0).getParent()).indexOfChild(view.getCells().get(0)));


		ActivityCalendar calendar = controller.get();
		// The legend button opens ActivityLegend, which lists the future-period entry.
		calendar.findViewById(R.id.button_legend).performClick();
		ActivityLegend legend = next(calendar, ActivityLegend.class);
		assertNotNull(withText(legend.findViewById(android.R.id.content), legend.getString(R.string.activity_legend_future)));
	}

	@Test
	public void pregnancyModeShowsFertilityUpToThePregnancyMonthAcrossAYearEnd() {
		// Pregnancy mode is set before the screen is built.
		ApplicationPeriodTrackerLite.setPregnancyMode(true);
		db.insertPeriod(new Periods(0, 0, 0, 20241115));
		// The second row, of kind 3 and dated 10 January 2025, is the pregnancy; the first is the
		// last start, on 15 November 2024.
		db.insertPeriod(new Periods(0, 3, 20250110, 20250110));
		PeriodCalendarView view = (PeriodCalendarView) Robolectric.buildActivity(ActivityCalendar.class).create().get()
				.findViewById(R.id.calendarview_calendar);
		// November comes before the pregnancy's January though its month number is higher
		view.goToDate(CalendarView.getCalendarFromYyyymmdd(20241101), false);
		assertEquals(1, countShowing(view, R.drawable.ovulation));
		// predictions are not drawn in pregnancy mode
		assertEquals(0, countShowing(view, R.drawable.greyperioddays));
		// February 2025, after the pregnancy month, has no ovulation or fertile day.
		view.goToDate(CalendarView.getCalendarFromYyyymmdd(20250201), false);
		assertEquals(0, countShowing(view, R.drawable.ovulation) + countShowing(view, R.drawable.fertile));
	}

	@Test
	public void pillsPickedInTheNoteComeBackFromThePillListAfterADelete() {
		// In a fresh database the three pills get ids 1, 2 and 3, which the saved_pills check
		// below relies on.
		db.insertPill(new Pill(0, "Iron", 0, "Iron"));
		db.insertPill(new Pill(0, "Zinc", 0, "Zinc"));
		db.insertPill(new Pill(0, "Mom's vitamin", 0, "Mom's vitamin"));
		ActivityController<ActivityAddNote> noteController = Robolectric.buildActivity(ActivityAddNote.class,
				new Intent().putExtra("yyyymmdd", 20240105)).setup();
		ActivityAddNote add = noteController.get();
		add.findViewById(R.id.add_note_tab4).performClick();
		// The unit dialogs are answered positive then negative; the units do not matter in this
		// test.
		press(DialogInterface.BUTTON_POSITIVE);
		press(DialogInterface.BUTTON_NEGATIVE);
		View pills = add.findViewById(R.id.pills_row_layout);
		((View) withText(pills, "Iron").getParent()).findViewById(R.id.selected_pill_imageview).performClick();
		((View) withText(pills, "Zinc").getParent()).findViewById(R.id.selected_pill_imageview).performClick();
		((View) withText(pills, "Mom's vitamin").getParent()).findViewById(R.id.selected_pill_imageview).performClick();

		// the pill list gets the checked ids, and its add row opens the list that deletes
		((View) withText(pills, add.getString(R.string.add_edit_pills_text)).getParent()).performClick();
		// The add row starts the pill list for a result and passes it the checked ids.
		Intent toList = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals("1,2,3", toList.getStringExtra("saved_pills"));
		ActivityController<ActivityOthersPills> listController = Robolectric.buildActivity(ActivityOthersPills.class, toList).setup();
		ActivityOthersPills list = listController.get();
		((View) withText(list.findViewById(R.id.layout_for_inflate_static), add.getString(R.string.add_edit_pills_text)).getParent()).performClick();
		Intent toAdd = shadowOf(list).getNextStartedActivityForResult().intent;
		// The add screen is built from the list's intent, and populateItems lays out the ListView
		// so its first row, Iron, exists as a child.
		ActivityAddPill addPill = Robolectric.buildActivity(ActivityAddPill.class, toAdd).setup().get();
		ListView rows = (ListView) addPill.findViewById(R.id.listview_add_pill);
		shadowOf(rows).populateItems();
		View iron = rows.getChildAt(0);
		// A long press reveals the row's delete button, and the positive button confirms.
		iron.performLongClick();
		iron.findViewById(R.id.button_delete_pill).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		// Back finishes with a result, which is handed to the list by hand.
		addPill.onBackPressed();
		shadowOf(list).receiveResult(toAdd, shadowOf(addPill).getResultCode(), shadowOf(addPill).getResultIntent());
		resume(listController);
		// a pill deleted from its own editor is dropped too
		row((ViewGroup) list.findViewById(R.id.layout_for_inflate_static), "Mom's vitamin").performClick();
		ActivityEditPill edit = next(list, ActivityEditPill.class);
		edit.findViewById(R.id.button_edit_pill_delete).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		// The list rebuilds after the editor's delete. Back then returns result code 1335 with an
		// intent that the note screen receives.
		resume(listController);
		list.onBackPressed();
		assertEquals(1335, shadowOf(list).getResultCode());
		shadowOf(add).receiveResult(toList, 1335, shadowOf(list).getResultIntent());
		add.findViewById(R.id.button_add_note_save).performClick();
		// Iron (1) and Mom's vitamin (3) were deleted, so only Zinc's id 2 is left of the three
		// checked.
		assertEquals("2", db.getNotesForDay(20240105).getPills());
	}

	@Test
	public void fertilityEntryIsSavedWithTheNoteAndSummarised() {
		// the fertility row is deluxe: hidden here, so the test starts past the edition check
		ActivityAddNote add = Robolectric.buildActivity(ActivityAddNote.class, new Intent().putExtra("yyyymmdd", 20240105)).setup().get();
		// The row is GONE, but performClick still runs its listener, so the test opens the
		// fertility screen anyway.
		assertEquals(View.GONE, add.findViewById(R.id.fertility_layout).getVisibility());
		add.findViewById(R.id.fertility_layout).performClick();
		Intent toFertility = shadowOf(add).getNextStartedActivityForResult().intent;
		ActivityOthersFertility fertility = Robolectric.buildActivity(ActivityOthersFertility.class, toFertility).setup().get();
		((View) withText(fertility.findViewById(android.R.id.content), fertility.getString(R.string.activity_others_fertility_dry)).getParent()).performClick();
		View positions = fertility.findViewById(R.id.layout_positions);
		// Texture Dry, position High and ovulated-today are set, and back returns result 1334.
		withText(positions, fertility.getString(R.string.activity_others_fertility_high)).performClick();
		fertility.findViewById(R.id.toggle_ovulated_today).performClick();
		fertility.onBackPressed();
		assertEquals(1334, shadowOf(fertility).getResultCode());

		// The result is fed to the note. Saving stores texture 1, position 3 and a period row of
		// kind 4 on that day.
		shadowOf(add).receiveResult(toFertility, 1334, shadowOf(fertility).getResultIntent());
		add.findViewById(R.id.button_add_note_save).performClick();
		Ptnotes2 note = db.getNotesForDay(20240105);
		assertEquals(1, note.getCm());
		assertEquals(3, note.getCoPosition());
		assertTrue(db.periodOnDateExists(20240105, 4));

		// texture alone is still summarised
		db.insertNote(new Ptnotes2(0, 20240106, 0, "", 0, 0, "", "", "", 0, 0, 2, 0, 0));
		// goToDate is called with true wherever the note text is read afterwards.
		ActivityCalendar calendar = Robolectric.buildActivity(ActivityCalendar.class).setup().get();
		PeriodCalendarView view = (PeriodCalendarView) calendar.findViewById(R.id.calendarview_calendar);
		view.goToDate(CalendarView.getCalendarFromYyyymmdd(20240105), true);
		String summary = ((TextView) calendar.findViewById(R.id.textview_note)).getText().toString();
		// The message argument prints the whole summary if the check fails.
		assertTrue(summary, summary.contains("Cervix: Dry, High, None, None"));
		view.goToDate(CalendarView.getCalendarFromYyyymmdd(20240106), true);
		// trim drops surrounding whitespace before the exact match.
		assertEquals("Cervix: None, Medium, None", ((TextView) calendar.findViewById(R.id.textview_note)).getText().toString().trim());
	}

	@Test
	public void monthListEditsMovesEmailsAndDeletesNotes() {
		db.insertNote(new Ptnotes2(0, 20240105, 0, "first", 0, 0, "", "", "", 0, 0, 0, 0, 0));
		// Flow level 0 on a day without a period row shows as light spotting.
		db.insertNote(new Ptnotes2(0, 20240107, 0, "second", 0, 0, "6:0", "", "", 0, 0, 0, 0, 0));
		ActivityCalendar calendar = Robolectric.buildActivity(ActivityCalendar.class).setup().get();
		PeriodCalendarView view = (PeriodCalendarView) calendar.findViewById(R.id.calendarview_calendar);
		// flow on a day outside a period is spotting, in the day summary and in the list
		view.goToDate(CalendarView.getCalendarFromYyyymmdd(20240107), true);
		assertEquals("second\nSymptoms: Spotting (light)", ((TextView) calendar.findViewById(R.id.textview_note)).getText().toString());
		view.goToDate(CalendarView.getCalendarFromYyyymmdd(20240105), true);
		// the list is a deluxe view; the test starts past the check that hides its button
		calendar.findViewById(R.id.button_list).performClick();
		// The list appears through posted, delayed work, and advancing the main looper by 200 ms
		// lets that work run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		ListView list = (ListView) calendar.findViewById(R.id.listview_calendar_list);
		// The list holds one row per note in the month, two here.
		assertEquals(2, list.getAdapter().getCount());

		// Rows are fetched from the adapter rather than laid out, so each getView builds a new
		// view.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("first", ((TextView) row.findViewById(R.id.textview_calendar_list_text)).getText().toString());
		assertEquals("second\nSymptoms: Spotting (light)", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.textview_calendar_list_text)).getText().toString());
		row.findViewById(R.id.textview_calendar_list_text).performClick();
		// Tapping a row's text opens a dialog of actions. Email starts a chooser whose wrapped
		// intent ends with the note text after a blank line.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_email_note).performClick();
		Intent chooser = shadowOf(calendar).getNextStartedActivity();
		Intent email = (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n\nfirst"));

		row.findViewById(R.id.textview_calendar_list_text).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_edit_note).performClick();
		// Edit starts the note form with the row's date.
		assertEquals(20240105, shadowOf(calendar).getNextStartedActivity().getIntExtra("yyyymmdd", 0));

		// moving onto a day that has a note is refused; an empty day takes it
		row.findViewById(R.id.textview_calendar_list_text).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_change_note).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The date picker is the newest dialog. updateDate counts months from 0, so 0 is January
		// and the target is 7 January, which already has a note.
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		((android.app.DatePickerDialog) picker).updateDate(2024, 0, 7);
		// Its negative button confirms the choice here; the move is refused with
		// choose_note_error, and the note stays on the 5th.
		picker.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(calendar.getString(R.string.choose_note_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("first", db.getNotesForDay(20240105).getRemark());

		row.findViewById(R.id.textview_calendar_list_text).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete_note).performClick();
		// The positive button confirms the delete; the note is gone, and the open list shrinks to
		// one row.
		press(DialogInterface.BUTTON_POSITIVE);
		assertNull(db.getNotesForDay(20240105));
		assertEquals(1, list.getAdapter().getCount());
	}
}
