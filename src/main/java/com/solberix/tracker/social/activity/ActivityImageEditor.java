/*
 * Lets the user crop a photo to a square. The photo comes from the "image_path" extra, is
 * downsampled to fit 640 by 960 and rotated, then shown in a PostImageView under a square crop
 * overlay. The overlay is re-centred vertically whenever either view is laid out. The right
 * title-bar button hands the shown bitmap, image matrix, view size and scale to
 * UtilitiesHelper.getCroppedImage. Success is judged by the static UtilitiesHelper.croppedBitmap,
 * and RESULT_OK is returned with no image in the intent.
 */
package com.solberix.tracker.social.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.activity.SuperActivity;
import com.solberix.tracker.utils.PostImageView;

public class ActivityImageEditor extends SuperActivity {
	/**
	 * Null when the extra is missing, in which case no image is loaded and cropping reports a
	 * problem.
	 */
	private String selectedPhotoPath;

	private PostImageView previewImageView;
	private View cropView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_editor);
		
		previewImageView = (PostImageView) findViewById(R.id.imageview_preview);
		
		// Both views recompute the crop rect after any layout. A layout pass on the crop view
		// overwrites positions set through setLeft or setTop, so they must be reapplied.
		previewImageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			
			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				int width = previewImageView.getWidth();
				int height = previewImageView.getHeight();
				setCropViewRect(width, height);
			}
		});
		
		cropView = findViewById(R.id.view_size_pattern);
		
		cropView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			
			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				int width = previewImageView.getWidth();
				int height = previewImageView.getHeight();
				setCropViewRect(width, height);
			}
		});
		
		// Touches are not consumed here, so they can reach the preview beneath the overlay.
		cropView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		
		Bundle b = getIntent().getExtras();

		if (b != null) {
			
			selectedPhotoPath = b.getString("image_path");
		}
			
		if (selectedPhotoPath != null) {
			// Decodes at reduced size within 640 by 960, then corrects rotation using the file
			// path. Either step may leave bm null, in which case nothing is shown.
			Bitmap bm = UtilitiesHelper.decodeSampledBitmapFromResource(selectedPhotoPath, 640, 960);
			bm = UtilitiesHelper.rotateBitmapWithPath(bm, selectedPhotoPath);
			
			if (bm != null) {
				Log.d("ActivityImageEditor", "byte size" + bm.getByteCount());
				previewImageView.setImageBitmap(bm);
			}
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		applySkin();
	}
	
	@Override
	protected void applySkin() {
		
		skinName = ApplicationPeriodTrackerLite.getSkin();
		setBackgroundById(R.id.layout_image_editor_titlebar);
		
		setBackgroundById(R.id.button_image_editor_back);
		setBackgroundById(R.id.button_image_editor_right_item);
	}
	
	@Override
	public void onDestroy() {
		// The drawable is cleared before the superclass teardown, so the view no longer holds the
		// bitmap.
		previewImageView.setImageDrawable(null);
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	public void backClick(View v) {		
    	onBackPressed();
	}
	
	public void clickRightItem(View v) {
		
		// Only a BitmapDrawable can be cropped; an empty preview fails straight to the alert.
		boolean hasBitmap = previewImageView.getDrawable() instanceof BitmapDrawable;
		if (hasBitmap) {
			UtilitiesHelper.getCroppedImage(((BitmapDrawable)previewImageView.getDrawable()).getBitmap(), previewImageView.getImageMatrix(), previewImageView.getWidth(), previewImageView.getHeight(), previewImageView.getScaleValue());
		}
				
		// The cropped image is handed over through the static croppedBitmap field, not the result
		// intent, so the caller must read it from there.
		if (hasBitmap && UtilitiesHelper.croppedBitmap != null) {
			Intent i = getIntent();
			setResult(RESULT_OK, i);
			
			finish();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("There was a problem cropping the image.");
			builder.setPositiveButton(getString(R.string.button_ok), null);
			
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}
	
	// Places a square crop area, as wide as the preview, centered vertically
	private void setCropViewRect(int previewWidth, int previewHeight) {
		
		int newTop = (previewHeight - previewWidth) / 2;
		
		cropView.setLeft(0);
		cropView.setRight(previewWidth);
		cropView.setTop(newTop);
		cropView.setBottom(previewWidth + newTop);
	}
}
