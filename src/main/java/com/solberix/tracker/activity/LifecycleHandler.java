package com.solberix.tracker.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.solberix.tracker.ApplicationPeriodTrackerLite;

/**
 * Counts resumed and paused activities to tell when the app comes to the foreground or goes to
 * the background, and tells the application (which starts and stops the social engine).
 */
public class LifecycleHandler implements Application.ActivityLifecycleCallbacks
{
	private static int resumed;
	private static int paused;

	public LifecycleHandler()
	{
	}

	public static boolean isApplicationInForeground()
	{
		return resumed > paused;
	}

	@Override
	public void onActivityResumed(Activity activity)
	{
		++resumed;
		ApplicationPeriodTrackerLite.performResumeOperation();
	}

	@Override
	public void onActivityPaused(Activity activity)
	{
		++paused;
	}

	@Override
	public void onActivityStopped(Activity activity)
	{
		ApplicationPeriodTrackerLite.performToBackgroundOperation();
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState)
	{
	}

	@Override
	public void onActivityStarted(Activity activity)
	{
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState)
	{
	}

	@Override
	public void onActivityDestroyed(Activity activity)
	{
	}
}
