/*
 * Promotes the deluxe package: it shows preview images of its features, links to its store listing
 * and can export this app's data into it. Each feature button carries a drawable name in its view
 * tag, and the shared preview helper shows that drawable in an overlay that closeClick hides
 * again. Export builds a backup string and launches the deluxe package with it as extras, which
 * ActivitySplash reads on that side. Skin and analytics tracking follow the lifecycle callbacks.
 */
package com.solberix.tracker.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.utils.XmlGenerator;

public class ActivitySponsor extends SuperActivity
{
	///////////////////////////
	// private data members
	///////////////////////////
	private RelativeLayout previewLayout;

	///////////////////////////////
	//// public method
	///////////////////////////////

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sponsor);

		previewLayout = (RelativeLayout)findViewById(R.id.preview_image_layout);
		
		// The download and export section starts visible and is hidden only for one manufacturer
		// and model pair, both matched without regard to case.
		View downloadExportLayout = findViewById(R.id.layout_download_export);
		downloadExportLayout.setVisibility(View.VISIBLE);
		
		if (Build.MANUFACTURER.equalsIgnoreCase("Amazon"))
		{
			if (Build.MODEL.equalsIgnoreCase("Kindle Fire"))
				{
					downloadExportLayout.setVisibility(View.GONE);
				}
		 }
		
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			// When opened from settings, the back button takes the settings title; with no extras
			// or no flag it keeps its layout text.
			boolean fromSettings = extras.getBoolean("from_settings");
			if (fromSettings)
			{   Button backButton = (Button)findViewById(R.id.button_home);
				backButton.setText(getString(R.string.activity_settings_titlebar));
			}
		}
	}
	
	
	public void homeClick(View v){
		// Goes back to whichever screen opened this one.
		onBackPressed();
	}
	

	@Override
	protected void applySkin()
	{
		skinName = ApplicationPeriodTrackerLite.getSkin();
		setBackgroundById(R.id.titlebar);
		setBackgroundById(R.id.button_home);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Skin is applied again on every resume, so a skin chosen elsewhere shows when the user
		// returns.
		applySkin();
	}
	
	public void onClickChart(View v)
	{
		Log.i("Sponsor", "clickchart");
		// The tag must be a String naming a drawable; any other tag type throws ClassCastException
		// at this cast.
		String uri = (String) v.getTag();
		loadPreviewViewWithTag(uri);
	}
	
	public void onClickCalendar(View v)
	{
		String uri = (String) v.getTag();
		//show preview image
		Log.i("Sponsor", "onClickCalendar"+uri);
		loadPreviewViewWithTag(uri);
	}
	
	public void onClickSkin(View v)
	{
		String uri = (String) v.getTag();
		//show preview image
		loadPreviewViewWithTag(uri);
	}
	
	public void onClickPregnancy(View v)
	{
		String uri = (String) v.getTag();
		//show preview image
		loadPreviewViewWithTag(uri);
	}

	public void closeClick(View v)
	{
		previewLayout.setVisibility(View.GONE);
	}

	public void onClickDownload(View v)
	{
		//deluxe package
		try {
			// Tries the store app first through its own URI scheme.
			Intent i = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=com.solberix.tracker.deluxe"));
			startActivity(i);
		} catch (ActivityNotFoundException anfe) {
			// If no app handles that scheme, the same listing opens as a web page instead.
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id=com.solberix.tracker.deluxe")));
		}


	}
	public void onClickExport(View v)
	{
		//deluxe package
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.activity_export_to_deluxe_would_you_like));
		builder.setPositiveButton(R.string.button_ok,
			new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					XmlGenerator xmlGenerator = new XmlGenerator();
					// The backup is built before the check for whether the deluxe package is
					// installed.
					String backupString = xmlGenerator.getBackupString();
			        Intent intent =
			            new Intent(android.content.Intent.ACTION_MAIN);
			        PackageManager manager = getPackageManager();
			        // getLaunchIntentForPackage returns null when the deluxe package is not
			        // installed, which leads to the toast branch.
			        Intent i = manager.getLaunchIntentForPackage("com.solberix.tracker.deluxe");
			        if (i != null)
			        {
				        i.addCategory(android.content.Intent.CATEGORY_LAUNCHER);
				        // These keys must match what ActivitySplash reads: "deluxe_export" as a
				        // boolean flag and "export" as the backup text.
				        i.putExtra("deluxe_export", true);
				        i.putExtra("export", backupString);
				        dialog.dismiss();
				        startActivity(i);
				        // Finishing after the hand-off means Back in the deluxe app does not
				        // return to this screen.
				        finish();
			        }else {
			        	Toast.makeText(ActivitySponsor.this, getString(R.string.activity_export_to_deluxe_looks_like), Toast.LENGTH_LONG).show();
			        }
				}
			});
		builder.setNegativeButton(getString(R.string.button_cancel),
			new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
				}
			});
		builder.show();

	}


	///////////////////////////////////
	////// private methods
	///////////////////////////////////

	private void loadPreviewViewWithTag(String tag)
	{
		previewLayout.setVisibility(View.VISIBLE);

		String uri = tag;
		// getIdentifier looks the name up among this package's drawables and returns 0 when no
		// drawable has that name.
		int imageResource = getResources().getIdentifier(uri, "drawable", getPackageName());
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imageResource);
		ImageView imageView = (ImageView) findViewById(R.id.preview_image);
		imageView.setImageBitmap(bitmap);
		// adjustViewBounds keeps the bitmap's aspect ratio when the view is resized.
		imageView.setAdjustViewBounds(true);;  
	}

}
