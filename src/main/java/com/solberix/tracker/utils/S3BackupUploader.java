/*
 * Uploads one backup file to S3 in the background and reports the outcome to a Handler as a string
 * map. onPreExecute fetches the shared client manager and gives it the device-minus-server clock
 * difference parsed from serverTime. doInBackground builds a per-user key, sets the client's clock
 * offset and puts the file. onPostExecute wraps the map in a Message for resultHandler. Every path
 * through doInBackground sets "s3_result", adding "errorMessage" on failure or "uniqueName" and
 * "fileName" on success.
 */
package com.solberix.tracker.utils;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.solberix.tracker.ApplicationPeriodTrackerLite;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.UUID;

public class S3BackupUploader extends AsyncTask<String, Void, Map<String,String>>{

	private Handler resultHandler;
	private AmazonClientManager s3ClientMgr;
	private String serverTime;
	
	public S3BackupUploader(Handler handler, String serverTime) {
		resultHandler = handler;
		this.serverTime = serverTime;
	}
	
	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground, so s3ClientMgr is set before the background
		// step reads it. The offset given to the manager here is in milliseconds.
		s3ClientMgr = ApplicationPeriodTrackerLite.getAmazonClientMgr();	
		Date serverTimeDate=convertStringTimeToDate(serverTime);
		int timeOffset = (int)timeDifference(new Date(), serverTimeDate); 
		s3ClientMgr.setTimeOffset(timeOffset);
	}

	@Override
	protected Map<String,String> doInBackground(String... params) {
		
		Map<String,String> result = new HashMap<String,String>();
		
		// Exactly one argument, the file path, is accepted. Zero or several arguments fail without
		// touching S3.
		if (params == null || params.length != 1) {
			result.put("errorMessage",  "Error");										
			result.put("s3_result",  Boolean.toString(false));										
			return result;
		}
		
		String fileName = params[0];			
		String uniqueName = UUID.randomUUID().toString();
		// A fresh random UUID per call makes each backup a new object, such as
		// users/<userId>/backups/<uuid>.xml, so later backups do not replace earlier ones.
		String objectKey = "users/" + ApplicationPeriodTrackerLite.getLogedUser().getUserId() + "/backups/"+ uniqueName +".xml";

		// Create data as to be upload to S3
		
		try {
			PutObjectRequest por = new PutObjectRequest(getBucketName(), objectKey, new File(fileName));
			
			AmazonS3Client s3 = s3ClientMgr.s3();
			
			if (s3 != null) {
				Date serverTimeDate=convertStringTimeToDate(serverTime);
			    int timeOffset = (int)timeDifference(new Date(), serverTimeDate); 
				// The client takes the offset in seconds. A device clock 5 s ahead of the server
				// gives 5000 ms and then 5. A missing or unparsable serverTime yields 0.
				s3.setTimeOffset(timeOffset / 1000 );			
				s3.putObject(por);
				result.put("uniqueName",  uniqueName);										
				result.put("fileName",  fileName);
				result.put("s3_result",  Boolean.toString(true));							
			} else {
				// A null client means the manager produced none. Its last validation response code
				// tells a 408 apart from any other code.
				if (s3ClientMgr.getValidateResponse().getResponseCode()==408)
					result.put("errorMessage",  "408 Error");
				else
					result.put("errorMessage",  "Response Code");
				result.put("s3_result",  Boolean.toString(false));
			}
			
		} catch (AmazonServiceException ex) {
			Log.d("S3BackupUploader", "Exception message-->"+ ex.getMessage());
			// Clock-skew rejections and any 403 keep the stored credentials. Only the other
			// service errors in this block ask the manager to wipe them.
			if ((ex.getErrorCode().contains("RequestTimeTooSkewed")) || 
										(ex.getStatusCode()==403)){
				result.put("errorMessage",  "403 Error");
			}else {
				result.put("errorMessage",  "Exception Error");
				s3ClientMgr.wipeCredentialsOnAuthError(ex);
			}
			result.put("s3_result",  Boolean.toString(false));										
		} catch (Exception e) {
			result.put("errorMessage",  "Exception Error");										
			result.put("s3_result",  Boolean.toString(false));										
		}
		
		return result;
	}

	@Override
	protected void onPostExecute(Map<String,String> result) {
		Message msg = new Message();										
		msg.obj = result;										
		resultHandler.sendMessage(msg);		
	}
	
	private String getBucketName() {
		if (ApplicationPeriodTrackerLite.serverType.equalsIgnoreCase("Production"))
			return "gpbackup-production";
		else if (ApplicationPeriodTrackerLite.serverType.equalsIgnoreCase("Staging"))
			return "gpbackup-staging";
		else
			return "gpbackup-development";
	}
	private  Date convertStringTimeToDate(String sTime){
		if(sTime==null)
			return null;
		// Day and month names are parsed in English (Locale.US). On ParseException, null
		// is returned.
		SimpleDateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);		
		// The pattern is the HTTP Date header layout, and the formatter is fixed to GMT rather
		// than the device zone.
		formatter.setTimeZone(new SimpleTimeZone(0, "GMT"));
		
		Date convertedDate=null;
		try {
			 convertedDate = formatter.parse(sTime);
			Log.i("SocialFeedLatestBuzz","convertedDate =  "+convertedDate);
			
		} catch (ParseException e) {			
			e.printStackTrace();
		}
		return convertedDate;
	}
	
	private long timeDifference(Date deviceTime, Date serverTime) {
		// The result is positive when the device clock runs ahead of the server. If either date is
		// null it is 0, so an unknown server time applies no correction.
		if(deviceTime!=null &&   serverTime!=null )
			return (deviceTime.getTime()-serverTime.getTime());
		return 0;
	}	
}
