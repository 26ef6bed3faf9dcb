/*
 * Adds a custom symptom or edits one, following the same steps as the mood screen: a typed name,
 * one icon chosen from a set of toggle buttons, a shown or hidden switch, and a delete option in
 * edit mode. A "symp_name" extra switches to edit mode and preloads the name, checked icon and
 * hidden flag from the database. Saving rejects names already taken by another symptom. It then
 * inserts a new Symptoms row or updates the one found by its original name, and every saved
 * symptom gets the fixed levels string "light,medium,heavy".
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
import com.solberix.tracker.container.Symptoms;
import com.solberix.tracker.utils.CustomDialog;
import com.solberix.tracker.utils.NewDatabaseUtilities;

public class ActivityAddNewSymptom extends SuperActivity {
	private static final String TAG = "PeriodTrackerLite";
	private String nameForEdit = "";
	private NewDatabaseUtilities db;
	private boolean editMode;
	/**
	 * Id of the checked icon toggle, -1 while none is checked; chooseSymptomClick uses it to
	 * uncheck the previous choice.
	 */
	private int lastID = -1;
	private String imageName;
	private boolean sameName;
	private Symptoms symptom;
	private String name;
	/**
	 * 1 when hidden and 0 when shown; the toggle's checked state is its inverse.
	 */
	private int symptomHidden;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_new_symptom);
		symptomHidden = 0;
		View deleteLayout = findViewById(R.id.layout_delete);
		db = ApplicationPeriodTrackerLite.getDatabaseUtilities();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// A missing extra reads as 0, which leaves the symptom shown.
			symptomHidden = extras.getInt("symp_hidden");
			Log.d("Add New Symptom", "symptomShown->" + symptomHidden);
			String nameFromIntent = extras.getString("symp_name");
			if (nameFromIntent != null) {
				editMode = true;
				nameForEdit = nameFromIntent;
				((EditText) findViewById(R.id.edittext_enter_symptom)).setText(nameForEdit);
				String imageNameForEdit = db.getToggleButtonImageNameFromSymptom(nameForEdit);
				// An underscore is appended to image names on save, so dropping the last
				// character, as "foo_" to "foo", gives the toggle's id name; a result of 0 means
				// no toggle has that id.
				int _id = getResources().getIdentifier(imageNameForEdit.substring(0, imageNameForEdit.length() - 1), "id", getPackageName());
				Log.d(TAG, "ID: " + _id + " image name: " + imageNameForEdit);
				if (_id != 0){
					((ToggleButton) findViewById(_id)).setChecked(true);
					lastID = _id;
				}
				// Kept even when no toggle matched, so saving does not require picking the icon
				// again.
				imageName = imageNameForEdit.substring(0, imageNameForEdit.length() - 1);
				Log.d("Add New Symptom", "imageName->" + imageName);
				deleteLayout.setVisibility(View.VISIBLE);
			}
		}else{
			editMode = false;
			deleteLayout.setVisibility(View.INVISIBLE);
		}
		ToggleButton toggle =(ToggleButton) findViewById(R.id.toggle_show_hid_symptom);
		// Checked means shown, so a hidden symptom (1) starts with the toggle off.
		toggle.setChecked(symptomHidden == 0 ? true : false);
		toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				symptomHidden = isChecked ? 0 : 1;

			}
		});

	}
	public void backClick(View v){
		onBackPressed();
	}
	public void saveClick(View v){
		name = ((EditText)findViewById(R.id.edittext_enter_symptom)).getText().toString();
		// Duplicate names are rejected; in edit mode keeping the symptom's own name is allowed.
		if(db.getSymptomIdByName(name) != -1 && (!editMode || !name.equals(nameForEdit))){
			new CustomDialog(this, getString(R.string.error), getString(R.string.activity_add_new_symptom_custom_dialog_symptom_with_the_same)).show();
			sameName = true;
		}else{
			sameName = false;
		}
		if(!sameName){
			if(!editMode){
				// Both a chosen icon and a name of two or more characters are required; otherwise
				// the choose-symptom dialog appears and nothing is written.
				if(imageName != null && name.length() > 1){
					symptom = new Symptoms(lastID, name, "light,medium,heavy", imageName + "_", 0, 1);
					if(symptom != null){
						db.insertSymptom(symptom);
					}
					onBackPressed();
				}else{
					new CustomDialog(this, getString(R.string.info), getString(R.string.activity_add_new_symptom_custom_dialog_choose_symptom)).show();
				}
			}else{
				if (imageName != null && name.length() > 1){
					// The row to update is identified by passing nameForEdit, and the hidden flag
					// comes from the toggle.
					symptom = new Symptoms(0, name, "light,medium,heavy", imageName + "_", symptomHidden, 1);
					if(symptom != null){
						db.updateSymptomByName(nameForEdit, symptom);
					}
					onBackPressed();
				}else{
					new CustomDialog(this, getString(R.string.info), getString(R.string.activity_add_new_symptom_custom_dialog_choose_symptom)).show();
				}
			}
		}
	}
	public void chooseSymptomClick(View v){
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
		.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		}).setNegativeButton("Delete", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				// The symptom id is looked up by name before the row is removed, then used to
				// clear it from notes before the symptom itself is deleted.
				int sympId = db.getSymptomIdByName(nameForEdit);
				db.deleteCustomSymptomFromNotes(sympId);
				db.deleteSymptom(nameForEdit);
				finish();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();

	}
	@Override
	protected void applySkin(){
		skinName = ApplicationPeriodTrackerLite.getSkin();
		setBackgroundById(R.id.layout_add_new_symptom_titlebar);
		setBackgroundById(R.id.button_add_new_symptom_back);
		setBackgroundById(R.id.button_add_new_symptom_save);
	}
	@Override
	protected void onResume(){
		super.onResume();
		applySkin();
	}
}
