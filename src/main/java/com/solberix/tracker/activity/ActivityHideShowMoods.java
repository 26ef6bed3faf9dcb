/*
 * Lists moods in two sections: built-in moods, whose toggles set a hidden flag, and custom moods,
 * which can be added, edited or deleted. fillViews reloads every mood from the database and
 * rebuilds both sections from scratch. It runs on each resume, after edit mode is toggled and
 * after a delete. Custom rows are reached through the images and buttons lists, whose positions
 * match the view ids set in fillEditViews. editMode and deleteMode decide whether a tap on a row
 * opens the edit screen.
 */
package com.solberix.tracker.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.container.Moods;
import com.solberix.tracker.utils.NewDatabaseUtilities;
import com.solberix.tracker.utils.TranslationHelper;

import java.util.ArrayList;

public class ActivityHideShowMoods extends SuperActivity
{
	
	private static final String TAG = "PeriodTrackerLite";
	private NewDatabaseUtilities db;
	
	private LinearLayout layoutForInflate;
	/**
	 * Shows the delete and edit controls on custom rows. It is reset to false on each resume and
	 * flipped by editClick.
	 */
	private boolean editMode;
	/**
	 * Set while a row's delete button is revealed, which stops onClickLayout from opening the edit
	 * screen. It is cleared whenever rows are rebuilt.
	 */
	private boolean deleteMode;
	private Animation rotate;
	/**
	 * Per-row controls for custom moods, indexed by the id given to each row's image; rebuilt on
	 * every fillViews.
	 */
	private ArrayList<Button> buttons;
	private ArrayList<ImageView> images;
	/**
	 * Moods are split by getCustom(): 1 goes to customMoods, and any other value goes to
	 * nonCustomMoods.
	 */
	private ArrayList<Moods> customMoods;
	private ArrayList<Moods> nonCustomMoods;
	private ArrayList<Moods> arrayMoods;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hide_show_moods);
		// Shared database helper from the application object, used to load, look up and delete
		// moods.
		db = ApplicationPeriodTrackerLite.getDatabaseUtilities();
	}
	
	@Override 
	protected void onResume()
	{
		super.onResume();
		applySkin();			
		// Returning to the screen always leaves edit mode before the lists are rebuilt.
		editMode=false;
		fillViews();
	}
	
	private void fillViews()
	{
		
		// get all the custom moods first
		arrayMoods = db.getAllMoods();
		customMoods = new ArrayList<Moods>();
		if ( arrayMoods != null && !arrayMoods.isEmpty() )
		{
			for (Moods moods : arrayMoods)
			{
				if (moods.getCustom() == 1)
				{
					customMoods.add(moods);
				}
			}
		}
	
		// get non-custom moods
		nonCustomMoods = new ArrayList<Moods>();
		if ( arrayMoods != null && !arrayMoods.isEmpty() )
		{
			for (Moods moods : arrayMoods)
			{
				if (moods.getCustom() != 1)
				{
					nonCustomMoods.add(moods);
				}
			}
		}
		
		
		// display static moods
		LinearLayout layoutForInflateStatic = (LinearLayout) findViewById(R.id.layout_for_inflate_static);
		LayoutInflater inflaterStatic = getLayoutInflater();

		View separatorViewStatic = null;
		LinearLayout mainStatic = new LinearLayout(this);
		mainStatic.setOrientation(LinearLayout.VERTICAL);
    	mainStatic.removeAllViews();
    	// Both containers are cleared before reuse, so repeated calls replace the rows rather than
    	// adding a second copy.
    	layoutForInflateStatic.removeAllViews();
    	layoutForInflateStatic.addView(mainStatic);	
		for (final Moods mood : nonCustomMoods)
		{
			final View rowViewStatic = inflaterStatic.inflate(R.layout.list_add_new_symptom, null, true);
			separatorViewStatic = inflaterStatic.inflate(R.layout.separator_line_lightgray, null, true);
			TextView textViewSymptomName = (TextView) rowViewStatic.findViewById(R.id.textview_symptom_name);
			
			textViewSymptomName.setText(TranslationHelper.getTranslation(mood.getName(), this));
			
			ToggleButton toggle = (ToggleButton) rowViewStatic.findViewById(R.id.toggle);
			// A toggle that is on means the mood is shown: hidden 0 checks it, and any other value
			// leaves it off.
			if (mood.getHidden() == 0)
				toggle.setChecked(true);
			else
				toggle.setChecked(false);
			toggle
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
					{
						@Override
						public void onCheckedChanged(
								CompoundButton buttonView,
								boolean isChecked) 
						{
								// The value is inverted on write, so switching the toggle off
								// stores the mood as hidden.
								ApplicationPeriodTrackerLite.setHiddenMood(
										mood.getId(), !isChecked);
						}
					});
			mainStatic.addView(rowViewStatic);
			mainStatic.addView(separatorViewStatic);
		}
		// Each row is followed by a separator, and the one after the last row is removed here. For
		// example, three moods give row, line, row, line, row.
		mainStatic.removeView(separatorViewStatic);
		
		
		// Now do the same for the custom moods
		layoutForInflate = (LinearLayout) findViewById(R.id.layout_for_inflate);
		// Reset before the custom rows are built, so each row's index, and so its view id, starts
		// again at 0.
		images = new ArrayList<ImageView>();
		buttons = new ArrayList<Button>();
		LayoutInflater inflater = getLayoutInflater();

		LinearLayout main = new LinearLayout(this);
		main.setOrientation(LinearLayout.VERTICAL);
    	main.removeAllViews();
    	layoutForInflate.removeAllViews();
    	layoutForInflate.addView(main);
		View addNewSymptomView = inflater.inflate(R.layout.list_override_add_new_mood, null, true);
		TextView textViewAddNewSymptomName = (TextView) addNewSymptomView.findViewById(R.id.textview_mood_name);
		textViewAddNewSymptomName.setText(R.string.activity_add_new_mood_titlebar);		
		// The null tag marks the add row, so addNewMoodClick opens an empty add screen. Custom
		// rows carry their Moods object instead.
		addNewSymptomView.setTag(null); //null indicates no tag
		main.addView(addNewSymptomView);		
		
		
		if (customMoods.size() > 0)
		{
			// This first separator divides the add row from the custom rows and is added only when
			// custom moods exist.
			View separatorView = inflater.inflate(R.layout.separator_line_lightgray, null, true);
			main.addView(separatorView);

			for (Moods moods : customMoods)
			{
				View rowView = inflater.inflate(R.layout.list_override_add_new_mood, null, true);
				separatorView = inflater.inflate(R.layout.separator_line_lightgray, null, true);
				rowView.setTag(moods);
					
				TextView textViewMoodName = (TextView) rowView.findViewById(R.id.textview_mood_name);
				//set moodName but get the custom name
				textViewMoodName.setText(moods.getName());
				fillEditViews(rowView, moods.getName());
		
				main.addView(rowView);
				main.addView(separatorView);
			}

			// remove the trailing separator
			main.removeView(separatorView);		
			
		}		
	}	
    
	/**
	 * Registers a custom row's delete image and button, named for the mood: the image and the
	 * edit arrow take the row's index as id, which onClickBeforeDelete and onClickLayout read.
	 * Both show only in edit mode.
	 */
	private void fillEditViews(View rowView, String name)
	{
		ImageView image = (ImageView) rowView.findViewById(R.id.image_before_delete);
		View edit = rowView.findViewById(R.id.image_edit);
		Button button = (Button) rowView.findViewById(R.id.button_delete);
		image.setTag(name);
		button.setTag(name);
		image.setId(images.size());
		edit.setId(images.size());
		image.setVisibility(editMode ? View.VISIBLE : View.GONE);
		edit.setVisibility(editMode ? View.VISIBLE : View.GONE);
		images.add(image);
		buttons.add(button);
		deleteMode = false;
	}

	public void backClick(View view)
	{
		super.onBackPressed();
	}
	
	public void editClick (View view)
	{
    	// Rebuilding is what applies the new mode, because fillEditViews sets the edit controls'
    	// visibility only when rows are created.
    	editMode = !editMode;
    	fillViews();
	}
	
	public void addNewMoodClick(View v)
	{
		Intent myIntent = new Intent(ActivityHideShowMoods.this, ActivityAddNewMood.class);
		if (v.getTag() != null)
		{
			// Rows carry the Moods object, so editing passes the stored name and hidden flag to
			// the add screen.
			Moods mood = (Moods) v.getTag();
			myIntent.putExtra("mood_name", mood.getName());
			myIntent.putExtra("mood_hidden", mood.getHidden());
		}
		startActivity(myIntent);
	}

	public void deleteClick(final View v)
	{
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(getString(R.string.warning));
    	// The tag is the mood name set on the delete button in fillEditViews. It is shown in the
    	// warning and used for the deletion.
    	builder.setMessage(getString(R.string.activity_hide_show_moods_this_cennot) + v.getTag().toString() + getString(R.string.activity_hide_show_moods_will_be))
    	       .setCancelable(false)
    	       .setPositiveButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) 
    	           {
    	                dialog.cancel();
    	           }
    	       }).setNegativeButton("Delete",new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) 
    	           {
    	               dialog.cancel();
    	               // The id is looked up by name before the mood is removed, so notes that use
    	               // it can be cleared first. The screen is then rebuilt from the database.
    	               int idMoods = db.getMoodIdByName(v.getTag().toString());
    	               db.deleteCustomMoodsFromNotes(idMoods);
    	        	   db.deletemood(v.getTag().toString());
    	        	   fillViews();
    	           }
    	       });
    	AlertDialog alert = builder.create();
    	alert.show();
    	Log.d(TAG, "Tag: "+v.getTag().toString());
	}
	
	public void onClickBeforeDelete(View view)
	{
		// The view id is the row index from fillEditViews, so it picks the matching delete button
		// and image. Each tap flips the button between visible and invisible and turns the image
		// one way or the other.
		if (buttons.get(view.getId()).getVisibility() == View.INVISIBLE)
		{
		buttons.get(view.getId()).setVisibility(View.VISIBLE);
			
		rotate = AnimationUtils.loadAnimation(this, R.anim.rotate_left);
		images.get(view.getId()).startAnimation(rotate);
		// setFillAfter keeps the image in its rotated position after the animation ends.
		rotate.setFillAfter(true);
		
			deleteMode = true;
		}
		else
		{
				buttons.get(view.getId()).setVisibility(View.INVISIBLE);
			
				rotate = AnimationUtils.loadAnimation(this, R.anim.rotate_right);
				images.get(view.getId()).startAnimation(rotate);
				rotate.setFillAfter(true);
			
				deleteMode = false;
			}
	}


    public void onClickLayout(View view)
    {
    	// Only a tap in edit mode with no delete button revealed opens the edit screen. The bound
    	// check skips views whose id is not a row index.
    	if (editMode && !deleteMode && view.getId() < images.size())
    	{
			Intent myIntent = new Intent(ActivityHideShowMoods.this, ActivityAddNewMood.class);
			// The mood name comes from the tag of the image at that index, set in fillEditViews.
			myIntent.putExtra("mood_name", images.get(view.getId()).getTag().toString()); 
			startActivity(myIntent);
    	}
    }		
	

	@Override
	protected void applySkin()
	{
		// Re-read on each resume; the title bar, back button and edit button get backgrounds for
		// the current skin.
		this.skinName = ApplicationPeriodTrackerLite.getSkin();
		setBackgroundById(R.id.layout_hide_show_moods_titlebar);
		setBackgroundById(R.id.button_hide_show_moods_back);		
		setBackgroundById(R.id.button_hide_show_moods_edit);
	}
}
