/*
 * Base class for background S3 uploads. It holds the result Handler, the server time and the
 * client manager shared with subclasses. Before the upload it primes the manager's clock offset,
 * and afterwards it hands the subclass's result map to the Handler. Subclasses supply only
 * doInBackground, which runs between those two steps on a worker thread.
 */
package com.solberix.tracker.utils;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solberix.tracker.ApplicationPeriodTrackerLite;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;

public abstract class S3Uploader extends AsyncTask<Object, Void, Map<String,String>> {
	
	protected Handler resultHandler;
	protected AmazonClientManager s3ClientMgr;
	protected String serverTime;
	
	public S3Uploader(Handler resultHandler, String serverTime) {
		this.resultHandler = resultHandler;
		this.serverTime = serverTime;
	}
	
	@Override
	protected void onPreExecute() {
		s3ClientMgr = ApplicationPeriodTrackerLite.getAmazonClientMgr();	
		Date serverTimeDate=convertStringTimeToDate(serverTime);
		int timeOffset = (int)timeDifference(new Date(), serverTimeDate); 
		// Device time minus server time, in milliseconds. It is 0 when serverTime is null or
		// unparsable.
		s3ClientMgr.setTimeOffset(timeOffset);
	}
	
	@Override
	protected void onPostExecute(Map<String, String> result) {
		Message msg = new Message();										
		msg.obj = result;										
		// onPostExecute runs on the UI thread. The map travels as msg.obj, with what left at 0.
		resultHandler.sendMessage(msg);
	}
	
	@Override
	protected abstract Map<String, String> doInBackground(Object... params);
	
	protected String getBucketName() {
		if (ApplicationPeriodTrackerLite.serverType.equalsIgnoreCase("Production"))
			return "gpbackup-production";
		else if (ApplicationPeriodTrackerLite.serverType.equalsIgnoreCase("Staging"))
			return "gpbackup-staging";
		else
			return "gpbackup-development";
	}
	
	/**
	 * Returns null for null or unparsable text, which timeDifference turns into a zero offset.
	 */
	protected  Date convertStringTimeToDate(String sTime) {
		if (sTime == null)
			return null;
		
		Date convertedDate = null;
		SimpleDateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);		
		formatter.setTimeZone(new SimpleTimeZone(0, "GMT"));
		
		try {
			 convertedDate = formatter.parse(sTime);
			Log.i("SocialFeedLatestBuzz","convertedDate =  "+convertedDate);
			
		} catch (ParseException e) {			
			e.printStackTrace();
		}
		
		return convertedDate;
	}
	
	protected long timeDifference(Date deviceTime, Date serverTime) {
		if(deviceTime!=null &&   serverTime!=null )
			return (deviceTime.getTime()-serverTime.getTime());
		return 0;
	}
}
