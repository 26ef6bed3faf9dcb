/*
 * Runs a SocialHttpClient request on a background thread and hands the SocialHttpResponse to a
 * SocialWebServiceHandler as a Message's obj. The constructor and onPostExecute log the handler's
 * looper thread name. If the task is cancelled, the handler's manager callback is cleared and, as
 * AsyncTask does, onPostExecute is not called.
 */
package com.solberix.tracker.social.activity;

import android.os.AsyncTask;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.net.HttpURLConnection;

public class PerformNetworkRequest extends AsyncTask<SocialHttpClient, Void, SocialHttpResponse> {
	private SocialWebServiceHandler responseHandler;

	public PerformNetworkRequest(SocialWebServiceHandler h) {
		responseHandler = h;

		Looper handlerLooper = responseHandler.getLooper();
		Thread thread = handlerLooper.getThread();
		Log.d("PerformNetworkRequest", "constructor");
		Log.d("PerformNetworkRequest", "thread->" + thread.getName());

	}

	public SocialWebServiceHandler getHandler() {
		return responseHandler;
	}

	@Override
	protected SocialHttpResponse doInBackground(SocialHttpClient... params) {
		SocialHttpResponse response = null;

		// A task cancelled before it starts returns null without running the request.
		if (isCancelled()) {
			Log.d("PerformNetworkRequest", "doInBackground.. cancelled");
		} else {
			try {
				// Only the first client passed in is executed.
				response = params[0].executeRequest();
			} catch (Exception e) {
				e.printStackTrace();
				// Reported as a failed request, as executeRequest reports one it catches itself.
				response = new SocialHttpResponse(HttpURLConnection.HTTP_INTERNAL_ERROR, null, null, null);
			}
		}

		return response;
	}

	@Override
	protected void onPostExecute(SocialHttpResponse result) {
		Log.d("PerformNetworkRequest", "onPostExecute");
		Looper handlerLooper = responseHandler.getLooper();
		Thread thread = handlerLooper.getThread();
		Log.d("PerformNetworkRequest", "thread->" + thread.getName());

		// The response goes to whatever thread owns the handler's looper.
		Message msg = new Message();
		msg.obj = result;

		responseHandler.sendMessage(msg);
	}

	@Override
	protected void onCancelled() {
		Log.d("PerformNetworkRequest", "onCancelled");
		responseHandler.setSocialWebServiceManagerCallback(null);
	}
}
