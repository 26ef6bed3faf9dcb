/*
 * Shows the first-launch screen, which sends a new user to account signup, to login, or straight
 * to the home screen. onCreate builds the message text so that two bold phrases become tappable
 * links. A tap posts the phrase to clickHandler, which starts signup or login the same way the
 * layout button handlers do. Signup, login and restore are all started with request code 8000, so
 * their results come back through onActivityResult, which either opens ActivityHome or offers a
 * restore. In the deluxe build it also checks whether the lite package is installed and, if so,
 * shows an instruction dialog.
 */
package com.solberix.tracker.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActivityFirstLaunchSignup extends SuperActivity
{
	private TextView messageTextView;
	private TextView skipTextView;

	/**
	 * Receives the phrase of a tapped link from makeLinkClickable. A case-insensitive match with
	 * the first bold string starts signup, and every other phrase, including the second bold
	 * string, starts login.
	 */
	Handler clickHandler = new Handler()
		 {
		  @Override
		  public void handleMessage(Message msg)
		  {
			if (msg!=null)
			{
				
			   // the clicked bold text decides between signup and login
			   String actionType = msg.obj.toString();
			   if (actionType.equalsIgnoreCase(getString(R.string.first_launch_message_bold1)))
			   {
				   doSignup();
			   }
			   else
			   {
				   doLogin();
			   }
			  
			}
		  }
		  
		 };

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_launch_signup);	
		
		// The order here is the order in which matches are collected. Each string is later
		// compiled as a regular expression, so it matches by regex rules rather than literally.
		ArrayList<String> charsForBold = new ArrayList<String>();
		charsForBold.add(getString(R.string.first_launch_message_bold1));
		charsForBold.add(getString(R.string.first_launch_message_bold2));
		
		// make message
		SpannableString messageStringBolded = boldTextWithChars(charsForBold, getString(R.string.first_launch_message));	
		messageTextView = (TextView) findViewById(R.id.textview_message1);
		messageTextView.setText(messageStringBolded);
		// Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans, so the
		// bold phrases would draw but not respond.
		messageTextView.setMovementMethod(LinkMovementMethod.getInstance());

		skipTextView = (TextView) findViewById(R.id.textview_skip);
		skipTextView.setText(getString(R.string.skip_text)+" >");
		
		// Check if the free version is installed and show a message telling the user to
		// launch the free version and put data through into deluxe using the "transport data from free" feature
		if (ApplicationPeriodTrackerLite.isDeluxe())
		{
			showTransportDataFromFreeInstruction();
		}		
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		applySkin();
	}
	
	@Override
	protected void applySkin()
	{
		// Only records the current skin name; no views are given new backgrounds on this screen.
		this.skinName = ApplicationPeriodTrackerLite.getSkin();					
	}
		
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
	}
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("ActivityFirstLaunch", "onActivityResult");
		// 8000 is the request code used by doSignup, doLogin and the restore dialog below, so all
		// three screens report back here. Results other than 1500 and 8000 leave this screen open.
		if (requestCode == 8000)
		{
			// Result 1500 opens the home screen and finishes this one, so Back does not return to
			// the first-launch screen.
			if (resultCode == 1500)
			{
				Log.d("ActivityFirstLaunch", "onActivityResult");
				Intent myIntent = new Intent(this, ActivityHome.class);
				startActivity(myIntent);
				finish();
			}
			else
			if (resultCode == 8000)
			{
				// show do you want to restore data dialog
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

				alertDialogBuilder.setMessage(getString(R.string.activity_backup_support_would_you_like));
				alertDialogBuilder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						
						Intent myIntent = new Intent(ActivityFirstLaunchSignup.this, ActivityRestore.class);
						myIntent.putExtra("loaded_from_firstlaunchsignup", true);
						// Restore is started with the same request code, so its result is handled
						// by this method again: 1500 goes home and 8000 shows this dialog again.
						startActivityForResult(myIntent, 8000);
						dialog.dismiss();
					}
				});
				alertDialogBuilder.setNegativeButton(getString(R.string.button_cancel),new DialogInterface.OnClickListener() 
				{
				@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						// Declining goes home and finishes, as the 1500 path does.
						Intent myIntent = new Intent(ActivityFirstLaunchSignup.this, ActivityHome.class);
						startActivity(myIntent);
						dialog.dismiss();
						finish();
					}
				});
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();			
			}
		}		
	}

	

/***********Button onClick Listeners ************************************************/
	
	public void performSkip(View v)
	{
		// Skip goes home without an account and removes this screen from the back stack.
		Intent myIntent = new Intent(ActivityFirstLaunchSignup.this, ActivityHome.class);
		startActivity(myIntent);
		finish();
	}
	public void performSignup(View v)
	{
		doSignup();
	}	
	public void performLogin(View v)
	{
		doLogin();
	}
	
