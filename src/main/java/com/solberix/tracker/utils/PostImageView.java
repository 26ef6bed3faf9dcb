/*
 * Keeps the matrix and the scale field in step. fitImage resets both whenever the drawable or the
 * size changes, while pinches and drags change them. After each change, keepCropCovered shifts the
 * matrix back so the crop square stays filled.
 */
package com.solberix.tracker.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that pans and zooms its image through the image matrix. The image always covers the
 * square, as wide as the view, centred vertically, that ActivityImageEditor crops; getScaleValue()
 * is the current zoom (view pixels per image pixel).
 */
public class PostImageView extends ImageView {
	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private float scale = 1f;
	private float minScale = 1f;
	private float lastX, lastY;

	public PostImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Clamps zooming out at minScale: at scale 0.8, minScale 0.72 and a pinch factor
				// of 0.5, the factor becomes 0.9 and scale lands on 0.72. Zooming in has no upper
				// bound.
				float factor = Math.max(minScale / scale, detector.getScaleFactor());
				scale *= factor;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				keepCropCovered();
				return true;
			}
		});
	}

	public float getScaleValue() {
		return scale;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress()) {
			matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
			keepCropCovered();
		}
		// Updated on every event, down included, so each move pans by the distance since the last
		// event and nothing jumps after a pinch.
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}

	/** The smallest zoom at which the image covers the crop square, the image centred. */
	private void fitImage() {
		Drawable d = getDrawable();
		// Before layout the width is 0, so nothing is set; onSizeChanged runs this again once the
		// view has a size.
		if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		// Fits the shorter side to the view width: a 2000x1500 image in a 1080-wide view gives
		// 0.72, which makes it 1440x1080 and covers the 1080 square.
		minScale = (float) getWidth() / Math.min(d.getIntrinsicWidth(), d.getIntrinsicHeight());
		scale = minScale;
		matrix.setScale(scale, scale);
		matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * scale) / 2, (getHeight() - d.getIntrinsicHeight() * scale) / 2);
		setImageMatrix(matrix);
	}

	private void keepCropCovered() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		float[] v = new float[9];
		matrix.getValues(v);
		// v[2] and v[5] are the matrix's x and y translation. top is where the centred square
		// starts: 420 in a 1080x1920 view.
		float top = (getHeight() - getWidth()) / 2f;
		// Each offset is clamped so no image edge moves inside the square. For example, x stays
		// between the view width minus the scaled image width and 0.
		float x = Math.min(0, Math.max(getWidth() - d.getIntrinsicWidth() * scale, v[2]));
		float y = Math.min(top, Math.max(top + getWidth() - d.getIntrinsicHeight() * scale, v[5]));
		matrix.postTranslate(x - v[2], y - v[5]);
		setImageMatrix(matrix);
	}
}
