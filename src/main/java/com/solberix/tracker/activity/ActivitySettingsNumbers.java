/*
 * Edits one number, chosen by the type extra: default cycle length, default period length or
 * ovulation, each running from 1 up to its own maximum. On API 11 and above a NumberPicker shows
 * the value; older versions use a WheelView whose 0-based index is one less than the value. Both
 * controls update current as the user scrolls, and the value is only written back when leaving
 * through backClick, which the back key also calls, followed by an alarm refresh. The cycle mode
 * also shows a toggle that saves as soon as it changes.
 */
package com.solberix.tracker.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class ActivitySettingsNumbers extends SuperActivity {

	/**
	 * Only assigned on API 11 and above; wheel is used otherwise.
	 */
	private NumberPicker numberPicker;
	
	public static final int CYCLE = 1;
	public static final int PERIOD = 2;
	public static final int OVULATION = 3;
	
	private WheelView wheel;
	/**
	 * Selected value in the range 1 to max; onCreate overwrites the initial 5 for each of the
	 * three known types.
	 */
	private int current = 5;
	
	/**
	 * Upper bounds per type are 90 for cycle, 15 for period and 30 for ovulation; the lower bound
	 * is 1 for all three.
	 */
	private final int MAX_CYCLE = 90;
	private final int MAX_PERIOD = 15;
	private final int MAX_OVULATION = 30;
	
	private int max;
	private int type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_numbers);
		
		// A missing extra gives 0, which matches no case, so max, current and the titles keep
		// their defaults.
		type = this.getIntent().getIntExtra("type", 0);
		TextView title = (TextView) findViewById(R.id.textview_period_and_fertility);
		switch (type) {
		case CYCLE:
			max = MAX_CYCLE;
			current = ApplicationPeriodTrackerLite.getDefaultCycleLength();
			title.setText(R.string.activity_period_and_fertility_default_cycle);
			((TextView)findViewById(R.id.titlebar)).setText(R.string.activity_default_cycle_title);

			findViewById(R.id.layout_default_cycle_on_off).setVisibility(View.VISIBLE);
			((RelativeLayout)findViewById(R.id.dummy_textview)).setPadding(0, 60, 0, 60);
			
			// The toggle is checked before its listener is attached, so restoring the stored state
			// does not call lockAverageCycleLengthToDefault again.
			if (ApplicationPeriodTrackerLite.isAverageCycleLockedToDefault()){
				((ToggleButton)findViewById(R.id.toggle_default_cycle)).setChecked(true);				
			}
			((ToggleButton)findViewById(R.id.toggle_default_cycle)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Unlike the number, the lock is saved at once rather than in backClick.
					ApplicationPeriodTrackerLite.lockAverageCycleLengthToDefault(isChecked);
					
				}
			});
			
			break;
		case PERIOD:
			max = MAX_PERIOD;
			current = ApplicationPeriodTrackerLite.getDefaultPeriodLength();
			title.setText(R.string.activity_period_and_fertility_period_length);
			((TextView)findViewById(R.id.titlebar)).setText(R.string.activity_period_length);
			findViewById(R.id.layout_default_cycle_on_off).setVisibility(View.GONE);
			break;
		case OVULATION:
			max = MAX_OVULATION;
			current = ApplicationPeriodTrackerLite.getOvulation();
			title.setText(R.string.activity_period_and_fertility_default_ovulation);
			((TextView)findViewById(R.id.titlebar)).setText(R.string.activity_default_ovulation);
			findViewById(R.id.layout_default_cycle_on_off).setVisibility(View.GONE);
			break;
		}
		
		// NumberPicker exists from API level 11, so older devices fall back to the wheel.
		if (Build.VERSION.SDK_INT >= 11) {
			numberPicker = (NumberPicker) findViewById(R.id.numberPicker);
			numberPicker.setMaxValue(max);
			numberPicker.setMinValue(1);
			// Wrapping lets the picker scroll from max straight to 1 and back.
			numberPicker.setWrapSelectorWheel(true);
			numberPicker.setValue(current);
			// Blocking descendant focus keeps the picker's inner text field from taking focus, so
			// the value is chosen by scrolling.
			numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				
				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					current = newVal;
				}
			});
		} else {
			wheel = (WheelView) findViewById(R.id.wheel);
			// The wheel shows 1 to max at indexes 0 to max-1, so the adapter gets current-1 to
			// highlight. For a cycle of 28, index 27 is highlighted and selected, and moving to
			// index 29 sets current to 30.
			wheel.setViewAdapter(new NumericAdapter(this, 1, max, current-1));
			// Scrolling listener
			OnWheelChangedListener listener = new OnWheelChangedListener() {
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					current = (newValue+1);
				}
			};
			wheel.addChangingListener(listener);
			wheel.setCurrentItem(current-1, false);

		}
	}
	
	/**
	 * Adapter for numeric wheels. Highlights the current value.
	 */
	private class NumericAdapter extends NumericWheelAdapter {
	    // Index of current item
	    int currentItem;
	    // Index of item to be highlighted
	    int currentValue;

	    /**
	     * currentValue is fixed here, so the highlight stays on the value that was current when
	     * the screen opened, even after scrolling.
	     */
	    public NumericAdapter(Context context, int minValue, int maxValue, int current) {
	        super(context, minValue, maxValue);
	        this.currentValue = current;
	        setTextSize(20);
	    }

	    @Override
	    protected void configureTextView(TextView view) {
			super.configureTextView(view);
	        if (currentItem == currentValue) {
	        	view.setTextColor(0xFF0000F0);
	        }
	        view.setTypeface(Typeface.SANS_SERIF);
	    }

	    @Override
	    public View getItem(int index, View cachedView, ViewGroup parent) {
	        // The index is recorded before delegating so that configureTextView can compare it
	        // with currentValue for the view being built.
	        currentItem = index;
	        return super.getItem(index, cachedView, parent);
	    }
	}

	/**
	 * Saves current to the setting that matches type and refreshes alarms. It then calls
	 * super.onBackPressed directly, because this class's onBackPressed would call backClick again.
	 */
	public void backClick(View v) {
		switch (type) {
		case CYCLE:	
			ApplicationPeriodTrackerLite.setDefaultCycleLength(current);
			break;
		case PERIOD:
			ApplicationPeriodTrackerLite.setDefaultPeriodLength(current);
			break;
		case OVULATION:
			ApplicationPeriodTrackerLite.setOvulation(current);
			break;
		}
		ActivityAlert.refreshAlarms(this);
		super.onBackPressed();
	}
	
	@Override
	public void onBackPressed(){
		// The back key saves through the same path as the back button; backClick never reads its
		// view, so null is passed.
		backClick(null);
	}

	@Override
	protected void applySkin() {
		skinName = ApplicationPeriodTrackerLite.getSkin();
		setBackgroundById(R.id.layout_settings_numbers_titlebar);
		setBackgroundById(R.id.button_settings_numbers_back);
	}

	@Override
	protected void onResume() {
		super.onResume();
		applySkin();
	}
}
