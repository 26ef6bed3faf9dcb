/*
 * Lets the user view and edit everything recorded for one day, keyed by an int in yyyymmdd form
 * that comes from the intent or, when it is absent, from today. onCreate reads the stored Ptnotes2
 * row into in-memory fields: the symptom list, the mood and pill id strings, the fertility data,
 * and temperature and weight in display units. Each of the four ViewFlipper tabs builds its views
 * from those fields on first use, and onResume rebuilds whichever tab is showing. The period start
 * and end toggles write to the database at once, while everything else is written only by
 * saveData. saveData converts units back and then updates, inserts or deletes the day's row;
 * fertility and pill choices come back from sub-activities through onActivityResult.
 */
package com.solberix.tracker.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.activity.ActivityOthersFertility.FertilityData;
import com.solberix.tracker.charts.activity.ActivityChartsMenstrualCycle;
import com.solberix.tracker.charts.activity.ActivityChartsMoods;
import com.solberix.tracker.charts.activity.ActivityChartsSymptoms;
import com.solberix.tracker.charts.activity.ActivityChartsTemperatureAndWeight;
import com.solberix.tracker.container.Moods;
import com.solberix.tracker.container.Periods;
import com.solberix.tracker.container.Pill;
import com.solberix.tracker.container.Ptnotes2;
import com.solberix.tracker.container.Symptoms;
import com.solberix.tracker.utils.TranslationHelper;
import com.solberix.tracker.widgets.CalendarView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class ActivityAddNote extends SuperActivity {

	/**
	 * The day being edited, as a yyyymmdd int; every database read and write in this screen is
	 * keyed by it.
	 */
	private int								yyyymmdd;
	/**
	 * Selected symptoms, each with id, drawable name and level; both the symptom tab's images and
	 * the string built by getSymptoms come from this list.
	 */
	private ArrayList<Symptom>				symptomList;
	/**
	 * Chooses the flow or the spotting label for the "flow" symptom; it is set from the intent and
	 * by the period-start toggle.
	 */
	private boolean							inPeriod;
	/**
	 * Mood ids separated by comma and space, maintained by moodClick and saved unchanged.
	 */
	private String							moods;
	/**
	 * Comma-separated pill ids; getSavedPills rebuilds it from savedPillsIDArray before it is sent
	 * to the pill screen or saved.
	 */
	private String							pills;
	/**
	 * True when a row already existed for the day, so saveData updates or deletes that row instead
	 * of inserting one.
	 */
	private boolean							edit;
	/**
	 * Set after back handling so that onStop can tell the screen is being left rather than
	 * covered.
	 */
	private boolean							onBackPressed;
	private boolean							intimate;
	private boolean							isFromPills;
	/**
	 * Cervical and ovulation values; while null, saveData stores zeros and removes the ovulation
	 * marker.
	 */
	private FertilityData					fertData;
	/**
	 * Temperature and weight hold display units from onCreate until saveData: Celsius or
	 * Fahrenheit, and lbs or kg, as the app settings choose.
	 */
	private float							temperature;
	private float							weight;
	private ViewFlipper						flipper;
	/**
	 * These guard the one-time loads done from the tab clicks; hasLoadedNotes instead guards
	 * copying the stored remark and intimacy into the views.
	 */
	private boolean							hasLoadedSymptoms;
	private boolean							hasLoadedOthers;
	private boolean							hasLoadedMoods;
	private boolean							hasLoadedNotes;
	/**
	 * 1 to 4 stand for notes, symptoms, moods and others; onResume reloads the matching tab.
	 */
	private int								selectedTabIndex;
	/**
	 * These start armed and are re-armed before the fertility or pill screen opens, so loadOthers
	 * redraws that part; temperature and weight load only once, so typed values survive later
	 * resumes.
	 */
	private boolean							shouldLoadFertility;
	private boolean							shouldLoadPills;
	private boolean							shouldLoadTempWeight;
	
	private ArrayList<Pill>					pillsList;	
	/**
	 * Ids of the checked pills, as strings; the pill list's check images and the pills string are
	 * both derived from it.
	 */
	private ArrayList<String>				savedPillsIDArray;
	
	LinearLayout pillsRowLayout;


	@Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_note);

        savedPillsIDArray = new ArrayList<>();
        
        // A missing extra reads as 0, which falls back to today's date.
        yyyymmdd = getIntent().getIntExtra("yyyymmdd", 0);
        if (yyyymmdd == 0) yyyymmdd = CalendarView.getYyyymmddFromCalendar(Calendar.getInstance());
        inPeriod = getIntent().getBooleanExtra("inperiod", false);
        
        Log.d("add note", "inPeriod->" + inPeriod);
        
        symptomList = new ArrayList<>();
        moods = "";
        pills = "";
        isFromPills = false;
        selectedTabIndex = 1;
        hasLoadedSymptoms = false;
        hasLoadedMoods = false;
        hasLoadedOthers = false;
        shouldLoadFertility = true;
        shouldLoadPills = true;
        shouldLoadTempWeight = true;
        // Null when nothing is stored for the day; every field below then keeps its empty default.
        Ptnotes2 ptnote = ApplicationPeriodTrackerLite.getDatabaseUtilities().getNotesForDay(yyyymmdd);
        edit = false;
        if (ptnote != null) {
        	edit = true;
        	// Stored symptoms are "id:level" entries joined by commas, the format getSymptoms
        	// writes; each entry needs a ':', and an empty string means no symptoms.
        	if (!ptnote.getSymptoms().equals("")) {
        		String[] symptomps = ptnote.getSymptoms().split(",");
        		for (int i = 0; i < symptomps.length; i++) {
        			String id1 = symptomps[i].split(":")[0];
        			String state = symptomps[i].split(":")[1];
        			// The image name is looked up for each id and lowercased because it becomes
        			// the prefix of drawable names.
        			String name = ApplicationPeriodTrackerLite.getDatabaseUtilities().getSymptomImageNameById(id1);
        			name = name.toLowerCase();
        			Symptom symptom = new Symptom();
        			symptom.id = id1;
        			symptom.name = name;
        			symptom.state = state;
        			symptomList.add(symptom);
        		}
        	}
        	moods = ptnote.getMoods();
        	// Rebuilds the fertility data from the stored cervical fields; ovulation is true when
        	// a marker of kind 4 exists for the day, the same kind saveData inserts or deletes.
        	if (fertData == null && ptnote != null) {
        		fertData = new FertilityData();
                fertData.setCervicalMucus(ptnote.getCm());
                fertData.setCervicalOpening(ptnote.getCoOpening());
                fertData.setCervicalPosition(ptnote.getCoPosition());
                fertData.setCervicalTexture(ptnote.getCoTexture());
                fertData.setOvilatedToday(false);
                fertData.setOvilatedToday(ApplicationPeriodTrackerLite.getDatabaseUtilities().periodOnDateExists(yyyymmdd, 4));
        	}
        	
        	Log.d("oncreate", "pills->" + ptnote.getPills());
        	
        	// Loads the stored pill ids into savedPillsIDArray so the pill list can show them as
        	// checked.
        	if (!isFromPills && ptnote != null) {
        		
        		pills = ptnote.getPills();
        		transferPillsToArray();
        	}
        	// Values are stored as Celsius and lbs; these lines convert them to the units
        	// currently chosen, and saveData converts them back, so a value left untouched keeps
        	// its stored value.
        	temperature = ApplicationPeriodTrackerLite.isCelsius() ? ptnote.getTemp() : ApplicationPeriodTrackerLite.celsiusToFahrenheit(ptnote.getTemp());
        	weight = ApplicationPeriodTrackerLite.isLbs() ? ptnote.getWeight() : ApplicationPeriodTrackerLite.lbsToKg(ptnote.getWeight());
        }	        	     
            
        // Tab 1 starts highlighted to match selectedTabIndex.
        findViewById(R.id.add_note_tab1).setBackgroundResource(getResources()
                .getIdentifier(ApplicationPeriodTrackerLite.getSkin() + "bg_tab_selected", "drawable", getPackageName()));
            
        findViewById(R.id.dummy_view).setBackgroundResource(getResources()
                .getIdentifier(ApplicationPeriodTrackerLite.getSkin() + "bg_tab_selected", "drawable", getPackageName()));
        ((TextView) findViewById(R.id.add_note_tab1)).setTextColor(Color.WHITE);
			
		 ((EditText) findViewById(R.id.edittext_notes)).setSingleLine(false);

        // The fertility row appears only in the deluxe build, and only when ovulation and
        // fertility are not hidden.
        if (!ApplicationPeriodTrackerLite.isDeluxe() || ApplicationPeriodTrackerLite.isHideOvulAndFertility()) {
        	findViewById(R.id.fertility_layout).setVisibility(View.GONE);
        	findViewById(R.id.include_temp_fertility_separator).setVisibility(View.GONE);
        }

        // The chart shortcuts are shown only in the deluxe build.
        if (!ApplicationPeriodTrackerLite.isDeluxe()) {
        	findViewById(R.id.chart_moods).setVisibility(View.GONE);
        	findViewById(R.id.chart_symptoms).setVisibility(View.GONE);
        	findViewById(R.id.chart_notes).setVisibility(View.GONE);
        	findViewById(R.id.chart_others).setVisibility(View.GONE);
        }

        flipper = (ViewFlipper) findViewById(R.id.viewflipper);

        ((ToggleButton) findViewById(R.id.toggle_period_started)).setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged (CompoundButton buttonView, boolean isChecked){
                // Turning on a start that lies too far in the future shows a dialog and records
                // nothing; the dialog's OK unchecks the toggle, which runs this listener again
                // with false.
                if (isChecked) {
                	boolean result = checkForTooAdvancedPeriod();
                	if (result) {
                		return;
                	}
                }
                inPeriod = isChecked;
                // The second argument picks the marker kind, as in periodOnDateExists: 0 for a
                // start, 1 for an end, 4 for ovulation. Checking updates an existing marker for
                // the day and inserts one only when the update fails; unchecking deletes the
                // marker.
                Periods p = new Periods(0, 0, 0, yyyymmdd);
                if (isChecked) {
                	boolean updateSuccessful = ApplicationPeriodTrackerLite.getDatabaseUtilities().updatePeriodByYyyymmdd(p);
                	if (!updateSuccessful) ApplicationPeriodTrackerLite.getDatabaseUtilities().insertPeriod(p);
                }
                else ApplicationPeriodTrackerLite.getDatabaseUtilities().deletePeriod(p);
                // The cycle day and the last and next period texts depend on the latest start, so
                // they are recomputed after every change.
                refreshTexts();
                ApplicationPeriodTrackerLite.updatePeriodStartWithPregList();
            }
        });

        ((ToggleButton) findViewById(R.id.toggle_period_ended)).setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged (CompoundButton buttonView, boolean isChecked){
                Periods p = new Periods(0, 1, 0, yyyymmdd);
                if (isChecked) {
                	boolean updateSuccessful = ApplicationPeriodTrackerLite.getDatabaseUtilities().updatePeriodByYyyymmdd(p);
                	if (!updateSuccessful) ApplicationPeriodTrackerLite.getDatabaseUtilities().insertPeriod(p);
                }
                else ApplicationPeriodTrackerLite.getDatabaseUtilities().deletePeriod(p);
                refreshTexts(); 
            }
        });

        ((ToggleButton) findViewById(R.id.toggle_intimate)).setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged (CompoundButton buttonView, boolean isChecked){
                // Held in memory only; saveData writes it.
                intimate = isChecked;
            }
        });
       
    }

    @Override
    protected void onResume() {

        super.onResume();
        applySkin();
        // Calendar.MONTH is zero-based, hence the +1 in the month/day/year title.
        Calendar calendar = CalendarView.getCalendarFromYyyymmdd(yyyymmdd);
        String title = (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.DAY_OF_MONTH) + "/" + calendar.get(Calendar.YEAR);
        ((TextView) findViewById(R.id.textview_date)).setText(title);
      
        // Reloads the tab that was left open, so changes made on the hide/show screens or the
        // sub-activity screens appear on return.
        switch (selectedTabIndex) {
        case 1:
        	loadNotes();
        	break;
        case 2:
        	loadSymptoms();
        	break;
        case 3:
        	loadMoods2();
        	break;
        default:
        	loadOthers();
        	break;
        }
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        onBackPressed = true;
    }

    @Override
    public void onStart() {

        super.onStart();
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {

        super.onStop();
        EasyTracker.getInstance().activityStop(this);

        // The symptom list goes to unbindDrawables only when the screen is left through back, not
        // when another screen covers it.
        if (onBackPressed) unbindDrawables((LinearLayout) findViewById(R.id.linearlayout_symptoms));
    }

    @Override
    protected void applySkin() {
    	
        skinName = ApplicationPeriodTrackerLite.getSkin();

        setBackgroundById(R.id.layout_add_note_titlebar);
        setBackgroundById(R.id.button_add_note_cancel);
        setBackgroundById(R.id.button_add_note_save);
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code decides what arrived, not the request code: 1334 carries fertility data,
		// and 1335 carries the pills string, which replaces the checked pill ids.
		if (resultCode == 1334) {
			fertData = (FertilityData) data.getExtras().getSerializable("fertility_data");
		}
		if(resultCode==1335) { 
			pills = (String) data.getExtras().getSerializable("saved_pills");
			transferPillsToArray();
			
			isFromPills = true;
		}
	}

    public void addSymptomsClick(View v) {
        Intent intent = new Intent(this, ActivityHideShowSymptoms.class);
        startActivity(intent);
    }

    public void addMoodsClick(View v) {
        Intent intent = new Intent(this, ActivityHideShowMoods.class);
        startActivity(intent);
    }

    public void saveClick(View v) {
    	Log.d("AddNote", "calling saveData");
        // Writes the data before leaving; homeClick leaves without saving.
        saveData();
        onBackPressed();
    }
    
    public void onClickChart(View v) {
    	
        Intent intent = new Intent(this, ActivityChartsMenstrualCycle.class);
        startActivity(intent);
    
    }
    
    public  void onClickInfo(View v) {
    	Intent intent = new Intent(this, ActivityGeneral.class);
    	startActivity(intent);
    }
    
    public  void onClickInfoAppearance(View v) {
    	Intent intent = new Intent(this, ActivityGeneral.class);
    	startActivity(intent);
    }
    
    public void onClickChartWeight(View v) {
    	
        Intent intent = new Intent(this, ActivityChartsTemperatureAndWeight.class);
        intent.putExtra("type", "weight");
        startActivity(intent);
    
    }
    
    public void onClickChartMoods(View v) {
    	
        Intent intent = new Intent(this, ActivityChartsMoods.class);
        startActivity(intent);
    
    }
    
    public void onClickChartSymptoms(View v) {
    	
        Intent intent = new Intent(this, ActivityChartsSymptoms.class);
        startActivity(intent);
    
    }

    public void homeClick(View v) {
        onBackPressed();
    }
    
    public void tab1Click(View v) {
    
        // The child index is the tab number minus one.
        flipper.setDisplayedChild(0);
        setTab(v);
        selectedTabIndex = 1;
    }

    public void tab2Click(View v) {

        flipper.setDisplayedChild(1);
        setTab(v);
        selectedTabIndex = 2;
        // The tab is built only on its first visit; later refreshes come from onResume.
        if(!hasLoadedSymptoms){
        	loadSymptoms();
        	hasLoadedSymptoms = true;
        }
        // Hides the keyboard that the notes field may have opened.
        InputMethodManager imm = (InputMethodManager)getSystemService(
                Context.INPUT_METHOD_SERVICE);
        		imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.edittext_notes)).getWindowToken(), 0);
    }

    public void tab3Click(View v){
    	flipper.setDisplayedChild(2);
        setTab(v);
        selectedTabIndex = 3;
        if(!hasLoadedMoods){
        	loadMoods2();
        	hasLoadedMoods = true;
        }
        InputMethodManager imm = (InputMethodManager)getSystemService(
                Context.INPUT_METHOD_SERVICE);
        		imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.edittext_notes)).getWindowToken(), 0);
    }
    
    public void tab4Click(View v) {
    	
        flipper.setDisplayedChild(3);
        setTab(v);
        selectedTabIndex = 4;
        if(!hasLoadedOthers){
        	loadOthers();
        	hasLoadedOthers = true;
        }
        InputMethodManager imm = (InputMethodManager)getSystemService(
                Context.INPUT_METHOD_SERVICE);
        	imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.edittext_notes)).getWindowToken(), 0);
        	// On the first weight entry, asks for the weight unit ("lb" or "kg") and then the
        	// temperature unit, storing each choice and relabelling the matching field.
        	if (ApplicationPeriodTrackerLite.isFirstWeight()) {
        		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        		builder.setMessage(R.string.dialog_weight);
        		builder.setPositiveButton("lb", new DialogInterface.OnClickListener() {
        			
        			@Override
        			public void onClick(DialogInterface dialog, int which) {
        				
        				ApplicationPeriodTrackerLite.setLbs();
        				((TextView) findViewById(R.id.textview_weight)).setText(R.string.activity_others_weight_lbs);
        				dialog.dismiss();
        				AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAddNote.this);
        	    		builder.setMessage(R.string.dialog_temperature);
        	    		builder.setPositiveButton("\u2109", new DialogInterface.OnClickListener() {
        	    			
        	    			@Override
        	    			public void onClick(DialogInterface dialog, int which) {
        	    				ApplicationPeriodTrackerLite.setFahrenheit();
        	    				((TextView) findViewById(R.id.textview_temperature)).setText(R.string.activity_others_temperature_f);
        	    				dialog.dismiss();
        	    			}
        	    		});
        	    		builder.setNegativeButton("\u2103", new DialogInterface.OnClickListener() {
        	    			
        	    			@Override
        	    			public void onClick(DialogInterface dialog, int which) {
        	    				ApplicationPeriodTrackerLite.setCelsius();
        	    				((TextView) findViewById(R.id.textview_temperature)).setText(R.string.activity_others_temperature_c);
        	    				dialog.dismiss();
        	    			}
        	    		});
        	    		builder.show();
        			}
        		});
        		builder.setNegativeButton("kg", new DialogInterface.OnClickListener() {
        			
        			@Override
        			public void onClick(DialogInterface dialog, int which) {
        				ApplicationPeriodTrackerLite.setKg();
        				((TextView) findViewById(R.id.textview_weight)).setText(R.string.activity_others_weight_kg);
        				dialog.dismiss();
        				AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAddNote.this);
        	    		builder.setMessage(R.string.dialog_temperature);
        	    		builder.setPositiveButton("\u2109", new DialogInterface.OnClickListener() {
        	    			
        	    			@Override
        	    			public void onClick(DialogInterface dialog, int which) {
        	    				ApplicationPeriodTrackerLite.setFahrenheit();
        	    				((TextView) findViewById(R.id.textview_temperature)).setText(R.string.activity_others_temperature_f);
        	    				dialog.dismiss();
        	    			}
        	    		});
        	    		builder.setNegativeButton("\u2103", new DialogInterface.OnClickListener() {
        	    			
        	    			@Override
        	    			public void onClick(DialogInterface dialog, int which) {
        	    				ApplicationPeriodTrackerLite.setCelsius();
        	    				((TextView) findViewById(R.id.textview_temperature)).setText(R.string.activity_others_temperature_c);
        	    				dialog.dismiss();
        	    			}
        	    		});
        	    		builder.show();
        			}
        		});
        		builder.show();
        	}
    }

    public void symptompClick(View v) {
    	
        // The tag is "id,name,level" as set in loadSymptoms, with level 0, 1 or 2.
        String tag = (String) v.getTag();
        
        Symptom symptom = new Symptom(tag);
        boolean flag = false;
        int delete = -1;
        // Tapping the level that is already selected marks the entry for removal, and tapping
        // another level replaces its level. Removal waits until after the loop so the indices stay
        // valid.
        for (int i = 0; i < symptomList.size(); i++) {
            if (symptomList.get(i).name.equals(symptom.name) && symptomList.get(i).id.equals(symptom.id)) {
                if (symptom.state.equals(symptomList.get(i).state)) delete = i;
                flag = true;
                symptomList.get(i).state = symptom.state;
            }
        }
        if (!flag) symptomList.add(symptom);
        if (delete != -1) symptomList.remove(delete);
        
        // Repaints with the drawable name plus (level + 1), or name plus 0 (the unselected image)
        // after a removal. Example: tag "5,name,1" uses name2. Nothing is repainted when the id
        // lookup returns 0.
        int id = getResources().getIdentifier("2000" + symptom.id, "id", getPackageName());
        if (id != 0) {
            View view = findViewById(id);
            int state = Integer.parseInt(symptom.state) + 1;
            if (delete != -1) state = 0;
            int imageId = getResources().getIdentifier(symptom.name + state, "drawable", getPackageName());
            
            view.setBackgroundResource(imageId);
        }
        
        logList();
    }

    /**
     * The mood string is a list of mood ids joined by ", ", for example "3, 7, 12". A checked
     * toggle appends its id. An unchecked toggle clears the string when its id is the only entry,
     * and otherwise removes that entry from the list.
     */
    public void moodClick(View v) {

        String tag = (String) v.getTag();
        // The tag holds the mood name, while the stored list uses its id.
        int id = ApplicationPeriodTrackerLite.getDatabaseUtilities().getMoodIdByName(tag);
        ToggleButton mood = (ToggleButton) v;
        if (mood.isChecked())
            if (moods.length() == 0) {
                moods += id;
            } else
                moods += ", " + id;
        else if (moods.equals("" + id)) moods = "";
        else {
            // Spaces are stripped so "3, 7, 12" splits into 3, 7 and 12; remove drops only the
            // first equal entry.
            ArrayList<String> ids = new ArrayList<String>(Arrays.asList(moods.replace(" ", "").split(",")));
            ids.remove("" + id);
            moods = TextUtils.join(", ", ids);
        }
        
        Log.d("moodClick", "moods->" + moods);
        
    }

    public void infoClick(View v) {
    }

    public void onClickFertility(View v) {
        Intent intent = new Intent(this, ActivityOthersFertility.class);
        intent.putExtra("fertility_data", fertData);
        // Re-arms the fertility load so the returned values appear when onResume reloads the
        // Others tab.
        startActivityForResult(intent,1222);
        shouldLoadFertility=true;
    }    
    
    private void onClickPills() {
        // Rebuilds the pills string from the current checks so the pill screen sees toggles that
        // are not yet saved.
        getSavedPills();
        Intent intent = new Intent(this, ActivityOthersPills.class);
        intent.putExtra("saved_pills", pills);
        startActivityForResult(intent,1223);
        shouldLoadPills = true;
    }

    private void saveData() {
    	Log.d("AddNote", "saveData");
        // Records a save event with the analytics tracker before anything is written.
        GoogleAnalytics myInstance = GoogleAnalytics.getInstance(getApplicationContext());
        Tracker myDefault = myInstance.getDefaultTracker();
        myDefault.trackEvent("add_note_page", "add_note_saved", "add_note_saved", 0L);
        // Stored as 0 or 1.
        int intimate = this.intimate ? 1 : 0;
        EditText remarksEdit = (EditText) findViewById(R.id.edittext_notes);
        String remark = "";
        if (remarksEdit != null) remark = remarksEdit.getText().toString();
        EditText weightEdit = (EditText) findViewById(R.id.edittext_weight);
        EditText tempEdit = (EditText) findViewById(R.id.edittext_temperature);
       
        try {
        	// A decimal comma is accepted: "36,6" is parsed as 36.6. A field emptied after the Others
        	// tab filled it clears the value. Input that still fails to parse leaves the value loaded
        	// in onCreate in place.
        	if (weightEdit.length() > 0) weight = Float.parseFloat(weightEdit.getText().toString().replace(',', '.'));
        	else if (!shouldLoadTempWeight) weight = 0;
        } catch (NumberFormatException e) {
        }      
        try {
        	if (tempEdit.length() > 0) temperature = Float.parseFloat(tempEdit.getText().toString().replace(',', '.'));
        	else if (!shouldLoadTempWeight) temperature = 0;
        } catch (NumberFormatException e) {
        }
        
        //store weight in lbs and temperature in Celsius
        if (!ApplicationPeriodTrackerLite.isLbs() && weight != 0) weight = ApplicationPeriodTrackerLite.kgToLbs(weight);
        if (!ApplicationPeriodTrackerLite.isCelsius() && temperature != 0) temperature = ApplicationPeriodTrackerLite.fahrenheitToCelsius(temperature);
                                                
        String symptoms = getSymptoms();    
        String moods = this.moods;
        
        //save ovulated today
        Periods ovulated = new Periods(0, 4, 0, yyyymmdd);
        if (fertData != null && fertData.isOvulatedToday()) {
        	ApplicationPeriodTrackerLite.getDatabaseUtilities().insertPeriod(ovulated);
        } else {
        	ApplicationPeriodTrackerLite.getDatabaseUtilities().deletePeriod(ovulated);
        }
        
        int cm = fertData != null ? fertData.getCervicalMucus() : 0;
        int coPosition = fertData != null ? fertData.getCervicalPosition() : 0;
        int coTexture = fertData != null ? fertData.getCervicalTexture() : 0;
        int coOpening = fertData != null ? fertData.getCervicalOpening() : 0;
        // Refreshes the pills string from the checks before testing for data.
        getSavedPills();
        Log.d("saveData", "pills.-> " + pills);
        // pill is always written as 0 here.
        int pill = 0;
        // A row whose fields are all empty or zero counts as no data: an existing row is deleted
        // and no new row is inserted.
        boolean hasData = intimate != 0 || !remark.equals("") || weight != 0 || temperature != 0 || !symptoms.equals("") || !moods.equals("") || !pills.equals("") || cm != 0 || coPosition != 0 || coTexture != 0 || coOpening != 0;
        
        if (edit) {
        	if (hasData) {
        		Log.d("saveData", "pills..-> " + pills);
        		ApplicationPeriodTrackerLite.getDatabaseUtilities().updateNoteByYyyymmdd(new Ptnotes2(0, yyyymmdd, intimate, remark, weight, temperature, symptoms, moods, pills, cm, coPosition, coTexture, coOpening, pill));
        	} else {
        		ApplicationPeriodTrackerLite.getDatabaseUtilities().deleteNoteByYyyymmdd(yyyymmdd);
        	}
        } else {
        	if (hasData) {
        		Log.d("saveData", "pills...-> " + pills);
        		ApplicationPeriodTrackerLite.getDatabaseUtilities().insertNote(new Ptnotes2(0, yyyymmdd, intimate, remark, weight, temperature, symptoms, moods, pills, cm, coPosition, coTexture, coOpening, pill));
        	}
        }
        // The widget and the alarms are refreshed even when nothing was written.
        ApplicationPeriodTrackerLite.updateWidget(this);

    	ActivityAlert.refreshAlarms(this);
    }

    private String getSymptoms() {
    	
        // Joins the entries as id:level with commas between them and no trailing comma. Example:
        // ids 5 and 8 at levels 1 and 0 give "5:1,8:0", and an empty list gives "".
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < symptomList.size(); i++) {
        	Symptom symptom = symptomList.get(i);
        	builder.append(symptom.id);
            builder.append(':');
            builder.append(symptom.state);
            if (i != symptomList.size() - 1) {
                builder.append(',');
            }
        }
        return builder.toString();
    }

    private void setTab(View v) {
        TextView tab1 = (TextView) findViewById(R.id.add_note_tab1);
        TextView tab2 = (TextView) findViewById(R.id.add_note_tab2);
        TextView tab3 = (TextView) findViewById(R.id.add_note_tab3);
        TextView tab4 = (TextView) findViewById(R.id.add_note_tab4);
        // Clears all four tabs before highlighting the tapped one, whose drawable name is the skin
        // prefix plus bg_tab_selected.
        tab1.setBackgroundColor(Color.TRANSPARENT);
        tab1.setTextColor(Color.BLACK);
        tab2.setBackgroundColor(Color.TRANSPARENT);
        tab2.setTextColor(Color.BLACK);
        tab3.setBackgroundColor(Color.TRANSPARENT);
        tab3.setTextColor(Color.BLACK);
        tab4.setBackgroundColor(Color.TRANSPARENT);
        tab4.setTextColor(Color.BLACK);
        v.setBackgroundResource(getResources().getIdentifier(ApplicationPeriodTrackerLite.getSkin() + "bg_tab_selected", "drawable", getPackageName()));
        ((TextView) v).setTextColor(Color.WHITE); 
    }
    
    private void logList() {
    }
   
    private void refreshTexts() {
    	TextView textViewToday = (TextView) findViewById(R.id.textview_today);
        View textViewDummyToday = findViewById(R.id.dummy_today);
        // The cycle day is counted from today, not from the day being edited.
        Periods lastStartPeriod = ApplicationPeriodTrackerLite.getDatabaseUtilities().getLastStartPeriod();
        int cycleDay = 0;
        
        if (lastStartPeriod != null) {
        	Calendar	today = Calendar.getInstance(),
        				lastStartPeriodCal = CalendarView.getCalendarFromYyyymmdd(lastStartPeriod.getYyyymmdd());
			// Both calendars are set to midnight so only whole days count.
			today.set(Calendar.HOUR_OF_DAY, 0);
			today.set(Calendar.MINUTE, 0);
			today.set(Calendar.SECOND, 0);
			today.set(Calendar.MILLISECOND, 0);
			lastStartPeriodCal.set(Calendar.HOUR_OF_DAY, 0);
			lastStartPeriodCal.set(Calendar.MINUTE, 0);
			lastStartPeriodCal.set(Calendar.SECOND, 0);
			lastStartPeriodCal.set(Calendar.MILLISECOND, 0);
        	// Days between the two midnights, rounded so that a 23- or 25-hour day still counts as
        	// one, plus 1. Example: a start two days before today gives 172800 seconds, which is 2
        	// days, so cycle day 3; the start day itself is day 1.
        	cycleDay = (int) Math.round((((today.getTimeInMillis() -  lastStartPeriodCal.getTimeInMillis())/1000)*(1.0)/60/60/24))+1;            
	        ((TextView) findViewById(R.id.textview_last_period)).setText(CalendarView.getDateString(lastStartPeriodCal, true));
	        // The next period is the last start plus the average cycle length.
	        lastStartPeriodCal.add(Calendar.DAY_OF_MONTH, ApplicationPeriodTrackerLite.getAverageCycleLength());
	        ((TextView) findViewById(R.id.textview_next_period)).setText(CalendarView.getDateString(lastStartPeriodCal, true));
        }
        
        else {
        	((TextView) findViewById(R.id.textview_last_period)).setText(R.string.none);
        	((TextView) findViewById(R.id.textview_next_period)).setText(R.string.none);
        }
        
        // A last start after today gives zero or less, and the cycle-day row is then hidden.
        if (cycleDay > 0) {
            textViewDummyToday.setVisibility(View.VISIBLE);
        	textViewToday.setVisibility(View.VISIBLE);
            textViewToday.setText(getString(R.string.activity_notes_cycle_day) + cycleDay);
        } else {
            textViewDummyToday.setVisibility(View.INVISIBLE);
        	textViewToday.setVisibility(View.INVISIBLE);
        }
    }
    
    private boolean checkForTooAdvancedPeriod() {
        // Returns true after showing the warning when the day lies too far ahead; the caller then
        // skips recording the start.
        boolean result = ApplicationPeriodTrackerLite.isDateFarFromFuture(yyyymmdd);
		if (result) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        String text = getString(R.string.too_far_from_future_period_alert);
	        builder.setMessage(text);
	        builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
	
	            @Override
	            public void onClick (DialogInterface dialog, int which){
	                ((ToggleButton) findViewById(R.id.toggle_period_started)).setChecked(false);
	            }
	        });
	        AlertDialog dialog = builder.create();
	        dialog.show();
		}
		return result;
	}
    
    private void loadNotes() {
    	if (!ApplicationPeriodTrackerLite.isHideIntimacy()) {
    		findViewById(R.id.dummy_intimate).setVisibility(View.VISIBLE); 
    		findViewById(R.id.include_intimate).setVisibility(View.VISIBLE);
    	} else {
    		findViewById(R.id.dummy_intimate).setVisibility(View.GONE);
    		findViewById(R.id.include_intimate).setVisibility(View.GONE);
    	}
    	
    	refreshTexts();
        
        // When a toggle was unchecked, setChecked fires its listener, so an existing marker is
        // rewritten through the update path and, for a start, the far-future check runs again. The
        // toggles are only ever checked here, never unchecked.
        boolean startPeriodOnDateExists = ApplicationPeriodTrackerLite.getDatabaseUtilities().periodOnDateExists(yyyymmdd, 0);
        if (startPeriodOnDateExists) ((ToggleButton) findViewById(R.id.toggle_period_started)).setChecked(true);
        boolean endPeriodOnDateExists = ApplicationPeriodTrackerLite.getDatabaseUtilities().periodOnDateExists(yyyymmdd, 1);
        if (endPeriodOnDateExists) ((ToggleButton) findViewById(R.id.toggle_period_ended)).setChecked(true);

        Ptnotes2 ptnote = ApplicationPeriodTrackerLite.getDatabaseUtilities().getNotesForDay(yyyymmdd);
		// The remark and intimacy are copied from the row only on the first load, so text typed
		// before a resume is kept.
		if (ptnote != null && !hasLoadedNotes) {
			((EditText) findViewById(R.id.edittext_notes)).setText(ptnote.getRemark());
            intimate = ptnote.getIntimate() == 1;
            ((ToggleButton) findViewById(R.id.toggle_intimate)).setChecked(intimate);
        }
        hasLoadedNotes = true;
    } 
    
    private void loadSymptoms() {
    	
        LinearLayout symptomsRoot = (LinearLayout) findViewById(R.id.linearlayout_symptoms);
        // The rows are rebuilt from scratch on each call, from the visible symptoms.
        symptomsRoot.removeAllViews();
        ArrayList<Symptoms> symptoms = ApplicationPeriodTrackerLite.getDatabaseUtilities().getAllVisibleSymptoms();
        Symptoms symptom;
        LayoutInflater inflater = LayoutInflater.from(this);
        View row;
              
        
        for (Symptoms s : symptoms) {
        	symptom = s;
        	row = inflater.inflate(R.layout.single_symptom_layout, null);
        	// The "flow" symptom is labelled flow during a period and spotting otherwise.
        	if (symptom.getImageName().equals("flow")) {
        		if (inPeriod) ((TextView)row.findViewById(R.id.tab_symptom_text)).setText(R.string.activity_symptoms_flow);
        		else ((TextView)row.findViewById(R.id.tab_symptom_text)).setText(R.string.activity_symptoms_spotting);
        	} else {
        		((TextView)row.findViewById(R.id.tab_symptom_text)).setText(TranslationHelper.getTranslation(symptom.getName(), this));
        	}
        	
        	// Suffix 0 is the unselected image; suffixes 1 to 3 match levels 0 to 2.
        	int imageId = getResources().getIdentifier(symptom.getImageName() + "0", "drawable", getPackageName());
        	View layout1 = row.findViewById(R.id.tab_symptom_bg);
        	layout1.setBackgroundResource(imageId);
        	
        	View view1 = row.findViewById(R.id.view_symptom_1);
        	View view2 = row.findViewById(R.id.view_symptom_2);
        	View view3 = row.findViewById(R.id.view_symptom_3);
        	// Each of the three level views carries "id,name,level" for symptompClick.
        	view1.setTag(symptom.getId() + "," + symptom.getImageName() + "," + 0);
        	view2.setTag(symptom.getId() + "," + symptom.getImageName() + "," + 1);
        	view3.setTag(symptom.getId() + "," + symptom.getImageName() + "," + 2);
        	// The background view gets the id "2000" plus the symptom id, so id 5 becomes 20005;
        	// the restore loop below finds the view by that id.
        	layout1.setId(Integer.parseInt(new StringBuilder("2000").append(symptom.getId()).toString()));
        	symptomsRoot.addView(row);
        	inflater.inflate(R.layout.separator_line_lightgray, symptomsRoot);
        }        		
        try {
        	// Drops the separator added after the last row.
        	symptomsRoot.removeViewAt(symptomsRoot.getChildCount()-1); 
        } catch (NullPointerException e) {}
        // Selection is restored from the in-memory list, so levels tapped since onCreate are kept.
        for (Symptom selected : symptomList) {
    			String id1 = selected.id;
    			String state = selected.state;
    			String name = selected.name;
    			int viewId = 0;
            	try {
            		// An id that does not parse leaves viewId at 0, and that entry is skipped.
            		viewId = Integer.parseInt(new StringBuilder("2000").append(id1).toString());
            	} catch (NumberFormatException e) {
                	e.printStackTrace();
                }
                if (viewId != 0) {
                    View view = findViewById(viewId);
                    int imageId = getResources().getIdentifier(name + (Integer.parseInt(state) + 1), "drawable", getPackageName());
                    if (view != null) view.setBackgroundResource(imageId);
                }
    		}
          
    }
   
    private void loadMoods2() {
    	Log.d("Add Note", "loadMoods2");
        LinearLayout moodsLayout = (LinearLayout) findViewById(R.id.linearlayout_moods);
        if (moodsLayout != null) moodsLayout.removeAllViews();
        ArrayList<Moods> _moods = ApplicationPeriodTrackerLite.getDatabaseUtilities().getAllVisibleMoods();
        Moods mood1;
        Moods mood2;
        Moods mood3;
        // Moods go three to a row and four rows to a page, both counts rounded up. Example: 14
        // moods give 5 rows and 2 pages, and the second page holds one row with two moods.
        int numOfRows = _moods.size() / 3;
		if (numOfRows * 3 < _moods.size()) numOfRows++;
		int numOfPages = numOfRows / 4;
		if (numOfPages * 4 < numOfRows) numOfPages++;
		View rowLayout;
		int k=0;;
		LayoutInflater inflater = LayoutInflater.from(this);
        for (int i=0; i < numOfPages; i++){
			LinearLayout.LayoutParams layoutParams= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			LinearLayout layout1 = new LinearLayout(this);
			layout1.setLayoutParams(layoutParams);
			layout1.setOrientation(LinearLayout.VERTICAL);
			moodsLayout.addView(layout1);
		
			for (int j=0;j<4;j++){
				
				// k counts the moods placed across all pages; the loops stop once it reaches the
				// list size.
				if (k >= _moods.size()) break;
				mood1 = _moods.get(k);
				k++;
				rowLayout = inflater.inflate(R.layout.row_three_moods, null);
				layout1.addView(rowLayout);
				
				View mood1ImageView = rowLayout.findViewById(R.id.image_mood_1);
				// Only slots that receive a mood are made visible, so a short last row shows fewer
				// than three.
				mood1ImageView.setVisibility(View.VISIBLE);
				TextView textView1 = (TextView) rowLayout.findViewById(R.id.text_mood_1);
				textView1.setVisibility(View.VISIBLE);
				textView1.setText(TranslationHelper.getTranslation(mood1.getName(), this));
				// The tag holds the mood name, which moodClick turns back into an id.
				mood1ImageView.setTag(mood1.getName());
				// The drawable name is btn_ plus the image name with underscores removed and
				// spaces turned into underscores; when no drawable matches, the background is left
				// unchanged.
				String imageName1 = mood1.getImageName().replace("_", "");
				imageName1 = imageName1.replace(" ", "_");
				int _id1 = getResources().getIdentifier("btn_" + imageName1, "drawable", getPackageName());
				if (_id1 != 0) mood1ImageView.setBackgroundResource(_id1);   
	            // The view id is "1000" plus the mood id, so id 7 becomes 10007; the restore loop
	            // below checks toggles by that id.
	            mood1ImageView.setId(Integer.parseInt("1000" + mood1.getId()));
	            if (k == _moods.size()) {
	            	break;
	            }
	            mood2 = _moods.get(k);
	            k++;
				View mood2ImageView = rowLayout.findViewById(R.id.image_mood_2);
				mood2ImageView.setVisibility(View.VISIBLE);
				TextView textView2 = (TextView) rowLayout.findViewById(R.id.text_mood_2);
				textView2.setVisibility(View.VISIBLE);
				textView2.setText(TranslationHelper.getTranslation(mood2.getName(), this));
				mood2ImageView.setTag(mood2.getName());
				String imageName2 = mood2.getImageName().replace("_", "");
				imageName2 = imageName2.replace(" ", "_");
				int _id2 = getResources().getIdentifier("btn_" + imageName2, "drawable", getPackageName());
				if (_id2 != 0) mood2ImageView.setBackgroundResource(_id2);   
	            mood2ImageView.setId(Integer.parseInt("1000" + mood2.getId()));
	            if (k == _moods.size()) {
	            	break;
	            }
	            
				mood3 = _moods.get(k);
				k++;
				if (mood3 == null) break;
				View mood3ImageView = rowLayout.findViewById(R.id.image_mood_3);
				mood3ImageView.setVisibility(View.VISIBLE);
				TextView textView3 = (TextView) rowLayout.findViewById(R.id.text_mood_3);
				textView3.setVisibility(View.VISIBLE);
				textView3.setText(TranslationHelper.getTranslation(mood3.getName(), this));
				mood3ImageView.setTag(mood3.getName());
				String imageName3 = mood3.getImageName().replace("_", "");
				imageName3 = imageName3.replace(" ", "_");
				int _id3 = getResources().getIdentifier("btn_" + imageName3, "drawable", getPackageName());
				if (_id3 != 0) mood3ImageView.setBackgroundResource(_id3);   
	            mood3ImageView.setId(Integer.parseInt("1000" + mood3.getId()));
			}            
						
		}

        // Checks the toggle for each mood in the current string; ids that do not parse or have no
        // view are skipped.
        if (!this.moods.equals("")) {
        	String[] moods = this.moods.split(",");
            for (int i = 0; i < moods.length; i++) {
            	int viewId = 0;
            	try {
            		viewId = Integer.parseInt("1000" + moods[i].replace(" ", ""));
            	} catch (NumberFormatException e) {
                	
                }
                if (viewId != 0) {
                	ToggleButton toogle = (ToggleButton) findViewById(viewId);
                    if (toogle != null) toogle.setChecked(true);
                }
            }
        }
    }

    private void loadOthers(){
    	// Each part loads the first time the tab is shown and again only after its flag is
    	// re-armed.
    	if(shouldLoadFertility){ 
    		loadFertility();
    		shouldLoadFertility = false;
    	}
    	if(shouldLoadPills){ 
    		loadPills();
    		shouldLoadPills = false;
    	}
    	if(shouldLoadTempWeight){
    		loadTempWeight();
    		shouldLoadTempWeight = false;
    	}
        
    }
    
    private void loadFertility(){
    	if(fertData != null) {
    		TextView fertText = (TextView) findViewById(R.id.textview_cervical_mucus);
    		StringBuilder builder = new StringBuilder();
    		// Builds a comma-separated summary of the non-zero fields; when all three cervix
    		// fields are -1 they are skipped together. The trailing ", " is trimmed below.
    		if(fertData.isOvulatedToday()) builder.append(ActivityOthersFertility.FertilityData.getOvulatedString(fertData.isOvulatedToday())).append(", ");
    		if(fertData.getCervicalMucus() != 0) builder.append(ActivityOthersFertility.FertilityData.getCervicalMucus(fertData.getCervicalMucus())).append(", ");
    		if(fertData.getCervicalPosition() == -1 &&
    		   fertData.getCervicalTexture() == -1 &&
    		   fertData.getCervicalOpening() == -1){
    		} else{
    			if(fertData.getCervicalPosition() != 0) builder.append(ActivityOthersFertility.FertilityData.getCoPosition(fertData.getCervicalPosition())).append(", ");
    			if(fertData.getCervicalTexture() != 0) builder.append(ActivityOthersFertility.FertilityData.getCoTexture(fertData.getCervicalTexture())).append(", ");
    			if(fertData.getCervicalOpening() != 0) builder.append(ActivityOthersFertility.FertilityData.getCoOpening(fertData.getCervicalOpening())).append("");
    		}
    		String text =builder.toString();
    		Log.d("LOG", "Fertility: " + text);
    		if(text.endsWith(", ")) text = text.substring(0, text.length()-2);
    		fertText.setText(text);
    	}
    }
    
    private void loadPills(){
    	
    	iteratePills();
        
    }
    
    private void loadTempWeight(){
    	if(!ApplicationPeriodTrackerLite.isCelsius()) ((TextView)findViewById(R.id.textview_temperature)).setText(R.string.activity_others_temperature_f);
        else ((TextView)findViewById(R.id.textview_temperature)).setText(R.string.activity_others_temperature_c);
        // Only the kg label is set here; for lbs the label is left as it already is.
        if(!ApplicationPeriodTrackerLite.isLbs()) ((TextView)findViewById(R.id.textview_weight)).setText(R.string.activity_others_weight_kg);
        
    ((EditText) findViewById(R.id.edittext_temperature)).setText("");
        
	    // %.2f uses the default locale and may write a decimal comma, which saveData turns back
	    // into a point. Both 0.0 and 32.0 leave the field blank; 32 is 0 degrees Celsius expressed
	    // in Fahrenheit.
	    String tempTemperature = String.format("%.2f", (Float)temperature);
	    if(temperature != 0.0 && temperature != 32.0) ((EditText) findViewById(R.id.edittext_temperature)).setText(tempTemperature);
	                 
	    ((EditText) findViewById(R.id.edittext_weight)).setText("");
	                
	    String tempWeight = String.format("%.2f", (Float) weight);
	    if(weight != 0.0) ((EditText) findViewById(R.id.edittext_weight)).setText(tempWeight);
	    
    }
    
    
    private void changeDot(int n) {
    	
    }

    
    
    private void getSavedPills() {
    	// Joins the checked ids with commas and no spaces. Example: ids 3 and 9 give "3,9", and an
    	// empty list gives "".
    	pills="";
		if(savedPillsIDArray.size()>0){
			for(int i=0;i<savedPillsIDArray.size();i++){
				pills += savedPillsIDArray.get(i)+",";
			}
			pills = pills.substring(0, pills.length() - 1);
		}
	   	 
	}
    
     
    private void transferPillsToArray() {
    	// Replaces the checked ids rather than merging them; a null or empty string leaves the
    	// list empty.
    	savedPillsIDArray.clear();
		if(pills != null && pills.length() > 0){
	    
			String[] pillsStringArray = pills.split(",");
			for(int i = 0; i < pillsStringArray.length; i++){
				savedPillsIDArray.add(pillsStringArray[i]);
			}
		}
		
	}
    
    
	private void iteratePills() {
	    
		// Redraws the pill list: one row per visible pill, with a check image that reflects
		// savedPillsIDArray, followed by an add/edit row that opens the pill screen.
		ArrayList<Pill> pillsFromDb = ApplicationPeriodTrackerLite.getDatabaseUtilities().getAllVisiblePill();
		
		pillsList= new ArrayList<Pill>();	
		if(pillsFromDb!=null && !pillsFromDb.isEmpty()){
			
				for(Pill p : pillsFromDb) {
					pillsList.add(p);
				}
			
		}
		
		pillsRowLayout = (LinearLayout) findViewById(R.id.pills_row_layout);
		 
		LinearLayout mainStatic = new LinearLayout(this);
		mainStatic.setOrientation(LinearLayout.VERTICAL);
		mainStatic.removeAllViews();
		pillsRowLayout.removeAllViews();
		
		pillsRowLayout.addView(mainStatic);	
		LayoutInflater inflaterStatic = getLayoutInflater();
    
		if(pillsList!=null && pillsList.size()>0){ 
			for(Pill s : pillsList){
		
				View rowViewStatic = inflaterStatic.inflate(R.layout.list_item_pill, null, true);
				rowViewStatic.setTag(s.getId());
				rowViewStatic.setOnClickListener(new OnClickListener() {
        	
					@Override
					public void onClick(View v) {
						
						
						
					}      
				});
        	
				((TextView)rowViewStatic.findViewById(R.id.textview_pill_name)).setText(s.name);
				((TextView)rowViewStatic.findViewById(R.id.textview_pill_name)).setTypeface(null,Typeface.NORMAL);   
		   	
			
				// The pill shows as checked when its id is among the saved ids.
				boolean isSelected = isPillsSaved(s);
						
				ImageView chkImage = (ImageView)rowViewStatic.findViewById(R.id.selected_pill_imageview);
				// Tapping the check image, not the row, toggles the pill; the image's tag holds
				// the Pill.
				chkImage.setOnClickListener(new OnClickListener() {
        		
					@Override
					public void onClick(View v) {
						changeSwitchValue(v);
					}
				});
				
				chkImage.setTag(s);
				chkImage.setSelected(isSelected);
					
				
				mainStatic.addView(rowViewStatic);
				View separatorViewStatic = inflaterStatic.inflate(R.layout.separator_line_lightgray, null, true);
				mainStatic.addView(separatorViewStatic);
				
				
			}
		}
        
		View rowViewStatic = inflaterStatic.inflate(R.layout.list_item_generic, null, true);
		rowViewStatic.setTag("add_edit");
		rowViewStatic.setOnClickListener(new OnClickListener() {
        	
			@Override
			public void onClick(View v) {
			
				onClickPills();
			}
		});
        	
		TextView label = ((TextView)rowViewStatic.findViewById(R.id.textview_generic_name));
		
		label.setText(getString(R.string.add_edit_pills_text));
		label.setTypeface(null,Typeface.NORMAL);
		mainStatic.addView(rowViewStatic);

	}


	public void changeSwitchValue(View v) {
		
		
		Pill p = (Pill) v.getTag();
		// The view's selected state decides the direction: a selected view removes the id string
		// and an unselected one adds it; only the first matching entry is removed.
		boolean isSelected = v.isSelected();
		if(isSelected){
			
			savedPillsIDArray.remove(String.valueOf(p.getId()));
		} else {
			
			 savedPillsIDArray.add(String.valueOf(p.getId()));
		}
		v.setSelected(!isSelected);
		
		Log.d("changeSwitchValue", "savedPillsIDArray->" + savedPillsIDArray);
		
		
	}
	
	private boolean isPillsSaved(Pill p) {
    	
    	if(savedPillsIDArray!=null) {
    		for(int i=0;i<savedPillsIDArray.size();i++) {
    			String pillID = savedPillsIDArray.get(i);
    			
    			// Each saved entry must parse as an integer for this comparison.
    			if(p.getId()== Integer.parseInt(pillID)){
    				return true;
    			}
    		}
    	}
    	return false;
    }

    
    //------------ Custom Classes -----------------
    
    public class Symptom {

        /**
         * All three fields stay strings; the level is parsed with Integer.parseInt where an image
         * suffix is needed.
         */
        public String id;
        public String name;
        public String state;

        /**
         * Splits an "id,name,level" tag; the tag needs at least three parts.
         */
        public Symptom (String tag) {
            String[] tags = tag.split(",");
            this.id = tags[0];
            this.name = tags[1];
            this.state = tags[2];
        }

        /**
         * Used when rebuilding entries from the stored string, with the fields set afterwards.
         */
        public Symptom () {
        }
    }
}
