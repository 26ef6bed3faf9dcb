package com.solberix.tracker.utils;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Keeps up to a fixed number of chart bitmaps so a chart redraws onto the bitmap it drew before
 * instead of allocating a new one each time.
 */
public class BitmapPool {
	private final int maxCount;
	private final ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

	public BitmapPool(int count) {
		maxCount = Math.max(count, 1);
	}

	/**
	 * A kept bitmap of this size, or null when the pool holds none.
	 */
	public Bitmap getBitmap(int width, int height) {
		for (Bitmap b : bitmaps) {
			if (!b.isRecycled() && b.getWidth() == width && b.getHeight() == height) {
				return b;
			}
		}
		return null;
	}

	/**
	 * Keeps the bitmap for later calls; the oldest one is let go when the pool is full.
	 */
	public void returnBitmap(Bitmap bitmap) {
		if (bitmap == null || bitmaps.contains(bitmap)) {
			return;
		}
		if (bitmaps.size() >= maxCount) {
			bitmaps.remove(0);
		}
		bitmaps.add(bitmap);
	}

	void recycle() {
		for (Bitmap b : bitmaps) {
			b.recycle();
		}
		bitmaps.clear();
	}
}
