/*
 * Settings screen for weight and temperature units. Each click stores the choice on the
 * application class and then refreshes the matching pair of check images, so exactly one image in
 * each pair is visible. onCreate runs both refreshes so the marks match the stored settings as
 * soon as the screen opens.
 */
package com.solberix.tracker.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;

public class ActivityUnits extends SuperActivity 
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_units);
		
		updateWeightCheckImage();
		updateTemperatureCheckImage();
		
	}
	
	public void clickPoundsUnit(View v)
	{
		// The setting is stored first, so the refresh below reads the new value.
		ApplicationPeriodTrackerLite.setLbs();
		updateWeightCheckImage();
	}
	
	public void clickKiloUnit(View v)
	{
		ApplicationPeriodTrackerLite.setKg();
		updateWeightCheckImage();
	}
	
	public void clickFahrenheitUnit(View v)
	{
		ApplicationPeriodTrackerLite.setFahrenheit();
		updateTemperatureCheckImage();
	}
	
	public void clickCelsiusUnit(View v)
	{
		ApplicationPeriodTrackerLite.setCelsius();
		updateTemperatureCheckImage();
	}
	
	public void backClick(View v)
	{
		onBackPressed();
	}
	
	@Override
	protected void applySkin()
	{
		skinName = ApplicationPeriodTrackerLite.getSkin();
		setBackgroundById(R.id.layout_add_new_mood_titlebar);
		setBackgroundById(R.id.button_add_new_mood_back);
		setBackgroundById(R.id.button_add_new_mood_save);
	}
	
	@Override
    protected void onResume() 
	{
		super.onResume();
		// Skin is applied again on each resume so a change made elsewhere shows here.
		applySkin();
	}
	
	private void updateWeightCheckImage()
	{
		ImageView poundsImage = (ImageView)findViewById(R.id.image_view_pounds);
		ImageView kiloImage = (ImageView)findViewById(R.id.image_view_kilo);
		// Pounds is marked when isLbs is true; otherwise kilograms is marked.
		if(ApplicationPeriodTrackerLite.isLbs())
		{
			poundsImage.setVisibility(View.VISIBLE);
			// INVISIBLE rather than GONE keeps the image's space in the layout, so the rows do not
			// shift when the mark moves.
			kiloImage.setVisibility(View.INVISIBLE);
		}
		else
		{
			poundsImage.setVisibility(View.INVISIBLE);
			kiloImage.setVisibility(View.VISIBLE);
		}
	}
	
	private void updateTemperatureCheckImage()
	{
		ImageView fahrenheitImage = (ImageView)findViewById(R.id.image_view_fahrenheit);
		ImageView celsiusImage = (ImageView)findViewById(R.id.image_view_celsius);
		// Celsius is marked when isCelsius is true; otherwise Fahrenheit is marked.
		if(ApplicationPeriodTrackerLite.isCelsius())
		{
			celsiusImage.setVisibility(View.VISIBLE);
			fahrenheitImage.setVisibility(View.INVISIBLE);
		}
		else
		{
			celsiusImage.setVisibility(View.INVISIBLE);
			fahrenheitImage.setVisibility(View.VISIBLE);
		}
	}
}
