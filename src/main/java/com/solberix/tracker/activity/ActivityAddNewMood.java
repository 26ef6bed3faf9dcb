/*
 * Creates a custom mood or edits an existing one: the user types a name, picks one icon from a
 * group of toggle buttons and, when editing, can mark the mood hidden or delete it. Edit mode is
 * chosen in onCreate from a "mood_name" extra, which preloads the name, the selected icon and the
 * hidden flag. saveClick checks the name against the database and then inserts a mood or updates
 * the one found by its original name. chooseMoodClick keeps imageName and lastID pointing at the
 * single selected icon.
 */
package com.solberix.tracker.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.container.Moods;
import com.solberix.tracker.utils.CustomDialog;
import com.solberix.tracker.utils.NewDatabaseUtilities;

public class ActivityAddNewMood extends SuperActivity {
	private static final String TAG = "PeriodTrackerLite";
	private String name;
	private String nameForEdit = "";
	private NewDatabaseUtilities db;
	private Moods mood;
	/**
	 * True only when a "mood_name" extra arrived; saveClick uses it to choose between insert and
	 * update.
	 */
	private boolean editMode;
	/**
	 * Resource id of the currently checked icon toggle, or -1 when none is checked.
	 */
	private int lastID = -1;
	/**
	 * 0 means shown and 1 means hidden, the inverse of the visibility toggle's checked state.
	 */
	private int moodHidden;
	private boolean sameName;
	private String imageName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_new_mood);
		db = ApplicationPeriodTrackerLite.getDatabaseUtilities();
		moodHidden = 0;
		View deleteLayout = findViewById(R.id.layout_delete);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// getInt yields 0 when the extra is absent, so a missing flag means shown.
			moodHidden = extras.getInt("mood_hidden");
			String nameFromIntent = extras.getString("mood_name");
			if (nameFromIntent != null) {
				editMode = true;
				nameForEdit = nameFromIntent;
				((EditText) findViewById(R.id.edittext_enter_mood)).setText(nameForEdit);
				String imageNameForEdit = db.getToggleButtonImageNameFromMood(nameForEdit);
				// saveClick appends an underscore to image names, so one character is cut to get
				// the toggle's id name, e.g. "foo_" becomes "foo"; getIdentifier returns 0 when no
				// such id exists.
				int _id = getResources().getIdentifier(imageNameForEdit.substring(0, imageNameForEdit.length() - 1), "id", getPackageName());
				Log.d(TAG, "ID: " + _id + " image name: " + imageNameForEdit);
				if (_id != 0){
					((ToggleButton) findViewById(_id)).setChecked(true);
					lastID = _id;
				}
				// imageName is set even when no toggle matched, so an edit can be saved without
				// choosing an icon again.
				imageName = imageNameForEdit.substring(0, imageNameForEdit.length() - 1);
				Log.d("Add New Mood", "imageName->" + imageName);
				deleteLayout.setVisibility(View.VISIBLE);

			}

		}else{
			editMode = false;
			deleteLayout.setVisibility(View.INVISIBLE);
		}
		ToggleButton toggle = (ToggleButton) findViewById(R.id.toggle_show_hid_mood);
		toggle.setChecked(moodHidden == 0 ? true : false);
		toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				moodHidden = isChecked ? 0 : 1;

			}
		});

	}

	public void backClick(View v){
		onBackPressed();
	}
	public void saveClick(View v){
		name = ((EditText)findViewById(R.id.edittext_enter_mood)).getText().toString();
		// Duplicate names are rejected; in edit mode keeping the mood's own name is allowed.
		if(db.getMoodIdByName(name) != -1 && (!editMode || !name.equals(nameForEdit))){
			new CustomDialog(this, getString(R.string.error), getString(R.string.activity_add_new_mood_custom_dialog_mood_with_the_same)).show();
			sameName = true;
		}else{
			sameName = false;
		}
		if(!sameName){
			if(!editMode){
				// Names need at least two characters; a shorter name or no chosen icon shows the
				// choose-mood dialog instead of saving.
				if(imageName != null && name.length() > 1){
					mood = new Moods(lastID, name, 0, 1, imageName + "_");
					if(mood != null){
						db.insertMood(mood);
					}
					onBackPressed();
				}else{
					new CustomDialog(this, getString(R.string.info), getString(R.string.activity_add_new_mood_custom_dialog_choose_mood)).show();

				}
			}else{
				if (imageName != null && name.length() > 1){
					mood = new Moods(0, name, moodHidden, 1, imageName + "_");
					if(mood != null){
						db.updateMoodByName(nameForEdit, mood);
					}
					onBackPressed();
				}else{
					new CustomDialog(this, getString(R.string.info), getString(R.string.activity_add_new_mood_custom_dialog_choose_mood)).show();
				}

			}
		}

	}
	public void chooseMoodClick(View v){
		// Unchecks the previous icon so only one stays selected; the pressed view's tag supplies
		// the image name and its id becomes lastID.
		if (lastID != -1) {
			((ToggleButton) findViewById(lastID)).setChecked(false);
		}
		imageName = (String)v.getTag();
		lastID = v.getId();
	}
	public void deleteClick(View v){

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.warning));
		builder.setMessage(getString(R.string.activity_hide_show_moods_this_cennot) + nameForEdit + getString(R.string.activity_hide_show_moods_will_be))
		.setCancelable(false)
		.setPositiveButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		}).setNegativeButton("Delete", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				// The id is read before the mood row is deleted because the lookup goes by name,
				// and notes referencing it are cleared first.
				int idMoods = db.getMoodIdByName(nameForEdit);
				db.deleteCustomMoodsFromNotes(idMoods);
				db.deletemood(nameForEdit);
				finish();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	@Override
	protected void applySkin(){
		skinName = ApplicationPeriodTrackerLite.getSkin();
		setBackgroundById(R.id.layout_add_new_mood_titlebar);
		setBackgroundById(R.id.button_add_new_mood_back);
		setBackgroundById(R.id.button_add_new_mood_save);

	}
	@Override
	protected void onResume(){
		super.onResume();
		applySkin();
	}
}
