/*
 * Offers to move the user's data into another app. After a confirmation it builds a backup string
 * with XmlGenerator and passes it in that app's launch intent, or shows a toast when the app is
 * not installed. Ad banners load at the top and bottom, and a separate button opens a market: link
 * for the same package.
 */
package com.solberix.tracker.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.utils.XmlGenerator;

public class ActivityExportToDeluxe extends SuperActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_export_to_deluxe);
		
		// Look up the AdView as a resource and load a request.
		AdView adViewBottom = (AdView) this.findViewById(R.id.ad_view_bottom);
		adViewBottom.loadAd(new AdRequest());
		
		AdView adViewTop = (AdView) this.findViewById(R.id.ad_view_top);
		adViewTop.loadAd(new AdRequest());
	}

	public void backClick(View v) {
		onBackPressed();
	}

	public void exportToDeluxeClick(View v) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.activity_export_to_deluxe_would_you_like));
		builder.setPositiveButton(R.string.button_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						XmlGenerator xg = new XmlGenerator();
						// The backup string is built before the package lookup, so it is generated
						// even when the toast path follows.
						String stAdd = xg.getBackupString();
						

						Intent i = new Intent("android.intent.action.MAIN");

						// A null result means the package is not installed on this device.
						i = getPackageManager().getLaunchIntentForPackage(
								"com.solberix.tracker.deluxe");

						if (i != null) {

							i.addCategory(Intent.CATEGORY_LAUNCHER);
							// The data travels as two extras, deluxe_export set to true and the
							// backup text under export, and this screen finishes once the other
							// app is started.
							i.putExtra("deluxe_export", true);
							i.putExtra("export", stAdd);
							dialog.dismiss();
							startActivity(i);
							finish();
						} else {

							Toast.makeText(
									ActivityExportToDeluxe.this,
									getString(R.string.activity_export_to_deluxe_looks_like),
									Toast.LENGTH_LONG).show();
						}

					}
				});
		builder.setNegativeButton(getString(R.string.button_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		// Cancel only dismisses the dialog, and nothing is generated unless OK is pressed.
		builder.show();

	}

	public void onClickGoToMarket(View v) {
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri
				.parse("market://details?id=com.solberix.tracker.deluxe"));
		try {
			startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			// No app on this device can open market links.
		}
	}
	
	@Override
	protected void applySkin() {
		// Re-reads the skin each time and repaints only the title bar.
		skinName = ApplicationPeriodTrackerLite.getSkin();
		setBackgroundById(R.id.layout_export_to_deluxe_titlebar);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		applySkin();
	}

}
