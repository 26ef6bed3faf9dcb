/*
 * Draws the top label strip of the temperature chart. It paints a dark gradient bar spanning the
 * screen width, red cycle and day captions at its left edge, and six temperature scale values as
 * vertical white text one step apart. The constructor picks Fahrenheit values from 96.0 to 99.0 or
 * Celsius values from 35.0 to 38.0, each 0.6 apart, by the celsius flag. Sizes come from a
 * density-scaled Dimensions object. getBitmap creates a bitmap as tall as the Y axis bar and
 * renders the strip into it at once, while drawCoordView renders into a bitmap the caller
 * supplies.
 */
package com.zalvalin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.DisplayMetrics;
import android.view.View;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;

import java.util.ArrayList;

public class CoordSystemViewTemperature extends View {
		
	private ArrayList<String> data;
	private Paint paint;
	private Path downPath;
	private ArrayList<Path> pathList;
	private Rect rect;
	private LinearGradient gradient;
	private static final int LEFT = 0;
	private static final int TOP = 0;
	private static final int TEXT_BOTTOM_OFFSET = 3;
	private int YAXIS_BAR_WIDTH;
	private int RIGHT;
	private int ONE_STEP_LENGTH;
	private Dimensions dm;
	private int displayWidth;
	
	public CoordSystemViewTemperature(Context context, boolean celsius, int onestepLength, DisplayMetrics displayMetrics) {
		super(context);		
		displayWidth = displayMetrics.widthPixels;
		dm = new Dimensions(displayMetrics.densityDpi);
		data = new ArrayList<String>();
		// Without the celsius flag the labels are Fahrenheit; both lists hold six entries, and
		// pathList is sized from whichever was chosen.
		if(!celsius)
		{
			data.add("96.0");
			data.add("96.6");
			data.add("97.2");
			data.add("97.8");
			data.add("98.4");
			data.add("99.0");
		}
		else
		{
			data.add("35.0");
			data.add("35.6");
			data.add("36.2");
			data.add("36.8");
			data.add("37.4");
			data.add("38.0");
		}
		RIGHT = displayWidth;
		YAXIS_BAR_WIDTH = dm.getYAxisBarWidth();
		ONE_STEP_LENGTH = onestepLength;
		paint = new Paint();
		// Vertical gradient from dark grey to near black
        gradient = new LinearGradient(RIGHT/2, 0, 
        		RIGHT/2, 
        		YAXIS_BAR_WIDTH,
                0xFF333333, 0xFF111111, Shader.TileMode.CLAMP);	          
        // Here the strip and the gradient span exactly the Y axis bar width, with no extra margin.
        rect = new Rect(LEFT, TOP, RIGHT, YAXIS_BAR_WIDTH);
        downPath = new Path();
        pathList = new ArrayList<Path>();
        for(int i = 0; i < data.size(); ++i)
        	pathList.add(new Path());
	}
	
	public class HorizontalPath extends Path {
		
		/**
		 * Vertical line at x = 30 * i from the top down to the Y axis bar width.
		 */
		public void setPosition(int i)
		{
			int x = 30*i;
			moveTo(x, 0);
	    	lineTo(x, YAXIS_BAR_WIDTH);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// filling in background for the upper bar only
		canvas.drawColor(Color.BLACK);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);		
		paint.setDither(true);
		paint.setShader(gradient);
		paint.setColor(0xFFCCCCCC);
		paint.setStrokeWidth(3);
		// The gradient shader fills the rectangle; it is cleared right after so the captions are
		// painted in plain colour.
		canvas.drawRect(rect, paint);
		paint.setColor(Color.RED);
		paint.setStrokeWidth(0);
		// removing fill in grey
		paint.setShader(null);
		paint.setTextSize(dm.getDaysTextSize());
		
		downPath.moveTo(3, 0);
    	downPath.lineTo(3, YAXIS_BAR_WIDTH);
    	String cycle = ApplicationPeriodTrackerLite.getInstance().getString(R.string.chart_bar_cycle);
    	String day = ApplicationPeriodTrackerLite.getInstance().getString(R.string.chart_bar_day);
    	// Captions run top to bottom along the line at x = 3, centred over the bar length and set
    	// apart across it by the cycle text offset and 2 pixels.
    	canvas.drawTextOnPath(cycle, downPath, getTextHorizontalOffset(cycle), -dm.getCycleTextOffset(), paint);
    	canvas.drawTextOnPath(day, downPath, getTextHorizontalOffset(day), -2, paint);
		paint.setColor(Color.WHITE);
    	int m = 0;
    	
    	for(String dataString : data)
    	{
    		Path downPathData = pathList.get(m);
    		// Label x is the temperature date bar height plus one step per index; at 160 dpi with
    		// a 60 pixel step the six labels sit at 38, 98, 158, 218, 278 and 338.
    		downPathData.moveTo(dm.getTemperatureXAxisDateBarHeight() + ONE_STEP_LENGTH*m, 0);
    		downPathData.lineTo(dm.getTemperatureXAxisDateBarHeight() + ONE_STEP_LENGTH*m, YAXIS_BAR_WIDTH);
    		canvas.drawTextOnPath(dataString, downPathData, getTextHorizontalOffset(dataString), 6, paint);
    		++m;
    	}
	}
	
	/**
	 * Centres text along a bar-length path: half the Y axis bar width minus half the measured text
	 * width, e.g. 25 - 12 = 13 for a 24 pixel wide label at 160 dpi.
	 */
	private int getTextHorizontalOffset(String textString) {
		Rect rectTemp = new Rect();
    	Paint paint = new Paint();    	
    	paint.setTextSize(dm.getDaysTextSize());    	
    	paint.getTextBounds(textString, 0, textString.length(), rectTemp);
    	return (YAXIS_BAR_WIDTH / 2 - rectTemp.width() / 2);
	}
	
	public Bitmap getBitmap()
	{
		// The bitmap is exactly one strip high, matching the drawn rectangle.
		Bitmap bitmapCoordSys = Bitmap.createBitmap(displayWidth, dm.getYAxisBarWidth(), Bitmap.Config.ARGB_8888);
		Canvas cCoord = new Canvas(bitmapCoordSys);
		// Renders immediately, so the returned bitmap already holds the strip.
		this.draw(cCoord);
		return bitmapCoordSys;
	}
	
	public void drawCoordView(Bitmap bitmapCoordSys)
	{
		Canvas cCoord = new Canvas(bitmapCoordSys);
		// Redraws the strip into a bitmap the caller supplies, such as one returned earlier by
		// getBitmap.
		this.draw(cCoord);
	}
	
	
}
