package com.solberix.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.solberix.tracker.activity.ActivityAddNewMood;
import com.solberix.tracker.activity.ActivityAddNewSymptom;
import com.solberix.tracker.activity.ActivityAddPill;
import com.solberix.tracker.activity.ActivityEditPill;
import com.solberix.tracker.activity.ActivityHideShowMoods;
import com.solberix.tracker.activity.ActivityHideShowSymptoms;
import com.solberix.tracker.activity.ActivityOthersPills;
import com.solberix.tracker.container.Pill;
import com.solberix.tracker.container.Ptnotes2;
import com.solberix.tracker.utils.NewDatabaseUtilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

	private NewDatabaseUtilities db;

	/** The helper is cached in a static, which outlives each test's application and files. */
	@Before
	public void freshDatabase() throws Exception {
		Field f = ApplicationPeriodTrackerLite.class.getDeclaredField("databaseUtilities");
		f.setAccessible(true);
		f.set(null, null);
		db = ApplicationPeriodTrackerLite.getDatabaseUtilities();
	}

	private static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** The row (a direct child of the screen's inflated list) whose text view says text. */
	private static View row(ViewGroup list, String text) {
		ViewGroup main = (ViewGroup) list.getChildAt(0);
		for (int i = 0; i < main.getChildCount(); i++) {
			ArrayList<View> found = new ArrayList<View>();
			main.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
			if (!found.isEmpty()) return main.getChildAt(i);
		}
		return null;
	}

	private static String latestMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(dialog).getMessage().toString();
	}

	/** Dialog buttons answer through the main looper. */
	private static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void resume(ActivityController<?> controller) {
		controller.pause().stop().restart().start().resume();
	}

	@Test
	public void customSymptomIsAddedRefusedWhenEmptyOrTakenAndDeletedFromNotes() {
		ActivityController<ActivityHideShowSymptoms> controller = Robolectric.buildActivity(ActivityHideShowSymptoms.class).setup();
		ActivityHideShowSymptoms list = controller.get();
		// a built-in is hidden with its toggle
		ToggleButton acne = (ToggleButton) row((ViewGroup) list.findViewById(R.id.layout_for_inflate_static), "Acne").findViewById(R.id.toggle);
		acne.performClick();
		assertFalse(acne.isChecked());
		assertEquals(16, db.getAllVisibleSymptoms().size());

		// the "add new" row opens the empty form
		row((ViewGroup) list.findViewById(R.id.layout_for_inflate), list.getString(R.string.activity_add_new_symptom_titlebar)).performClick();
		ActivityAddNewSymptom add = next(list, ActivityAddNewSymptom.class);
		add.findViewById(R.id.symptom03).performClick();
		add.findViewById(R.id.button_add_new_symptom_save).performClick();
		assertEquals(add.getString(R.string.activity_add_new_symptom_custom_dialog_choose_symptom), latestMessage());
		assertFalse(add.isFinishing());
		((EditText) add.findViewById(R.id.edittext_enter_symptom)).setText("Migraine");
		add.findViewById(R.id.button_add_new_symptom_save).performClick();
		assertTrue(add.isFinishing());
		int id = db.getSymptomIdByName("Migraine");
		assertEquals("symptom03_", db.getSymptomImageNameById(id + ""));

		// a second symptom of the same name is refused
		add = Robolectric.buildActivity(ActivityAddNewSymptom.class).setup().get();
		add.findViewById(R.id.symptom04).performClick();
		((EditText) add.findViewById(R.id.edittext_enter_symptom)).setText("Migraine");
		add.findViewById(R.id.button_add_new_symptom_save).performClick();
		assertEquals(add.getString(R.string.activity_add_new_symptom_custom_dialog_symptom_with_the_same), latestMessage());
		assertFalse(add.isFinishing());

		// edit mode: the minus shows the delete button, which deletes the symptom and clears notes
		db.insertNote(new Ptnotes2(0, 20240105, 0, "", 0, 0, id + ":2,4:1", "", "", 0, 0, 0, 0, 0));
		db.insertNote(new Ptnotes2(0, 20240106, 0, "", 0, 0, "4:1," + id + ":0", "", "", 0, 0, 0, 0, 0));
		resume(controller);
		list.findViewById(R.id.button_hide_show_symptoms_edit).performClick();
		View custom = row((ViewGroup) list.findViewById(R.id.layout_for_inflate), "Migraine");
		((ViewGroup) custom).getChildAt(0).performClick();
		View delete = custom.findViewById(R.id.button_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(-1, db.getSymptomIdByName("Migraine"));
		assertEquals("4:1", db.getNotesForDay(20240105).getSymptoms());
		assertEquals("4:1", db.getNotesForDay(20240106).getSymptoms());
	}

	@Test
	public void customMoodIsEditedAndDeletedFromEveryNote() {
		ActivityController<ActivityHideShowMoods> controller = Robolectric.buildActivity(ActivityHideShowMoods.class).setup();
		ActivityHideShowMoods list = controller.get();
		row((ViewGroup) list.findViewById(R.id.layout_for_inflate), list.getString(R.string.activity_add_new_mood_titlebar)).performClick();
		ActivityAddNewMood add = next(list, ActivityAddNewMood.class);
		add.findViewById(R.id.mood02).performClick();
		((EditText) add.findViewById(R.id.edittext_enter_mood)).setText("Cozy");
		add.findViewById(R.id.button_add_new_mood_save).performClick();
		int id = db.getMoodIdByName("Cozy");

		// the custom row opens the form filled in; a rename is stored
		resume(controller);
		row((ViewGroup) list.findViewById(R.id.layout_for_inflate), "Cozy").performClick();
		ActivityAddNewMood edit = next(list, ActivityAddNewMood.class);
		EditText name = (EditText) edit.findViewById(R.id.edittext_enter_mood);
		assertEquals("Cozy", name.getText().toString());
		assertTrue(((ToggleButton) edit.findViewById(R.id.mood02)).isChecked());
		name.setText("Snug");
		edit.findViewById(R.id.button_add_new_mood_save).performClick();
		assertEquals(id, db.getMoodIdByName("Snug"));

		db.insertNote(new Ptnotes2(0, 20240105, 0, "", 0, 0, "", "3, " + id, "", 0, 0, 0, 0, 0));
		db.insertNote(new Ptnotes2(0, 20240106, 0, "", 0, 0, "", "" + id, "", 0, 0, 0, 0, 0));
		resume(controller);
		list.findViewById(R.id.button_hide_show_moods_edit).performClick();
		View custom = row((ViewGroup) list.findViewById(R.id.layout_for_inflate), "Snug");
		((ViewGroup) custom).getChildAt(0).performClick();
		custom.findViewById(R.id.button_delete).performClick();
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(-1, db.getMoodIdByName("Snug"));
		assertEquals("3", db.getNotesForDay(20240105).getMoods());
		assertEquals("", db.getNotesForDay(20240106).getMoods());
	}

	@Test
	public void pillsAreAddedOnceHiddenAndDeletedFromNotes() {
		Intent start = new Intent().putExtra("saved_pills", "");
		ActivityController<ActivityOthersPills> controller = Robolectric.buildActivity(ActivityOthersPills.class, start).setup();
		ActivityOthersPills pills = controller.get();
		row((ViewGroup) pills.findViewById(R.id.layout_for_inflate_static), pills.getString(R.string.add_edit_pills_text)).performClick();
		ActivityAddPill add = next(pills, ActivityAddPill.class);
		((EditText) add.findViewById(R.id.add_pill_edittext)).setText("Mom's pill");
		add.findViewById(R.id.button_add_pill_save).performClick();
		assertTrue(add.isFinishing());
		int id = db.getPillIdByName("Mom's pill");
		assertTrue(id > 0);

		add = Robolectric.buildActivity(ActivityAddPill.class).setup().get();
		((EditText) add.findViewById(R.id.add_pill_edittext)).setText("Mom's pill");
		add.findViewById(R.id.button_add_pill_save).performClick();
		assertEquals(add.getString(R.string.pill_exist_text), latestMessage());
		assertEquals(1, db.getAllPills().size());

		// the pill's row opens the editor: hidden on save
		resume(controller);
		row((ViewGroup) pills.findViewById(R.id.layout_for_inflate_static), "Mom's pill").performClick();
		ActivityEditPill edit = next(pills, ActivityEditPill.class);
		edit.findViewById(R.id.toggle_hide_pill).performClick();
		edit.findViewById(R.id.button_edit_pill_save).performClick();
		assertEquals(1, db.getAllHiddenPill().size());

		db.insertPill(new Pill(0, "Iron", 0, "Iron"));
		db.insertNote(new Ptnotes2(0, 20240105, 0, "", 0, 0, "", "", db.getPillIdByName("Iron") + "," + id, 0, 0, 0, 0, 0));
		edit = Robolectric.buildActivity(ActivityEditPill.class,
				new Intent().putExtra("selected_pill", db.getAllHiddenPill().get(0))).setup().get();
		edit.findViewById(R.id.button_edit_pill_delete).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(-1, db.getPillIdByName("Mom's pill"));
		assertEquals("" + db.getPillIdByName("Iron"), db.getNotesForDay(20240105).getPills());
	}
}
