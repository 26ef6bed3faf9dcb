package com.solberix.tracker.utils;

import java.util.HashMap;

/**
 * The app's bitmap pools, one per key (the charts key them by bitmap height).
 */
public class BitmapPoolsCreator {
	private static final HashMap<String, BitmapPool> pools = new HashMap<String, BitmapPool>();

	/**
	 * The pool made under this key, or null when there is none.
	 */
	public static BitmapPool getBitmapPool(String key) {
		return pools.get(key);
	}

	/**
	 * Makes an empty pool for up to count bitmaps of width x height under this key.
	 */
	public static BitmapPool createBitmapPool(int width, int height, int count, String key) {
		BitmapPool pool = new BitmapPool(count);
		pools.put(key, pool);
		return pool;
	}

	/**
	 * Recycles every pooled bitmap and forgets all pools.
	 */
	public static void cleanUpPools() {
		for (BitmapPool pool : pools.values()) {
			pool.recycle();
		}
		pools.clear();
	}
}
