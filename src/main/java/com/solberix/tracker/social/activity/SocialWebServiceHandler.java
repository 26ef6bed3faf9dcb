package com.solberix.tracker.social.activity;

import android.os.Handler;
import android.os.Looper;

/**
 * Handler that receives a request's response and passes it on to its callback.
 */
public class SocialWebServiceHandler extends Handler
{
	private SocialWebServiceManagerCallback callback;

	public SocialWebServiceHandler(Looper looper)
	{
		super(looper);
	}

	public void setSocialWebServiceManagerCallback(SocialWebServiceManagerCallback callback)
	{
		this.callback = callback;
	}

	public SocialWebServiceManagerCallback getCallback()
	{
		return callback;
	}
}
