/*
 * Shows the twelve month names as a single-choice list with a checkmark on the chosen row,
 * starting with the first month. iterateMonthRows builds the rows once in onCreate and tags each
 * one with its index. On a click, selectRow reads that tag, moves the checkmark and updates
 * selectedMonth, while prevSelectedView holds the row that currently shows the checkmark.
 */
package com.solberix.tracker.social.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.activity.SuperActivity;

import java.util.ArrayList;

public class ActivityMonthList extends SuperActivity{

    /**
     * Localized month names in calendar order; a row's index in this list is its tag and the value
     * held in selectedMonth.
     */
    private ArrayList<String> monthList;
    /**
     * Zero-based index into monthList, so 0 is January.
     */
    private int selectedMonth;
    /**
     * Row whose checkmark is visible, so selectRow can hide it without searching the list.
     */
    private View prevSelectedView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_month_list);

        this.monthList = new ArrayList<String>();
        monthList.add(getString(R.string.january));
        monthList.add(getString(R.string.february));
        monthList.add(getString(R.string.march));
        monthList.add(getString(R.string.april));
        monthList.add(getString(R.string.may));
        monthList.add(getString(R.string.june));
        monthList.add(getString(R.string.july));
        monthList.add(getString(R.string.august));
        monthList.add(getString(R.string.september));
        monthList.add(getString(R.string.october));
        monthList.add(getString(R.string.november));
        monthList.add(getString(R.string.december));
        selectedMonth = 0;
        iterateMonthRows();
    }

    @Override
    protected void onResume(){
        super.onResume();

        applySkin();
    }

    @Override
    protected void applySkin(){
        skinName = ApplicationPeriodTrackerLite.getSkin();
        setBackgroundById(R.id.layout_month_list_titlebar);
        setBackgroundById(R.id.button_month_list_back);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();

    }

    public void backClick(View view){
        onBackPressed();
    }

    public void showMonthList(View view){
    }

    private void iterateMonthRows(){
        LinearLayout layoutForInflateStatic = (LinearLayout) findViewById(R.id.layout_for_inflate_static);
        //inflate one row per month
        LayoutInflater inflaterStatic = getLayoutInflater();
        View separatorViewStatic = null;
        int i = 0;

        // Rows go into this fresh vertical container, which replaces whatever the placeholder
        // held, so a rebuild never duplicates rows.
        LinearLayout mainStatic = new LinearLayout(this);
        mainStatic.setOrientation(LinearLayout.VERTICAL);

        mainStatic.removeAllViews();
        layoutForInflateStatic.removeAllViews();

        layoutForInflateStatic.addView(mainStatic);

        for(String value : monthList){
            View rowViewStatic = inflaterStatic.inflate(R.layout.list_item_generic_checkmark, null, true);
            // The index tag is how selectRow recovers the month, since the click listener receives
            // only the view.
            rowViewStatic.setTag(i);
            rowViewStatic.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    selectRow(view);
                }
            });
            TextView textView = (TextView)rowViewStatic.findViewById(R.id.textview_generic_name_bold);
            textView.setText(value);

            mainStatic.addView(rowViewStatic);

            ImageView prevcheckmarkView = (ImageView)rowViewStatic.findViewById(R.id.selected_age_filter);
            if(selectedMonth == i){
                //show the checkmark on the currently selected month
                prevcheckmarkView.setVisibility(View.VISIBLE);
                prevSelectedView = rowViewStatic;
            }
            else{
                prevcheckmarkView.setVisibility(View.INVISIBLE);
            }
            // A separator follows every row, and the last one is removed after the loop, so lines
            // appear only between months.
            separatorViewStatic = inflaterStatic.inflate( R.layout.separator_line_thin_gray, null, true);
            mainStatic.addView(separatorViewStatic);
            i++;
        }
        mainStatic.removeView(separatorViewStatic);
    }

    private void selectRow(View view) {
        int position =  Integer.valueOf(view.getTag().toString());
        // Hides the old checkmark only when a different row is picked; tapping the selected row
        // just shows its checkmark again.
        if(selectedMonth != position){
            ImageView prevcheckmarkView = (ImageView)prevSelectedView.findViewById(R.id.selected_age_filter);
            prevcheckmarkView.setVisibility(View.INVISIBLE);
            prevcheckmarkView.invalidate();
        }
        selectedMonth = position;
        prevSelectedView = view;
        ImageView checkmarkView = (ImageView)view.findViewById(R.id.selected_age_filter);
        checkmarkView.setVisibility(View.VISIBLE);
        checkmarkView.invalidate();
    }
}
