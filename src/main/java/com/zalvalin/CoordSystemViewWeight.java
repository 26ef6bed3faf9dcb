/*
 * Draws the top label strip of the weight chart. It paints a dark gradient bar spanning the given
 * display width, the localized cycle and day captions in yellow at its left edge, and the caller's
 * scale labels as vertical white text spaced one step apart. The label list and the density come
 * from the caller, and sizes are scaled by a Dimensions object. getBitmap only allocates a blank
 * bitmap of strip size; drawCoordView then renders onDraw into it.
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
import android.util.Log;
import android.view.View;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;

import java.util.ArrayList;

public class CoordSystemViewWeight extends View {
		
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
	
	public CoordSystemViewWeight(Context context, ArrayList<String> data, int oneStepLength, String text, int dataColor, int density, 
										int displayHeight, int displayWidth) {
		super(context);	
		// The caller's list is kept by reference, and pathList below is sized from it now, so if
		// the list grows afterwards, pathList.get in onDraw runs past its end.
		this.data = data;
		this.displayWidth = displayWidth;
		dm = new Dimensions(density);
		RIGHT = displayWidth;
		YAXIS_BAR_WIDTH = dm.getYAxisBarWidth();
		ONE_STEP_LENGTH = oneStepLength;
		paint = new Paint();
		// Vertical gradient from dark grey to near black
        gradient = new LinearGradient(RIGHT/2, 0, 
        								RIGHT/2, 
        								YAXIS_BAR_WIDTH,
        								0xFF333333, 0xFF111111, Shader.TileMode.CLAMP);	          
        rect = new Rect(LEFT, TOP, RIGHT, YAXIS_BAR_WIDTH);
        downPath = new Path();
        pathList = new ArrayList<Path>();
        // One path per label, reused by index in onDraw.
        for(int i = 0; i < data.size(); ++i)
        	pathList.add(new Path());
	}
	
	public class HorizontalPath extends Path {
		
		public void setPosition(int i)
		{
			// Vertical line at x = 30 * i from the top down to the Y axis bar width.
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
		// The gradient shader fills the strip; clearing it below lets the captions use plain
		// yellow.
		canvas.drawRect(rect, paint);
		paint.setColor(Color.YELLOW);
		paint.setStrokeWidth(0);
		// removing fill in grey
		paint.setShader(null);
		paint.setTextSize(dm.getDaysTextSize());
		
		downPath.moveTo(3, 0);
    	downPath.lineTo(3, YAXIS_BAR_WIDTH);
    	String cycle = ApplicationPeriodTrackerLite.getInstance().getString(R.string.chart_bar_cycle);
    	String day = ApplicationPeriodTrackerLite.getInstance().getString(R.string.chart_bar_day);
    	// Captions are laid top to bottom along the line at x = 3, centred over the bar length and
    	// separated across it by the cycle text offset and 2 pixels.
    	canvas.drawTextOnPath(cycle, downPath, getTextHorizontalOffset(cycle), -dm.getCycleTextOffset(), paint);
    	canvas.drawTextOnPath(day, downPath, getTextHorizontalOffset(day), -2, paint);
		
    	paint.setColor(Color.WHITE);    	
    	int m = 0;
    	
    	for(String dataString : data)
    	{
    		Log.d("weight onDraw", "dataString->"+dataString);
    		Path downPathData = pathList.get(m);
    		// Label x is the temperature date bar height plus one step per index, e.g. 38 + 50 * 2
    		// = 138 for the third label at 160 dpi with a 50 pixel step.
    		downPathData.moveTo(dm.getTemperatureXAxisDateBarHeight() + ONE_STEP_LENGTH*m, 0);
    		downPathData.lineTo(dm.getTemperatureXAxisDateBarHeight() + ONE_STEP_LENGTH*m, YAXIS_BAR_WIDTH);
    		canvas.drawTextOnPath(dataString, downPathData, getTextHorizontalOffset(dataString), 6, paint);
    		++m;
    	}
	}
	
	/**
	 * Half the bar width minus half the text width, measured at the days text size, gives the
	 * start that centres a label over the strip height; labels wider than the bar yield a negative
	 * start.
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
		// Blank ARGB bitmap of display width by Y axis bar width; the caller passes it to
		// drawCoordView to fill it.
		Bitmap bitmapCoordSys = Bitmap.createBitmap(displayWidth, dm.getYAxisBarWidth(), Bitmap.Config.ARGB_8888);
		return bitmapCoordSys;
	}
	
	public void drawCoordView(Bitmap bitmapCoordSys)
	{
		Canvas cCoord = new Canvas(bitmapCoordSys);
		this.draw(cCoord);
	}	
	
}
