/*
 * Turns an alarm broadcast into a status-bar notification built from the intent's "title" and
 * "text" extras. A "Monthly Alarm" title first schedules the next occurrence through
 * NotificationsUtils, passing the month plus one. The notification opens ActivitySplash and adds
 * sound and vibration. It is always posted under one fixed id.
 */
package com.solberix.tracker;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.solberix.tracker.activity.ActivitySplash;
import com.solberix.tracker.utils.NotificationsUtils;

public class AlarmReceiver extends BroadcastReceiver
{
	private NotificationManager nm;
	private Notification notification;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String appType = "Period Tracker Lite";
		// The ticker text depends on which edition ApplicationPeriodTrackerLite reports.
		if(ApplicationPeriodTrackerLite.isDeluxe())
		{
			appType = "Period Tracker Deluxe";
		}
		Log.d("AlarmReceiver", "received alarm");
 		
		nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Assumes the intent carries extras, since getExtras() is dereferenced directly. On the
		// monthly path, "text" must also be present because contentText.toString() is called.
		CharSequence contentTitle = intent.getExtras().getString("title");
		CharSequence contentText = intent.getExtras().getString("text");
		Log.d("AlarmReceiver", "contentTitle->" + contentTitle);
			if(contentTitle!=null && contentTitle.toString().equalsIgnoreCase("Monthly Alarm"))
				{
					Log.d("AlarmReceiver", "alarmType->Monthly Alarm");
					// Bundle.getInt returns 0 for any of these keys that is missing.
					int alarmID = intent.getExtras().getInt("alarmID");
					int month = intent.getExtras().getInt("month");
					int day = intent.getExtras().getInt("day");
					int hour = intent.getExtras().getInt("hour");
					int minute = intent.getExtras().getInt("minute");
					int ampm = intent.getExtras().getInt("ampm");
					// Reschedule the alarm for the following month
					NotificationsUtils.monthlyCustomAlert(alarmID, month+1, day, hour, minute, ampm, contentText.toString(), context);
				}
			Log.d("", "");
			Intent notificationIntent = new Intent(context, ActivitySplash.class);
			// With request code 0 and no flags, every notification from this receiver shares an
			// equivalent PendingIntent to the splash screen.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
	
			// Notification.Builder exists from API 11, and build() from API 16. Older devices use
			// the deprecated constructor with setLatestEventInfo.
			if(Build.VERSION.SDK_INT >= 11){
				@SuppressWarnings("deprecation")
				Notification.Builder notBuilder = new Notification.Builder(context);
				notBuilder.setContentTitle(contentTitle);
		        notBuilder.setContentText(contentText);
		        notBuilder.setSmallIcon(R.drawable.icon);
		        notBuilder.setTicker(appType);
		        notBuilder.setContentIntent(contentIntent);
		        notBuilder.setWhen(System.currentTimeMillis());
		        
		        if(Build.VERSION.SDK_INT >= 16){
		        	notification = notBuilder.build();
		        	
		        }else{
		        	notification = notBuilder.getNotification();
		        	
		        }
			}else{
				notification = new Notification(R.drawable.icon, appType, System.currentTimeMillis());
		        notification.setLatestEventInfo(context, contentTitle, contentText , contentIntent);
		        
			}
			
			
	        notification.defaults |= Notification.DEFAULT_SOUND;
	        notification.defaults |= Notification.DEFAULT_VIBRATE;
			// Because the id is fixed at 1444, a new alarm replaces any notification from this
			// receiver that is still showing.
			nm.notify(1444, notification);
		}
	
}