/***********All other methods ************************************************/
	
	private void doSignup()
	{
		// Because this is started for a result, the account screen's outcome arrives in
		// onActivityResult under request 8000.
		Intent myIntent = new Intent(ActivityFirstLaunchSignup.this, ActivityNewAccount.class);
		myIntent.putExtra("loaded_from_firstlaunchsignup", true);
		startActivityForResult(myIntent, 8000);
	}
	private void doLogin()
	{
		Intent myIntent = new Intent(ActivityFirstLaunchSignup.this, ActivityLogIn.class);
		myIntent.putExtra("loaded_from_firstlaunchsignup", true);
		startActivityForResult(myIntent, 8000);
	}
	
	
	/*****
	 * showTransportDataFromFreeInstruction()
	 * 
	 * Show instruction to launch free version and put data through into the deluxe version using the transport data feature
	 * 
	 */
	private void showTransportDataFromFreeInstruction()
	{
		// getLaunchIntentForPackage returns null when the package is not installed or has no
		// launcher activity, which leaves isInstalled false. Otherwise the package counts as
		// installed only if its launch intent resolves to at least one activity.
		boolean isInstalled = false;
		PackageManager pm = getPackageManager();
		Intent intent = pm.getLaunchIntentForPackage("com.solberix.tracker.lite");
		if(intent!=null){
			List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
			if(list.size()>0){
			    isInstalled = true;
			}else{
			    isInstalled = false;
			}
		}

		if (isInstalled)
		{
    		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
    
    		alertDialogBuilder.setMessage(getString(R.string.transport_free_data_to_deluxe_instruction));
    		// A null listener lets the OK button simply close the dialog.
    		alertDialogBuilder.setPositiveButton(getString(R.string.button_ok), null);
    		AlertDialog alertDialog = alertDialogBuilder.create();
    		alertDialog.show();			
		}
	}
	
	/***********Bold text with specific characters ************************************************/
	private SpannableString boldTextWithChars(ArrayList<String> charsForBold, String text)
	{
		// Flat list of match bounds: each even position holds a start and the next odd position
		// holds its end. For example, bold "Sign up" in "Sign up or Log in" adds 0 and 7.
		ArrayList<Integer> indexes = new ArrayList<Integer>();
		
		// A null list yields null instead of a SpannableString.
		if (charsForBold!=null)
		{
			for (String chars : charsForBold)
			{
			    // check to see how many occurrences of the chars are embedded in text
		          
				Pattern pattern = Pattern.compile(chars);
				Matcher matcher = pattern.matcher(text);
				// Every occurrence is collected, so a phrase that appears twice becomes two links.
				while(matcher.find()) {
					int start = matcher.start();
					int end = matcher.end();
					indexes.add(start);
					indexes.add(end);
				}
			}
			
			SpannableString spannable = new SpannableString(text);
		
			// With no matches the text is returned without spans.
			if (indexes != null && indexes.size() > 1)
			{
				for (int indexLoc = 0; indexLoc < indexes.size(); indexLoc+=2)
				{
					int start = indexes.get(indexLoc);
					int end =indexes.get(indexLoc+1);

					// The link carries the matched text itself, which clickHandler compares with
					// the first bold string.
					String matchString = text.substring(start, end);  
					// make word clickable 
					spannable = makeLinkClickable(spannable, start, end, matchString);
					//restore styling
					spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, 0);
					// The clickable span's updateDrawState only turns off underlining, so the bold
					// and white styling comes from these two spans.
					spannable.setSpan(new ForegroundColorSpan(Color.WHITE), start, end, 0);
				}
			}
					
			return spannable;
			
		}
		else return null;
	}
	

	private SpannableString makeLinkClickable(SpannableString partialString, int start, int end, String text) 
	{
		// Captured as final so the anonymous span can post it when tapped.
		final String matchString = text;
		if (partialString != null)
		{
			// The span is set in place on the given string, so the returned object is the one
			// passed in; a null input is returned as null.
			partialString.setSpan(new ClickableSpan() 
			{
				@Override
				public void onClick(View v) 
				{
					// The tap is routed through clickHandler as a Message whose obj is the phrase,
					// rather than being acted on inside the span.
					Message msg = new Message();
			        msg.obj = matchString;
				    clickHandler.sendMessage(msg);
				}
				
				@Override
				public void updateDrawState(TextPaint ds)// override updateDrawState
				{
				     ds.setUnderlineText(false);
				}					
			}, start, end, 0);
	    
		}
		
		return partialString;
	}	
	
}
