/*
 * Draws a bar chart of mood percentages, with bars stacked down the bitmap and the percentage
 * scale running across it, into bitmaps the caller gets from shared bitmap pools.
 * setChartParameters turns the mood map into parallel name and value lists and pads short data
 * with blank bars. It also derives sizes from Dimensions and builds the axis view.
 * setupDrawingObjects must run next to build one BarRectMoods per name. getBitmap and drawChart
 * then render into a pooled bitmap, and getCoordBitmap and drawCoordView handle the axis strip the
 * same way.
 */
package com.zalvalin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.solberix.tracker.utils.BitmapPool;
import com.solberix.tracker.utils.BitmapPoolsCreator;
import com.solberix.tracker.utils.TranslationHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class ChartViewMoods extends View {

	private Paint paint=new Paint();
	private ArrayList<BarRectMoods> barRects=new ArrayList<BarRectMoods>();
	
	private int MAX_BAR_WIDTH;
	private int ONE_STEP_LENGTH;
	
	private Rect rectTemp=new Rect();
	private Paint textPaint=new Paint();

	private ArrayList<String> names=new ArrayList<String>();
	private ArrayList<Float> values=new ArrayList<Float>();

	private int displayWidth;
	private int density;

	private int BARS_TEXT_SIZE;
	private int BAR_WIDTH;
	private int BARS_DISTANCE;
	private int NUMBRER_OF_BARS;
	
	private Dimensions dm;
	private Canvas chartCanvas;
	private int DATE_BAR_HEIGHT;
	private HashMap<String, Integer> moodsMap;
	private ArrayList<Integer> color;
	private ArrayList<Integer> textColorAboveBars;
	private CoordSystemView coordView;
	private ArrayList<String> data;
	
	public ChartViewMoods(Context context, HashMap<String, Float> moodsMapPerc, HashMap<String, Integer> moodsMap, ArrayList<Integer> color, ArrayList<Integer> colorTextAboveBars, DisplayMetrics displayMetrics)
	{
		super(context);		
		
		setChartParameters(context, moodsMapPerc, moodsMap, color, colorTextAboveBars, displayMetrics);
		
	}
	
	/**
	 * Clears both lists first, so it can be called again. Placeholder colours are appended to the
	 * caller's colour lists so they keep one entry per bar, in step with names and values.
	 */
	public void setChartParameters(Context context, HashMap<String, Float> moodsMapPerc, HashMap<String, Integer> moodsMap, ArrayList<Integer> color, ArrayList<Integer> colorTextAboveBars, DisplayMetrics displayMetrics)
	{
		names.clear();
		values.clear();
		
		this.moodsMap=moodsMap;
		this.color=color;
		this.textColorAboveBars=colorTextAboveBars;
		this.density=displayMetrics.densityDpi;
		this.displayWidth=displayMetrics.widthPixels;
		
		dm=new Dimensions(density);
		
		for(String names:moodsMapPerc.keySet())
		{
			this.names.add(TranslationHelper.getTranslation(names, context));
			this.values.add(moodsMapPerc.get(names));
		}		
		// Taken from the map, not the lists, so the padding check below counts only real moods.
		int mapSize=moodsMapPerc.size();
		
		// no data: fill the chart with empty placeholder bars
		if(moodsMapPerc.isEmpty())
		{
			// Twelve blank bars of value 1 with colour 0 keep an empty chart at a fixed, drawable
			// height.
			for(int i=0; i<12;i++)
			{
			this.values.add((float)1);
			this.names.add("");
			if(color!=null) color.add(0);
			if(colorTextAboveBars!=null) colorTextAboveBars.add(0);
			}
		}
		// too few bars: pad with empty placeholder bars
		if(mapSize>0&&mapSize<dm.getNumberOfEmptyBars())
		{
			int border=dm.getNumberOfEmptyBars()-mapSize;
			
			for(int i=0; i<border;i++)
			{
			this.values.add((float)1);
			this.names.add("");
			if(color!=null) color.add(0);
			if(colorTextAboveBars!=null) colorTextAboveBars.add(0);
			}
		}
	
	    BARS_TEXT_SIZE=dm.getBarsTextSize();
	     
	    // Counted after padding, so the bitmap height in getBitmap includes the blank bars.
	    NUMBRER_OF_BARS=values.size();
	        
	    BAR_WIDTH=dm.getBarMoodWidth();
	    MAX_BAR_WIDTH=100;
	    BARS_DISTANCE=dm.getBarsDistance();
	    DATE_BAR_HEIGHT=dm.getXAxisDateBarHeight();
	    // Pixels per percentage point: with a 1080 px width and a 40 px date bar, (1080-80)/100
	    // gives 10.
	    ONE_STEP_LENGTH=(displayWidth-(2*DATE_BAR_HEIGHT))/MAX_BAR_WIDTH;
	
	    // Axis labels 0, 20, 40, 60, 80, 100, each one fifth of MAX_BAR_WIDTH; onDraw walks them
	    // in this ascending order to pick out labelled grid lines.
	    data=new ArrayList<String>();
		data.add("0");
		data.add((MAX_BAR_WIDTH-(MAX_BAR_WIDTH/5)*4)+"");
		data.add((MAX_BAR_WIDTH-(MAX_BAR_WIDTH/5)*3)+"");
		data.add((MAX_BAR_WIDTH-(MAX_BAR_WIDTH/5)*2)+"");
		data.add((MAX_BAR_WIDTH-(MAX_BAR_WIDTH/5)*1)+"");
		data.add((MAX_BAR_WIDTH-(MAX_BAR_WIDTH/5)*0)+"");
		
		coordView=new CoordSystemView(context, data, ONE_STEP_LENGTH, "%", Color.CYAN, density, displayMetrics.heightPixels, displayWidth);	
		
	}
	
	public void setupDrawingObjects()
	{
		barRects.clear();
		
		int counter=0;
		
		for(String name:names)
		{
			// The percentage is truncated to a whole number for the bar length, so 37.8 gives 37.
			BarRectMoods barRect=new BarRectMoods(name,Integer.valueOf((int)(values.get(counter).floatValue())), ONE_STEP_LENGTH, counter, density);
			this.barRects.add(barRect);
			counter++;
		}		
	}
	
	
	/**
	 * One Canvas is kept and pointed at each new bitmap; View.draw then calls onDraw on it.
	 */
	public void drawChart(Bitmap bitmap)
	{	
		if(chartCanvas==null)
			chartCanvas=new Canvas();
		
		chartCanvas.setBitmap(bitmap);		
		draw(chartCanvas);
		
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		     canvas.drawColor(Color.BLACK);		     
		     paint.setAntiAlias(true);
		     paint.setStyle(Paint.Style.FILL_AND_STROKE);
		     paint.setStrokeWidth(0f);
		     
		     // grid lines; the labelled percentages are drawn lighter
		     int m=0;
		     // Draws 101 lines, one per percent from 0 to 100; m moves to the next label each time
		     // i reaches it, so i=20 matches data[1] and is drawn light grey.
		     for(int i=0; i<MAX_BAR_WIDTH+1;i++)
		     {
		    	 if(m<data.size())
		    	 {
		    		 if(i==Integer.valueOf(data.get(m)))
		    		 {
		    			 paint.setColor(Color.LTGRAY);
		    			 m++;
		    		 }
		    		 else
		    			 paint.setColor(Color.GRAY);
		    	 }
		    	 // Each line runs the full chart height, shifted right by DATE_BAR_HEIGHT like the
		    	 // bars.
		    	 canvas.drawLine(DATE_BAR_HEIGHT+ONE_STEP_LENGTH*i, 0, DATE_BAR_HEIGHT+ONE_STEP_LENGTH*i,names.size()*(BAR_WIDTH+BARS_DISTANCE), paint);
		    	 paint.setColor(Color.GRAY);
		     }
		     
		     
		     int counter=0;		
		     for(String name:names)
		     {
			
		    	// Relies on setupDrawingObjects having built one bar per name in the same order.
		    	BarRectMoods barRect=barRects.get(counter);
		    	
		    	if (color != null) 
		    		paint.setColor(color.get(counter));
		    	else
		    		paint.setColor(Color.GREEN);
		    	paint.setStrokeWidth(3);
		    	canvas.drawRect(barRect.getBar(), paint);
				
		    	paint.setStrokeWidth(0);
		    	if (textColorAboveBars != null)
		    		paint.setColor(textColorAboveBars.get(counter));
		    	else
		    		paint.setColor(Color.YELLOW);
		    	paint.setTextSize(BARS_TEXT_SIZE);
		    	
		    	// One decimal in the default locale; the label reads like 37.8%(5), with the count
		    	// from moodsMap.
		    	String perc=String.format("%.1f", values.get(counter));
				
				  // The offset centres the label across BAR_WIDTH (see getTextHorizontalOffset).
				  canvas.drawTextOnPath((perc + "%(" + moodsMap.get(name) +")"), barRect.getTextPath(), getTextHorizontalOffset(new StringBuilder(String.valueOf(perc)).append("%(").append(moodsMap.get(name)).append(")").toString()), -5, paint);
				paint.setDither(true);				
				paint.setColor(Color.LTGRAY);
		        paint.setStrokeWidth(3);		      	        
		        canvas.drawRect(barRect.getDateRect(), paint);
		        paint.setColor(Color.BLACK); // date number color
		        
		        paint.setShader(null);
		        paint.setStrokeWidth(0);
		        paint.setTextSize(dm.getDatesTextSize());
		  
			    // The typeface stays on the shared paint, so it also applies to later bars'
			    // labels.
			    Typeface tf=Typeface.create("Helvetica",Typeface.NORMAL);
			    paint.setTypeface(tf);
		        
			    canvas.drawTextOnPath(barRect.getTextDate(), barRect.getTextDatePath(), barRect.getTextDateHorizontalOffset(), -9, paint);
			    
				counter++;
			}
		
	}
	
	/**
	 * Looks up a pool keyed by the chart height. A new ARGB_8888 bitmap is made when the pool is
	 * missing, empty or hands back a recycled bitmap. A pool is created if needed, and the new
	 * bitmap is handed to it.
	 */
	public Bitmap getBitmap()
	{
		Bitmap bitmapChart=null;
		int height=NUMBRER_OF_BARS*(BAR_WIDTH+BARS_DISTANCE);
		String key=Integer.toString(height);
		
		Log.d("moods", "getBitmap->width param"+displayWidth);
		Log.d("moods", "getBitmap->height param"+height);
		
		BitmapPool bp=BitmapPoolsCreator.getBitmapPool(key);
		Log.d("moods", "bp pool->"+bp);
		if(bp!=null)
		{		
			Log.d("moods", "bitmap"+bitmapChart);
		    bitmapChart=bp.getBitmap(displayWidth, height);		
		}
		if(bitmapChart==null||bitmapChart.isRecycled())
		{
			Log.d("moods", "creating bitmap");
			bitmapChart=Bitmap.createBitmap(displayWidth,height,Config.ARGB_8888);
			if(bp==null)
			{
				Log.d("moods", "creating bitmap pool small");
				 bp=BitmapPoolsCreator.createBitmapPool(displayWidth, height, 1, key);
			}
			bp.returnBitmap(bitmapChart);
		}
		return bitmapChart;
	}
	
	/**
	 * Same pooling as getBitmap but keyed by the y-axis bar width; a new bitmap comes from the
	 * axis view rather than being created blank.
	 */
	public Bitmap getCoordBitmap()
	{
		Bitmap coordBitmap=null;
		String key=Integer.toString(dm.getYAxisBarWidth());
		
		Log.d("temp", "getCoordBitmap->width param"+displayWidth);
		Log.d("temp", "getCoordBitmap->height param"+dm.getYAxisBarWidth());
		
		BitmapPool coordPool=BitmapPoolsCreator.getBitmapPool(key);
		Log.d("temp", "coordPool->"+coordPool);
		
		if(coordPool!=null)
		{
			coordBitmap=coordPool.getBitmap(displayWidth, dm.getYAxisBarWidth());
			Log.d("temp", "coord bitmap"+coordBitmap);			
		}
		if(coordBitmap==null||coordBitmap.isRecycled())
		{
			Log.d("temp", "creating coord bitmap");
			coordBitmap=coordView.getBitmap();
			if(coordPool==null)
			{
				Log.d("temp", "creating coord bitmap pool");
				coordPool=BitmapPoolsCreator.createBitmapPool(displayWidth,dm.getYAxisBarWidth(),1, key);
			}
			coordPool.returnBitmap(coordBitmap);
		}
		return coordBitmap;
	}
	
	public void drawCoordView(Bitmap bitmap)
	{
		coordView.drawCoordView(bitmap);
	}

/**
 * Measures the text with the days text size and returns the left inset that centres it in the bar.
 * For a 60 px bar and 40 px of text this gives 10, and the result turns negative when the text is
 * wider than the bar.
 */
private int getTextHorizontalOffset(String textString){
		
		textPaint.setTextSize(dm.getDaysTextSize());
		textPaint.getTextBounds(textString, 0, textString.length(), rectTemp);
				
		return (int) (BAR_WIDTH/2 - rectTemp.width()/2);	
				
	}
	
}
