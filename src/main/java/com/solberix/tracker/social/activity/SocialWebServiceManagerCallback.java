package com.solberix.tracker.social.activity;

/**
 * Receives the result of one SocialWebServiceManager request; type names the request.
 */
public interface SocialWebServiceManagerCallback
{
	public void requestComplete(Object object, String type);

	public void requestFailed(Object object, String type);
}
