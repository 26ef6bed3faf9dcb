/*
 * Lists the logged-in user's server backups and imports the one the user picks into the local
 * database. onCreate picks a layout from the login state; with a token it shows a progress dialog
 * and fetches the backup list on a worker thread, then MyHandler builds one row per backup.
 * Tapping a row (backupClick) marks it in backupStatus and asks for confirmation. restoreClick
 * then downloads and imports the marked backup on another thread, and BackupHandler reports the
 * result. Both handlers reach the activity through weak references, so the views are updated on
 * the thread that created the handlers.
 */
package com.solberix.tracker.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.container.BackupInfo;
import com.solberix.tracker.container.DbInfo;
import com.solberix.tracker.container.User;
import com.solberix.tracker.utils.CustomDialog;
import com.solberix.tracker.utils.HttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ActivityRestore extends SuperActivity {
	
	private Button doneButton;
    private Button dataButton;
    /**
     * Set from the intent extras; together with isFromFirstLaunch it decides whether a successful
     * import returns result 1500 or 3000.
     */
    boolean isFromNoBackupReminder;
    boolean isFromFirstLaunch;
    private int intentCode;
    private ArrayList<BackupInfo> backupInfos;
    private LinearLayout mainLayout;
    private View rowView;
    /**
     * Per-row selection state indexed by row tag: 1 means unselected and 2 means marked for
     * restore. Tags start at 1, so index 0 goes with selectedTag 0, which means no row has been
     * tapped yet.
     */
    private int[] backupStatus = new int[500];
    /**
     * Tag of the row tapped last, or 0 before any tap; the row's view id equals its tag, so
     * findViewById(selectedTag) finds the row.
     */
    private int selectedTag;
    private ProgressDialog progress;
    
    /**
     * Receives the signal that the backup list request in onCreate has finished, and builds the
     * list from backupInfos.
     */
    private final MyHandler handler = new MyHandler(this);
    private static class MyHandler extends Handler {
        private final WeakReference<ActivityRestore> parentActivityWeakReference;
        public MyHandler(ActivityRestore parent) {
           parentActivityWeakReference = new WeakReference<ActivityRestore>(parent);
        }
        @Override
        public void handleMessage(Message msg) {
           ActivityRestore parentActivity = parentActivityWeakReference.get();
           if (!parentActivity.isFinishing()) {
              if (parentActivity.progress != null && parentActivity.progress.isShowing())
            	  parentActivity.progress.dismiss();
              // A null list is treated as a failed request: an error dialog is shown and the plain
              // restore layout replaces the online one.
              if (parentActivity.backupInfos != null){
            	  // With no backups, a single non-clickable placeholder row shows the no-backup
            	  // text, with size, device and separator hidden.
            	  if (parentActivity.backupInfos.size() == 0){
            		  parentActivity.rowView = null;
            		  parentActivity.mainLayout = (LinearLayout)parentActivity.findViewById(R.id.main_layout);
            		  LayoutInflater inflater = parentActivity.getLayoutInflater();
            		  parentActivity.rowView = inflater.inflate(R.layout.list_item_restore, null, true);
            		  parentActivity.mainLayout.addView(parentActivity.rowView);
            		  ((TextView)parentActivity.rowView.findViewById(R.id.restore_date)).setText(parentActivity.getString(R.string.activity_restore_no_backup_yet));
            		  parentActivity.rowView.findViewById(R.id.restore_size).setVisibility(View.GONE);
            		  parentActivity.rowView.findViewById(R.id.restore_device).setVisibility(View.GONE);
            		  parentActivity.rowView.findViewById(R.id.separator).setVisibility(View.GONE);
            		  parentActivity.rowView.setClickable(false);
            	  }else{
	            	  parentActivity.rowView = null;
	            	  parentActivity.mainLayout = (LinearLayout)parentActivity.findViewById(R.id.main_layout);
	            	  LayoutInflater inflater = parentActivity.getLayoutInflater();
	            	  if(parentActivity.mainLayout != null)
		          		for (int i = 0; i < parentActivity.backupInfos.size(); i++){
		          			// Each row starts unselected and gets tag and id i+1, so backupClick
		          			// can find it by id and map it back to backupInfos index tag-1. For
		          			// example, the third backup (i=2) gets tag 3.
		          			parentActivity.backupStatus[i+1] = 1;
		          			parentActivity.rowView = inflater.inflate(R.layout.list_item_restore, null, true);
		          			parentActivity.mainLayout.addView(parentActivity.rowView);
		          			parentActivity.rowView.setTag(i+1);
		          			parentActivity.rowView.setId(i+1);
		          			((TextView)parentActivity.rowView.findViewById(R.id.restore_date)).setText((parentActivity.backupInfos.get(i)).getDate());
		          			((TextView)parentActivity.rowView.findViewById(R.id.restore_size)).setText(String.valueOf((parentActivity.backupInfos.get(i)).getSize()) + parentActivity.getString(R.string.activity_restore_kb));
		          			((TextView)parentActivity.rowView.findViewById(R.id.restore_device)).setText((parentActivity.backupInfos.get(i)).getDevice());
		          		}
	            	  // After the loop rowView holds the last row added, so only the bottom
	            	  // separator is hidden.
	            	  if( parentActivity.rowView != null)
	            		  parentActivity.rowView.findViewById(R.id.separator).setVisibility(View.GONE);
            	  }
              }else{
            	  new CustomDialog(parentActivity, parentActivity.getString(R.string.error),
            			  parentActivity.getString(R.string.activity_backup_custom_dialog_login_error)).show();
            	  parentActivity.setContentView(R.layout.activity_restore);
              }
           }
        }
     }
    
    /**
     * Receives the import outcome from restoreClick's worker thread: msg.obj is "fail" after an
     * import error, "true" after success, and null when no backup URL or reader could be obtained.
     */
    private final BackupHandler backupHandler = new BackupHandler(this);
    static class BackupHandler extends Handler {
    	private final WeakReference<ActivityRestore> parentActivityWeakReference;
    	public BackupHandler(ActivityRestore parent) {
    		parentActivityWeakReference = new WeakReference<ActivityRestore>(parent);
    	}
    	@Override
    	public void handleMessage(Message msg) {
    		final ActivityRestore parentActivity = parentActivityWeakReference.get();
    		if (!parentActivity.isFinishing()) {
    			if (parentActivity.progress != null && parentActivity.progress.isShowing())
    				parentActivity.progress.dismiss();
    			// Clears the selection mark before reporting, so a new pick is needed for another
    			// restore.
    			parentActivity.backupStatus[parentActivity.selectedTag] = 1;
    			if (parentActivity.selectedTag != 0){
    				View view = parentActivity.mainLayout.findViewById(parentActivity.selectedTag);
    				view.findViewById(R.id.imageview_check).setVisibility(View.GONE);
    			}
    			if (msg.obj != null){
    				if (((String)msg.obj) == "fail"){
    					Log.d("ActivityRestore", "message == fail");
    					new CustomDialog(parentActivity, parentActivity.getString(R.string.error),
    							parentActivity.getString(R.string.activity_restore_custom_dialog_error_import)).show();
    				} else if (!parentActivity.isFinishing()){
    					CustomDialog dialog = new CustomDialog(parentActivity, parentActivity.getString(R.string.info),
    							parentActivity.getString(R.string.activity_restore_custom_dialog_data_has_been_imported));
    					dialog.setOnClickListener(new CustomDialog.ClickListener()
    					{
    						@Override
    						public void onClick()
    						{
    							// The result code tells the caller how this screen was opened:
    							// 1500 after first-launch signup or the no-backup reminder, and
    							// 3000 otherwise.
    							if (parentActivity.isFromFirstLaunch || parentActivity.isFromNoBackupReminder)
    								parentActivity.setResult(1500);
    							else
    								parentActivity.setResult(3000);
    							parentActivity.finish();
    						}
    					});
    					dialog.show();
    				}
    			} else{
    				// A null obj means the download never started, so this path uses the network
    				// error title.
    				Log.d("ActivityRestore", "else");
    				new CustomDialog(parentActivity, parentActivity.getString(R.string.error_net),
    						parentActivity.getString(R.string.activity_restore_custom_dialog_error_import)).show();
    			}
    		}
    	}
    }
	

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Three layouts depending on login state: no user gives activity_restore; a user with an
		// empty token gives the almost layout and a dialog whose OK leaves the screen; otherwise
		// the online layout is shown and the backups are fetched.
		User user = ApplicationPeriodTrackerLite.getLogedUser();
		if (user == null)
		{
			setContentView(R.layout.activity_restore);
		}
		else if (user.getToken().equals(""))
		{
			setContentView(R.layout.activity_restore_almost);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.activity_restore_account));
			builder.setTitle(getString(R.string.info));
			builder.setNeutralButton(getString(R.string.button_ok), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					onBackPressed();
				}
			});
			builder.show();
		}
		else
		{
			setContentView(R.layout.activity_restore_online);
			progress = new ProgressDialog(this);
			progress.setMessage(getString(R.string.progress_bar_please_wait));
			progress.show();
			// The network call runs off the main thread. The message's what value of 1 is not
			// read; handleMessage only checks backupInfos.
			new Thread() {
				public void run() {
					ActivityRestore.this.backupInfos = HttpClient.listBackups(ApplicationPeriodTrackerLite.getLogedUser().getToken());
					handler.sendEmptyMessage(1);
				}
			}.start();
			doneButton = (Button) findViewById(R.id.button_restore_done);
			doneButton.setVisibility(View.INVISIBLE);
			dataButton = (Button)findViewById(R.id.button_restore_online_done);
			dataButton.setVisibility(View.VISIBLE);
		}
		// Checked after the login branch, so a first-launch or reminder launch sets the online
		// layout again with the done button showing, replacing whichever layout was set above.
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			isFromNoBackupReminder = extras.getBoolean("loaded_from_no_backup_reminder");
			isFromFirstLaunch = extras.getBoolean("loaded_from_firstlaunchsignup");
			if (isFromFirstLaunch || isFromNoBackupReminder) 
			{
				setContentView(R.layout.activity_restore_online);
				doneButton = (Button) findViewById(R.id.button_restore_done); 
				dataButton = (Button)findViewById(R.id.button_restore_online_done);
				doneButton.setVisibility(View.VISIBLE);
				dataButton.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	
	public void backToDataClick(View v)
	{
		onBackPressed();
	}
	
	/**
	 * Returns the same 1500 code that a successful import returns for a first-launch or reminder
	 * launch.
	 */
	public void doneClick(View v)
	{
		setResult(1500);
		onBackPressed();
	}
	
	/**
	 * Opens the login screen with an extra marking the restore screen as origin, then closes this
	 * screen.
	 */
	public void logInClick(View v)
	{
		Intent intent = new Intent(this, ActivityLogIn.class);
	    intent.putExtra(getString(R.string.activity_restore_from)
	    		, getString(R.string.activity_restore_restore));
		startActivity(intent);
		onBackPressed();
	}

	/**
	 * Clears the mark on the previously tapped row, then marks the tapped row as selected (status
	 * 2, check visible). For example, tapping the second row gives tag 2 and backupInfos.get(1).
	 */
	public void backupClick(View v){
		backupStatus[selectedTag] = 1;
		if (selectedTag != 0)
			mainLayout.findViewById(selectedTag).findViewById(R.id.imageview_check).setVisibility(View.GONE);
		selectedTag = Integer.valueOf(v.getTag().toString());
		backupStatus[selectedTag] = 2;
		if (selectedTag != 0)
			mainLayout.findViewById(selectedTag).findViewById(R.id.imageview_check).setVisibility(View.VISIBLE);
		final BackupInfo selectedBackupInfo = backupInfos.get(selectedTag - 1);
		String date = selectedBackupInfo.getDate();
		// Copy of the tag for the cancel listener, because selectedTag may change before the
		// dialog is answered.
		final int tag = selectedTag;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String text = getString(R.string.restore_click_text, date);
		builder.setMessage(text);
		builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				restoreClick();
			}
		});
		builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// Cancel unmarks the row, but selectedTag keeps its value until the next tap or a
				// finished import.
				backupStatus[tag] = 1;
				if (tag != 0)
					mainLayout.findViewById(tag).findViewById(R.id.imageview_check).setVisibility(View.GONE);
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	
	/**
	 * Starts a download-and-import thread for each row whose status is 2. If no row is marked, or
	 * the list is null, a please-select dialog is shown instead.
	 */
	public void restoreClick(){
		boolean status = false;
		if (backupInfos != null){
			// The loop index matches the row tags, so row i holds backup i-1.
			for (int i = 1 ; i < backupInfos.size() + 1 ; i++){
				if (backupStatus[i] == 2){
					status = true;
					if (backupInfos == null || backupInfos.isEmpty())
						continue;
					final String backupId = backupInfos.get(i - 1).getId();
					progress.setMessage(getString(R.string.progress_bar_please_wait));
					progress.show();
					new Thread() {
						public void run() {
							// Local flag, separate from the outer status; it is still true in
							// finally only when the import threw nothing.
							boolean status = true;
							Message msg = new Message();
							String url = HttpClient.getBackupUrl(ApplicationPeriodTrackerLite.getLogedUser().getToken(), backupId);
							if(url != null){
								Log.d("PeriodTrackerLite", url);
								BufferedReader reader = HttpClient.getBackup(url);
								if(reader != null){
									try{
										// Each failure below reports "fail"; importXml has
										// already ended its transaction.
										ApplicationPeriodTrackerLite.getDatabaseUtilities().importXml(reader);
										DbInfo.updateSharedPreferences();
									} catch (NumberFormatException e){
										Log.d("importing", "NumberFormatException");
										status = false;
										e.printStackTrace();
										msg.obj = "fail";
									} catch (SQLiteException e) {
										Log.d("importing", "SQLiteException");
										e.printStackTrace();
										status = false;
										msg.obj = "fail";
									} catch (IOException e){
										Log.d("importing", "IOException");
										e.printStackTrace();
										status = false;
										msg.obj = "fail";
									} finally{
										// If the activity is finishing after a clean import, obj
										// stays null; BackupHandler ignores messages once
										// finishing.
										if (status && !isFinishing())
											msg.obj = "true";
									}
								}else{
									msg.obj = null;
									Log.d("importing", "reader null");
								}
							}else{
								msg.obj = null;
								Log.d("importing", "url is null");
							}
							// Sent on every path, so BackupHandler always dismisses the progress
							// dialog and clears the selection.
							backupHandler.sendMessage(msg);
						}
					}.start();
				}
			}
		}
		if (!status){
			new CustomDialog(this, getString(R.string.info), getString(R.string.activity_restore_custom_dialog_please_select)).show();
		}
		
	}
	
	/**
	 * Covers the title bar and buttons of all three restore layouts, because onCreate may have set
	 * any of them.
	 */
	@Override
	protected void applySkin()
	{
		skinName = ApplicationPeriodTrackerLite.getSkin();
		setBackgroundById(R.id.layout_restore_titlebar);
		setBackgroundById(R.id.button_restore_data);
		setBackgroundById(R.id.button_restore_log_in);
		
		setBackgroundById(R.id.layout_restore_almost_titlebar);
		setBackgroundById(R.id.button_restore_almost_done);
		
		setBackgroundById(R.id.layout_restore_online_titlebar);
		setBackgroundById(R.id.button_restore_online_done);
	}
	
	@Override
    protected void onResume()
    {
        super.onResume();
        applySkin();
    }
	
	@Override
	protected void onDestroy(){
		// Dismisses a progress dialog that is still showing before the activity is destroyed.
		if (progress != null && progress.isShowing()){
			progress.dismiss();
			progress = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onStart() {
     super.onStart();
     // Analytics session start; it is paired with activityStop in onStop.
     EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
	  super.onStop();
	  EasyTracker.getInstance().activityStop(this);
	}

}
