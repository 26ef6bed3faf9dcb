/*
 * Draws a horizontal bar chart offscreen into bitmaps. setChartParameters stores the data and
 * derives the pixel scale and axis labels, setupDrawingObjects builds one BarRect per value, and
 * drawChart binds a reused Canvas to a bitmap and runs onDraw through draw. onDraw paints vertical
 * grid lines, then each bar with its value label and date cell. getBitmap and getCoordBitmap fetch
 * or create target bitmaps through pools, and a CoordSystemView draws the axis.
 */
package com.zalvalin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.utils.BitmapPool;
import com.solberix.tracker.utils.BitmapPoolsCreator;

import java.util.ArrayList;

public class ChartView extends View {
	private Paint paint = new Paint();

	private int BARS_DISTANCE; // px between bars
	private int BAR_WIDTH; // width of bars
	private int DATE_BAR_HEIGHT;
	private ArrayList<String> dates;
	private ArrayList<BarRect> barRects = new ArrayList<BarRect>();
	private int displayWidth; // width in pixels of display
	/**
	 * Used only to size the chart bitmap height, independent of how many values are drawn.
	 */
	private int NUMBRER_OF_BARS;
	private Dimensions dm;

	private int BARS_TEXT_SIZE; // size of bars textview
	private ArrayList<Integer> valueY;
	private ArrayList<Integer> color;
	private ArrayList<Integer> textColorAboveBars;
	private ArrayList<String> secondLineText;
	/**
	 * Starts as the caller's default and becomes the axis maximum in units of valueY.
	 */
	private int MAX_BAR_WIDTH;

	private int ONE_STEP_LENGTH;
	private int density;
	private CoordSystemView coordView;
	/**
	 * Axis labels as numeric strings in ascending order; onDraw walks them in order to highlight
	 * grid lines.
	 */
	private ArrayList<String> data = new ArrayList<String>();
	private Canvas chartCanvas;

	public ChartView(Context context, ArrayList<String> dates, ArrayList<Integer> valueY, DisplayMetrics displayMetrics, int numberOfBars,
	int default_max_bar_width) {
		// Null colour lists make onDraw fall back to green bars and yellow labels.
		this(context, dates, valueY, null, null, displayMetrics, numberOfBars, default_max_bar_width);
	}


	public ChartView(Context context, ArrayList<String> dates, ArrayList<Integer> valueY, ArrayList<Integer> color, ArrayList<Integer> colorTextAboveBars,
	DisplayMetrics displayMetrics, int numberOfBars, int default_max_bar_width) {
		super(context);
		NUMBRER_OF_BARS = numberOfBars;
		MAX_BAR_WIDTH = default_max_bar_width;
		setChartParameters(context, dates, valueY, color, colorTextAboveBars, displayMetrics);
	}


	public void setChartParameters(Context context, ArrayList<String> dates, ArrayList<Integer> valueY, ArrayList<Integer> colorBars,
	ArrayList<Integer> colorTextAboveBars, DisplayMetrics displayMetrics) {
		// Cleared so that repeated calls replace the six axis labels rather than append to them.
		data.clear();
		this.dates = dates;
		this.valueY = valueY;
		this.color = colorBars;
		this.textColorAboveBars = colorTextAboveBars;
		displayWidth = displayMetrics.widthPixels;
		density = displayMetrics.densityDpi;
		dm = new Dimensions(density);
		BARS_TEXT_SIZE = dm.getBarsTextSize();
		BAR_WIDTH = dm.getBarWidth();
		// getMaxInt never returns less than 1, so the maximum is at least 1 and the step division
		// cannot be by zero.
		MAX_BAR_WIDTH = getMaxInt(valueY) > MAX_BAR_WIDTH ? getMaxInt(valueY) : MAX_BAR_WIDTH;
		BARS_DISTANCE = dm.getBarsDistance();
		DATE_BAR_HEIGHT = dm.getXAxisDateBarHeight();

		Log.d("setChartParameters", "MAX_BAR_WIDTH->" + MAX_BAR_WIDTH);
		Log.d("setChartParameters", "displayWidth->" + displayWidth);
		Log.d("setChartParameters", "DATE_BAR_HEIGHT->" + DATE_BAR_HEIGHT);

		// how long in pixels will be one step in bars
		ONE_STEP_LENGTH = (displayWidth - DATE_BAR_HEIGHT*2) / MAX_BAR_WIDTH;
		// Clamped to 1 when the display is too narrow; width 720, date column 60 and maximum 30
		// give (720-120)/30 = 20.
		ONE_STEP_LENGTH = ONE_STEP_LENGTH > 0 ? ONE_STEP_LENGTH : 1;
		Log.d("setChartParameters", "ONE_STEP_LENGTH->" + ONE_STEP_LENGTH);
		data.add(String.valueOf(0));
		// Integer division by 5: a maximum of 30 gives labels 0, 6, 12, 18, 24, 30, and a maximum
		// of 7 gives 0, 3, 4, 5, 6, 7.
		data.add(MAX_BAR_WIDTH - MAX_BAR_WIDTH / 5 * 4 + "");
		data.add(MAX_BAR_WIDTH - MAX_BAR_WIDTH / 5 * 3 + "");
		data.add(MAX_BAR_WIDTH - MAX_BAR_WIDTH / 5 * 2 + "");
		data.add(MAX_BAR_WIDTH - MAX_BAR_WIDTH / 5 * 1 + "");
		data.add(MAX_BAR_WIDTH - MAX_BAR_WIDTH / 5 * 0 + "");
		coordView = new CoordSystemView(context, data, ONE_STEP_LENGTH, "(" + ApplicationPeriodTrackerLite.getInstance()
		.getString(R.string.days) + ")", Color.CYAN, density, displayMetrics.heightPixels, displayWidth);
	}


