/*
 * On a background thread, gets the server time over HTTP, stores it in ActivityConversation's
 * static serverTime, then posts that activity's runRequestTime to its handler.
 */
package com.solberix.tracker.social.activity;

import com.solberix.tracker.utils.HttpClient;

class ServerTimeThread extends Thread {
	private final ActivityConversation parentActivity;
	
	final com.solberix.tracker.social.activity.ActivityConversation.HandlerForS3 handlerForS3;
	
	ServerTimeThread(final com.solberix.tracker.social.activity.ActivityConversation.HandlerForS3 handlerForS3, final ActivityConversation a) {
		super();
		this.handlerForS3 = handlerForS3;
		parentActivity = a;
	}
	
	@Override
		public void run() {
		com.solberix.tracker.social.activity.ActivityConversation.serverTime = HttpClient.getServerTime();
		// The value is stored before the post, so runRequestTime reads the new time.
		parentActivity.handler.post(parentActivity.runRequestTime);
	}
}
