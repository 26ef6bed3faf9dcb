/*
 * Edits one pill or creates a new one. onCreate fills the form from a pill passed in the launch
 * intent, and the toggle sets a hidden flag held in hiddenValue. saveClick writes an insert or an
 * update through the app's database utilities and then goes back. The delete button appears only
 * when a pill was passed in, and deleteClick removes that pill after a confirmation dialog.
 */
package com.solberix.tracker.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.analytics.tracking.android.EasyTracker;
import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.container.Pill;

public class ActivityEditPill extends SuperActivity {
	/**
	 * 0 when the toggle is on and 1 when it is off; the value reaches the database only when
	 * saveClick runs.
	 */
	int hiddenValue;
	Pill pill;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_pill);

		Bundle b = getIntent().getExtras();
		if (b != null) {
			pill = b.getParcelable("selected_pill");
		}

		TextView hide = (TextView) findViewById(R.id.hide_pill_text_view);
		hide.setText(getString(R.string.show_pill_text) + ":");

		if (pill != null) {
			TextView editText = (TextView) findViewById(R.id.edit_pill_edittext);
			editText.setText(pill.name);

			// Starts from the stored flag, so saving without touching the toggle keeps the flag as
			// it was.
			hiddenValue = pill.getHidden();

			Button deletePill = (Button) findViewById(R.id.button_edit_pill_delete);
			deletePill.setVisibility(View.VISIBLE);

		} else {

			hiddenValue = 0;
		}
		
		ToggleButton toggle = (ToggleButton) findViewById(R.id.toggle_hide_pill);
		// Checked only for a value below 1, so a stored 0 shows the toggle on and a stored 1 shows
		// it off.
		toggle.setChecked(hiddenValue<1);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so a skin chosen on another screen shows when the user returns
		// here.
		applySkin();
	}

	@Override
	protected void applySkin() {
		skinName = ApplicationPeriodTrackerLite.getSkin();
		setBackgroundById(R.id.layout_edit_pill_titlebar);
		setBackgroundById(R.id.button_edit_pill_back);
		setBackgroundById(R.id.button_edit_pill_save);
	}

	@Override
	public void onStart() {
		super.onStart();

		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();

		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public void backClick(View v) {
		onBackPressed();
	}

	public void saveClick(View v) {
		TextView editText = (TextView) findViewById(R.id.edit_pill_edittext);
		// An empty name makes the tap do nothing and keeps the screen open.
		if (editText.getText().length() > 0) {
			if (pill == null) {
				// new pill

				pill = new Pill(0, editText.getText().toString(), hiddenValue,
						editText.getText().toString());
				ApplicationPeriodTrackerLite.getDatabaseUtilities().insertPill(
						pill);

			} else {
				// edit pill

				pill.setHidden(hiddenValue);

				// store old name ...
				String oldString = pill.getName();

				// ...and the new one
				String newString = editText.getText().toString();

				// The old name must be read before setName, because the update below looks up the
				// row by the name it had before the edit.
				pill.setName(newString);

				// update the stored pill found by its old name
				ApplicationPeriodTrackerLite.getDatabaseUtilities()
						.updatePillByName(oldString, pill);

			}

			onBackPressed();
		}
	}

	public void hideShowPillClick(View v) {
		Log.d("ActivityEditPill", "hideShowPillClick");

		ToggleButton toggle = (ToggleButton) v;
		boolean on = toggle.isChecked();
		Log.d("hideShowPillClick", "on->" + on);
		if (on) {

			hiddenValue = 0;
		} else {

			hiddenValue = 1;
		}

	}

	public void deleteClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		String text = String
				.format(getString(R.string.delete_pill_message), pill.name);
		builder.setMessage(text);
		builder.setPositiveButton(R.string.dialog_delete_OK,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// References in notes are removed by id first, then the pill itself by
						// name, and the screen closes with finish rather than onBackPressed.
						ApplicationPeriodTrackerLite.getDatabaseUtilities()
								.deletePillFromNotes(pill.getId());

						ApplicationPeriodTrackerLite.getDatabaseUtilities()
								.deletePill(pill.name);

						finish();

					}
				});
		builder.setNegativeButton(R.string.dialog_btn_cancel, null);
		builder.setCancelable(true);
		AlertDialog dialog = builder.create();
		dialog.show();

	}
}
