/*
 * Lists every pill from the database under a leading row that opens the add screen, and keeps the
 * chosen pill ids as one comma-separated string. onCreate reads that string from the "saved_pills"
 * extra. Each onResume splits it into savedPillsIDArray, dropping ids with no name in the
 * database, and rebuilds the list. The add screen returns a new string with result code 1000,
 * which onActivityResult stores before the following onResume reparses it. Going back joins the
 * array again and returns it with result code 1335.
 */
package com.solberix.tracker.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.container.Pill;

import java.util.ArrayList;

public class ActivityOthersPills extends SuperActivity {

	/**
	 * Comma-separated ids, e.g. "3,7". This is the form passed between screens and kept between
	 * resumes.
	 */
	private String savedPillsID;
	/**
	 * Parsed working list, rebuilt from savedPillsID on each resume and joined back on exit.
	 */
	private ArrayList<String> savedPillsIDArray;
	
	/**
	 * Row container, set in iteratePills. updateSelectedPill looks up rows in it, so it needs a
	 * resume to have run first.
	 */
	LinearLayout layoutForInflateStatic;
	
	private ArrayList<Pill> pillsList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_others_pills);

		savedPillsIDArray = new ArrayList<String>();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			savedPillsID = (String) extras.getSerializable("saved_pills");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		applySkin();
		getSavedPills();
		iteratePills();
	}

	@Override
	protected void applySkin() {
		String skinName = ApplicationPeriodTrackerLite.getSkin();
		this.skinName = skinName;
		
		setBackgroundById(R.id.layout_pills_titlebar);
		setBackgroundById(R.id.button_pills_back);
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

	public void backClick (View v) {
		onBackPressed();
	}

	public void loadEditPage(Pill pill) {
		Bundle b = new Bundle();
		// A null pill leaves the bundle empty, so the edit screen opens without a "selected_pill"
		// extra and no result is awaited.
		if (pill != null) {
			b.putParcelable("selected_pill", pill);
		}
		Intent i = new Intent();
		i.putExtras(b);
		i.setClass(this, ActivityEditPill.class);
		startActivity(i);
	}

	@Override
	public void onBackPressed() {
		// Joins with commas and drops the trailing one: ["3","7"] gives "3,7," and then "3,7". An
		// empty list gives "".
		savedPillsID = "";
		if (savedPillsIDArray.size() > 0) {
			for (int i = 0; i < savedPillsIDArray.size(); i++) {
				savedPillsID += savedPillsIDArray.get(i) + ",";
			}
			savedPillsID = savedPillsID.substring(0, savedPillsID.length() - 1);
		}

		Intent intent = getIntent();
		intent.putExtra("saved_pills", savedPillsID);
		setResult(1335, intent);

		super.onBackPressed();
	}

	private void getSavedPills() {
		// Cleared first because this runs on every resume; otherwise the ids would be appended
		// again.
		savedPillsIDArray.clear();
		// Null or empty input leaves the list empty. Otherwise "3,7" yields "3" and "7", less the
		// ids of pills deleted since.
		if (savedPillsID != null && savedPillsID.length() > 0) {
			String[] pills = savedPillsID.split(",");
			for (int i = 0; i < pills.length; i++) {
				if (!ApplicationPeriodTrackerLite.getDatabaseUtilities().getPillNameById(pills[i]).equals("")) savedPillsIDArray.add(pills[i]);
			}
		}
	}

	private void iteratePills() {
		ArrayList<Pill> pillsFromDb = ApplicationPeriodTrackerLite.getDatabaseUtilities().getAllPills();
		
		// Copied into a fresh list. A null or empty database result gives an empty list.
		pillsList = new ArrayList<Pill>();
		if (null != pillsFromDb && !pillsFromDb.isEmpty())
		{
			for (Pill p : pillsFromDb){
				pillsList.add(p);
			}
		}
		
		layoutForInflateStatic = (LinearLayout) findViewById(R.id.layout_for_inflate_static);
		LayoutInflater inflaterStatic = getLayoutInflater();
		LinearLayout mainStatic = new LinearLayout(this);
		mainStatic.setOrientation(LinearLayout.VERTICAL);
		mainStatic.removeAllViews();
		// The container is emptied and a new column is added, so each resume rebuilds the rows
		// instead of appending to them.
		layoutForInflateStatic.removeAllViews();
		layoutForInflateStatic.addView(mainStatic);
		
		View separatorViewStatic;
		
		//add the add/edit Pill here
		View rowViewStatic = inflaterStatic.inflate(R.layout.list_item_generic, null, true);
		// The first row opens the pill list for adding; it returns the ids with result code 1000.
		// Its tag is a fixed string, not a Pill.
		rowViewStatic.setTag("add_edit_pills");
		rowViewStatic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ActivityOthersPills.this, ActivityAddPill.class);
				// Passes the current ids, or "" before any are known.
				i.putExtra("saved_pills_afteredit", savedPillsID == null ? "" : savedPillsID);
				startActivityForResult(i, 1000);
			}
		});
		((TextView) rowViewStatic.findViewById(R.id.textview_generic_name)).setText(getString(R.string.add_edit_pills_text));
		((TextView) rowViewStatic.findViewById(R.id.textview_generic_name)).setTypeface(null, Typeface.NORMAL);
		mainStatic.addView(rowViewStatic);
		
		if (null != pillsList && pillsList.size() > 0){
			// Separator between the add row and the first pill.
			separatorViewStatic = inflaterStatic.inflate(R.layout.separator_line_lightgray, null, true);
			mainStatic.addView(separatorViewStatic);
			
			for (Pill s : pillsList){
				rowViewStatic = inflaterStatic.inflate(R.layout.list_item_generic, null, true);
				rowViewStatic.setTag(s);
				rowViewStatic.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Pill pill = (Pill) v.getTag();
						loadEditPage(pill);
					}
				});
				
				separatorViewStatic = inflaterStatic.inflate(R.layout.separator_line_lightgray, null, true);
				
				((TextView) rowViewStatic.findViewById(R.id.textview_generic_name)).setText(s.name);
				((TextView) rowViewStatic.findViewById(R.id.textview_generic_name)).setTypeface(null, Typeface.NORMAL);
				
				mainStatic.addView(rowViewStatic);
				mainStatic.addView(separatorViewStatic);
			}
			// Each pill row is followed by a separator, and removing the last one leaves
			// separators only between rows. With two pills the order is: add row, line, pill 1,
			// line, pill 2.
			mainStatic.removeView(separatorViewStatic);
		}
	}
	
	/**
	 * Toggles pID. A chosen id is removed and its row shows the plain checkbox; otherwise the id
	 * is added and the row shows the checked one. The row is found by an Integer tag equal to pID.
	 */
	private void updateSelectedPill(int pID) {
		boolean isSelected = isPillsSavedWithID(pID);
		View view = layoutForInflateStatic.findViewWithTag((Integer)pID);
		if (isSelected) {
			ImageView chkImage = (ImageView) view.findViewById(R.id.selected_pill_imageview);
			chkImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.checkbox));
			savedPillsIDArray.remove(String.valueOf(pID));
		} else {
			ImageView chkImage = (ImageView) view.findViewById(R.id.selected_pill_imageview);
			chkImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.checkboxon));
			savedPillsIDArray.add(String.valueOf(pID));
		}
	}

	/**
	 * Linear scan that compares ids as ints, so stored ids must be numeric or parseInt throws.
	 */
	private boolean isPillsSavedWithID(int pID) {
		if (savedPillsIDArray != null) {
			for (int i = 0; i < savedPillsIDArray.size(); i++) {
				String pillID = savedPillsIDArray.get(i);
				if (pID == Integer.parseInt(pillID)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Same scan, matched against p.getId().
	 */
	private boolean isPillsSaved(Pill p){
		if (savedPillsIDArray != null) {
			for (int i = 0; i < savedPillsIDArray.size(); i++) {
				String pillID = savedPillsIDArray.get(i);
				if (p.getId() == Integer.parseInt(pillID)) {
					return true;
				}
			}
		}
		return false;
	}
	
	public void onClickLayout (View v){
		// only update the pill that the user tapped
		int pillID = Integer.parseInt(v.getTag().toString());
		updateSelectedPill(pillID);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Tested against the result code, not the request code. The returned string replaces the
		// current ids, and the onResume that follows reparses it.
		if (resultCode == 1000)
		{
			savedPillsID = (String) data.getExtras().getSerializable("saved_pills_afteredit");
		}
	}
}
