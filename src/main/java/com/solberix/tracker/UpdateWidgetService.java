/*
 * Refreshes the home-screen widgets whose ids arrive in the start intent, then stops itself. For
 * each id it shows a day count: days to the baby in pregnancy mode, otherwise getWidgetUpdateInfo.
 * It colors the count, shows the flowers image only on a fertile day, and makes a tap open
 * ActivitySplash. It does one pass per start.
 */
package com.solberix.tracker;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.solberix.tracker.activity.ActivitySplash;

public class UpdateWidgetService extends Service
{
	public final static String TAG = "PeriodTrackerLite";

	@Override
	public IBinder onBind(Intent intent)
	{
		// Start-only service: binding is not supported.
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId)
	{
		Log.d(TAG, "Service started, widget updated.");

		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(getApplicationContext());
		RemoteViews remoteViews = new RemoteViews(getApplicationContext()
				.getPackageName(), R.layout.widget_layout);

		// If no ids are supplied, no widget is touched, but the service still stops.
		int[] widgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
		if (widgetIds != null)
		{
			for (int i = 0; i < widgetIds.length; i++)
			{
				int widgetId = widgetIds[i];
				// The count does not depend on widgetId, and one RemoteViews is reused, so every
				// widget in the array gets identical content.
				int number = 0;
				if (ApplicationPeriodTrackerLite.isPregnancyMode())
					number = ApplicationPeriodTrackerLite.getDaysToBaby();
				else
					number = ApplicationPeriodTrackerLite.getWidgetUpdateInfo();

				
				// Negative counts are drawn in dark red, others in the layout's black.
				remoteViews.setTextColor(R.id.text_view_widget, number < 0 ? 0xffa3010d : 0xff000000);
				remoteViews.setTextViewText(R.id.text_view_widget, String.valueOf(number));
				
				if (!ApplicationPeriodTrackerLite.isFertileDay())
				{
					remoteViews.setViewVisibility(R.id.widget_flowers, View.GONE);
				}
				else
				{
					remoteViews.setViewVisibility(R.id.widget_flowers, View.VISIBLE);
				}
				Intent homeIntent = new Intent(getApplicationContext(), ActivitySplash.class);
				// FLAG_UPDATE_CURRENT reuses one PendingIntent for all widgets, refreshing its
				// extras rather than creating a new one per widget.
				PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, homeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				
				remoteViews.setOnClickPendingIntent(R.id.widget_layout, pIntent);
				appWidgetManager.updateAppWidget(widgetId, remoteViews);
			}}

		// Stops right after the single update pass, so nothing keeps running between widget
		// refreshes.
		stopSelf();
		super.onStart(intent, startId);
	}

}
