package com.solberix.tracker.utils;

import android.content.SharedPreferences;
import android.util.Log;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.tvmclient.AmazonTVMClient;

/**
 * Builds the S3 client from temporary credentials, which it keeps in its own preferences and asks
 * anew from the token service when there are none or they have expired.
 */
public class AmazonClientManager {
	private static final String LOG_TAG = "AmazonClientManager";
	private static final String S3_ENDPOINT = "https://s3.amazonaws.com";
	private static final String AWS_ACCESS_KEY = "AWS_ACCESS_KEY";
	private static final String AWS_SECRET_KEY = "AWS_SECRET_KEY";
	private static final String AWS_SECURITY_TOKEN = "AWS_SECURITY_TOKEN";
	private static final String AWS_EXPIRATION_DATE = "AWS_EXPIRATION_DATE";
	// Credentials that expire within this margin are renewed before use.
	private static final long EXPIRY_MARGIN_MS = 15 * 60 * 1000L;

	private final SharedPreferences sharedPreferences;
	private final AmazonTVMClient tvmClient = new AmazonTVMClient();
	private AmazonS3Client s3Client;
	private AmazonTVMClient.Response validateResponse;
	// Device time minus server time, in milliseconds.
	private int timeOffset;

	public AmazonClientManager(SharedPreferences settings) {
		sharedPreferences = settings;
	}

	/**
	 * Returns null when no credentials could be had; getValidateResponse() then tells why.
	 */
	public synchronized AmazonS3Client s3() {
		validateResponse = validateCredentials();
		if (!validateResponse.requestWasSuccessful()) {
			return null;
		}
		if (s3Client == null) {
			s3Client = new AmazonS3Client(new BasicSessionCredentials(sharedPreferences.getString(AWS_ACCESS_KEY, null),
					sharedPreferences.getString(AWS_SECRET_KEY, null), sharedPreferences.getString(AWS_SECURITY_TOKEN, null)));
			s3Client.setEndpoint(Servers.at(S3_ENDPOINT));
			s3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
		}
		return s3Client;
	}

	public AmazonTVMClient.Response getValidateResponse() {
		return validateResponse;
	}

	public void setTimeOffset(int timeOffset) {
		this.timeOffset = timeOffset;
	}

	private AmazonTVMClient.Response validateCredentials() {
		long serverNow = System.currentTimeMillis() - timeOffset;
		if (sharedPreferences.getString(AWS_ACCESS_KEY, null) != null
				&& sharedPreferences.getLong(AWS_EXPIRATION_DATE, 0) - EXPIRY_MARGIN_MS > serverNow) {
			return new AmazonTVMClient.Response(200);
		}
		clearCredentials();
		AmazonTVMClient.GetTokenResponse token = tvmClient.getToken();
		if (token.requestWasSuccessful()) {
			sharedPreferences.edit().putString(AWS_ACCESS_KEY, token.accessKey).putString(AWS_SECRET_KEY, token.secretKey)
					.putString(AWS_SECURITY_TOKEN, token.securityToken).putLong(AWS_EXPIRATION_DATE, token.expirationDate).commit();
		}
		return token;
	}

	/**
	 * Credentials the service no longer takes are dropped, so the next s3() asks for new ones.
	 */
	public boolean wipeCredentialsOnAuthError(AmazonServiceException ex) {
		Log.d(LOG_TAG, "Error, wipeCredentialsOnAuthError called" + ex);
		String code = ex.getErrorCode();
		if (code != null && (code.equals("InvalidAccessKeyId") || code.equals("InvalidToken") || code.equals("ExpiredToken")
				|| code.equals("TokenRefreshRequired") || code.equals("SignatureDoesNotMatch"))) {
			clearCredentials();
			return true;
		}
		return false;
	}

	public synchronized void clearCredentials() {
		sharedPreferences.edit().remove(AWS_ACCESS_KEY).remove(AWS_SECRET_KEY).remove(AWS_SECURITY_TOKEN)
				.remove(AWS_EXPIRATION_DATE).commit();
		s3Client = null;
	}
}
