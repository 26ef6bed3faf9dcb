/*
 * Renders a temperature chart into a bitmap: a column of date bars, one per entry of dates except
 * the last 49, crossed by a temperature grid, with shaded period and fertile bars, series points
 * joined by lines, and date captions. Callers feed data through the add and set methods, call
 * setupDrawingObjects to turn each series value into a positioned point, then call drawChart,
 * whose draw call runs onDraw on the given bitmap. onDraw reads the bar, point and path lists
 * built during setup by the same indexes, so the series and value lists must not change between
 * the two calls. getBitmap and getCoordBitmap supply pooled target bitmaps, and a separate
 * coordinate view draws the axis.
 */
package com.zalvalin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.utils.BitmapPool;
import com.solberix.tracker.utils.BitmapPoolsCreator;

import java.util.ArrayList;

public class ChartViewTemperature extends View {

	private ArrayList<String> dates;
	private CoordSystemViewTemperature coordView;
	private int density;
	private int displayWidth;
	/**
	 * Selects full-width bars with a caption on every bar when true; otherwise bars are half width
	 * and captions are thinned out.
	 */
	private boolean weekView;
	private int BAR_WIDTH;
	/**
	 * Bar count, which sets the bitmap height as NUMBRER_OF_BARS * BAR_WIDTH; it is zero or
	 * negative when dates holds 49 entries or fewer.
	 */
	private int NUMBRER_OF_BARS;
	/**
	 * One entry per plotted point, in bar order and then series order, which is the order onDraw
	 * relies on to join each series' points.
	 */
	private ArrayList<Line> lines = new ArrayList<Line>();
	private Paint paint = new Paint();
	private ArrayList<String> barsPeriod;
	private ArrayList<String> barsFertile;
	private Dimensions dm;
	private int barsPeriodColor;
	private int barsFertileColor;
	private ArrayList<BarRectTemperature> barRects = new ArrayList<BarRectTemperature>();
	private int DATE_BAR_HEIGHT;
	/**
	 * Outer index is the bar, inner list holds that bar's points in series order, skipping values
	 * of -1.
	 */
	private ArrayList<ArrayList<ElementPoint>> points = new ArrayList<ArrayList<ElementPoint>>();
	private Rect rectTemp = new Rect();

	/**
	 * Pixel width of one grid step, that is, six units of the stored temperature values.
	 */
	private int ONE_STEP_LENGTH;

	private Paint textPaint = new Paint();
	/**
	 * One Path per plotted point, parallel to points; the paths stay empty until onDraw lays the
	 * week-view value labels along them.
	 */
	private ArrayList<ArrayList<Path>> pointTextPath = new ArrayList<ArrayList<Path>>();
	/**
	 * When set, the point on bar 0 (hasPointFromPrev) or bar 29 (hasPointFromNext) is not drawn,
	 * though lines to it still are.
	 */
	private boolean hasPointFromPrev;
	private boolean hasPointFromNext;
	private ArrayList<String> intimateArray;
	private Bitmap intimateBitmap;
	private int BARS_TEXT_SIZE;

	/**
	 * One data series: a value per bar, where -1 means no reading, drawn in a single color.
	 */
	private static class Points {
		public ArrayList<Float> pointValues;
		public int color;

		Points(ArrayList<Float> pointValues, int color) {
			this.pointValues = pointValues;
			this.color = color;
		}

		public ArrayList<Float> getPointValues() {
			return this.pointValues;
		}

		public int getColor() {
			return this.color;
		}

	}

	private ArrayList<Points> pointsArray = new ArrayList<Points>();

	public ChartViewTemperature(Context context, ArrayList<String> dates,
			DisplayMetrics displayMetrics, boolean weekView) {
		super(context);

		setChartParameters(context, dates, displayMetrics, weekView);
	}

