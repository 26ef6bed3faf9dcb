/*
 * Renders a weight chart into a bitmap: one horizontal bar per date stacked downward, six value
 * gridlines spaced ONE_STEP_LENGTH apart across the width, a dot per recorded value, period and
 * fertile fills, and segments joining the dots of each series. setChartParamerters fixes sizes
 * from the display metrics. addPoints registers a series and recomputes the value range, step
 * length and axis labels. setupDrawingObjects turns these into cached bar and dot objects, and
 * onDraw paints them, so calls must follow that order because each step reads fields the one
 * before set. getBitmap and getCoordBitmap fetch or create pooled bitmaps that drawChart and
 * drawCoordView then fill.
 */
package com.zalvalin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.solberix.tracker.R;
import com.solberix.tracker.utils.BitmapPool;
import com.solberix.tracker.utils.BitmapPoolsCreator;

import java.util.ArrayList;

public class ChartViewWeight extends View {

    /**
     * Pixel distance between neighbouring value gridlines; it stays zero until addPoints runs, and
     * setupDrawingObjects passes it on to every bar.
     */
    private int ONE_STEP_LENGTH;
    private int BAR_WIDTH;
    private int DATE_BAR_HEIGHT;
    private int BARS_TEXT_SIZE;
    /**
     * Bars the chart covers: dates.size() minus 49, the same limit the loops in
     * setupDrawingObjects and onDraw use; times BAR_WIDTH it gives the bitmap height.
     */
    private int NUMBRER_OF_BARS;
    private int displayWidth;
    /**
     * One entry per plotted dot, keyed by its series index and appended in bar order; onDraw joins
     * consecutive entries that share a key.
     */
    private ArrayList<Line> lines = new ArrayList<Line>();
    private ArrayList<BarRectTemperature> barRects = new ArrayList<BarRectTemperature>();
    /**
     * Per bar, the dots of the series that have a value there, in series order with missing values
     * skipped; pointTextPath holds one label Path per dot in the same layout.
     */
    private ArrayList<ArrayList<ElementPoint>> points = new ArrayList<ArrayList<ElementPoint>>();
    private ArrayList<ArrayList<Path>> pointTextPath = new ArrayList<ArrayList<Path>>();
    private ArrayList<String> dates;
    private ArrayList<String> barsPeriod;
    private ArrayList<String> barsFertile;
    private ArrayList<String> intimateArray;
    private Paint paint = new Paint();
    private int barsPeriodColor;
    private int barsFertileColor;
    private Rect rectTemp = new Rect();
    private Paint textPaint = new Paint();
    private Canvas chartCanvas;
    /**
     * Registered series in the order addPoints received them; setChartParamerters empties it.
     */
    private ArrayList<Points> pointsArray = new ArrayList<Points>();
    private CoordSystemViewWeight coordView;
    private ArrayList<String> data;
    private DisplayMetrics metrics;
    /**
     * Rounded value range of the most recently added series; see getMaxInt and getMinInt.
     */
    private float MAX_POINT_VALUE;
    private float MIN_POINT_VALUE;
    private int density;
    private Dimensions dm;
    private boolean weekView;
    private ArrayList<String> secondLineText;
    private Bitmap intimateBitmap;


    public ChartViewWeight(Context context, ArrayList<String> dates,
                            DisplayMetrics metrics, boolean weekView) {
        super(context);
        setChartParamerters(context, dates, metrics, weekView);
    }

