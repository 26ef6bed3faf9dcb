/*
 * Lets the user pick up to five symptoms with toggles and stores each pick as a name in one of
 * five application-wide slots, read and written through getBtnText and setBtnText. fillViews runs
 * once from onCreate. It splits the loaded symptoms into custom and static ones, builds a vertical
 * list for each in the same container, and checks every toggle whose name already sits in a slot.
 * globalCounter is shared by all toggle listeners. It rises by one for each slot match on load and
 * for each check, and falls by one for each uncheck; a check that would push it past 4 is undone.
 */
package com.solberix.tracker.charts.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.analytics.tracking.android.EasyTracker;
import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.activity.SuperActivity;
import com.solberix.tracker.container.Symptoms;
import com.solberix.tracker.utils.TranslationHelper;

import java.util.ArrayList;

public class ActivityChartsChooseSymptoms extends SuperActivity {
	/**
	 * Starts at -1, so with five symptoms checked it reads 4, the highest value the listeners
	 * allow.
	 */
	private int globalCounter = -1;

	/**
	 * Loaded when the activity object is constructed, before onCreate runs fillViews.
	 */
	private ArrayList<Symptoms> arraySymptoms = ApplicationPeriodTrackerLite.getDatabaseUtilities().getAllSymptoms();
	private ArrayList<Symptoms> customSymptoms = new ArrayList<Symptoms>();
	private ArrayList<Symptoms> nonCustomSymptoms = new ArrayList<Symptoms>();

	@Override
	protected void applySkin() {
		this.skinName=ApplicationPeriodTrackerLite.getSkin();
		setBackgroundById(R.id.layout_choose_symptom_charts_titlebar);
		setBackgroundById(R.id.textview_choose_symptoms);
	}

