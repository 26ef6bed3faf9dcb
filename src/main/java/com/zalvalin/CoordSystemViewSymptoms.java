/*
 * Draws the top label strip of the symptoms chart. It paints a dark gradient bar as wide as the
 * screen, the localized cycle and day captions in red near its left edge, and the four intensity
 * names none, light, medium and heavy as vertical white text spaced one step apart. Sizes come
 * from a Dimensions object scaled to the display density. A caller takes an empty bitmap from
 * getBitmap and passes it to drawCoordView, which renders onDraw into it; this strip is ten pixels
 * taller than the Y axis bar width.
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

public class CoordSystemViewSymptoms extends View {
		
	/**
	 * The intensity labels in draw order; each label's index times the step length sets its x
	 * position.
	 */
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
	
	public CoordSystemViewSymptoms(Context context, boolean celsius, int onestepLength, DisplayMetrics displayMetrics) {
		super(context);		
		displayWidth = displayMetrics.widthPixels;
		dm = new Dimensions(displayMetrics.densityDpi);
		data = new ArrayList<String>();
		data.add("none");
		data.add("light");
		data.add("medium");
		data.add("heavy");
		RIGHT = displayWidth;
		YAXIS_BAR_WIDTH = dm.getYAxisBarWidth();
		ONE_STEP_LENGTH = onestepLength;
		paint = new Paint();
		// Vertical gradient from dark grey to near black
        gradient = new LinearGradient(RIGHT/2, 0, RIGHT/2, YAXIS_BAR_WIDTH + 10,
                0xFF333333, 0xFF111111, Shader.TileMode.CLAMP);	          
        // Strip bounds for the gradient fill; the extra ten pixels match the gradient end and the
        // bitmap height.
        rect = new Rect(LEFT, TOP, RIGHT, YAXIS_BAR_WIDTH + 10);
        downPath = new Path();
        pathList = new ArrayList<Path>();
        // One reusable path per label, so onDraw allocates no paths; onDraw indexes this list by
        // label position and relies on both lists having the same size.
        for(int i = 0; i < data.size(); ++i)
        	pathList.add(new Path());
	}
	
	public class HorizontalPath extends Path {
		
		/**
		 * Builds a vertical line at x = 30 * i running from the top down to the Y axis bar width,
		 * e.g. i = 2 gives a line at x = 60.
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
		// The shader supplies the rectangle's fill, running from dark grey at the top to near
		// black at the bottom of the strip.
		paint.setShader(gradient);
		paint.setColor(0xFFCCCCCC);
		paint.setStrokeWidth(3);
		
		canvas.drawRect(rect, paint);
		paint.setColor(Color.RED);
		paint.setStrokeWidth(0);
		// removing fill in grey
		paint.setShader(null);
		paint.setTextSize(dm.getDaysTextSize());
		
		// A Path keeps its segments between calls, so the caption path is cleared first; otherwise
		// each repeated onDraw would append another line to the old ones.
		downPath.reset();
		downPath.moveTo(3, 0);
    	downPath.lineTo(3, YAXIS_BAR_WIDTH);
    	String cycle = ApplicationPeriodTrackerLite.getInstance().getString(R.string.chart_bar_cycle);
    	String day = ApplicationPeriodTrackerLite.getInstance().getString(R.string.chart_bar_day);
    	// Text on a downward path runs top to bottom; the offset along the path centres the
    	// caption over the bar length, and the perpendicular offsets of the cycle text offset and
    	// 2 pixels set the two captions apart.
    	canvas.drawTextOnPath(cycle, downPath, getTextHorizontalOffset(cycle), -dm.getCycleTextOffset(), paint);
    	canvas.drawTextOnPath(day, downPath, getTextHorizontalOffset(day), -2, paint);
		
    	paint.setColor(Color.WHITE);
    	paint.setTextSize(dm.getDaysTextSize());
    	int m = 0;    	
    	for(String dataString : data)
    	{
    		Path downPathData = pathList.get(m);
    		downPathData.reset();
    		// Each label's x is the temperature date bar height plus one step per index, e.g. at
    		// 160 dpi with a 60 pixel step: 38, 98, 158 and 218.
    		downPathData.moveTo(dm.getTemperatureXAxisDateBarHeight() + ONE_STEP_LENGTH*m, 0);
    		downPathData.lineTo(dm.getTemperatureXAxisDateBarHeight() + ONE_STEP_LENGTH*m, YAXIS_BAR_WIDTH + 10);
    		// The extra 5 pixels move each label further down the strip than the centred position.
    		canvas.drawTextOnPath(dataString, downPathData, 5+getTextHorizontalOffset(dataString), 6 , paint);
    		
    		++m;    		
    	}
	}
	
	/**
	 * Returns where along a vertical path of bar-width length the text must start to be centred,
	 * measured with a fresh paint at the days text size: at 160 dpi a 30 pixel wide word gives 25
	 * - 15 = 10, and text wider than the bar gives a negative offset.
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
		// Only allocates a blank ARGB bitmap of screen width by strip height; nothing is drawn
		// until drawCoordView is called with it.
		Bitmap bitmapCoordSys = Bitmap.createBitmap(displayWidth, dm.getYAxisBarWidth() + 10, Bitmap.Config.ARGB_8888);
		return bitmapCoordSys;
	}
	
	public void drawCoordView(Bitmap bitmapCoordSys)
	{
		Canvas cCoord = new Canvas(bitmapCoordSys);
		// draw runs onDraw against the bitmap's canvas, so the strip is rendered off screen into
		// the given bitmap.
		this.draw(cCoord);
	}
	
	
}