	public void drawChart(Bitmap bitmap) {
		if (chartCanvas == null) {
			chartCanvas = new Canvas();
		}

		chartCanvas.setBitmap(bitmap);

		// draw invokes onDraw on the rebound Canvas, so the chart renders into the bitmap without
		// the view being laid out.
		draw(chartCanvas);
	}


	public void setupDrawingObjects() {
		// Must run after setChartParameters, whose step length each bar uses, and before drawing;
		// dates needs at least as many entries as valueY.
		barRects.clear();
		for (int counter = 0; counter < valueY.size(); counter++) {
			String dateS = dates.get(counter);
			BarRect barRect = new BarRect(dateS, valueY.get(counter), ONE_STEP_LENGTH, counter, density);
			barRects.add(barRect);
		}
	}


	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.BLACK);

		paint.setAntiAlias(true);
		// One paint is reused for every element, so each block below sets its own colour, stroke
		// width, size and typeface.
		paint.setStyle(Style.FILL_AND_STROKE);
		paint.setStrokeWidth(0.f);
		int m = 0;
		// Draws a grid line at every step from 0 to MAX_BAR_WIDTH + 2, lighter where the step
		// equals the next label.
		for (int i = 0; i < MAX_BAR_WIDTH + 3; i++) {
			if (m < data.size()) {
				// m only advances on a match, so labels must ascend; with a maximum of 4 integer
				// division makes five labels equal to 4, and only steps 0 and 4 get lighter lines.
				if (i == Integer.valueOf(data.get(m))) {
					paint.setColor(Color.LTGRAY);
					m++;
				} else {
					paint.setColor(Color.GRAY);
				}
			}
			canvas.drawLine(DATE_BAR_HEIGHT + i * ONE_STEP_LENGTH, 0, DATE_BAR_HEIGHT + i * ONE_STEP_LENGTH, dates.size() * (BAR_WIDTH + BARS_DISTANCE), paint);
			paint.setColor(Color.GRAY);
		}
		for (int counter = 0; counter < valueY.size(); counter++) {
			BarRect barRect = barRects.get(counter);

			// draw one bar
			if (color != null) {
				paint.setColor(color.get(counter));
			} else {
				paint.setColor(Color.GREEN);
			}
			paint.setStrokeWidth(3.f);
			canvas.drawRect(barRect.getBar(), paint);

			// draw text above bar
			if (textColorAboveBars != null) {
				paint.setColor(textColorAboveBars.get(counter));
			} else {
				paint.setColor(Color.YELLOW);
			}
			paint.setStrokeWidth(0.f);
			paint.setTextSize(BARS_TEXT_SIZE);
			paint.setTypeface(Typeface.DEFAULT);
			if (!barRect.getText().equalsIgnoreCase("0")) {
				canvas.drawTextOnPath(barRect.getText(), barRect.getTextPath(), barRect.getTextHorizontalOffset(), -5, paint);
			}


			// draw date rectangle
			paint.setDither(true);
			paint.setColor(Color.LTGRAY);
			paint.setStrokeWidth(3.f);
			canvas.drawRect(barRect.getDateRect(), paint);
			paint.setColor(Color.BLACK);
			paint.setShader(null);

			// draw date text
			paint.setStrokeWidth(0.f);
			paint.setTextSize(dm.getDatesTextSize());
			Typeface tf = Typeface.create("Helvetica", Typeface.NORMAL);
			paint.setTypeface(tf);
			// With a second line, the date is moved further off its path to leave room for the
			// second text at offset 0.
			if (secondLineText != null) {
				canvas.drawTextOnPath(barRect.getTextDate(), barRect.getTextDatePath(), barRect.getTextDateHorizontalOffset(), -18, paint);
			} else {
				canvas.drawTextOnPath(barRect.getTextDate(), barRect.getTextDatePath(), barRect.getTextDateHorizontalOffset(), -9, paint);
			}
			if (secondLineText != null) {
				canvas.drawTextOnPath(secondLineText.get(counter), barRect.getTextDatePath(), barRect.getTextDateHorizontalOffset(), 0, paint);
				paint.setTypeface(null);
			}
		}
	}


	public void setSecondLineText(ArrayList<String> secondLineText) {
		this.secondLineText = secondLineText;
	}


	public Bitmap getBitmap() {
		Bitmap bitmapChart = null;
		// Height follows NUMBRER_OF_BARS rather than the value count, and width is the display
		// width.
		int height = NUMBRER_OF_BARS * (BAR_WIDTH + BARS_DISTANCE);
		Log.d("days->getBitmap", "BAR_WIDTH->" + BAR_WIDTH + " BARS_DISTANCE->" + BARS_DISTANCE);
		Log.d("days->getBitmap", "barwidth->" + displayWidth + " barheight->" + height);
		String key = Integer.toString(height);
		Log.d("days period length", "getBitmap->width param" + displayWidth);
		Log.d("days period length", "getBitmap->height param" + height);

		BitmapPool bp = BitmapPoolsCreator.getBitmapPool(key);
		Log.d("days period length", "bp->" + bp);
		if (bp != null) {
			bitmapChart = bp.getBitmap(displayWidth, height);
			Log.d("days period length", "bitmap" + bitmapChart);
		}

		// A missing pool, an empty result or a recycled bitmap each lead to a fresh ARGB_8888
		// bitmap, which is then handed to a pool under the same height key.
		if ((bitmapChart == null) || (bitmapChart.isRecycled())) {
			Log.d("days period length", "creating bitmap");
			bitmapChart = Bitmap.createBitmap(displayWidth, height, Bitmap.Config.ARGB_8888);

			if (bp == null) {
				Log.d("days period length", "creating bitmap pool");
				bp = BitmapPoolsCreator.createBitmapPool(displayWidth, height, 1, key);
			}
			bp.returnBitmap(bitmapChart);
		}
		return bitmapChart;
	}


	private int getMaxInt(ArrayList<Integer> value) {
		// Starts at 1, so a null, empty or all-non-positive list yields 1; for example, [3, 9, 2]
		// yields 9.
		int maxValue = 1;
		if (value != null) {
			for (int i = 0; i < value.size(); i++) {
				if (value.get(i) > maxValue) {
					maxValue = value.get(i);
				}
			}
			return maxValue;
		} else {
			return maxValue;
		}
	}


	public Bitmap getCoordBitmap() {
		Bitmap coordBitmap = null;
		// The key is the Y-axis bar width, which is also the height of this bitmap.
		String key = Integer.toString(dm.getYAxisBarWidth());
		Log.d("temp", "getCoordBitmap->width param" + displayWidth);
		Log.d("temp", "getCoordBitmap->height param" + dm.getYAxisBarWidth());
		BitmapPool coordPool = BitmapPoolsCreator.getBitmapPool(key);
		Log.d("temp", "coordPool->" + coordPool);
		if (coordPool != null) {
			coordBitmap = coordPool.getBitmap(displayWidth, dm.getYAxisBarWidth());
			Log.d("temp", "coord bitmap" + coordBitmap);
		}

		if ((coordBitmap == null) || (coordBitmap.isRecycled())) {
			Log.d("temp", "creating coord bitmap");
			// Falls back to the coordinate view's own bitmap, then registers it in the pool as
			// getBitmap does.
			coordBitmap = coordView.getBitmap();
			if (coordPool == null) {
				Log.d("temp", "creating coord bitmap pool");
				coordPool = BitmapPoolsCreator.createBitmapPool(displayWidth, dm.getYAxisBarWidth(), 1, key);
			}
			coordPool.returnBitmap(coordBitmap);
		}
		return coordBitmap;
	}


	public void drawCoordView(Bitmap bitmap) {
		// Delegates to the CoordSystemView built in setChartParameters, so that method must have
		// run first.
		coordView.drawCoordView(bitmap);
	}

}
