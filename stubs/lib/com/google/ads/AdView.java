// Stand-in for the legacy AdMob SDK's AdView (an ad service, not rebuilt): an empty view that
// takes its place in the layout and loads no ad.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
	}
}
