/*
 * Computes the pixel geometry for one horizontal chart bar: the bar rectangle, a vertical text
 * path at its end for the value label, a date cell in the left column with its own text path, and
 * offsets that centre labels across the bar's thickness. getBar stores top and bottom in fields
 * that the path and date-cell methods read, so it must be called first.
 */
package com.zalvalin;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;

public class BarRect {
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
	private int BAR_WIDTH;
	private int BARS_DISTANCE;
	private int DATE_BAR_HEIGHT;
	private int BARS_TEXT_SIZE;


	public BarRect(String date, int valueY, int stepLength, int position, int density) {
		this.date = date;
		this.valueY = valueY;
		this.position = position;
		dm = new Dimensions(density);
		BAR_WIDTH = dm.getBarWidth();
		BARS_DISTANCE = dm.getBarsDistance();
		DATE_BAR_HEIGHT = dm.getXAxisDateBarHeight();
		DATE_BOTTOM_OFFSET = dm.getDateBottomOffset();
		BARS_TEXT_SIZE = dm.getBarsTextSize();
		ONE_STEP_LENGTH = stepLength;
	}


	public Rect getBar() {
		// Slots stack downward, each one bar thickness plus the gap; width 30, gap 10 and position
		// 2 give top 80 and bottom 110.
		top = position * (BAR_WIDTH + BARS_DISTANCE);
		bottom = top + BAR_WIDTH;
		// The bar grows rightward from the date column; step 20, column 60 and value 5 end at x
		// 160.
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
		// Centres the label across the bar's thickness: width 30 and text 10 pixels wide give
		// offset 10.
		return (BAR_WIDTH / 2 - rectTemp.width() / 2);
	}


	public Rect getDateRect() {
		Rect rectTemp = new Rect();
		int topDate = position * (BAR_WIDTH + BARS_DISTANCE);
		// Uses the top set by getBar, and adding the gap to the bottom makes adjacent date cells
		// touch.
		int bottomDate = top + BAR_WIDTH;
		rectTemp = new Rect(0, topDate, DATE_BAR_HEIGHT, bottomDate + BARS_DISTANCE);
		return rectTemp;
	}


	public String getTextDate() {
		return date;
	}


	public Path getTextDatePath() {
		Path pathTemp = new Path();
		pathTemp.moveTo(DATE_BOTTOM_OFFSET, top);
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