    /**
     * Clears the registered series, so after calling this again every series must be added anew
     * through addPoints.
     */
    public void setChartParamerters(Context context, ArrayList<String> dates,
                                     DisplayMetrics metrics, boolean weekView) {
        pointsArray.clear();
        this.dates = dates;
        this.metrics = metrics;
        this.density = metrics.densityDpi;
        this.displayWidth = metrics.widthPixels;
        this.weekView = weekView;
        dm = new Dimensions(density);
        this.BARS_TEXT_SIZE = dm.getBarsTextSize();
        int periodLengthLimit = 16;
        this.NUMBRER_OF_BARS = dates.size() - periodLengthLimit - 33;
        this.DATE_BAR_HEIGHT = dm.getTemperatureXAxisDateBarHeight();
        if (weekView) {
            BAR_WIDTH = dm.getBarWidth();
        } else {
            // Month view halves the bar width, so the same height holds twice as many bars.
            BAR_WIDTH = dm.getBarWidth()/2;
        }
        intimateBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.intimate);

    }

    /**
     * Rebuilds the cached bars, dots and line entries from scratch; it must run after addPoints,
     * because the dot offsets use ONE_STEP_LENGTH and the value range.
     */
    public void setupDrawingObjects(){

        barRects.clear();
        lines.clear();
        points.clear();
        pointTextPath.clear();

        int periodLengthLimit = 16;
        int counter = 0;
        // Uses the same limit as onDraw, so onDraw's barRects.get(j) and points.get(j) find an
        // entry for every bar.
        for (int j = 0; j < dates.size() - periodLengthLimit - 33; j++) {
            BarRectTemperature barRect = new BarRectTemperature(dates.get(j),
                    5,
                    ONE_STEP_LENGTH, counter, density, weekView);
            barRects.add(barRect);

            ArrayList<ElementPoint> elementPoints = new ArrayList<ElementPoint>();
            ArrayList<Path> elementPath = new ArrayList<Path>();
            for (int n = 0; n < pointsArray.size(); n++ ) {
                Points pt = pointsArray.get(n);

                if (pt.getPointValues() != null) {

                    // Values are indexed by bar, so each series needs at least as many entries as
                    // there are bars; -1 marks a day without a value, and no dot is made for it.
                    float value = (float)pt.getPointValues().get(counter);

                    if (value != -1) {
                        // The offset is (v - MIN) / ((MAX - MIN) / 5) steps past the first
                        // gridline: with MIN 61, MAX 66, v 63.5 and a step of 180, value becomes
                        // 25, the divisor 10, and the offset 180 / 10 * 25 = 450 pixels past
                        // DATE_BAR_HEIGHT plus the dot radius.
                        value = (value - MIN_POINT_VALUE) * 10;
                        ElementPoint point = new ElementPoint(
                                barRect.getBar(),
                                pt.getColor(),
                                (DATE_BAR_HEIGHT +
                                        (int)dm.getPointRadius() +
                                        (int)(ONE_STEP_LENGTH/((MAX_POINT_VALUE - MIN_POINT_VALUE)/
                                                5.0F*10)*value)));


                        elementPoints.add(point);
                        // Entries are added bar by bar, so all entries for one series stay in bar
                        // order, which the segment drawing in onDraw relies on.
                        lines.add(new Line(n, point));
                        elementPath.add(new Path());
                    }
                }
            }
            points.add(elementPoints);
            pointTextPath.add(elementPath);
            counter++;
        }
    }

    /**
     * Keeps one Canvas and points it at the given bitmap before each draw, which runs onDraw on
     * that bitmap.
     */
    public void drawChart(Bitmap bitmap){
        if ( chartCanvas == null ) {
            chartCanvas = new Canvas();
        }
        chartCanvas.setBitmap(bitmap);
        draw(chartCanvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(0);
        // Six lines at DATE_BAR_HEIGHT + i * ONE_STEP_LENGTH for i from 0 to 5, one per axis
        // label, each spanning the full dates.size() * BAR_WIDTH height.
        for (int i = 0; i < 6; i++) {
            paint.setColor(Color.LTGRAY);
            canvas.drawLine(DATE_BAR_HEIGHT + ONE_STEP_LENGTH * i,
                    0,
                    DATE_BAR_HEIGHT + ONE_STEP_LENGTH * i,
                    dates.size() * BAR_WIDTH, paint);
            paint.setColor(Color.GRAY);
        }

        int counter = 0;
        int textCounterUp = 0;
        int textCounterDown = 0;
        int textPeriodFlag = 0;
        int textFertileFlag = 0;
        int periodLengthLimit = 16;
        Log.d("weight charts", "dates->" + (dates.size() -
                periodLengthLimit - 33 ));
        // counter rises with j, so it is the bar index used to look up every per-bar list below.
        for (int j = 0; j < dates.size() - periodLengthLimit - 33; j++) {

            paint.setStyle(Paint.Style.FILL);

            BarRectTemperature barRect = barRects.get(j);
            // With transparent paint the following drawRect leaves the bar unfilled when it has no
            // period entry.
            paint.setColor(Color.TRANSPARENT);
            if (barsPeriod != null && !barsPeriod.isEmpty()) {
                if (barsPeriod.get(counter) != null) {

                    // The flag limits the caption to the first period bar of each draw; the text
                    // runs along a vertical path at the bar's right edge.
                    if (textPeriodFlag == 0) {
                        paint.setColor(Color.WHITE);
                        paint.setStrokeWidth(0);
                        paint.setTextSize(BARS_TEXT_SIZE);
                        Path p = new Path();
                        p.moveTo(
                                barRect.getBar().right,
                                barRect.getBar().top
                        );
                        p.lineTo(
                                barRect.getBar().right,
                                barRect.getBar().bottom + 50
                        );
                        canvas.drawTextOnPath("Period", p, 5, 20, paint);
                        textPeriodFlag = 1;
                    }
                    paint.setColor(barsPeriodColor);
                }
            }
            paint.setStrokeWidth(3);
            canvas.drawRect(barRect.getBar(), paint);
            paint.setColor(Color.TRANSPARENT);
            // Same scheme as the period fill: transparent unless this bar has a fertile entry,
            // with the caption only on the first such bar.
            if (barsFertile != null && !barsFertile.isEmpty()) {
                if (barsFertile.get(counter) != null) {
                    if (textFertileFlag == 0) {
                        paint.setColor(Color.WHITE);
                        paint.setStrokeWidth(0);
                        paint.setTextSize(BARS_TEXT_SIZE);
                        Path p = new Path();
                        p.moveTo(
                                barRect.getBar().right,
                                barRect.getBar().top
                        );
                        p.lineTo(
                                barRect.getBar().right,
                                barRect.getBar().bottom + 50
                        );
                        canvas.drawTextOnPath("Fertile", p, 5, 20, paint);
                        textFertileFlag = 1;
                    }
                    paint.setColor(barsFertileColor);
                }
            }
            canvas.drawRect(barRect.getBar(), paint);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);


            ArrayList<ElementPoint>elementPoints = points.get(j);
            ArrayList<Path>elementPath = pointTextPath.get(j);
            for (int n = 0; n < elementPoints.size(); n ++) {
                ElementPoint point = elementPoints.get(n);
                canvas.drawCircle(point.getX(), point.getY(),
                        dm.getPointRadius(), point.getPaint());

                    // Dots skipped missing values, so n is the dot's position among the present
                    // values; getSeriesIndex maps it back to the series that produced it.
                    Points pt = pointsArray.get(getSeriesIndex(counter, n));
                    if (pt.getPointValues() != null) {
                        float value = (float)pt.getPointValues().get(counter);
                        if (value != -1) {
                            value = (value - MIN_POINT_VALUE) * 10;
                            if (weekView) {
                                paint.setColor(Color.YELLOW);
                                paint.setStrokeWidth(0);
                                paint.setTextSize(BARS_TEXT_SIZE);
                                // Undoes the scaling above to get the stored value back, e.g. 25 /
                                // 10 + 61 = 63.5, printed as 63.50.
                                value = value/10 + MIN_POINT_VALUE;

                                String temperValue = String.format("%.2f",value);
                                // The label path starts just right of the dot, shifted up by twice
                                // the centring offset of the text, and runs down BAR_WIDTH * 2
                                // pixels past the dot.
                                Path pointPath = elementPath.get(n);
                                pointPath.moveTo(
                                        point.getX() + (int)dm.getPointRadius(),
                                        point.getY() - getTextHorizontalOffset(temperValue) * 2
                                );
                                pointPath.lineTo(
                                        point.getX() + (int)dm.getPointRadius(),
                                        point.getY() + BAR_WIDTH * 2
                                );
                                canvas.drawTextOnPath(temperValue, pointPath, 0, -5, paint);
                            }
                        }
                    }

            }

            paint.setDither(true);
            paint.setColor(Color.LTGRAY);
            paint.setStrokeWidth(3);
            canvas.drawRect(barRect.getDateRect(), paint);
            paint.setColor(Color.BLACK);
            paint.setShader(null);
            paint.setStrokeWidth(0);
            paint.setTextSize(dm.getDatesTextSize());
            Typeface tf = Typeface.create("Helvetica", Typeface.NORMAL);
            paint.setTypeface(tf);
            // Week view labels every bar; otherwise textCounterUp, set to -1 after each label and
            // raised once per bar, allows a label on bars 2, 5, 8 and so on.
            if (weekView) {
                canvas.drawTextOnPath(barRect.getTextDate(), barRect.getTextDatePath(),
                        barRect.getTextDateHorizontalOffset(), - dm.getSecondTextDistance(), paint);
            } else if (textCounterUp > 1){
                canvas.drawTextOnPath(barRect.getTextDate(), barRect.getTextDatePath(),
                        barRect.getTextDateHorizontalOffset(), - dm.getSecondTextDistance(), paint);
                textCounterUp = -1;
            }


            // writing second line text
            if (secondLineText != null && !secondLineText.isEmpty()) {
                // In month view textCounterDown spaces these labels the same way, but it is only
                // reset when a label is drawn, so a null entry moves the next label to the
                // following non-null bar.
                if (secondLineText.get(counter) != null) {
                    if (weekView) {
                        canvas.drawTextOnPath(secondLineText.get(counter),
                                barRect.getTextDatePath(),
                                getTextHorizontalOffset(secondLineText.get(counter)),
                                -2, paint);
                    } else if (textCounterDown > 1){
                        canvas.drawTextOnPath(secondLineText.get(counter),
                                barRect.getTextDatePath(),
                                getTextHorizontalOffset(secondLineText.get(counter)),
                                -2, paint);
                        textCounterDown = -1;
                    }
                    paint.setTypeface(null);
                }
            }
            // draw intimate
            if (intimateArray != null) {
               // A non-null entry draws the icon at the bar's left edge, with its top at the bar's
               // vertical middle less 8 pixels, since top minus half of (top - bottom) is top plus
               // half the height.
               if (intimateArray.get(counter) != null){
                   canvas.drawBitmap(intimateBitmap, barRect.getBar().left,
                           barRect.getBar().top - 8 - (barRect.getBar().top -
                                   barRect.getBar().bottom)/2  ,paint);
               }
            }
            counter++;
            textCounterUp++;
            textCounterDown++;
        }

        // For each series, every line entry is joined to the next entry with the same key in the
        // start dot's paint, so dots connect in bar order and bars without a value are bridged;
        // the last dot of a series has no successor and starts no segment.
        if(!lines.isEmpty()) {
            for(int x = 0; x < pointsArray.size(); x ++){
                for (int y = 0; y < lines.size(); y++) {
                    if (lines.get(y).getKey() == x) {
                        ElementPoint startP = lines.get(y).getElementPoint();
                        ElementPoint endP = null;
                        for (int m = y + 1; m < lines.size(); m++) {
                            if(lines.get(m).getKey() == x){
                                endP = lines.get(m).getElementPoint();
                                break;
                            }
                        }
                        if(endP != null){
                            canvas.drawLine(
                                    startP.getX(),
                                    startP.getY(),
                                    endP.getX(),
                                    endP.getY(),
                                    startP.getPaint());
                        }
                }
                }
            }
        }
    }

        /**
         * The list is indexed by bar, and a non-null entry fills that bar; the reference is kept,
         * so later changes to the list show up on the next draw.
         */
        public void addBarsPeriod(ArrayList<String> bars, int color){
            this.barsPeriod = bars;
            this.barsPeriodColor = color;
        }

    /**
     * Indexed by bar like the period list; a non-null entry fills the bar with the given colour.
     */
    public void addBarsFertile(ArrayList<String> bars, int color){
        this.barsFertile = bars;
        this.barsFertileColor = color;
    }

    /**
     * Indexed by bar; a non-null entry draws the icon on that bar.
     */
    public void addIntimatePoint(ArrayList<String> intimatePoints) {
        this.intimateArray = intimatePoints;
    }

    /**
     * Returns the largest value plus one, truncated, e.g. 65.8 gives 66; a maximum of 0 or -1
     * counts as 1 and gives 2, and an empty list gives 1. Entries of -1 are not removed here.
     */
    private float getMaxInt(ArrayList<Float> value) {
        float maxValue = 1; // ymax
        if (!value.isEmpty() ) {
            maxValue = value.get(0);
            for (int i = 1; i < value.size(); i++) {
                if (value.get(i) > maxValue) {
                    maxValue = value.get(i);
                }
            }
            if (maxValue == 0) maxValue = 1;
            if (maxValue == -1) maxValue = 1;
            maxValue += 1;
            maxValue = (int)maxValue;
        }
            return maxValue;
    }

    /**
     * Removes every -1 entry from the list it is given, then returns the smallest remaining value
     * minus one, truncated, e.g. 62.4 gives 61; a minimum of 0 gives 1, and an empty list gives 1.
     */
    private float getMinInt(ArrayList<Float> valueAAA) {

        ArrayList<Float> tempAAA = new ArrayList<Float>();
        for (Float f : valueAAA){
            if (f == -1){
                tempAAA.add(f);
            }
        }
        valueAAA.removeAll(tempAAA);

        float minValue = 1; // ymin

        if (!valueAAA.isEmpty()) {
            minValue = valueAAA.get(0);
            for (int i = 0; i < valueAAA.size(); i++) {

                if (valueAAA.get(i) < minValue) {
                    minValue = valueAAA.get(i);
                }
            }
            if (minValue == 0) minValue = 2;
            if (minValue == -1) minValue = 2;
            minValue -= 1;
            minValue = (int)minValue;
        }
        return minValue;
    }

        /**
         * Each call replaces the value range with that of this series alone, so with several
         * series the last one added sets the scale for all.
         */
        public void addPoints(Context context,ArrayList<Float> pointValues, int color) {
            pointsArray.add(new Points(pointValues, color));
            MAX_POINT_VALUE = getMaxInt(pointValues);
            ArrayList<Float> tmpF = new ArrayList<Float>();
            // getMinInt removes -1 entries from its argument, so it gets a copy and the stored
            // series keeps its missing-value markers.
            tmpF.addAll(pointValues);
            MIN_POINT_VALUE = getMinInt(tmpF);
            // Five steps span the width left after a DATE_BAR_HEIGHT margin on each side, e.g.
            // (1080 - 2 * 90) / 5 = 180.
            ONE_STEP_LENGTH = (displayWidth - DATE_BAR_HEIGHT * 2 )/ 5;
            data = new ArrayList<String>();

            // A maximum below 3 yields six "0" labels; otherwise six labels run from MIN to MAX in
            // equal fifths, e.g. MIN 61 and MAX 66 give 61.0, 62.0 and so on up to 66.0.
            if(MAX_POINT_VALUE < 3) {
                for (int i = 0; i < 6; i++) {
                    data.add("0");
                }
            } else{
                data.add(String.format("%.1f", MIN_POINT_VALUE));
                float valueFWeight = 0;
                for (int m = 4; m >= 0; m--) {
                    valueFWeight = MAX_POINT_VALUE - ((MAX_POINT_VALUE -
                            MIN_POINT_VALUE) / 5.0F) * m;


                        String weigthValue = String.format("%.1f",valueFWeight);
                        data.add(weigthValue);
                }
            }

            // The axis view is rebuilt on each call, and getCoordBitmap and drawCoordView use it,
            // so at least one addPoints call must come before them.
            coordView = new CoordSystemViewWeight(context,
                    data,
                    ONE_STEP_LENGTH, "",
                    Color.CYAN, density, metrics.heightPixels, displayWidth);
        }

        public void setSecondLineText(ArrayList<String> secondLineText) {
            this.secondLineText = secondLineText;
        }


        /**
         * Bitmaps are pooled under a key made from the chart height NUMBRER_OF_BARS * BAR_WIDTH;
         * when the pool has no usable bitmap, a new one is created, handed to the pool (the pool
         * itself is made on first use) and also returned.
         */
        public Bitmap getBitmap() {
            Bitmap bitmapChart = null;
            String key = Integer.toString(NUMBRER_OF_BARS * BAR_WIDTH);
            Log.d("weight", "getBitmap->width param" + displayWidth);
            Log.d("weight", "getBitmap->height param" + NUMBRER_OF_BARS * BAR_WIDTH);
            BitmapPool bpSmall = BitmapPoolsCreator.getBitmapPool(key);
            Log.d("weight", "bpSmall->" + bpSmall);
            if (bpSmall != null) {
                bitmapChart = bpSmall.getBitmap(displayWidth, NUMBRER_OF_BARS * BAR_WIDTH);
                Log.d("weight", "bitmap" + bitmapChart);
            }

            if (bitmapChart == null || bitmapChart.isRecycled()) {
                Log.d("weight", "creating bitmap");
                bitmapChart = Bitmap.createBitmap(displayWidth, NUMBRER_OF_BARS * BAR_WIDTH,
                        Bitmap.Config.ARGB_8888);
                if (bpSmall == null) { //pool is absent
                    Log.d("weight", "creating bitmap pool");
                    bpSmall = BitmapPoolsCreator.createBitmapPool(
                            displayWidth, NUMBRER_OF_BARS * BAR_WIDTH, 1, key);
                }
                bpSmall.returnBitmap(bitmapChart);
            }

            return bitmapChart;
        }

        /**
         * Same pooling as getBitmap, keyed by the Y axis bar width; a new bitmap comes from
         * coordView, so addPoints must have run first.
         */
        public Bitmap getCoordBitmap() {
            Bitmap coordBitmap = null;
            String key = Integer.toString(dm.getYAxisBarWidth());
            Log.d("temp", "getCoordBitmap->width param" + displayWidth);
            Log.d("temp", "getCoordBitmap->height param" + dm.getYAxisBarWidth());
            BitmapPool coordPool = BitmapPoolsCreator.getBitmapPool(key);
            Log.d("temp", "coordPool->" + coordPool);
            if (coordPool != null) {
                coordBitmap = coordPool.getBitmap(displayWidth, dm.getYAxisBarWidth());
                Log.d("temp", "coord bitmap" + coordBitmap);
            }
            if (coordBitmap == null || coordBitmap.isRecycled()) {

                Log.d("temp", "creating coord bitmap");

                coordBitmap = coordView.getBitmap();


                if (coordPool == null) { //pool is absent
                    Log.d("temp", "creating coord bitmap pool");
                    coordPool = BitmapPoolsCreator.createBitmapPool(
                            displayWidth, dm.getYAxisBarWidth(), 1, key);
                }
                coordPool.returnBitmap(coordBitmap);
            }

            return coordBitmap;
        }

        public void drawCoordView(Bitmap bitmap) {
            coordView.drawCoordView(bitmap);
        }

        /**
         * Returns the index of the series holding the pointIndex-th present value at this bar,
         * counting from zero, or -1 if there is none; e.g. series values 70, -1, 68 at the bar
         * with pointIndex 1 give 2, because ++found is skipped for the -1 entry.
         */
        private int getSeriesIndex(int bar, int pointIndex) {
            int found = -1;
            for (int s = 0; s < pointsArray.size(); s++) {
                ArrayList<Float> v = pointsArray.get(s).getPointValues();
                if (v != null && (float)v.get(bar) != -1 && ++found == pointIndex) {
                    return s;
                }
            }
            return -1;
        }

        /**
         * Left offset that centres the text in a BAR_WIDTH span at the day text size, e.g.
         * BAR_WIDTH 60 and text 40 pixels wide give 10; it reuses the shared textPaint and
         * rectTemp.
         */
        private int getTextHorizontalOffset(String textString) {
            textPaint.setTextSize(dm.getDaysTextSize());
            textPaint.getTextBounds(textString, 0, textString.length(), rectTemp);
            return (BAR_WIDTH / 2) - (rectTemp.width() / 2);
        }

        /**
         * One series: values indexed by bar, with -1 for no value, plus the colour of its dots.
         */
        private static class Points {
            public ArrayList<Float> pointValues;
            public int color;
            Points(ArrayList<Float> pointValues, int color) {
                this.pointValues = pointValues;
                this.color = color;
            }
            public ArrayList<Float> getPointValues() {
                return pointValues;
            }
            public int getColor() {
                return color;
            }
        }

        /**
         * Ties a dot to the index of its series in pointsArray, which onDraw uses to join the dots
         * of each series.
         */
        private static class Line {
            public ElementPoint elPoint;
            public int key;
            Line(int key, ElementPoint elPoint) {
                this.elPoint = elPoint;
                this.key = key;
            }
            public ElementPoint getElementPoint() {
                return elPoint;
            }
            public int getKey() {
                return key;
            }
        }
}
