// Stand-in for Google Analytics v2's Tracker (an analytics service, not rebuilt): events go nowhere.
package com.google.analytics.tracking.android;

public class Tracker {
	public void trackEvent(String category, String action, String label, Long value) {
	}
}
