/*
 * Paints a strip that spans the display width and is YAXIS_BAR_WIDTH tall: a dark vertical
 * gradient, a caption near the left edge, then each data string placed at the date bar height plus
 * its parsed value times ONE_STEP_LENGTH. getBitmap supplies the bitmap, and drawCoordView paints
 * into it through draw, which calls onDraw.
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

import java.util.ArrayList;

/**
 * Draws the value axis bar with a label at each step.
 */

public class CoordSystemView extends View{

    private LinearGradient gradient;
    private Paint paint;
    private Path downPath;

    /**
     * One reusable Path per label, sized to data in the constructor, so the data list must not
     * grow afterwards.
     */
    private ArrayList<Path> pathList;

    private int RIGHT;
    private static final int LEFT = 0;
    private static final int TEXT_BOTTOM_OFFSET = 3;
    private static final int TOP = 0;
    private int YAXIS_BAR_WIDTH;
    private int ONE_STEP_LENGTH;
    private Rect rect;
    private ArrayList<String> data;
    private String text;
    private int displayWidth;
    private Dimensions dm;
    private int dataColor;

    public CoordSystemView(Context context, ArrayList<String> data, int oneStepLength,
                           String text, int dataColor, int density, int displayHeight,
                           int displayWidth) {
        super(context);
        this.data = data;
        this.text = text;
        this.displayWidth = displayWidth;
        this.dataColor = dataColor;
        dm = new Dimensions(density);
        RIGHT = displayWidth;
        YAXIS_BAR_WIDTH = dm.getYAxisBarWidth();
        ONE_STEP_LENGTH = oneStepLength;

        paint = new Paint();
        // Shades the strip from top to bottom, with the end colours clamped beyond its edges.
        gradient = new LinearGradient(RIGHT / 2, TOP, RIGHT / 2, YAXIS_BAR_WIDTH,
                0xFF333333, 0xFF111111, Shader.TileMode.CLAMP);
        rect = new Rect(LEFT, TOP, RIGHT, YAXIS_BAR_WIDTH);
        downPath = new Path();
        pathList = new ArrayList<Path>();

        for (int i = 0; i < data.size(); i++) {
            pathList.add(new Path());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setDither(true);
        paint.setShader(gradient);
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(3);
        // The shader supplies the fill's colour, so the rectangle shows the gradient; the shader
        // is cleared before any text is drawn.
        canvas.drawRect(rect, paint);
        paint.setColor(Color.YELLOW);
        paint.setStrokeWidth(0);
        paint.setShader(null);
        paint.setTextSize(dm.getDaysTextSize());
        downPath.reset();
        // The caption runs down a vertical path 3 pixels from the left edge.
        downPath.moveTo(TEXT_BOTTOM_OFFSET, TOP);
        downPath.lineTo(TEXT_BOTTOM_OFFSET, YAXIS_BAR_WIDTH);
        canvas.drawTextOnPath(text, downPath, getTextHorizontalOffset(text), -2, paint);

        paint.setColor(dataColor);
        int m = 0;
        for (String dataString : data) {

            Log.d("LOG", "Coord:dataString " + dataString);
            Log.d("LOG", "Coord:ONE_STEP_LENGTH " + ONE_STEP_LENGTH);

            Path downPathData = pathList.get(m);
            downPathData.reset();
            // Each label must parse as a whole number, or Integer.valueOf throws
            // NumberFormatException; a value of 2 with a step of 180 lands 360 pixels past the
            // date bar height.
            downPathData.moveTo(dm.getXAxisDateBarHeight() +  Integer.valueOf(dataString)  *  ONE_STEP_LENGTH , TOP);
            downPathData.lineTo(dm.getXAxisDateBarHeight() + Integer.valueOf(dataString)  * ONE_STEP_LENGTH, YAXIS_BAR_WIDTH);
            canvas.drawTextOnPath(dataString, downPathData, getTextHorizontalOffset(dataString), 6, paint);
            Log.d("LOG", "Coord: " + Integer.valueOf(dataString) * ONE_STEP_LENGTH );
            m ++;
        }
    }



    /**
     * Centres the text across YAXIS_BAR_WIDTH at the day text size, using a new Paint and Rect on
     * each call.
     */
    private int getTextHorizontalOffset(String textString) {
        Rect rect = new Rect();
        Paint paint = new Paint();
        paint.setTextSize(dm.getDaysTextSize());
        paint.getTextBounds(textString, 0, textString.length(), rect);
        return (YAXIS_BAR_WIDTH / 2) - (rect.width() / 2);
    }

    /**
     * Creates a bitmap sized for this view: display width by the Y axis bar width.
     *
     * @return the new bitmap
     */
    public Bitmap getBitmap() {
        Bitmap bitmapCoordSys = Bitmap.createBitmap( displayWidth, dm.getYAxisBarWidth(),
                Bitmap.Config.ARGB_8888);
        return bitmapCoordSys;
    }

    /**
     * Wraps the bitmap in a new Canvas; draw runs onDraw on it.
     */
    public void drawCoordView(Bitmap bitmapCoordSys) {
        Canvas cCoord = new Canvas(bitmapCoordSys);
        draw(cCoord);
    }

    /**
     * An inner class, so setPosition can read YAXIS_BAR_WIDTH; each call adds a vertical segment
     * at x = 30 * position across the strip's height, and since the path is not reset, the
     * segments accumulate.
     */
    public class HorizontalPath extends Path{

        public void setPosition(int position){
            int  x = 30 * ( position);
            this.moveTo(x, 0);
            this.lineTo(x, YAXIS_BAR_WIDTH);
        }
    }

}
