// Stand-in for Google Analytics v2's GoogleAnalytics (an analytics service, not rebuilt): it hands
// out a Tracker that sends nothing.
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {
	private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();
	private final Tracker tracker = new Tracker();

	public static GoogleAnalytics getInstance(Context context) {
		return INSTANCE;
	}

	public Tracker getDefaultTracker() {
		return tracker;
	}
}
