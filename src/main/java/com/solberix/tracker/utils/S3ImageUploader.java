/*
 * Uploads one in-memory JPEG to S3 as a publicly readable object under a key built from the user,
 * the image name and the size. It reuses the clock and bucket helpers and the Handler delivery of
 * S3Uploader. On success the result map carries the image type, name and byte size. On failure it
 * carries an error message, and "s3_result" is set on every path.
 */
package com.solberix.tracker.utils;

import android.os.Handler;
import android.util.Log;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;

import java.io.ByteArrayInputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class S3ImageUploader extends S3Uploader { 
	private int imageType;
	private String uniqueName;
	/**
	 * Holds the userID constructor argument, which fills the user segment of the object key.
	 */
	private String uniqueID;
	
	public S3ImageUploader(Handler resultHandler, String serverTime, int imageType,
								String userID, String uniqueName) {
		super(resultHandler, serverTime);
		this.imageType = imageType;
		this.uniqueName = uniqueName;
		this.uniqueID = userID;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Map<String,String> doInBackground(Object... params) {
		Map<String,String> result = new HashMap<String,String>();
		
		if (params == null || params.length != 1) {
			result.put("errorMessage",  "Error");										
			result.put("s3_result",  Boolean.toString(false));										
			return result;
		}

		// The single argument is expected to be a ByteArrayInputStream. Its available() count, the
		// number of unread bytes, becomes the content length.
		ByteArrayInputStream bis = (ByteArrayInputStream)params[0];
		
		// For example, imageType 1 gives attachments/users/<userID>/images/<uniqueName>/medium, so
		// the three sizes of one image sit side by side.
		String objectKey = String.format("attachments/users/%s/images/%s/%s", 
				uniqueID,uniqueName, getStringImageSizeFromType());
		
		// Create meta data
		ObjectMetadata metadata = new ObjectMetadata();
	    // This is read before the upload consumes the stream, so the length covers every byte
	    // still unread.
	    metadata.setContentLength(bis.available());
	    metadata.setContentType("image/jpeg");
		
		try {
			PutObjectRequest por = new PutObjectRequest(getBucketName(), objectKey, bis, metadata);
			// PublicRead lets the object be fetched without credentials.
			por.setCannedAcl(CannedAccessControlList.PublicRead);
			
			AmazonS3Client s3 = s3ClientMgr.s3();
			
			if (s3 != null) {
				Date serverTimeDate=convertStringTimeToDate(serverTime);
			    int timeOffset = (int)timeDifference(new Date(), serverTimeDate); 
				// Converts the millisecond difference to seconds for the client, so 5000 becomes
				// 5.
				s3.setTimeOffset(timeOffset / 1000 );			
				s3.putObject(por);
				result.put("type",  Integer.toString(imageType));										
				result.put("name",  uniqueName);
				result.put("file_size", Long.toString(metadata.getContentLength()));
				result.put("s3_result",  Boolean.toString(true));							
			} else {
				if (s3ClientMgr.getValidateResponse().getResponseCode()==408)
					result.put("errorMessage",  "408 Error");
				else
					result.put("errorMessage",  "Response Code");
				result.put("s3_result",  Boolean.toString(false));
			}
			
		} catch (AmazonServiceException ex) {
			Log.i("S3ImageUploader", ex.getMessage());
			// Skew and 403 failures keep the credentials. Other service errors let the manager
			// wipe them.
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
		super.onPostExecute(result);
	}
	
	private String getStringImageSizeFromType() {
		String sizeStr;
		
		// Unknown types fall back to small, so 7 maps to small just as 0 does.
		switch(imageType) {
		case 0:
			sizeStr = "small";
			break;
		case 1:
			sizeStr = "medium";
			break;
		case 2:
			sizeStr = "large";
			break;
			default:
				sizeStr = "small";													
		}
		
		return sizeStr;
	}
}
