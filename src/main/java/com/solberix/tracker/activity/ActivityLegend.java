/*
 * Shows the legend screen. On creation it sets the second disclaimer text in italics. On every
 * resume it reapplies the current skin to the title bar and the done button.
 */
package com.solberix.tracker.activity;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;

public class ActivityLegend extends SuperActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legend);

        // italic
        String italicLegendString = getString(R.string.legend_disclaimer_text2).toString();
        TextView disclaimer2TextView = (TextView) findViewById(R.id.textview_disclaimer_text2);
        SpannableString disclaimerSpannableString = new SpannableString(italicLegendString);
        // The span runs from 0 to the string's length, so the whole disclaimer is italic.
        disclaimerSpannableString.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 0, italicLegendString.length(), 0);
        disclaimer2TextView.setText(disclaimerSpannableString);
    }

    /**
     * Handles a click on the "done" button
     *
     * @param v - a view in the layout
     */
    public void doneClick(View v) {
        // Done leaves the screen the same way the system back key does.
        onBackPressed();
    }

    @Override
    protected void applySkin() {
        skinName = ApplicationPeriodTrackerLite.getSkin();

        setBackgroundById(R.id.layout_legend_titlebar);

        setBackgroundById(R.id.button_legend_done);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The skin is read again on each resume, so a skin changed elsewhere appears when the user
        // comes back.
        applySkin();
    }
}
