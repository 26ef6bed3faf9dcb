/*
 * Renders a symptoms chart into a bitmap: one bar per date, with optional period and fertile
 * highlighting, colored point markers per data series joined by lines, date and second-line
 * labels, and an intimate icon. Callers supply data through the add and set methods, then call
 * setupDrawingObjects to build bar rectangles and point positions, then drawChart with a bitmap
 * from getBitmap, which runs onDraw through draw. onDraw reads the barRects, points and lines
 * lists built in setup, so setup must run after any data change and before drawing. Chart and axis
 * bitmaps are fetched from pools keyed by a dimension, and axis drawing is delegated to a
 * CoordSystemViewSymptoms.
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

public class ChartViewSymptoms extends View {
	private ArrayList<String> dates;
	private ArrayList<String> barsPeriod;
	private ArrayList<String> barsFertile;
	private ArrayList<String> secondLineText;
	private int density;
	private int displayWidth;
	private int BARS_TEXT_SIZE;
	private int NUMBRER_OF_BARS;
	private int DATE_BAR_HEIGHT;
	private int BAR_WIDTH;
	private int ONE_STEP_LENGTH;
	private boolean weekView;
	private ArrayList<Points> pointsArray;
	private Dimensions dm;
	private int barsPeriodColor;
	private int barsFertileColor;
	Canvas chartCanvas;
	private ArrayList<BarRectTemperature> barRects;
	private Paint textPaint;
	private Rect rectTemp;
	private Paint paint;
	private ArrayList<ArrayList<ElementPoint>> points;
	private ArrayList<Line> lines;
	private CoordSystemViewSymptoms coordView;
	private Bitmap intimateBitmap;
	private ArrayList<String> intimateArray;
	
	public ChartViewSymptoms(Context c, ArrayList<String> dates, DisplayMetrics displayMetrics, boolean weekView) {
		super(c);
		this.dates=dates;
		this.density=displayMetrics.densityDpi;
		this.displayWidth=displayMetrics.widthPixels;
		pointsArray=new ArrayList<Points>();
		this.weekView=weekView;
		dm=new Dimensions(density);
		BARS_TEXT_SIZE=dm.getBarsTextSize();
		// The last 49 entries of dates (16+27+6) get no bar; with 60 dates there are 11 bars, and
		// this count sets the bitmap height in getBitmap.
		NUMBRER_OF_BARS=dates.size()-16-27-6;
		DATE_BAR_HEIGHT=dm.getTemperatureXAxisDateBarHeight();
		if (weekView)
		{
		BAR_WIDTH=dm.getBarWidth();
		}
		else
		{
		BAR_WIDTH=dm.getBarWidth()/2;	
		}
		// The width left after two date-bar heights is split into three equal steps, e.g.
		// (1080-2*60)/3 = 320; the four grid lines in onDraw mark the bounds of those steps.
		ONE_STEP_LENGTH=(displayWidth-DATE_BAR_HEIGHT*2)/3;
		boolean isCelsius=ApplicationPeriodTrackerLite.isCelsius();
		coordView=new CoordSystemViewSymptoms(c, isCelsius, ONE_STEP_LENGTH, displayMetrics);
		intimateBitmap=BitmapFactory.decodeResource(c.getResources(), R.drawable.intimate);
		initializeDrawingObjects();
	}
	
	public void setDisplayView(boolean weekView)
	{
		this.weekView=weekView;
		if (weekView)
		{
		BAR_WIDTH=dm.getBarWidth();
		}
		else
		{
		BAR_WIDTH=dm.getBarWidth()/2;	
		}
	}
	
	public void setDates(ArrayList<String> dates)
	{
		// The copy is taken before clearing because the caller may pass the same list object that
		// the constructor stored, which clear would otherwise empty.
		ArrayList<String> newDates=new ArrayList<String>(dates);
		this.dates.clear();
		this.dates.addAll(newDates);
		NUMBRER_OF_BARS=dates.size()-16-27-6;
	}
	
	private void initializeDrawingObjects()
	{
		textPaint = new Paint();
		rectTemp = new Rect();
		paint = new Paint();
		barRects=new ArrayList<BarRectTemperature>();
		lines=new ArrayList<Line>();
		points=new ArrayList<ArrayList<ElementPoint>>();
	}
	
	public void setupDrawingObjects()
	{
		barRects.clear();
		lines.clear();
		points.clear();
		
		int counter=0;
		// counter always equals j here, and it indexes every series' values, so each series needs
		// at least one value per bar.
		for (int j=0;j<dates.size()-16-27-6;j++)
		{
			BarRectTemperature barRect=new BarRectTemperature(dates.get(j), 3, ONE_STEP_LENGTH, counter, density, weekView);
			barRects.add(barRect);
			
			ArrayList<ElementPoint> elementPoints=new ArrayList<ElementPoint>();
			
			for (int n=0;n<pointsArray.size();n++)
			{
				Points pt=pointsArray.get(n);
				if (pt.getPointValues()!=null)
				{
					int pValue=pt.getPointValues().get(counter);
					// A value of -2 means the series has no point on this bar; no ElementPoint or
					// Line is made for it.
					if (pValue!=-2)
					{
						// shift value by one step
						pValue=pValue+1;
						// After the one-step shift, value 0 lands at DATE_BAR_HEIGHT + radius +
						// ONE_STEP_LENGTH, and value 1 one step further.
						ElementPoint point=new ElementPoint(barRect.getBar(), pt.getColor(), DATE_BAR_HEIGHT + (int)dm.getPointRadius() + ONE_STEP_LENGTH*pValue);
						elementPoints.add(point);
						// Lines are appended in bar order, tagged with the series index n, so
						// onDraw can join each point to the next point of the same series.
						lines.add(new Line(n, point));
					}
				}
			}
			points.add(elementPoints);
			counter++;
		}
			
		
	}
	
	public void drawChart(Bitmap bitmap)
	{
		// The canvas is created once and reused; setBitmap retargets it to whichever bitmap the
		// caller passes.
		if (chartCanvas == null) {
			// create a new canvas (as we store the chart in the bitmap)
			chartCanvas = new Canvas();
		}
		// assign a bitmap to our new canvas
		chartCanvas.setBitmap(bitmap);
		// draw the chart
		draw(chartCanvas);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// set background color
		canvas.drawColor(Color.BLACK);
		
        paint.setAntiAlias(true);
        paint.setStyle(Style.FILL_AND_STROKE);
        paint.setStrokeWidth(0);
        // Draw vertical lines (coordinates system)
        for (int i = 0; i < 4; i++) {
            paint.setColor(0xFFCCCCCC);
            canvas.drawLine(DATE_BAR_HEIGHT + ONE_STEP_LENGTH * i, 0, DATE_BAR_HEIGHT + ONE_STEP_LENGTH * i, dates.size()*BAR_WIDTH, paint);
            paint.setColor(0xFF888888);
        }
		
		// draw the bars with date labels
        int counter=0;
        // fl1 and fl4 make the Period and Fertile labels appear only on the first bar that has
        // that highlight; fl2 and fl3 pace labels in month view.
        int fl1=0;
        int fl2=0;
        
        int fl3=0;
        int fl4=0;
		for (int j=0;j<dates.size()-16-27-6;j++)
		{
			// initialize global paint
			paint.setStyle(Paint.Style.FILL);
			BarRectTemperature barRect=barRects.get(j);
			// Transparent paint makes the next drawRect invisible when this bar has no period
			// entry.
			paint.setColor(Color.TRANSPARENT);
			// draw bar (period length)
			if (barsPeriod!=null&&!barsPeriod.isEmpty()&&barsPeriod.get(counter)!=null)
			{
				if (fl1==0)
				{
					// write text "Period"
					paint.setColor(Color.WHITE);
					paint.setStrokeWidth(0);
					paint.setTextSize(BARS_TEXT_SIZE);
					Path p = new Path();
					p.moveTo(barRect.getBar().right, barRect.getBar().top);
					p.lineTo(barRect.getBar().right, barRect.getBar().bottom+50);
					canvas.drawTextOnPath("Period", p, 5, 20, paint);
					fl1=1;
				}
				paint.setColor(barsPeriodColor);
			}
			
			paint.setStrokeWidth(3);
			// period length
			canvas.drawRect(barRect.getBar(), paint);
			// draw fertile bar
			paint.setColor(Color.TRANSPARENT);
			// The fertile rectangle is drawn over the same bar, so when both lists have an entry
			// the fertile color shows.
			if (barsFertile!=null&&!barsFertile.isEmpty()&&barsFertile.get(counter)!=null)
			{
				paint.setColor(barsFertileColor);
				// The color set just above is replaced by white for the label and restored
				// afterwards.
				if (fl4==0)
				{
					// write text "Fertile"
					paint.setColor(Color.WHITE);
					paint.setStrokeWidth(0);
					paint.setTextSize(BARS_TEXT_SIZE);
					Path p2 = new Path();
					p2.moveTo(barRect.getBar().right, barRect.getBar().top);
					p2.lineTo(barRect.getBar().right, barRect.getBar().bottom+50);
					canvas.drawTextOnPath("Fertile", p2, 5, 20, paint);
					fl4=1;
				}
				paint.setColor(barsFertileColor);
			}
			
			canvas.drawRect(barRect.getBar(), paint);
			paint.setStyle(Style.FILL_AND_STROKE);
			// draw circles on specific locations 
			ArrayList<ElementPoint> elementPoints=points.get(j);
			for (int n=0;n<elementPoints.size();n++)
			{
				ElementPoint point=elementPoints.get(n);
				canvas.drawCircle(point.getX(), point.getY(), dm.getPointRadius(), point.getPaint());
			}

			paint.setDither(true);
			// bar with dates
			paint.setColor(0xFFCCCCCC);
			paint.setStrokeWidth(3);
			canvas.drawRect(barRect.getDateRect(), paint);
			
			paint.setColor(Color.BLACK);
			paint.setShader(null);
	        paint.setStrokeWidth(0);
	        paint.setTextSize(dm.getDatesTextSize());
	        Typeface tf=Typeface.create("Helvetica", Typeface.NORMAL);
	        paint.setTypeface(tf);
	        if (weekView)
	        {
	        // draw date string on date bar path
	        canvas.drawTextOnPath(barRect.getTextDate(), barRect.getTextDatePath(), barRect.getTextDateHorizontalOffset(), -dm.getSecondTextDistance(), paint);
	        }
	        else
	        {
	        	// In month view only every third date is labelled: fl2 goes 0, 1, 2 (draw, set to
	        	// -1), then 0 after the increment, so bars 2, 5, 8 get text.
	        	if(fl2>1)
	        	{
	        		 // draw date string on date bar path
	        		canvas.drawTextOnPath(barRect.getTextDate(), barRect.getTextDatePath(), barRect.getTextDateHorizontalOffset(), -dm.getSecondTextDistance(), paint);
	        		fl2=-1;
	        	}
	        		
	        }
	        
	        // second text
	        if (secondLineText!=null&&!secondLineText.isEmpty()&&secondLineText.get(counter)!=null)
			{
	            // The second line is drawn at a vertical offset of -2, centered within the bar
	            // width by getTextHorizontalOffset.
	            if (weekView)
	            {
	            // draw second line text on date bar path
	            canvas.drawTextOnPath(secondLineText.get(counter), barRect.getTextDatePath(), getTextHorizontalOffset(secondLineText.get(counter)), -2, paint);
	            }
	            else
	            {
	            	// fl3 follows the same every-third cadence as fl2 and is incremented on every
	            	// bar, even when secondLineText is null or empty.
	            	if(fl3>1)
	            	{
	            		// draw second line text on date bar path
	            		canvas.drawTextOnPath(secondLineText.get(counter), barRect.getTextDatePath(), getTextHorizontalOffset(secondLineText.get(counter)), -2, paint);
	            		fl3=-1;
	            	}
	            		
	            }

	         
	         paint.setTypeface(null);
			
			}
	        
	        // intimatePoint
	        if (intimateArray!=null&&!intimateArray.isEmpty()&&intimateArray.get(counter)!=null)
	        {
	        	// The icon is placed at top - 8 + half the bar height, since top-bottom is
	        	// negative; with top 100 and bottom 140 the y is 100-8+20 = 112.
	        	canvas.drawBitmap(intimateBitmap, barRect.getBar().left, barRect.getBar().top-8-(barRect.getBar().top-barRect.getBar().bottom)/2, paint);	
	        }
	        
			counter++;
			fl2++;
			fl3++;
		}
        
		// draw lines
		if (!lines.isEmpty())
		{
			// For each series, each point is joined to the next later point of that series, so
			// bars with no value (-2) are bridged by a single segment.
			for (int x=0;x<pointsArray.size();x++)
			{
				for (int y=0;y<lines.size();y++)
				{
					if (lines.get(y).getKey()==x)
					{
						ElementPoint startP=lines.get(y).getElementPoint();
						ElementPoint endP=null;
						for (int m=y+1;m<lines.size();m++)
						{
							if (lines.get(m).getKey()==x)
							{
								endP=lines.get(m).getElementPoint();
								break;
							}
						}
						if (endP!=null)
						{
						canvas.drawLine(startP.getX(), startP.getY(), endP.getX(), endP.getY(), startP.getPaint());
						}
					}
				}
			}
			
		}
	}
	
	/**
	 * Add group of Bars containing period dates.
	 */
	public void addBarsPeriod(ArrayList<String> bars, int color)
	{
		// The list is stored by reference and indexed by bar; a non-null entry marks that bar as
		// period, so it must be at least as long as the bar count unless it is empty.
		barsPeriod = bars;
		barsPeriodColor=color;
	}
	
	public void addBarsFertile(ArrayList<String> bars, int color)
	{
		barsFertile = bars;
		barsFertileColor=color;
	}
	
	/**
	 * Same indexing rule as the bar lists: a non-null entry at a bar's index draws the icon on
	 * that bar.
	 */
	public void addIntimatePoint(ArrayList<String> intimatePoint)
	{
		intimateArray=intimatePoint;
	}
	
	/**
	 * Remove all groups of points from the graph. 
	 */
	public void clearPoints()
	{
		// Points and lines already built stay drawn until setupDrawingObjects runs again.
		pointsArray.clear();
	}
	
	/**
	 * Add group of points with specific color, to the graph. 
	 */

	public void addPoints(ArrayList<Integer> pointValues, int color)
	{
		// Empty series are skipped, so series indices stored in Line count only the non-empty
		// series added.
		if (!pointValues.isEmpty())
		{
		pointsArray.add(new Points(pointValues, color));
		}
	}
	
	/**
	 * Set second line(text) of text, which will be displayed below the date.
	 */
	public void setSecondLineText(ArrayList<String> words)
	{
		this.secondLineText=words;
		Log.d("setSecondLineText", "secondLineText->"+words);
	}
	
	/**
	 * Create and return bitmap to be used to draw on.
	 */
	public Bitmap getBitmap()
	{
		Bitmap bitmapChart=null;
    	// The pool key is the height alone, so charts of equal height share one pool whatever the
    	// width.
    	int height= NUMBRER_OF_BARS*BAR_WIDTH;
    	String bitmapKey= Integer.toString(height);
    	Log.d("symptoms", "getBitmap->width param" + displayWidth);
    	Log.d("symptoms", "getBitmap->height param" +height);
    	BitmapPool bp= BitmapPoolsCreator.getBitmapPool(bitmapKey);
    	Log.d("symptoms", "bp->"+bp);
		if (bp!=null)
		{
		bitmapChart=bp.getBitmap(displayWidth, height);
		Log.d("symptoms", "bitmap->"+bitmapChart);
		}

		// When the pool has no usable bitmap, a new ARGB_8888 one is created, a pool is made for
		// this key if none exists, and the bitmap is passed to returnBitmap before being handed to
		// the caller.
		if (bitmapChart==null||bitmapChart.isRecycled())
		{ 
		  Log.d("symptoms", "creating bitmap");
		  bitmapChart=Bitmap.createBitmap(displayWidth, height, Bitmap.Config.ARGB_8888);
		  if (bp==null)
		  {
			 Log.d("symptoms", "creating bitmap pool");
			 bp=BitmapPoolsCreator.createBitmapPool(displayWidth, height, 1, bitmapKey);
		  }
		  bp.returnBitmap(bitmapChart);
		}
		return bitmapChart;
	}
	
	/**
	 * Create and return bitmap for coordinate view.
	 */
	public Bitmap getCoordBitmap()
	{
		Bitmap coordBitmap=null;
		// The axis strip's height (YAxisBarWidth + 10) serves as its pool key.
		String bitmapKey = Integer.toString(dm.getYAxisBarWidth()+10);
		Log.d("temp", "getCoordBitmap->width param" + displayWidth);
		Log.d("temp", "getCoordBitmap->height param"+ (dm.getYAxisBarWidth()+10));
		BitmapPool coordPool = BitmapPoolsCreator.getBitmapPool(bitmapKey);
		Log.d("temp", "coordPool->"+coordPool);
		if (coordPool != null) {
			coordBitmap = coordPool.getBitmap(displayWidth,
					dm.getYAxisBarWidth()+10);
			Log.d("temp", "coord bitmap" + coordBitmap);
		}

		if (coordBitmap == null || coordBitmap.isRecycled()) {
			Log.d("temp", "creating coord bitmap");
			// A new axis bitmap comes from coordView rather than being allocated here.
			coordBitmap = coordView.getBitmap();
			if (coordPool == null) {
				Log.d("temp", "creating coord bitmap pool");
				coordPool = BitmapPoolsCreator.createBitmapPool(displayWidth,
						dm.getYAxisBarWidth()+10, 1, bitmapKey);
			}
			coordPool.returnBitmap(coordBitmap);
		}
		return coordBitmap;
	}
	
	/**
	 * Draw coordinate view on bitmap.
	 */
	public void drawCoordView(Bitmap bitmap)
	{
		coordView.drawCoordView(bitmap);
	}
	
	
	private int getTextHorizontalOffset(String text)
	{
		textPaint.setTextSize(dm.getDatesTextSize());
		textPaint.setTypeface(Typeface.create("Helvetica", Typeface.NORMAL));
		textPaint.getTextBounds(text, 0, text.length(), rectTemp);
		// Centers the text in the bar width using integer division: a 40 px bar and 24 px text
		// give 20 - 12 = 8.
		return BAR_WIDTH/2-rectTemp.width()/2;
	}
	
	/**
	 * One data series: per-bar values, where -2 means no point, and the color used for its markers
	 * and lines.
	 */
	private static class Points
	{
		public ArrayList<Integer> pointValues;
		public int color;
		
		Points(ArrayList<Integer> pointValues, int color)
		{
			this.pointValues=pointValues;
			this.color=color;
		}
		
		public ArrayList<Integer> getPointValues()
		{
			return pointValues;
		}
		
		public int getColor()
		{
			return color;
		}
		
	}
	
	/**
	 * Pairs a placed point with the index of the series it belongs to, so onDraw can connect
	 * points series by series.
	 */
	private static class Line
	{
		public ElementPoint elPoint;
		public int key;
		
		Line(int key, ElementPoint elPoint)
		{
			this.elPoint=elPoint;
			this.key=key;
		}
		
		public ElementPoint getElementPoint()
		{
			return elPoint;
		}
		
		public int getKey()
		{
			return key;
		} 
		
	}
}
