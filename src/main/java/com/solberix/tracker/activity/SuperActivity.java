package com.solberix.tracker.activity;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.solberix.tracker.ApplicationPeriodTrackerLite;

/**
 * Base of the app's screens: it carries the current skin and paints skinned views.
 */
public class SuperActivity extends FragmentActivity {
	protected String skinName = ApplicationPeriodTrackerLite.THEME_DEFAULT;

	/**
	 * Screens override this to paint their skinned views; it runs when they call it.
	 */
	protected void applySkin() {
		skinName = ApplicationPeriodTrackerLite.getSkin();
	}

	/**
	 * Gives the view the current skin's drawable: skinName followed by the view's tag (set in the
	 * layout, for example "bg_title_bar"). Ids absent from the current layout are ignored.
	 */
	protected void setBackgroundById(int viewId) {
		View view = findViewById(viewId);
		if (view == null || !(view.getTag() instanceof String)) {
			return;
		}
		int resId = getResources().getIdentifier(skinName + view.getTag(), "drawable", getPackageName());
		if (resId != 0) {
			view.setBackgroundResource(resId);
		}
	}

	/**
	 * Drops the view tree's drawables and callbacks so a closed screen frees its bitmaps.
	 */
	protected void unbindDrawables(View view) {
		if (view == null) {
			return;
		}
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			if (!(view instanceof AdapterView)) {
				((ViewGroup) view).removeAllViews();
			}
		}
	}
}
