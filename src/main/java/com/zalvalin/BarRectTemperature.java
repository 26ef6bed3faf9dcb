/*
 * Computes the pixel geometry of one horizontal bar: its rectangle, a value-label path at the
 * bar's end, a date cell with its text path, and centring offsets. Slots have no gap, so bars
 * touch, and the thickness is the full bar width when weekTemperature is true and half of it
 * otherwise. getBar sets top and bottom for the later path and cell methods.
 */
package com.zalvalin;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;

public class BarRectTemperature {
	private int valueY;
	private String date;
	private int position;
	private int top;
	private int bottom;
	private Rect rect;
	private Path path;
	private Dimensions dm;
	static final private int BAR_LEFT_POS = 0;
	private int DATE_BOTTOM_OFFSET = 3;

	private int ONE_STEP_LENGTH;
	private int BAR_WIDTH; // width of bars
	private int DATE_BAR_HEIGHT;
	private int BARS_TEXT_SIZE;


	/**
	 * Leaves every field at its default: dm is null and all sizes are zero.
	 */
	public BarRectTemperature() {

	}


	public BarRectTemperature(String date, int valueY, int stepLength, int position, int density, boolean weekTemperature) {
		this.date = date;
		this.valueY = valueY;
		this.position = position;
		dm = new Dimensions(density);
		if (weekTemperature) {
			BAR_WIDTH = dm.getBarWidth();
			ONE_STEP_LENGTH = stepLength;
		} else {
			// Halving also shrinks each slot, since a slot is exactly one thickness tall; a width
			// of 40 gives 20-pixel slots.
			BAR_WIDTH = dm.getBarWidth() / 2;
		}
		ONE_STEP_LENGTH = stepLength;
		DATE_BAR_HEIGHT = dm.getTemperatureXAxisDateBarHeight();
		BARS_TEXT_SIZE = dm.getBarsTextSize();
		DATE_BOTTOM_OFFSET = dm.getDateBottomOffset();
	}


	public Rect getBar() {
		// There is no gap term, so position 3 with thickness 20 starts at 60.
		top = position * BAR_WIDTH;
		bottom = top + BAR_WIDTH;
		rect = new Rect(BAR_LEFT_POS + DATE_BAR_HEIGHT, top, valueY * ONE_STEP_LENGTH + DATE_BAR_HEIGHT, bottom);
		return rect;
	}


	public String getText() {
		return String.valueOf(valueY);
	}


	public Path getTextPath() {
		path = new Path();
		path.moveTo(valueY * ONE_STEP_LENGTH + DATE_BAR_HEIGHT, top);
		path.lineTo(valueY * ONE_STEP_LENGTH + DATE_BAR_HEIGHT, bottom);
		return path;
	}


	public int getTextHorizontalOffset() {
		Rect rectTemp = new Rect();
		Paint paint = new Paint();
		paint.setTextSize(BARS_TEXT_SIZE);
		paint.getTextBounds(String.valueOf(valueY), BAR_LEFT_POS, String.valueOf(valueY).length(), rectTemp);
		return (BAR_WIDTH / 2 - rectTemp.width() / 2);
	}


	public Rect getDateRect() {
		Rect rectTemp = new Rect();
		int topDate = position * BAR_WIDTH;
		int bottomDate = top + BAR_WIDTH;
		// The cell spans only the bar's own thickness and reads top from getBar.
		rectTemp = new Rect(0, topDate, DATE_BAR_HEIGHT, bottomDate);
		return rectTemp;
	}


	public String getTextDate() {
		return date;
	}


	public Path getTextDatePath() {
		Path pathTemp = new Path();
		// Starts 4 pixels above the slot, so the date text path is longer than the bar.
		pathTemp.moveTo(DATE_BOTTOM_OFFSET, top - 4);
		pathTemp.lineTo(DATE_BOTTOM_OFFSET, bottom);
		return pathTemp;
	}


	public int getTextDateHorizontalOffset() {
		Rect rectTemp = new Rect();
		Paint paint = new Paint();
		paint.setTextSize(dm.getDatesTextSize());
		Typeface tf = Typeface.create("Helvetica", Typeface.BOLD);
		paint.setTypeface(tf);
		paint.getTextBounds(date, BAR_LEFT_POS, date.length(), rectTemp);
		return (BAR_WIDTH / 2 - rectTemp.width() / 2);
	}
}