	@Override
	protected void onResume() {
		super.onResume();
		applySkin();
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_symptoms_charts);
		fillViews();
	}

	/**
	 * Selections are written to the slots as each toggle changes, so going back needs no save
	 * step.
	 */
	public void onClickSymptoms(View v) {
		onBackPressed();
	}

	private void fillViews() {
		// A null or empty result leaves both lists empty, so only the two empty containers are
		// added.
		if (arraySymptoms!=null && !arraySymptoms.isEmpty()) {
			for (Symptoms s : arraySymptoms) {
				// Only a custom flag of 1 marks a custom symptom; any other value goes to the
				// static list.
				if (s.getCustom() == 1) {
					customSymptoms.add(s);
				}else {
					nonCustomSymptoms.add(s);
				}		
			}
		}

		LinearLayout layoutForInflateStatic = (LinearLayout) findViewById(R.id.layout_for_inflate_static);
		RelativeLayout rel=null;
		LayoutInflater inflaterStatic = getLayoutInflater();
		View separatorViewStatic = null;
		LinearLayout mainStatic = new LinearLayout(this);
		mainStatic.setOrientation(LinearLayout.VERTICAL);
		mainStatic.removeAllViews();
		layoutForInflateStatic.removeAllViews();
		layoutForInflateStatic.addView(mainStatic);

		for (Symptoms s : nonCustomSymptoms){
			View rowViewStatic = inflaterStatic.inflate(R.layout.list_add_new_symptom, null, true);
			separatorViewStatic = inflaterStatic.inflate(R.layout.separator_line_lightgray, null, true);
			((TextView)rowViewStatic.findViewById(R.id.textview_symptom_name)).setText(TranslationHelper.getTranslation(s.getName(), this));
			final ToggleButton toggle = (ToggleButton)rowViewStatic.findViewById(R.id.toggle);
			toggle.setChecked(false);
			// Stored tags are matched against the whole name. A name stored in two slots
			// adds 2 to the counter.
			for(int i = 0 ; i<5 ; i++) {
				// Slots are keyed tag_btn_1 to tag_btn_5, and an empty string marks a free slot.
				String name = ApplicationPeriodTrackerLite.getBtnText("tag_btn_"+(i+1));
				if (name.length()>0 && s.getName().equals(name)) {
					toggle.setChecked(true);
					globalCounter++;
				}
			}
			toggle.setTag(s.getName());
			// The listener is attached only after the saved state is restored, so the setChecked
			// calls above neither write slots nor change the counter a second time.
			toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
						// Worked case: with five toggles checked the counter is 4. A sixth check
						// raises it to 5, so the clamp below resets it to 4 and unchecks the
						// toggle, and the slot code in the else branch is skipped.
						if(isChecked){
							globalCounter++;
						}else{
							globalCounter--;
						}
						// Unchecking here does not call this listener again (a toggle does not
						// re-enter its own listener), so the clamp alone undoes the count.
						if(globalCounter > 4){
							globalCounter = 4;
							toggle.setChecked(false);
						}else{
							if(isChecked){
								// The name goes into the first empty slot, and return stops the
								// search so it is stored only once.
								for(int m = 0 ; m<5 ; m++) {
									String compareName = ApplicationPeriodTrackerLite.getBtnText("tag_btn_"+(m+1));
									if(compareName.length() < 1) {
										ApplicationPeriodTrackerLite.setBtnText("tag_btn_"+(m+1),(String) buttonView.getTag());
										return;
									}					
								}
							}else{
								String name = (String) buttonView.getTag();
								for(int m = 0 ; m<5 ; m++) {
									String compareName = ApplicationPeriodTrackerLite.getBtnText("tag_btn_"+(m+1));
									// Clears every slot that holds exactly this symptom's
									// name.
									if (name.equals(compareName)) {
										ApplicationPeriodTrackerLite.setBtnText("tag_btn_"+(m+1),"");
									}					
								}
							}				
					}
				}
			});
			mainStatic.addView(rowViewStatic);
			mainStatic.addView(separatorViewStatic);
		}

		// Drops the separator that followed the last static row.
		mainStatic.removeView(separatorViewStatic);

		int id1 = 0;
		LayoutInflater inflater = getLayoutInflater();
		LinearLayout main = new LinearLayout(this);
		main.setOrientation(LinearLayout.VERTICAL);

		main.removeAllViews();
		layoutForInflateStatic.addView(main);
		
		for (Symptoms sy : customSymptoms){
			View rowView = inflater.inflate(R.layout.list_add_new_symptom, null, true);
			View separatorView = inflater.inflate(R.layout.separator_line_lightgray, null, true);
			rel = (RelativeLayout) rowView.findViewById(R.id.relative_symptom_add);
			((TextView)rowView.findViewById(R.id.textview_symptom_name)).setText(sy.getName());
			// Custom rows get ids 0, 1, 2 and so on in list order.
			rel.setId(id1);
			rowView.findViewById(R.id.toggle).setVisibility(View.VISIBLE);
			rowView.findViewById(R.id.toggle).setTag(sy.getName());
			((TextView)rowView.findViewById(R.id.textview_symptom_name)).setPadding(0, 0, 0, 0);
			final ToggleButton toggle = (ToggleButton)rowView.findViewById(R.id.toggle);
			toggle.setChecked(false);
			toggle.setTag(sy.getName());
			for(int i = 0 ; i<5 ; i++) {
				String name = ApplicationPeriodTrackerLite.getBtnText("tag_btn_"+(i+1));
				if (name.length()>0 && sy.getName().equals(name)) {
					toggle.setChecked(true);
					globalCounter++;
				}
			}
			toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Custom rows write the slot first and update the counter after. Past the cap
					// the counter is clamped at 4 and the toggle is unchecked again.
					if(globalCounter<5){
						if(isChecked){
							for(int m = 0 ; m<5 ; m++) {
								String compareName = ApplicationPeriodTrackerLite.getBtnText("tag_btn_"+(m+1));
								if(compareName.length() < 1) {
									ApplicationPeriodTrackerLite.setBtnText("tag_btn_"+(m+1),(String) buttonView.getTag());
									// If no slot is empty nothing is stored, and the check
									// is undone below.
									break;
								}					
							}
						}else{
							String name = (String) buttonView.getTag();
							for(int m = 0 ; m<5 ; m++) {
								String compareName = ApplicationPeriodTrackerLite.getBtnText("tag_btn_"+(m+1));
								if (name.equals(compareName)) {
									ApplicationPeriodTrackerLite.setBtnText("tag_btn_"+(m+1),"");
								}					
							}
						}	

						if(isChecked){
							globalCounter++;
						}else{
							globalCounter--;
						}					
						if(globalCounter > 4){
							toggle.setChecked(false);
							globalCounter = 4;
						}
					}
				}
			});
			// The separator goes above each custom row, so the first one also divides the custom
			// rows from the static rows above them.
			main.addView(separatorView);
			main.addView(rowView);
			id1++;	
		}
	}
	
	public void onClickLayout(View v) {
	}
}
