/*
 * Holds the pixel sizes used by the chart views. Each size is given as a constant for a 160 dpi
 * screen and scaled once in the constructor to the actual density. Every scaled value is rounded
 * down, so small sizes shrink; for example, medDateBottomOffset of 3 becomes 2 at 120 dpi. The
 * getters only return these precomputed values.
 */
package com.zalvalin;

public class Dimensions  {
	
	/**
	 * Reference sizes at 160 dpi; the constructor multiplies each by density / 160.
	 */
	final int medBarWidth = 60;

	final int medBarMoodWidth = 52;
	final int medBarsDistance = 12;
	final int medXAxisDateBarHeight = 25;
	
	final int medTemperatureXAxisDateBarHeight = 38;
	final int medYAxisBarWidth = 50;
	final int medDataBarWidthForSymptms = 43;
	final int medDateBottomOffset = 3;
	final int medBarsTextSize = 12;
	final int medNumberOfEmptyBars = 5;
	final int medDaysTextSize = 13;
	final int medDatesTextSize = 13;
	final int medSecondTextDistance = 23;
	final int medCycleTextOffset = 9;
	
	final float medPointRadius = 4;
	
	private int barWidth;
	private int barMoodWidth;
	private int barsDistance;
	private int xAxisDateBarHeight;
	private int temperatureXAxisDateBarHeight;
	private int yAxisBarWidth;
	private int dataBarWidthForSymptms;
	private int dateBottomOffset;
	private int barsTextSize;
	private int numberOfEmptyBars;
	private int daysTextSize;
	private int datesTextSize;
	private int secondTextDistance;
	private int cycleTextOffset;
	private float pointRadius;
	
	// scales the medium-density (160 dpi) values to the given density
	public Dimensions(int density) {	
				
		// The factor uses float division, so 240 dpi gives 1.5 and a 60 pixel bar becomes 90;
		// integer division would turn 120 dpi into a factor of 0.
		barWidth  = (int)Math.floor(medBarWidth * (density/160f));
		barMoodWidth  = (int)Math.floor(medBarMoodWidth * (density/160f));
		barsDistance  = (int)Math.floor(medBarsDistance * (density/160f));
	
		xAxisDateBarHeight  = (int)Math.floor(medXAxisDateBarHeight * (density/160f));
		temperatureXAxisDateBarHeight  = (int)Math.floor(medTemperatureXAxisDateBarHeight * (density/160f));
		yAxisBarWidth  = (int)Math.floor(medYAxisBarWidth * (density/160f));
		dataBarWidthForSymptms  = (int)Math.floor(medDataBarWidthForSymptms * (density/160f));
		dateBottomOffset  = (int)Math.floor(medDateBottomOffset * (density/160f));
		
		barsTextSize  = (int)Math.floor(medBarsTextSize * (density/160f));
		// The empty bar count is scaled like a size, so 5 at 160 dpi becomes 7 at 240 dpi (7.5
		// floored) and 3 at 120 dpi (3.75 floored).
		numberOfEmptyBars  = (int)Math.floor(medNumberOfEmptyBars * (density/160f));
				
		daysTextSize  = (int)Math.floor(medDaysTextSize * (density/160f));
		datesTextSize  = (int)Math.floor(medDatesTextSize * (density/160f));
		secondTextDistance  = (int)Math.floor(medSecondTextDistance * (density/160f));
		// At 240 dpi the 9 pixel offset becomes 13.5, floored to 13.
		cycleTextOffset  = (int)Math.floor(medCycleTextOffset * (density/160f));
		// The radius stays a float but is still floored to a whole number, e.g. 4 at 213 dpi gives
		// 5.33, stored as 5.0.
		pointRadius  = (float)Math.floor(medPointRadius * (density/160f));
	}

	/**
	 * Used by the coordinate strip views as the x position of their first label.
	 */
	public int getTemperatureXAxisDateBarHeight() {
		return temperatureXAxisDateBarHeight;
	}
	
	public int getBarWidth() {
		return barWidth;
	}

	public int getBarMoodWidth() {
		return barMoodWidth;
	}

	public int getBarsDistance() {
		return barsDistance;
	}

	public int getXAxisDateBarHeight() {
		return xAxisDateBarHeight;
	}

	public int getYAxisBarWidth() {
		return yAxisBarWidth;
	}

	public int getDateBottomOffset() {
		return dateBottomOffset;
	}

	public int getBarsTextSize() {
		return barsTextSize;
	}

	public int getNumberOfEmptyBars() {
		return numberOfEmptyBars;
	}

	public int getDaysTextSize() {
		return daysTextSize;
	}

	public int getDatesTextSize() {
		return datesTextSize;
	}

	public float getPointRadius() {
		return pointRadius;
	}
	
	public int getDataBarWidthForSymptoms() {
		return dataBarWidthForSymptms;
	}	
	
	public int getSecondTextDistance() {
		return secondTextDistance;
	}

	public int getCycleTextOffset() {
		return cycleTextOffset;
	}
}
