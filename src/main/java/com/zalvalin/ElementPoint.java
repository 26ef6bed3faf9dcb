/*
 * Holds one chart point: its x as given, its y at the vertical centre of a data rectangle, and an
 * anti-aliased fill-and-stroke paint in the point's colour.
 */
package com.zalvalin;

import android.graphics.Paint;
import android.graphics.Rect;

public class ElementPoint {
	
	private float x = 0;
	private float y = 0;
	private int color = 0;
	private Paint paint = new Paint();
	
	public ElementPoint(final Rect dataRect, final int color, final int XScreenPos) {
		paint.setColor(color);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(2);
		this.color = color;
		// Rect.centerY is an integer midpoint, e.g. top 10 and bottom 25 give 17.
		this.y = dataRect.centerY();
		this.x = XScreenPos;
	}
	
	public float getX() {
		return x;
	}
	
	public float getY() {
		return y;
	}
	
	public Paint getPaint() {
		return paint;
	}
	
	public int getColor() {
		return color;
	}
}
