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
import com.solberix.tracker.container.Symptoms;
import com.solberix.tracker.utils.NewDatabaseUtilities;
import com.solberix.tracker.utils.TranslationHelper;

import java.util.ArrayList;

/**
 * Screen that lists built-in symptoms with show/hide toggles, and user-added symptoms that can be
 * opened for editing or deleted.
 */
public class ActivityHideShowSymptoms extends SuperActivity {

    private static final String TAG = "PeriodTrackerLite";

    private LinearLayout layoutForInflate;
    private boolean deleteMode;
    private boolean editMode;
    private Animation rotate;
    private ArrayList<ImageView> images;
    private ArrayList<Button> buttons;
    private ArrayList<Symptoms> arraySymptoms;
    private ArrayList<Symptoms> customSymptoms;
    private ArrayList<Symptoms> nonCustomSymptoms;
    private NewDatabaseUtilities db;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hide_show_symptoms);

        db = ApplicationPeriodTrackerLite.getDatabaseUtilities();
    }

    @Override
    protected void onResume() {
        super.onResume();
        applySkin();
        // Each resume leaves edit mode and rebuilds both lists from the database, so changes made
        // on the add/edit screen show on return.
        editMode = false;
        fillViews();
    }

    /**
     * This method handles the views in the layout and the set up of actions for them
     */
    private void fillViews() {
        // Read again on every rebuild. A null or empty result leaves both groups empty, so only
        // the "add new" row appears.
        arraySymptoms = db.getAllSymptoms();
        customSymptoms = new ArrayList<Symptoms>();
        nonCustomSymptoms = new ArrayList<Symptoms>();

        // We take all the symptoms
        if (arraySymptoms != null && !arraySymptoms.isEmpty()) {

            // and divide them in two groups:
            // non-custom (the ones packed with the application)
            // and custom (the ones added by the user)
            for (final Symptoms s : arraySymptoms) {
                // Only a custom flag of exactly 1 counts as user-added; any other value goes to
                // the built-in group.
                if (s.getCustom() == 1) {
                    customSymptoms.add(s);

                } else {
                    nonCustomSymptoms.add(s);
                }
            }
        }


        // Static layout
        LinearLayout layoutForInflateStatic = (LinearLayout) findViewById(R.id.layout_for_inflate_static);
        LayoutInflater inflaterStatic = getLayoutInflater();
        View rowViewStatic;
        View separatorViewStatic = null;
        LinearLayout mainStatic = new LinearLayout(this);

        mainStatic.setOrientation(LinearLayout.VERTICAL);
        mainStatic.removeAllViews();
        // Emptying the container first keeps repeated rebuilds (resume, edit toggle, delete) from
        // stacking duplicate lists.
        layoutForInflateStatic.removeAllViews();
        layoutForInflateStatic.addView(mainStatic);

        // Fill views (STATIC)
        for (final Symptoms s : nonCustomSymptoms) {
            rowViewStatic = inflaterStatic.inflate(R.layout.list_add_new_symptom, null, true);
            separatorViewStatic = inflaterStatic.inflate(R.layout.separator_line_lightgray, null, true);
            ((TextView) rowViewStatic.findViewById(R.id.textview_symptom_name)).setText(TranslationHelper.getTranslation(s.getName(), this));
            ToggleButton toggle = (ToggleButton) rowViewStatic.findViewById(R.id.toggle);
            // A hidden value of 0 means the symptom is shown, so its toggle starts checked.
            if (s.getHidden() == 0) {
                toggle.setChecked(true);

            } else {
                toggle.setChecked(false);
            }

            // The listener is attached after setChecked, so setting the starting state writes
            // nothing back. It stores the inverse of the toggle: checked saves hidden as false.
            toggle.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ApplicationPeriodTrackerLite.setHiddenSymptom(s.getId(), !isChecked);
                }
            });
            mainStatic.addView(rowViewStatic);
            mainStatic.addView(separatorViewStatic);
        }
        // Removes the separator added after the last row, so the list ends on a symptom row.
        mainStatic.removeView(separatorViewStatic);


        // Custom symptoms layout
        layoutForInflate = (LinearLayout) findViewById(R.id.layout_for_inflate);
        images = new ArrayList<ImageView>();
        buttons = new ArrayList<Button>();
        LayoutInflater inflater = getLayoutInflater();
        View rowView;
        View separatorView = null;
        LinearLayout main = new LinearLayout(this);

        main.setOrientation(LinearLayout.VERTICAL);
        main.removeAllViews();
        layoutForInflate.removeAllViews();
        images.clear();
        buttons.clear();
        layoutForInflate.addView(main);

        // The first row has a null tag, so addNewSymptomClick opens a blank add screen from it.
        rowView = inflater.inflate(R.layout.list_override_add_new_symptom, null, true);
        rowView.setTag(null);
        ((TextView) rowView.findViewById(R.id.text_view_title)).setText(R.string.activity_add_new_symptom_titlebar);
        main.addView(rowView);

        // Fill views (CUSTOM)
        if (customSymptoms.size() > 0) {
            separatorView = inflater.inflate(R.layout.separator_line_lightgray, null, true);
            main.addView(separatorView);
            for (Symptoms sy : customSymptoms) {
                rowView = inflater.inflate(R.layout.list_override_add_new_symptom, null, true);
                // The row carries its Symptoms object, which addNewSymptomClick reads to prefill
                // the edit screen.
                rowView.setTag(sy);
                main.addView(rowView);
                ((TextView) rowView.findViewById(R.id.text_view_title)).setText(sy.getName());
                fillEditViews(rowView, sy.getName());
                separatorView = inflater.inflate(R.layout.separator_line_lightgray, null, true);
                main.addView(separatorView);
            }
            main.removeView(separatorView);
        }
    }

    /**
     * Registers a custom row's delete image and button, named for the symptom: the image and the
     * edit arrow take the row's index as id, which onClickBeforeDelete and onClickLayout read.
     * Both show only in edit mode.
     */
    private void fillEditViews(View rowView, String name) {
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

    /**
     * Handles a click on the "back" button
     *
     * @param v - a view in the layout
     */
    public void backClick(View v) {
        super.onBackPressed();
    }

    /**
     * Handles a click on the "edit" button
     *
     * @param v - a view in the layout
     */
    public void editClick(View v) {
        // Flips edit mode and rebuilds the lists.
        editMode = !editMode;
        fillViews();
    }

    /**
     * Handles a click on the "add new symptom" option
     *
     * @param v - a view in the layout
     */
    public void addNewSymptomClick(View v) {
        // A null tag (the "add new" row) starts an empty add screen. A Symptoms tag passes its
        // name and hidden flag as extras.
        Symptoms symptom = (Symptoms) v.getTag();
        Intent intent = new Intent(this, ActivityAddNewSymptom.class);
        if (symptom != null) {
            intent.putExtra("symp_name", symptom.getName());
            intent.putExtra("symp_hidden", symptom.getHidden());
        }
        startActivity(intent);


    }

    /**
     * Asks for confirmation and deletes the custom symptom named by the view's tag
     *
     * @param v - a view in the layout
     */
    public void deleteClick(final View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.warning));
        builder.setMessage(
                getString(R.string.activity_hide_show_moods_this_cennot) +
                        v.getTag().toString() +
                        getString(R.string.activity_hide_show_moods_will_be))
                .setCancelable(false)
                .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setNegativeButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // The id is looked up by name before the symptom is deleted by that same
                        // name. Notes that use the id are cleared first, then the list is rebuilt.
                        int sympId = db.getSymptomIdByName(v.getTag().toString());
                        db.deleteCustomSymptomFromNotes(sympId);
                        db.deleteSymptom(v.getTag().toString());
                        fillViews();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();

        Log.d(TAG, "Tag: " + v.getTag().toString());
    }

    /**
     * Shows or hides the delete button of a custom symptom and rotates its image
     *
     * @param v - a view in the layout
     */
    public void onClickBeforeDelete(View v) {
        // The clicked view's id is used as an index into buttons and images, so ids must match
        // list positions.
        if (buttons.get(v.getId()).getVisibility() == View.INVISIBLE) {
            buttons.get(v.getId()).setVisibility(View.VISIBLE);
            rotate = AnimationUtils.loadAnimation(this, R.anim.rotate_left);
            images.get(v.getId()).startAnimation(rotate);
            // Keeps the image at its rotated end position after the animation finishes.
            rotate.setFillAfter(true);
            // While deleteMode is set, onClickLayout does not open the editor.
            deleteMode = true;
        } else {
            buttons.get(v.getId()).setVisibility(View.INVISIBLE);
            rotate = AnimationUtils.loadAnimation(this, R.anim.rotate_right);
            images.get(v.getId()).startAnimation(rotate);
            rotate.setFillAfter(true);
            deleteMode = false;
        }
    }


    /**
     * Handles a click on a symptom in the list in the layout
     *
     * @param v - a view in the layout
     */
    public void onClickLayout(View v) {
        // if we are in edit mode and not in delete mode we can update the symptom name
        if (editMode && !deleteMode) {
            Intent intent = new Intent(this, ActivityAddNewSymptom.class);
            // The name is passed only when the id is a valid index into images. Otherwise the add
            // screen opens without one.
            if (images != null && v.getId() < images.size()) {
                intent.putExtra("symp_name", images.get(v.getId()).getTag().toString());
            }
            startActivity(intent);
        }
    }


    @Override
    protected void applySkin() {
        // Read on every resume, so a skin change made elsewhere shows on return.
        skinName = ApplicationPeriodTrackerLite.getSkin();

        setBackgroundById(R.id.layout_hide_show_symptoms_titlebar);

        setBackgroundById(R.id.button_hide_show_symptoms_back);
        setBackgroundById(R.id.button_hide_show_symptoms_edit);
    }

}
