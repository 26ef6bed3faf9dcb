/*
 * Lists every pill, visible ones first and hidden ones after, and lets the user add a new pill by
 * name, open one for editing with a tap, or delete one after a long press reveals its delete
 * button. The list is rebuilt from the database on each resume, so changes made in
 * ActivityEditPill show on return. The field global holds the last row view tapped or
 * long-pressed, and its Pill tag is what loadEditPage, deleteClick and both dialog listeners act
 * on. A comma-separated string of saved pill ids arrives in the "saved_pills_afteredit" extra and
 * loses the id of any pill deleted here. It goes back to the caller with result code 1000 when the
 * screen closes.
 */
package com.solberix.tracker.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.container.Pill;

import java.util.ArrayList;
import java.util.Arrays;

public class ActivityAddPill extends SuperActivity {
	private ListView listVew;
	private periodAdapter adapter;
	/**
	 * Comma-separated pill ids handed in by the caller and returned in onBackPressed; deleting a
	 * pill removes its id here.
	 */
	private String savedPillsID;
	private ArrayList<Pill> pillsList;
	/**
	 * Row view most recently tapped or long-pressed; its tag is the Pill acted on by edit and
	 * delete.
	 */
	private View global;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_pill);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			savedPillsID = (String) extras.getSerializable("saved_pills_afteredit");
		}
		pillsList = new ArrayList<Pill>();

		adapter = new periodAdapter();

		listVew = (ListView) findViewById(R.id.listview_add_pill);
		listVew.setAdapter(adapter);
		EditText editText = (EditText) findViewById(R.id.add_pill_edittext);
		editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		// Keeps the keyboard closed when the screen opens even though the text field is present.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow (editText.getWindowToken(),InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
	@Override
	protected void onResume(){
		super.onResume();
		applySkin();
		// Reloading here rather than in onCreate picks up edits and deletions made on other
		// screens.
		iteratePills();
		adapter.notifyDataSetChanged();
	}
	@Override
	protected void applySkin(){
		skinName = ApplicationPeriodTrackerLite.getSkin();
		setBackgroundById(R.id.layout_add_pill_titlebar);
		setBackgroundById(R.id.button_add_pill_back);
		setBackgroundById(R.id.button_add_pill_save);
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
		Intent intent = getIntent();
		// Reuses the launching intent so the caller receives the possibly shortened id list with
		// result code 1000.
		intent.putExtra("saved_pills_afteredit", savedPillsID);
		setResult(1000, intent);
		super.onBackPressed();
	}

	public void backClick(View v){
		onBackPressed();
	}
	public void saveClick(View v){
		String pillName = ((EditText)findViewById(R.id.add_pill_edittext)).getText().toString();
		if(pillName.length() > 0){
			// An id above zero means a pill with this name already exists, so an information
			// dialog is shown and nothing is saved; an empty name gets its own dialog.
			if(ApplicationPeriodTrackerLite.getDatabaseUtilities().getPillIdByName(pillName) > 0){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				String text = getString(R.string.pill_exist_text);
				builder.setMessage(text);
				builder.setPositiveButton(R.string.dialog_delete_OK,null);
				final AlertDialog dialog = builder.create();
				dialog.show();
			}
			else{
				saveData();
			onBackPressed();}
		}
		else{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String text = getString(R.string.pill_add_empty_pill_text);
			builder.setMessage(text);
			builder.setPositiveButton(R.string.dialog_delete_OK,null);
			final AlertDialog dialog = builder.create();
			dialog.show();
		}
	}
	public void loadEditPage(){
		Pill pill = (Pill) global.getTag();
		Intent i = new Intent();
		Bundle b = new Bundle();
		b.putParcelable("selected_pill", pill);
		i.putExtras(b);
		i.setClass(this, ActivityEditPill.class);
		startActivity(i);
	}

	public void deleteClick(View v){
		Pill p = (Pill) global.getTag();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String text = String.format(getString(R.string.delete_pill_message),p.name);
		builder.setMessage(text);
		builder.setPositiveButton(R.string.dialog_delete_OK, new OkOnClickListener());
		builder.setNegativeButton(R.string.dialog_btn_cancel, new CancelOnClickListener());
		builder.setCancelable(true);
		final AlertDialog dialog = builder.create();
		dialog.show();
	}

	public class periodAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return pillsList.size();
		}

		@Override
		public Object getItem(int position) {
			return pillsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(ActivityAddPill.this);

			// A fresh row is inflated on every call and convertView is not reused.
			View view = inflater.inflate(R.layout.list_item_add_pill, null);

			Pill s = pillsList.get(position);

			if (s != null) {
				((TextView) view.findViewById(R.id.textview_add_pill_name)).setText(s.name);
				// Hidden pills (flag 1) show the hidden label; others make it invisible, which
				// still keeps its space in the row.
				if (s.getHidden() == 1){
					view.findViewById(R.id.textview_pill_hidden_status).setVisibility(View.VISIBLE);
				}else{
					view.findViewById(R.id.textview_pill_hidden_status).setVisibility(View.INVISIBLE);
				}
				view.setClickable(false);
			}
			view.findViewById(R.id.button_delete_pill).setTag("" + position);
			view.setTag(s);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(ActivityAddPill.this.global == null){
						ActivityAddPill.this.global = v;
					}
					ActivityAddPill.this.global = v;
					// A tap on a row whose delete button is showing only hides the button;
					// otherwise it opens the edit screen for that row.
					if(ActivityAddPill.this.global.findViewById(R.id.button_delete_pill).getVisibility() == View.VISIBLE){
						ActivityAddPill.this.global.findViewById(R.id.button_delete_pill).setVisibility(View.GONE);
					}else{
						loadEditPage();
					}
				}
			});
			view.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					ActivityAddPill.this.global = v;
					// Long press records the row and reveals its delete button; returning true
					// consumes the event so the tap listener does not also fire.
					View global = v.findViewById(R.id.button_delete_pill);
					global.setVisibility(View.VISIBLE);
					return true;
				}
			});

			return view;
		}
	}

	private final class CancelOnClickListener implements
	DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			// Cancel hides the delete button on the row the dialog was opened for.
			View b = global.findViewById(R.id.button_delete_pill);
			if(b.getVisibility() == View.VISIBLE){
				b.setVisibility(View.GONE);
			}
		}
	}

	private final class OkOnClickListener implements
	DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			Pill tag = (Pill) global.getTag();
			// The id leaves the saved list and the notes before the pill row is deleted by name,
			// then the list is reloaded so the row disappears.
			removePillFromSaved(tag.getId());
			ApplicationPeriodTrackerLite.getDatabaseUtilities().deletePillFromNotes(tag.getId());
			ApplicationPeriodTrackerLite.getDatabaseUtilities().deletePill(tag.name);
			iteratePills();
			adapter.notifyDataSetChanged();
		}
	}
	private void saveData(){
		int id;
		int hidden;
		hidden = 0;
		id = 0;
		String pillName = ((EditText)findViewById(R.id.add_pill_edittext)).getText().toString();
		// New pills get id 0 and hidden 0, and the typed name is passed as both string arguments
		// of Pill.
		Pill newPill = new Pill(id, pillName, hidden, pillName);
		ApplicationPeriodTrackerLite.getDatabaseUtilities().insertPill(newPill);
		onBackPressed();
	}

	private void iteratePills(){
		pillsList.clear();
		// Visible pills are added before hidden ones, which sets the list order; a null or empty
		// result adds nothing.
		ArrayList<Pill> pillsFromDb = ApplicationPeriodTrackerLite.getDatabaseUtilities().getAllVisiblePill();
		if(pillsFromDb != null && !pillsFromDb.isEmpty()){
			for(Pill p: pillsFromDb){
				pillsList.add(p);
			}
		}
		ArrayList<Pill> hiddenPillsFromDb = ApplicationPeriodTrackerLite.getDatabaseUtilities().getAllHiddenPill();
		if(hiddenPillsFromDb != null && !hiddenPillsFromDb.isEmpty()){
			for(Pill p: hiddenPillsFromDb){
				pillsList.add(p);
			}
		}
	}
	private void removePillFromSaved(int pillID){
		// Removes one id from the comma-separated list: "3,7" less 7 is "3", "1,11" less 1 is
		// "11", and a lone "5" becomes "".
		ArrayList<String> ids = new ArrayList<String>(Arrays.asList(savedPillsID.split(",")));
		// The ids were copied out of the fixed-size Arrays.asList result so this removal is
		// allowed; remove(Object) drops only the first whole-string match.
		ids.remove(Integer.toString(pillID));
		savedPillsID = TextUtils.join(",", ids);
	}
}
