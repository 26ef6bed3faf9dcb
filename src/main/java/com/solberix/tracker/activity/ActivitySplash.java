/*
 * Shows the splash screen, then sends the user to first-run signup, a passcode check or the home
 * screen. In the deluxe build, onCreate may first import a backup passed in the launch intent. It
 * writes the text to a temporary file, reads it back into the database, then shows a dialog whose
 * button continues the flow. Otherwise, unless this is a first start, a background thread waits
 * about SPLASH_TIME milliseconds and then calls startNextActivity. The passcode and signup screens
 * are started for a result, and onActivityResult opens the home screen only for the expected
 * result codes.
 */
package com.solberix.tracker.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.container.DbInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public class ActivitySplash extends Activity
{
    /**
     * Wait in milliseconds. The timer counts in 500 ms steps, so a value that is not a multiple of
     * 500 rounds up: 1200 gives three sleeps, or 1500 ms.
     */
    public static int  SPLASH_TIME = 1000; //1 seconds
    /**
     * Set only after a successful import. A non-null value tells onCreate to skip the timed
     * hand-off, because the dialog's OK button continues the flow instead.
     */
    private AlertDialog dialog;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);
		
		if (ApplicationPeriodTrackerLite.isDeluxe())
		{
			Intent intent = getIntent();
			// These are the same extras ActivitySponsor puts on the launch intent when it exports
			// to the deluxe package.
			boolean fromDeluxe = intent.getBooleanExtra("deluxe_export", false);
			if (fromDeluxe)
			{
				String newBackupString = intent.getStringExtra("export");
				try 
				{
					// The backup text is written to a temp file so importXml can read it back as a
					// stream; the file is deleted once the import returns.
					BufferedWriter outputWriter = new BufferedWriter(new FileWriter("/data/data/com.solberix.tracker.deluxe/temp.tmp"));
					outputWriter.write(newBackupString);
					outputWriter.flush();
					outputWriter.close();
					File inputFile = new File("/data/data/com.solberix.tracker.deluxe/temp.tmp");
					BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(inputFile)));
					ApplicationPeriodTrackerLite.getDatabaseUtilities().importXml(in);
					DbInfo.updateSharedPreferences();
					inputFile.delete();
					
					// Startup waits here for the user, because only this dialog's button calls
					// startNextActivity on the import path.
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(getString(R.string.activity_splash_success));
					builder.setMessage(getString(R.string.activity_splash_successfully_imported));
					builder.setNeutralButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							startNextActivity();
						}
					});
					dialog = builder.show();
				} catch (IOException e) {
					// On IOException no dialog is built, so dialog stays null and the timed
					// hand-off below still runs.
					e.printStackTrace();
				}}else {
				// Without the import flag, the deluxe build does the same first-start check as the
				// other build.
				if(ApplicationPeriodTrackerLite.isFirstStart())
				{
					// load new sign up page
					loadNewSignupPage();
					// Returning here skips the splash timer, so the signup page is the only next
					// screen.
					return;
				}
			}}else {
			if(ApplicationPeriodTrackerLite.isFirstStart())
			{
				// load new sign up page
				loadNewSignupPage();
				return ;
			}
		}
		if (dialog == null){
    	Thread thread = new Thread()
    	{
    		public void run()
    		{
    			int waited = 0;
    			while(waited < SPLASH_TIME)
    			{
    				try
    				{
						sleep(500); // sleeps for 500 milisecond
    					// waited grows only after a full sleep, so an interrupted sleep is retried
    					// without being counted.
    					waited += 500;
    				}
    				catch(InterruptedException e){ }
    			}
    			
    			startNextActivity();
    		}
    	};
    	
    	thread.start();}
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}

	///////////////////////////////
	///// private methods
	///////////////////////////////
	
	private void startNextActivity()
	{
		Log.d("LOG", "ActSplash protected:"+ApplicationPeriodTrackerLite.isPasswordProtected());
		// A protected app must pass the passcode screen first; its answer comes back through
		// onActivityResult under request code 1444.
		if(ApplicationPeriodTrackerLite.isPasswordProtected())
		{
			Intent intent = new Intent(this, ActivitySetPasscode.class);
			intent.putExtra("state", 3);
			
			startActivityForResult(intent, 1444);
		}
		else
		{
			loadHomeActivity();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);

		Log.d("LOG", "ActSplash"+requestCode+":"+resultCode);
		if(requestCode == 1444)
		{
			// Only result 1222 leads home; any other result from the passcode screen does nothing
			// here.
			if(resultCode == 1222)
			{
				loadHomeActivity();
			}
		}
		else if(requestCode == 1510)  // requestCode set as 1510 when loadNewSignupPage done
		{
		    // Only result 1500 from signup opens home; other results are ignored.
		    if(resultCode == 1500)
			{
				Log.d("ActivitySplash", "onActivityResult");
				loadHomeActivity();
			}
		}
	}	
	
	private void loadHomeActivity()
	{
		Intent intent = new Intent(this, ActivityHome.class);
		startActivity(intent);
		// Finishing removes the splash from the back stack, so Back from home does not return
		// here.
		finish();
	}

	private void loadNewSignupPage()
	{
		Intent intent = new Intent(this, ActivityFirstLaunchSignup.class);
		startActivityForResult(intent, 1510);
		finish();
	}
}