	/**
	 * Resets the series list and recomputes every size from the display; barRects, points and
	 * lines are not cleared here, so setupDrawingObjects must run again before the next draw.
	 */
	public void setChartParameters(Context context, ArrayList<String> dates,
			DisplayMetrics displayMetrics, boolean weekView) {

		pointsArray.clear();

		this.dates = dates;

		this.density = displayMetrics.densityDpi;
		this.displayWidth = displayMetrics.widthPixels;
		this.weekView = weekView;

		dm = new Dimensions(density);

		BARS_TEXT_SIZE = dm.getBarsTextSize();

		// For example, 79 dates give 30 bars.
		this.NUMBRER_OF_BARS = dates.size() - 49;
		DATE_BAR_HEIGHT = dm.getTemperatureXAxisDateBarHeight();

		if (this.weekView) {
			BAR_WIDTH = dm.getBarWidth();
		} else {
			BAR_WIDTH = dm.getBarWidth() / 2;
		}

		// Five equal steps across the width left after two date-bar margins; with a width of 1080
		// and a margin of 90 this is (1080 - 180) / 5 = 180.
		ONE_STEP_LENGTH = (displayWidth - DATE_BAR_HEIGHT * 2) / 5;

		boolean isCelcius = ApplicationPeriodTrackerLite.isCelsius();
		coordView = new CoordSystemViewTemperature(context, isCelcius,
				ONE_STEP_LENGTH, displayMetrics);

		intimateBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.intimate);

	}

	public void setPrevNextTempStatus(final boolean hasPrev,
			final boolean hasNext) {

		hasPointFromNext = hasNext;
		hasPointFromPrev = hasPrev;

	}

	/**
	 * Builds the bar rectangles, the point positions and the line entries that onDraw reads by
	 * index, and must be called after every addPoints call and before drawing.
	 */
	public void setupDrawingObjects() {

		barRects.clear();
		this.points.clear();
		this.lines.clear();
		this.pointTextPath.clear();

		boolean isCelcius = ApplicationPeriodTrackerLite.isCelsius();

		int counter = 0;

		for (int j = 0; j < this.dates.size() - 49; j++) {

			BarRectTemperature myRect = new BarRectTemperature(this.dates.get(j),
					5, ONE_STEP_LENGTH,
					counter, density, weekView);

			barRects.add(myRect);

			ArrayList<ElementPoint> elementPoint = new ArrayList<ElementPoint>();
			ArrayList<Path> elementPath = new ArrayList<Path>();

			for (int n = 0; n < pointsArray.size(); n++) {
				Points pt = pointsArray.get(n);

				if (pt.getPointValues() != null) {
					// Each series list is read at the bar index, so it needs at least as many
					// values as there are bars.
					float value = pt.getPointValues().get(counter);

					if (value != -1) {

						// shift the value to the lowest temperature shown on the axis
						if (isCelcius) {
							value -= 350;
						} else {
							value -= 960;
						}

						// ONE_STEP_LENGTH / 6 is integer division, so 180 gives 30 pixels per
						// unit; a Celsius reading of 365 shifts to 15 and lands at DATE_BAR_HEIGHT
						// + radius + 450.
						ElementPoint point = new ElementPoint(
								myRect.getBar(),
								pt.getColor(),
								DATE_BAR_HEIGHT + (int) dm.getPointRadius()
										+ (int) (ONE_STEP_LENGTH / 6 * value));
						elementPoint.add(point);
						// Tags the point with its series index n so onDraw can join points of the
						// same series.
						lines.add(new Line(n, point));
						Path p = new Path();
						elementPath.add(p);
					}
				}
			}

			this.points.add(elementPoint);
			this.pointTextPath.add(elementPath);

			counter++;
		}
	}

	/**
	 * Reuses one Canvas across calls and retargets it to the caller's bitmap; draw runs onDraw on
	 * it.
	 */
	public void drawChart(Bitmap bitmap) {

		if (this.chartCanvas == null) {
			this.chartCanvas = new Canvas();
		}
		this.chartCanvas.setBitmap(bitmap);

		draw(this.chartCanvas);
	}

	protected void onDraw(Canvas canvas) {

		canvas.drawColor(Color.BLACK);

		paint.setAntiAlias(true);
		paint.setStyle(Style.FILL_AND_STROKE);
		paint.setStrokeWidth(0);

		// Six vertical lines mark the grid steps, i = 0 to 5; they run the height of all dates,
		// and drawing beyond the bitmap height is clipped.
		for (int i = 0; i < 6; i++) {
			paint.setColor(Color.LTGRAY);
			canvas.drawLine(DATE_BAR_HEIGHT + ONE_STEP_LENGTH * i, 0,
					DATE_BAR_HEIGHT + ONE_STEP_LENGTH * i, dates.size()
							* BAR_WIDTH, paint);
			paint.setColor(Color.GRAY);
		}

		int counter = 0;
		int textCounterUp = 0;
		int textCounterDown = 0;
		int textPeriodFlag = 0;
		int textFertileFlag = 0;

		for (int j = 0; j < this.dates.size() - 49; j++) {

			paint.setStyle(Style.FILL);

			BarRectTemperature bar = barRects.get(j);

			// Transparent paint makes the drawRect calls below leave an unmarked bar unchanged
			// under normal blending.
			paint.setColor(Color.TRANSPARENT);

			if (this.barsPeriod != null && !this.barsPeriod.isEmpty()
					&& this.barsPeriod.get(counter) != null) {

				// The flag limits the "Period" caption to the first marked bar of each draw; the
				// "Fertile" caption below works the same way.
				if (textPeriodFlag == 0) {
					paint.setColor(Color.WHITE);
					paint.setStrokeWidth(0);
					paint.setTextSize(BARS_TEXT_SIZE);
					Path p = new Path();
					p.moveTo(bar.getBar().right, bar.getBar().top);
					p.lineTo(bar.getBar().right, bar.getBar().bottom + 50);

					canvas.drawTextOnPath("Period", p, 5, 20, paint);
					textPeriodFlag = 1;
				}
				paint.setColor(barsPeriodColor);
			}
			paint.setStrokeWidth(3);
			canvas.drawRect(bar.getBar(), paint);
			paint.setColor(Color.TRANSPARENT);

			if (this.barsFertile != null && !this.barsFertile.isEmpty()
					&& this.barsFertile.get(counter) != null) {
				paint.setColor(barsFertileColor);

				if (textFertileFlag == 0) {
					paint.setColor(Color.WHITE);
					paint.setStrokeWidth(0);
					paint.setTextSize(BARS_TEXT_SIZE);
					Path p = new Path();
					p.moveTo(bar.getBar().right, bar.getBar().top);
					p.lineTo(bar.getBar().right, bar.getBar().bottom + 50);
					Log.d("oncreate", "width text loc->" + (bar.getBar().bottom + 50));

					canvas.drawTextOnPath("Fertile", p, 5, 20, paint);
					textFertileFlag = 1;
				}
				paint.setColor(barsFertileColor);

			}

			canvas.drawRect(bar.getBar(), paint);

			paint.setStyle(Style.FILL_AND_STROKE);

			ArrayList<ElementPoint> elementPoints = points.get(j);

			ArrayList<Path> elementPath = pointTextPath.get(j);

			// k walks the bar's points only when a value is not -1, matching how
			// setupDrawingObjects added them, so pointIndex names the same point.
			for (int n = 0, k = 0; n < pointsArray.size() && k < elementPoints.size(); n++) {

				Points pt = pointsArray.get(n);

				if (pt.getPointValues() != null) {
					Log.d("onDraw", "counter->" + counter);
					float value = pt.getPointValues().get(counter);

					if (value != -1) {
						int pointIndex = k++;
						ElementPoint point = elementPoints.get(pointIndex);
						// The skip comes after k has advanced, so later points on this bar keep
						// their indexes.
						if ((counter == 0 && hasPointFromPrev)
								|| (counter == 29 && hasPointFromNext)) {
							continue;
						}

						canvas.drawCircle(point.getX(), point.getY(),
								dm.getPointRadius(), point.getPaint());

						if (weekView) {
							paint.setColor(Color.YELLOW);
							paint.setStrokeWidth(0);
							paint.setTextSize(BARS_TEXT_SIZE);
							// The stored value is shown divided by ten, so 365 prints as "36.50".
							String temperValue = String.format("%.2f",(value / 10));

							Path pointPath = elementPath.get(pointIndex);

							// When the point's edge passes the display width, the label path is
							// pinned at the last grid line so the text stays on screen.
							if ((point.getX() + (int) dm.getPointRadius()) > displayWidth) {
								pointPath.moveTo(DATE_BAR_HEIGHT + ONE_STEP_LENGTH*5,
										point.getY()
												- getTextHorizontalOffset(temperValue)
												* 2);
								pointPath.lineTo(DATE_BAR_HEIGHT + ONE_STEP_LENGTH*5,
										point.getY() + BAR_WIDTH * 2);
							} else {
								pointPath.moveTo(point.getX()
										+ (int) dm.getPointRadius(),
										point.getY()
												- getTextHorizontalOffset(temperValue)
												* 2);
								pointPath.lineTo(point.getX()
										+ (int) dm.getPointRadius(), point.getY()
										+ BAR_WIDTH * 2);
							}

							canvas.drawTextOnPath(temperValue, pointPath, 0, -5, paint);
						}
					}
				}
			}
			paint.setDither(true);
			paint.setColor(Color.LTGRAY);
			paint.setStrokeWidth(3);
			canvas.drawRect(bar.getDateRect(), paint);
			paint.setColor(Color.BLACK);

			paint.setShader(null);
			paint.setStrokeWidth(0);
			paint.setTextSize(dm.getDatesTextSize());
			Typeface tf = Typeface.create("Helvetica", Typeface.NORMAL);
			paint.setTypeface(tf);

			// Outside week view, textCounterUp reaches 2 on bars 2, 5, 8 and so on; it is reset to
			// -1 and raised to 0 at the loop end, so every third bar gets a date.
			if (weekView) {
				canvas.drawTextOnPath(bar.getTextDate(),
						bar.getTextDatePath(),
						bar.getTextDateHorizontalOffset(),
						-dm.getSecondTextDistance(), paint);
			} else if (textCounterUp > 1) {
				canvas.drawTextOnPath(bar.getTextDate(),
						bar.getTextDatePath(),
						bar.getTextDateHorizontalOffset(),
						-dm.getSecondTextDistance(), paint);
				textCounterUp = -1;
			}

			if (this.secondLineText != null
					&& !this.secondLineText.isEmpty()
					&& this.secondLineText.get(counter) != null) {

				// textCounterDown rises on every bar but resets only after drawing, so a bar with
				// a null second line lets the next non-null entry draw as soon as possible.
				if (weekView) {
					canvas.drawTextOnPath(this.secondLineText.get(counter),
							bar.getTextDatePath(),
							getTextHorizontalOffset(this.secondLineText.get(counter)),
							-2, paint);
				} else if (textCounterDown > 1) {
					canvas.drawTextOnPath(this.secondLineText.get(counter),
							bar.getTextDatePath(),
							getTextHorizontalOffset(this.secondLineText.get(counter)),
							-2, paint);
					textCounterDown = -1;
				}
				paint.setTypeface(null);
			}

			if (this.intimateArray != null
					&& this.intimateArray.get(counter) != null) {

				// For a bar with top 100 and bottom 140 the icon top is 100 - 8 + 20 = 112,
				// slightly above the bar's midpoint.
				canvas.drawBitmap(intimateBitmap, bar.getBar().left,
						bar.getBar().top - 8 - (bar.getBar().top - bar.getBar().bottom)/2, paint);
			}
			counter++;
			textCounterUp++;
			textCounterDown++;
		}

		// Each series' points are joined in list order: every entry links to the next entry with
		// the same key, so bars without a reading are bridged.
		if (!lines.isEmpty()) {
			for (int x = 0; x < pointsArray.size(); x++) {
				for (int y = 0; y < lines.size(); y++) {

					if (lines.get(y).getKey() == x) {

						ElementPoint startP = lines.get(y).getElementPoint(), endP = null;

						for (int m = y + 1; m < lines.size(); m++) {
							if (lines.get(m).getKey() == x) {
								endP = lines.get(m).getElementPoint();
								break;
							}
						}

						if (endP != null)
							canvas.drawLine(startP.getX(), startP.getY(),
									endP.getX(), endP.getY(),
									startP.getPaint());
					}
				}
			}
		}
	}

	/**
	 * Pairs a plotted point with the index of the series it belongs to.
	 */
	private static class Line {
		public ElementPoint elPoint;
		public int key;

		Line(int key, ElementPoint elPoint) {
			this.elPoint = elPoint;
			this.key = key;
		}

		public ElementPoint getElementPoint() {
			return this.elPoint;
		}

		public int getKey() {
			return this.key;
		}
	}

	/**
	 * The list is read by bar index, and a non-null entry marks that bar; barsFertile and
	 * intimatePoints follow the same rule.
	 */
	public void addBarsPeriod(ArrayList<String> barsPeriod, int color) {
		this.barsPeriod = barsPeriod;
		this.barsPeriodColor = color;
	}

	public void addBarsFertile(ArrayList<String> barsFertile, int color) {
		this.barsFertile = barsFertile;
		this.barsFertileColor = color;
	}

	public void addIntimatePoint(ArrayList<String> intimatePoints) {
		this.intimateArray = intimatePoints;
	}

	/**
	 * Series are drawn and keyed by the order in which they are added.
	 */
	public void addPoints(ArrayList<Float> pointValues, int color) {
		pointsArray.add(new Points(pointValues, color));
	}

	private ArrayList<String> secondLineText;

	public void setSecondLineText(ArrayList<String> secondLineText) {
		this.secondLineText = secondLineText;
	}

	private Canvas chartCanvas;

	/**
	 * Looks up a pool keyed by the chart height alone, asks it for a displayWidth by height
	 * bitmap, and creates a new ARGB_8888 bitmap when none comes back or the one returned is
	 * recycled.
	 */
	public Bitmap getBitmap() {

		Bitmap chartBitmap = null;

		String key = Integer.toString(NUMBRER_OF_BARS * BAR_WIDTH);

		Log.d("temp", "getBitmap->width param" + displayWidth);
		Log.d("temp", "getBitmap->height param" + NUMBRER_OF_BARS * BAR_WIDTH);

		BitmapPool bpSmall = BitmapPoolsCreator.getBitmapPool(key);

		Log.d("temp", "bpSmall->" + bpSmall);

		if (bpSmall != null) {
			Log.d("temp", "bitmap" + chartBitmap);
			chartBitmap = bpSmall.getBitmap(displayWidth, NUMBRER_OF_BARS
					* BAR_WIDTH);
		}
		// Bitmap.createBitmap throws IllegalArgumentException when the height is not positive,
		// which happens with 49 dates or fewer.
		if (chartBitmap == null || chartBitmap.isRecycled()) {
			Log.d("temp", "creating bitmap");

			chartBitmap = Bitmap.createBitmap(displayWidth, NUMBRER_OF_BARS
					* BAR_WIDTH, Bitmap.Config.ARGB_8888);

			if (bpSmall == null) {
				Log.d("temp", "creating bitmap pool");
				bpSmall = BitmapPoolsCreator.createBitmapPool(displayWidth,
						NUMBRER_OF_BARS * BAR_WIDTH, 1, key);
			}

			// The new bitmap is passed to the pool via returnBitmap and is also returned to the
			// caller.
			bpSmall.returnBitmap(chartBitmap);
		}
		return chartBitmap;
	}

	/**
	 * Same pooling as getBitmap, keyed by the Y-axis bar width, except that a fresh bitmap comes
	 * from the coordinate view.
	 */
	public Bitmap getCoordBitmap() {

		Bitmap coordBitmap = null;

		String key = Integer.toString(dm.getYAxisBarWidth());

		Log.d("temp", "getCoordBitmap->width param" + displayWidth);
		Log.d("temp", "getCoordBitmap->height param" + dm.getYAxisBarWidth());

		BitmapPool coordPool = BitmapPoolsCreator.getBitmapPool(key);

		Log.d("temp", "coordPool->" + coordPool);

		if (coordPool != null) {
			coordBitmap = coordPool.getBitmap(displayWidth,
					dm.getYAxisBarWidth());

			Log.d("temp", "coord bitmap" + coordBitmap);
		}

		if (coordBitmap == null || coordBitmap.isRecycled()) {
			Log.d("temp", "creating coord bitmap");

			coordBitmap = coordView.getBitmap();

			if (coordPool == null) {
				Log.d("temp", "creating coord bitmap pool");
				coordPool = BitmapPoolsCreator.createBitmapPool(displayWidth,
						dm.getYAxisBarWidth(), 1, key);
			}
			coordPool.returnBitmap(coordBitmap);
		}

		return coordBitmap;
	}

	public void drawCoordView(Bitmap bitmap) {
		coordView.drawCoordView(bitmap);
	}

	/**
	 * Measures the text at the days text size and returns the inset that centres it within a bar:
	 * with BAR_WIDTH 60 and text 40 wide, 30 - 20 = 10, and the result is negative when the text
	 * is wider than the bar.
	 */
	private int getTextHorizontalOffset(String text) {

		textPaint.setTextSize(dm.getDaysTextSize());

		textPaint.getTextBounds(text, 0, text.length(), rectTemp);
		return (BAR_WIDTH / 2 - rectTemp.width() / 2);
	}

}
