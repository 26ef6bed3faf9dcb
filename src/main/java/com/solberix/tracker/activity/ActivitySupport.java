/*
 * A support menu where each click handler opens a screen or an outside page: the in-app FAQ, a
 * localized FAQ web page, a store listing for a review, an email share, a blog page or the about
 * screen. The FAQ web page is chosen from the default locale's language, and for Chinese also from
 * its country. Skin is applied on each resume, and analytics tracking starts and stops with the
 * activity.
 */
package com.solberix.tracker.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;
import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;

import java.util.Locale;

public class ActivitySupport extends SuperActivity
{
	///////////////////////////////
	//// Private const
	///////////////////////////////
	private static final int REQ_CODE_TELL_A_FRIEND = 1333;
	
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_support);
	}

	////////////////////////////
	//// public method
	////////////////////////////

	public void emailClick(View v)
	{
		Intent intent = new Intent(this, ActivityFAQ.class);
		// Opens the same screen as supportFAQClick; the only difference is the from_support extra.
		intent.putExtra("from_support", true);
		startActivity(intent);
	}

	public void eulaClick(View v)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(getResources().getString(R.string.activity_support_webpage)));
		startActivity(intent);
	}

	public void backClick(View v)
	{
		onBackPressed();
	}

	public void supportFAQClick(View v)
	{
		Intent intent = new Intent(this, ActivityFAQ.class);
		startActivity(intent);
	}

	public void supportVideosClick(View v)
	{
		String url;
		
		// Languages are compared without regard to case and checked in order, so the first match
		// wins.
		if (Locale.getDefault().getLanguage().equalsIgnoreCase("fr"))
				{
					url = "http://apps.example/support/period-tracker-faq-french/";
				}
		else if (Locale.getDefault().getLanguage().equalsIgnoreCase("de"))
				{
					url = "http://apps.example/support/period-tracker-faq-german/";
				}

		else if (Locale.getDefault().getLanguage().equalsIgnoreCase("it"))
				{
					url = "http://apps.example/support/period-tracker-faq-italian/";
				}else if (Locale.getDefault().getLanguage().equalsIgnoreCase("ja"))
				{
					url = "http://apps.example/support/period-tracker-faq-japanese/";
				}else if (Locale.getDefault().getLanguage().equalsIgnoreCase("ko"))
				{
					url = "http://apps.example/support/period-tracker-faq-korean/";
				}else if (Locale.getDefault().getLanguage().equalsIgnoreCase("es"))
				{
					url = "http://apps.example/support/period-tracker-faq-spanish/";
				}else if (Locale.getDefault().getLanguage().equalsIgnoreCase("zh") && Locale.getDefault().getCountry().equalsIgnoreCase("CN"))
				{
					url = "http://apps.example/support/period-tracker-faq-simplified-chinese/";
				}else if (Locale.getDefault().getLanguage().equalsIgnoreCase("zh") && Locale.getDefault().getCountry().equalsIgnoreCase("TW"))
				{
					url = "http://apps.example/support/period-tracker-faq-traditional-chinese/";
				}else if (Locale.getDefault().getLanguage().equalsIgnoreCase("pt"))
				{
					url = "http://apps.example/support/period-tracker-faq-portuguese/";
				}else if (Locale.getDefault().getLanguage().equalsIgnoreCase("ru"))
				{
					url = "http://apps.example/support/period-tracker-faq-russian/";
				}else if (Locale.getDefault().getLanguage().equalsIgnoreCase("sv"))
				{
					url = "http://apps.example/support/period-tracker-faq-swedish/";
				}else if (Locale.getDefault().getLanguage().equalsIgnoreCase("nl"))
				{
					url = "http://apps.example/support/period-tracker-faq-dutch/";
				}
			
		else
		{
			// Default page for any language not listed above.
			url = "http://www.apps.example/support/period-tracker-faq/";
		}
		
		Intent intent;
		intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(url));
		
		startActivity(intent);
	}
	
	public void writeReviewClick(View v)
	{
		try
		{
			Intent intent;

			// The review link points at the store listing of whichever build is running.
			if(ApplicationPeriodTrackerLite.isDeluxe())
			{
				intent = new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse("market://details?id=com.solberix.tracker.deluxe"));
			}
			else
			{
				intent = new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse("market://details?id=com.solberix.tracker.lite"));
			}
			startActivity(intent);	
		}
		catch(ActivityNotFoundException e)
		{
			// With no store app, the exception is only logged and nothing opens.
			e.printStackTrace();
		}
	}
	
	public void tellFriendClick(View v)
	{
       Intent intent = new Intent(Intent.ACTION_SEND);
       // message/rfc822 is the MIME type for email messages, so the chooser offers mail apps.
       intent.setType("message/rfc822");
       
       String periodTrackerLinks = "iOS: http://appstore.com/periodtrackerlite\n" +
       		"Android: https://market.android.com/details?id=com.solberix.tracker.lite\n" + 
       		"Amazon: http://www.amazon.com/GP-Apps-Period-Tracker/dp/B006E6NWTK";

       intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.support_tell_title));
       // The body is the localized message, then a blank line, then the three store links.
       intent.putExtra(android.content.Intent.EXTRA_TEXT, String.format("%s\n\n%s", getString(R.string.support_tell_body),  periodTrackerLinks));
       // Wrapped in a chooser with an empty title so the user picks the app each time.
       startActivityForResult(Intent.createChooser(intent, ""), REQ_CODE_TELL_A_FRIEND);
	}
	
	public void blogClick(View v)
	{
		 Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://apps.example/"));
		 startActivity(intent);
	}
	
	public void aboutClick(View v)
	{
		Intent intent = new Intent(this, ActivityAbout.class);
		startActivity(intent); 
	}
	
	@Override
	protected void applySkin()
	{
		skinName = ApplicationPeriodTrackerLite.getSkin();
		setBackgroundById(R.id.layout_support_titlebar);
		setBackgroundById(R.id.button_support_back);
	}
	
	@Override
    protected void onResume()
	{
		super.onResume();
		// Skin is applied again on each resume, so a change made in another screen shows here.
		applySkin();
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
}
