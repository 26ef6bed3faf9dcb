/*
 * Lets the user pick one icon from the layout's ImageViews and returns it as a bitmap. Tapping an
 * icon marks it selected, clears the previous one and enables Done. doneClick resolves the chosen
 * view's tag string to a resource, decodes it into a Bitmap, and puts it in the result intent as
 * "profile_icon" with result code 4000 before closing.
 */
package com.solberix.tracker.social.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.activity.SuperActivity;

public class ActivityChooseSkinIcon extends SuperActivity {

	private View currentlySelectedView;
	/**
	 * A value of -1 means no icon has been picked yet.
	 */
	private int lastID;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_skin_icon);
		
		currentlySelectedView = null;
		lastID = -1;
		
		Button doneButton = (Button) findViewById(R.id.button_choose_skin_icon_right_item);
		// Done stays disabled until an icon is tapped, so doneClick always has a selected view to
		// read.
		doneButton.setEnabled(false);
		doneButton.setTextColor(Color.GRAY);
	}
	
	protected void onResume() {
		super.onResume();
		applySkin();
	}
	
	public void onStart() {
		super.onStart();
	}
	
	public void onStop() {
		super.onStop();
	}
	
	protected void applySkin() {
		this.skinName = ApplicationPeriodTrackerLite.getSkin(); 
		
		setBackgroundById(R.id.layout_choose_skin_icon_titlebar);
		setBackgroundById(R.id.button_choose_skin_icon_back);
		setBackgroundById(R.id.button_choose_skin_icon_right_item);
	}
	
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.pop_in, R.anim.pop_out);
	}
	
	public void backClick(View v) {
		onBackPressed();
	}
	
	public void doneClick(View v) {
		// The tag must be a fully qualified name of the form package:type/entry, because
		// getIdentifier is given no default type or package.
		String uri = (String)currentlySelectedView.getTag();
		int imageResource = getResources().getIdentifier(uri, null, getPackageName());
		
		String resName = getResources().getResourcePackageName(imageResource) 
				+ '/' + getResources().getResourceTypeName(imageResource) + '/' + getResources().getResourceEntryName(imageResource) + ".jpg";

		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imageResource);
		
		Intent intent = getIntent();
		intent.putExtra("profile_icon", bitmap);
		// The caller receives result code 4000 together with the bitmap extra.
		setResult(4000, intent);
		
		onBackPressed();
	}
	
	public void onIconClick(View v) {
		// Clearing the previous icon's selected state keeps exactly one icon highlighted.
		if (lastID != -1) {
			ImageView lastView = (ImageView) findViewById(lastID);
			lastView.setSelected(false);
		}

		lastID = v.getId();
		
		v.setPressed(true);
		ImageView imageView = (ImageView)v;
		imageView.setSelected(true);
		
		currentlySelectedView = v;
		
		Button doneButton = (Button) findViewById(R.id.button_choose_skin_icon_right_item);
		
		// Done is enabled only on the first pick; later taps find it already enabled.
		if (!doneButton.isEnabled()) {
			doneButton.setEnabled(true);
			doneButton.setTextColor(Color.WHITE);
		}
	}
}
