/*
 * Gives an activity its data restore and account actions, all driven through managed dialogs keyed
 * by the ids below. The zip flow scans two external-storage folders, lets the user pick a file and
 * confirm, then unzips it and copies rows from the .db inside into the app database. The .backup
 * flow hands the chosen file to BackupiOSEmailReader on a worker thread, and an online fallback
 * fetches XML through HttpClient and imports it. backupPathsList and currentBackupPath carry state
 * between steps: a scan fills the list, a step2 method picks one path by index, and later steps
 * read it. Worker threads return results to the UI thread through Handlers.
 */
package com.solberix.tracker.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.container.DbInfo;
import com.solberix.tracker.container.Periods;
import com.solberix.tracker.container.Ptnotes2;
import com.solberix.tracker.container.User;
import com.solberix.tracker.utils.BackupDatabaseUtilities;
import com.solberix.tracker.utils.BackupiOSEmailReader;
import com.solberix.tracker.utils.CustomDialog;
import com.solberix.tracker.utils.HttpClient;
import com.solberix.tracker.utils.Unzip;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;

public class ActivityBackupSupport extends SuperActivity 
{
	/**
	 * Ids passed to showDialog and removeDialog and switched on in onCreateDialog; an id not
	 * handled there falls through to super.onCreateDialog, so each must stay distinct.
	 */
	public static final int DIALOG_IMPORT_DATA = 209;
	public static final int DIALOG_CHOOSE_BACKUP = 210;
	public static final int DIALOG_RESTORE = 211;
	public static final int DIALOG_BACKUP_NOT_FOUND = 212;
	public static final int DIALOG_RESTORE_SUCCESSFUL = 213;
	public static final int DIALOG_RESTORE_FAILED = 214;
	public static final int DIALOG_DATABASE_CORRUPT = 215;
	public static final int DIALOG_IMPORT_DATA_IPHONE = 216;
	public static final int DIALOG_CHOOSE_BACKUP_IPHONE = 217;
	public static final int DIALOG_BACKUP_IPHONE_NOT_FOUND = 218;
	public static final int DIALOG_DELETE_ACCOUNT = 219;
	public static final int DIALOG_LIST_OF_BACKUPS = 220;
	
	/**
	 * Absolute paths from the latest successful scan by backupStep1 or backupIphoneStep1. The list
	 * dialogs' item positions map one to one onto this array. It stays null until a scan finds
	 * files.
	 */
	private String[] backupPathsList;
	/**
	 * Set by backupStep2 or backupIphoneStep2 from backupPathsList. It is then read by
	 * backupStep3, backupIphoneStep3, sendSupportEmail and tryRestoreOnline, and stays null until
	 * a backup is picked.
	 */
	private String currentBackupPath;
	
	/**
	 * Progress dialog for account deletion, kept in a field so runInGuiDelete and onDestroy can
	 * reach it; tryRestoreOnline declares a local of the same name that shadows it.
	 */
	private ProgressDialog progress;
	
	/**
	 * Built while the activity is constructed, so it is bound to the UI thread's looper and runs
	 * the runnable posted by the deletion thread on that thread.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * Posted to the UI thread once the account deletion thread finishes. setResult must come
	 * before finish so the caller receives 1222 when this activity closes. finish, unlike
	 * onBackPressed, may run after the screen has saved its state or is gone.
	 */
	private Runnable runInGuiDelete = new Runnable() {		

		@Override
		public void run() {
			// onDestroy has already dismissed and dropped the dialog when the screen is gone.
			if(progress != null)
				progress.dismiss();			
			ApplicationPeriodTrackerLite.clearMonthlyBackup();	
			setResult(1222);
			finish();			
		}
	};
	
	/**
	 * Makes sure the new_backup_directory folder exists at the external storage root. mkdirs does
	 * nothing when the folder is already there, and its result is ignored. It is called only when
	 * DIALOG_IMPORT_DATA is built.
	 */
	private void createBackupFolder()
	{
	    if (isExternalStorageAvailable()) 
	    {
	        // Despite its name, state holds the storage root path, not the mount state.
	        String state = Environment.getExternalStorageDirectory().toString();
	        File backupDir = new File(state + File.separatorChar + getString(R.string.new_backup_directory) 
	        				+ File.separatorChar);
	        
	        backupDir.mkdirs();
	    } 
	    else 
	    {
	        Log.w("PeriodTrackerLite", "External storage unavailable");
	    }
	}
	
	/**
	 * Same as createBackupFolder, but for the iphone_backup_directory folder; it is called when
	 * DIALOG_IMPORT_DATA_IPHONE is built.
	 */
	private void createBackupFolderIphone()
	{
	    if (isExternalStorageAvailable()) 
	    {
	        String state = Environment.getExternalStorageDirectory().toString();
	        File backupDir = new File(state + File.separatorChar + getString(R.string.iphone_backup_directory) 
	        				+ File.separatorChar);
	        
	        backupDir.mkdirs();
	    } 
	    else 
	    {
	        Log.w("PeriodTrackerLite", "External storage unavailable");
	    }
	}

	/**
	 * Android calls this only the first time each managed id is shown and then reuses the dialog.
	 * That is why the scan methods call removeDialog before showing a list, so the list is
	 * rebuilt. A case that leaves dialog null falls back to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog = null;
		
		switch(id)
		{
			case DIALOG_IMPORT_DATA:
				
				// Runs only when this dialog is built, not on every show, because the built dialog
				// is kept and reused.
				createBackupFolder();
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.dialog_import_data_title);
				builder.setMessage(R.string.dialog_import_data_text);
				builder.setPositiveButton(R.string.button_import, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{						
						// Starts the folder scan, which shows either the file list or the
						// not-found dialog.
						backupStep1();
					}
				});
				
				builder.setNeutralButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						ActivityBackupSupport.this.dismissDialog(DIALOG_IMPORT_DATA);
					}
				});
				
				dialog = builder.create();
			break;
			
			case DIALOG_CHOOSE_BACKUP:
				
				AlertDialog.Builder builderAvailableBackups = new AlertDialog.Builder(this);
				builderAvailableBackups.setTitle(R.string.dialog_choose_backup_title);

				// With no scan results, dialog stays null here and super.onCreateDialog supplies
				// the result.
				if(backupPathsList != null)
				{
					// The dialog is removed before each show, so these names are those of the
					// current backupPathsList. Item positions match backupPathsList indices
					// passed to backupStep2.
					String[] backupFilenamesList = new String[backupPathsList.length];
					for(int i=0; i < backupPathsList.length; i++)
					{
						File backupFile = new File(backupPathsList[i]);
						
						backupFilenamesList[i] = backupFile.getName();
					}
					
					builderAvailableBackups.setItems(backupFilenamesList, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							// which is the clicked item's position, and therefore the index into
							// backupPathsList.
							ActivityBackupSupport.this.backupStep2(which);
						}
					});
					
					builderAvailableBackups.setNeutralButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							dialog.dismiss();
						}
					});
					
					dialog = builderAvailableBackups.create();
				}
			break; 
			
			// Confirmation step: its positive button runs backupStep3, which can clear the current
			// database before inserting backup rows.
			case DIALOG_RESTORE:
				
				AlertDialog.Builder builderRestoreConfirmation = new AlertDialog.Builder(this);
				builderRestoreConfirmation.setTitle(R.string.dialog_restore_title);
				builderRestoreConfirmation.setMessage(R.string.dialog_restore_text);
				
				builderRestoreConfirmation.setPositiveButton(R.string.button_import, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{	
						backupStep3();
					}
				});
				
				builderRestoreConfirmation.setNeutralButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						ActivityBackupSupport.this.dismissDialog(DIALOG_RESTORE);
					}
				});
				
				dialog = builderRestoreConfirmation.create();
			break;
			
			case DIALOG_BACKUP_NOT_FOUND:
				
				AlertDialog.Builder builderErrorBackups = new AlertDialog.Builder(this);
				builderErrorBackups.setTitle(R.string.dialog_backup_not_found_title);
				builderErrorBackups.setMessage(R.string.dialog_backup_not_found_text);
				
				builderErrorBackups.setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.dismiss();
					}
				});
				
				dialog = builderErrorBackups.create();
				
			break;
			
			case DIALOG_RESTORE_SUCCESSFUL:

				// This runs only when the dialog is first built; backupStep3 also updates the
				// widget after every successful restore.
				ApplicationPeriodTrackerLite.updateWidget(this);
				
				AlertDialog.Builder builderRestoreSuccessful = new AlertDialog.Builder(this);
				builderRestoreSuccessful.setTitle(R.string.dialog_restore_successful_title);
				builderRestoreSuccessful.setMessage(R.string.dialog_restore_successful_text);
				
				builderRestoreSuccessful.setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.dismiss();
					}
				});
				
				dialog = builderRestoreSuccessful.create();
			break;
			
			case DIALOG_RESTORE_FAILED:
				
				AlertDialog.Builder builderRestoreFailed = new AlertDialog.Builder(this);
				builderRestoreFailed.setTitle(R.string.dialog_restore_failed_title);
				builderRestoreFailed.setMessage(R.string.dialog_restore_failed_text);
				
				builderRestoreFailed.setPositiveButton(R.string.button_support, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens an email chooser with the chosen backup file attached when
						// currentBackupPath is set.
						sendSupportEmail();
						
						dialog.dismiss();
					}
				});
				
				builderRestoreFailed.setNeutralButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.dismiss();
					}
				});
				
				dialog = builderRestoreFailed.create();
			break;
			
			// Shown when the backup's .db could be opened but returned no data list; OK switches
			// to the online restore.
			case DIALOG_DATABASE_CORRUPT:
				
				AlertDialog.Builder builderDatabaseCorrupt = new AlertDialog.Builder(this);
				builderDatabaseCorrupt.setTitle(R.string.dialog_database_corrupt_title);
				builderDatabaseCorrupt.setMessage(R.string.dialog_database_corrupt_text);
				
				builderDatabaseCorrupt.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						// Dismissed first because tryRestoreOnline shows its own progress dialog.
						dialog.dismiss();
						tryRestoreOnline();
					}
				});
				
				builderDatabaseCorrupt.setNeutralButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.dismiss();
					}
				});
				
				dialog = builderDatabaseCorrupt.create();
			break;
			
			case DIALOG_IMPORT_DATA_IPHONE:

				createBackupFolderIphone();
				
				AlertDialog.Builder builderImportiPhoneData = new AlertDialog.Builder(this);
				builderImportiPhoneData.setTitle(R.string.dialog_import_data_title);
				builderImportiPhoneData.setMessage(R.string.dialog_import_data_iphone_text);
				builderImportiPhoneData.setPositiveButton(R.string.button_import, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{	
						backupIphoneStep1();
					}
				});
				
				builderImportiPhoneData.setNeutralButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.dismiss();
					}
				});
				
				dialog = builderImportiPhoneData.create();
			break;
			
			case DIALOG_CHOOSE_BACKUP_IPHONE:
				
				AlertDialog.Builder builderAvailableiPhoneBackups = new AlertDialog.Builder(this);
				builderAvailableiPhoneBackups.setTitle(R.string.dialog_choose_backup_title);

				{
					// Reached through backupIphoneStep1 after it has filled backupPathsList; the
					// clicked index goes to backupIphoneStep2.
					String[] backupFilenamesList = new String[backupPathsList.length];
					for(int i=0; i < backupPathsList.length; i++)
					{
						File backupFile = new File(backupPathsList[i]);
						
						backupFilenamesList[i] = backupFile.getName();
					}
					
					builderAvailableiPhoneBackups.setItems(backupFilenamesList, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							ActivityBackupSupport.this.backupIphoneStep2(which);
						}
					});
					
					builderAvailableiPhoneBackups.setNeutralButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							dialog.dismiss();
						}
					});
					
					dialog = builderAvailableiPhoneBackups.create();
				}
			break;
			
			case DIALOG_BACKUP_IPHONE_NOT_FOUND:
				
				AlertDialog.Builder builderErrorBackupsIphone = new AlertDialog.Builder(this);
				builderErrorBackupsIphone.setTitle(R.string.dialog_backup_not_found_title);
				builderErrorBackupsIphone.setMessage(R.string.dialog_backup_not_found_iphone_text);
				builderErrorBackupsIphone.setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				
				dialog = builderErrorBackupsIphone.create();
			break;
			
			case DIALOG_DELETE_ACCOUNT:
				
				AlertDialog.Builder builderDelete = new AlertDialog.Builder(this);
				builderDelete.setTitle(getString(R.string.activity_backup_support_delete_account) );
				builderDelete.setMessage(getString(R.string.activity_backup_support_your_account) );
				
				builderDelete.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						// The backup schedule is cleared on the UI thread before the progress
						// dialog and network thread start.
						ApplicationPeriodTrackerLite.setBackupSchedule("");
						progress = new ProgressDialog(ActivityBackupSupport.this);
						progress.setMessage(getString(R.string.progress_bar_please_wait));
						progress.show();
						// The network call runs off the UI thread. After HttpClient.delete
						// returns, the user is logged out and runInGuiDelete is posted back
						// through handler.
						new Thread() {
							public void run() {
								User user = ApplicationPeriodTrackerLite.getLogedUser();
								HttpClient.delete(user.getToken());
								ApplicationPeriodTrackerLite.logoutUser();
																
								handler.post(runInGuiDelete);				
							}
						}.start();
					}
				});
				
				builderDelete.setNeutralButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.dismiss();
					}
				});
				
				dialog = builderDelete.create();
			break;

			// Asks whether to open ActivityRestore, which the OK button starts without closing
			// this screen.
			case DIALOG_LIST_OF_BACKUPS:
				
				AlertDialog.Builder builderList = new AlertDialog.Builder(this);
				builderList.setTitle("");
				builderList.setMessage(getString(R.string.activity_backup_support_would_you_like) );
				
				builderList.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						Intent i = new Intent(ActivityBackupSupport.this, ActivityRestore.class);
						startActivity(i);
					}
				});
				
				builderList.setNeutralButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.dismiss();
					}
				});
				
				dialog = builderList.create();
			break;
			
		}
		if(dialog == null) dialog = super.onCreateDialog(id);
		
		return dialog;
	}	
	
	/**
	 * Looks for .zip files in two folders: the copycat_app_backup_directory/backup_subdirectory
	 * folder and new_backup_directory. listFiles returns null when a folder is missing or
	 * unreadable, so the code handles four null combinations. Example: 2 zips in the first folder
	 * and 1 in the second give a 3-entry list, with the first folder's files at indices 0 and 1
	 * and the other at 2.
	 */
	protected void backupStep1()
	{
		boolean foundBackups = false;
		if (isExternalStorageAvailable()) 
		{
			File backupDir = new File(Environment.getExternalStorageDirectory().toString() + 
					File.separatorChar + getString(R.string.copycat_app_backup_directory) +
					File.separatorChar + getString(R.string.backup_subdirectory));
			
			File backupDirNew = new File(Environment.getExternalStorageDirectory().toString() + 
					File.separatorChar + getString(R.string.new_backup_directory));
			
			FilenameFilter filter = new FilenameFilter() 
			{
			    public boolean accept(File dir, String name) 
			    {
			        return name.endsWith(".zip");
			    }
			};
			File[] backupFilesList = backupDir.listFiles(filter);
			File[] backupFilesListNew = backupDirNew.listFiles(filter);
			
			File[] backupFiles = null;
			
			// Both folders exist, so they are merged in order: first-folder files, then
			// second-folder files, with j tracking the next free slot.
			if(backupFilesList != null && backupFilesListNew != null)
			{
				backupFiles = new File[backupFilesList.length + backupFilesListNew.length];
				int j=0;
				for(int i=0; i < backupFilesList.length; i++)
				{
					backupFiles[j] = backupFilesList[i];
					j++;
				}
				
				for(int i=0; i < backupFilesListNew.length; i++)
				{
					backupFiles[j] = backupFilesListNew[i];
					j++;
				}
			}
			else if(backupFilesList != null && backupFilesListNew == null)
			{
				backupFiles = backupFilesList;
			}
			else if(backupFilesList == null && backupFilesListNew != null)
			{
				backupFiles = backupFilesListNew;
			}

			// When both lists are null, or the merged list is empty, backupPathsList keeps its old
			// value and the not-found dialog is shown.
			if(backupFiles != null && backupFiles.length != 0) 
			{
				backupPathsList = new String[backupFiles.length];
				
				for(int i=0; i<backupFiles.length; i++)
				{
					backupPathsList[i] = backupFiles[i].getAbsolutePath();
				}
				
				foundBackups = true;
				
				// A managed dialog is otherwise reused with the names of an earlier scan.
				removeDialog(DIALOG_CHOOSE_BACKUP);
				showDialog(DIALOG_CHOOSE_BACKUP);
			}
		}
		
		// Also reached when external storage is not mounted.
		if(!foundBackups)
		{
			showDialog(DIALOG_BACKUP_NOT_FOUND);
		}
	}
	
	/**
	 * Works like backupStep1, but scans one folder, iphone_backup_directory, for files ending in
	 * .backup.
	 */
	protected void backupIphoneStep1()
	{
		Log.d("ActivityBackupSupport", "backupIphoneStep1");
		
		boolean foundBackups = false;
		if (isExternalStorageAvailable()) 
		{
			File backupDir = new File(Environment.getExternalStorageDirectory().toString() + 
					File.separatorChar + getString(R.string.iphone_backup_directory) );
			
			FilenameFilter filter = new FilenameFilter() 
			{
			    public boolean accept(File dir, String name) 
			    {
			        return name.endsWith(".backup");
			    }
			};
			File[] backupFiles = backupDir.listFiles(filter);
			
			if(backupFiles != null && backupFiles.length != 0) 
			{	
				backupPathsList = new String[backupFiles.length];
				
				for(int i=0; i<backupFiles.length; i++)
				{
					backupPathsList[i] = backupFiles[i].getAbsolutePath();
				}
				
				foundBackups = true;
				
				// Removed before showing so the cached dialog is rebuilt with this scan's file
				// names.
				removeDialog(DIALOG_CHOOSE_BACKUP_IPHONE);
				showDialog(DIALOG_CHOOSE_BACKUP_IPHONE);
			}
		}
		
		if(!foundBackups)
		{
			showDialog(DIALOG_BACKUP_IPHONE_NOT_FOUND);
		}
	}

	
	/**
	 * Stores the chosen path and asks for confirmation before anything is changed. Only the upper
	 * bound is checked; list positions from the dialog are never negative.
	 */
	protected void backupStep2(int backupIndex)
	{
		if(backupPathsList != null && backupIndex < backupPathsList.length)
		{
			currentBackupPath = backupPathsList[backupIndex];
			
			showDialog(DIALOG_RESTORE);
		}
	}
	
	/**
	 * Unlike the zip flow, there is no confirmation dialog here: a valid pick goes straight to
	 * backupIphoneStep3.
	 */
	protected void backupIphoneStep2(int backupIndex)
	{
		Log.d("ActivityBackupSupport", "backupIphoneStep2");
		
		if(backupPathsList != null && backupIndex < backupPathsList.length)
		{
			currentBackupPath = backupPathsList[backupIndex];
			
			backupIphoneStep3();
		}
	}
	
	/**
	 * Unzips the chosen file into temp_unzip_location under new_backup_directory. It then expects
	 * the .db inside a nested folder of the same temp name, for example <root>/<new
	 * dir>/<temp>/<temp>/. It reads every backup row through BackupDatabaseUtilities and closes
	 * that database. Only then does it replace the app data, and the outcome picks one of three
	 * dialogs.
	 */
	protected void backupStep3()
	{
		boolean restoreSuccessful = false;
		boolean databaseCorrupt = false;
		
		if (isExternalStorageAvailable()) 
		{
			String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() +
			File.separator + getString(R.string.new_backup_directory) +
			File.separator;
			
			String unzipLocation = rootPath + getString(R.string.temp_unzip_location) +
			File.separator;
			
			restoreSuccessful = Unzip.unzip(currentBackupPath, unzipLocation);
			
			if(restoreSuccessful)
			{
				// restoreSuccessful first holds the unzip result and is reset here, so only a
				// completed copy sets it true again.
				restoreSuccessful = false;
				
				String dbInsertLocation = unzipLocation + getString(R.string.temp_unzip_location) +
				File.separator;
				
				FilenameFilter filter = new FilenameFilter() 
				{
				    public boolean accept(File dir, String name) 
				    {
				        return name.endsWith(".db");
				    }
				};
				File dbFileRoot = new File(dbInsertLocation);
				String[] files = dbFileRoot.list(filter);
				if(files != null && files.length != 0) 
				{
					// If several .db files are present, the first one list() returns is used, and
					// list() does not promise any order.
					String dbName = files[0];
				
					try
					{	
						BackupDatabaseUtilities bdb = new BackupDatabaseUtilities(ActivityBackupSupport.this, dbInsertLocation, dbName);
						
						ArrayList<BackupDatabaseUtilities.Bean> dataArray = bdb.getAllBackupData();
						bdb.close();
						// Three outcomes: a null list marks the database corrupt, which offers the
						// online restore; an empty list sets neither flag, so the failed dialog
						// shows and current data is untouched; a non-empty list replaces the data.
						if(dataArray != null)
						{
							if(dataArray.size() != 0)
							{
								// Existing data is wiped only after the backup has been read and
								// found to hold rows, so a bad file never empties the database.
								ApplicationPeriodTrackerLite.getDatabaseUtilities().emptyDatabase();
								
								for(BackupDatabaseUtilities.Bean item : dataArray)
								{
									// A note row is written only when some note field differs from
									// its default. For example, a bean with only a type set adds
									// just a period, and a bean with type -1 and all defaults adds
									// nothing. getComment, getSymptom and getMood are
									// dereferenced, so they must not return null.
									if(item.isSex() != 0 || !item.getComment().equals("") || item.getWeight() != 0 ||
											item.getTemperature() != 0 || !item.getSymptom().equals("") || !item.getMood().equals(""))
									{
										Ptnotes2 pt2 = new Ptnotes2(0, item.getDate(), item.isSex(), item.getComment(), item.getWeight(), 
												item.getTemperature(), item.getSymptom(), item.getMood(), "", 0, 0, 0, 0, 0);
										ApplicationPeriodTrackerLite.getDatabaseUtilities().insertNote(pt2);
									}
									
									// A type of -1 means the day has no period entry.
									if(item.getType() != -1)
									{
										int date = item.getDate();	
								
										Periods per = new Periods(0, item.getType(), 0.0, date);
										ApplicationPeriodTrackerLite.getDatabaseUtilities().insertPeriod(per);
									}
								}
								// The unzip folder is deleted only on this success path; the
								// failure paths leave it on disk.
								deleteDir(new File(unzipLocation));
								restoreSuccessful = true;
							}
						}
						else 
						{
							restoreSuccessful = false;
							databaseCorrupt = true;
						}
						
					} catch (IOException e) {
						// An IOException leaves both flags false, so the restore-failed dialog
						// follows.
						e.printStackTrace();
					}
				}
			}
		}
		
		if(restoreSuccessful)
		{
			showDialog(DIALOG_RESTORE_SUCCESSFUL);
			ApplicationPeriodTrackerLite.updateWidget(this);
		}
		else if(databaseCorrupt)
		{
			showDialog(DIALOG_DATABASE_CORRUPT);
		}
		else
		{
			showDialog(DIALOG_RESTORE_FAILED);
		}
	}
	
	protected void backupIphoneStep3()
	{
		Log.d("ActivityBackupSupport", "backupIphoneStep3");
		
		// The progress dialog is a local, so onDestroy does not dismiss it.
		final ProgressDialog progressDialog = new ProgressDialog(this);
		
		// When storage is unavailable nothing runs and no dialog is shown.
		if (isExternalStorageAvailable()) 
		{	
			
			// Created on the UI thread, so handleMessage runs there and can touch dialogs. A true
			// result only refreshes the widget; false or null shows the no-connection message.
			Handler importHandler = new Handler() {
				
				@Override
				public void handleMessage(Message msg) 
				{	
					// msg.obj holds the Boolean autoboxed from isOkay, and the null check guards
					// the unboxing.
					if(msg.obj != null && (Boolean)msg.obj == true)
					{
						progressDialog.dismiss();
						
						ApplicationPeriodTrackerLite.updateWidget(ActivityBackupSupport.this);
					}
					else
					{
						progressDialog.dismiss();
						
						AlertDialog.Builder builder = new AlertDialog.Builder(ActivityBackupSupport.this);
						builder.setMessage(R.string.dialog_no_connection);
						builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						
						builder.show();
					}
				}
			};
			
			
			progressDialog.setMessage(getString(R.string.progress_bar_please_wait));
			progressDialog.show();
			final Handler finalImportHandler = importHandler;
			new Thread() {			
				public void run() 
				{
					BackupiOSEmailReader bioer = new BackupiOSEmailReader(ActivityBackupSupport.this, currentBackupPath);
					boolean isOkay = bioer.isSafeToTransfer();
					
					if(isOkay)
					{
						// The current contents are emptied only after isSafeToTransfer passes; a
						// failed check leaves the database as it was.
						ApplicationPeriodTrackerLite.getDatabaseUtilities().emptyAllContents();
						
						bioer.copyDBInfoToDatabase();
						bioer.copyMoodsToDatabase();
						bioer.copyPeriodsToDatabase();
						bioer.copyPillsToDatabase();
						bioer.copyPtNotes2ToDatabase();
						bioer.copySymptomsToDatabase();
						
						// Runs after all copies so the preferences reflect the imported DbInfo.
						DbInfo.updateSharedPreferences();	
					}
					
					// Sent on both outcomes, so the progress dialog is always dismissed.
					Message msg = new Message();
					msg.obj = isOkay;
					finalImportHandler.sendMessage(msg);
				}
			}.start();
		}
	}
	
	/**
	 * Receives the "true" or "false" strings sent by xmlToDatabase. Boolean.valueOf(String) yields
	 * true only for "true", ignoring case, so any other text counts as failure. Exceptions from
	 * building or showing the result dialog are caught and printed.
	 */
	private Handler importHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			
			if(msg.obj != null) {
				boolean added = Boolean.valueOf(msg.obj.toString());
				
				if(added)
				{
					try
					{
						CustomDialog dialog = new CustomDialog(ActivityBackupSupport.this, getString(R.string.info) , 
								getString(R.string.activity_backup_support_data_has_been_imported) );
						dialog.show();					
					}catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}
				else
				{
					try
					{
						CustomDialog dialog = new CustomDialog(ActivityBackupSupport.this, getString(R.string.error) , 
								getString(R.string.activity_backup_support_data_import) );
						dialog.show();					
					}catch(Exception ex)
					{
						ex.printStackTrace();
					}	
				}				
			}
		}						
	}; 
	
	/**
	 * Imports XML on a worker thread and reports through importHandler. The reader arrives from
	 * tryRestoreOnline with its first line already consumed. Each of the three caught failure
	 * types sends "false"; success sends "true".
	 */
	protected void xmlToDatabase(final BufferedReader reader)
	{
		new Thread(){
			public void run() {
				Message msg = new Message();
				try {
					ApplicationPeriodTrackerLite.getDatabaseUtilities().importXml(reader);
					msg.obj = Boolean.toString(true);
					importHandler.sendMessage(msg);
				} catch (NumberFormatException e) {					
					e.printStackTrace();
					msg.obj = Boolean.toString(false);
					importHandler.sendMessage(msg);
				} catch (IOException e) {
					e.printStackTrace();
					msg.obj = Boolean.toString(false);
					importHandler.sendMessage(msg);
				} catch (SQLiteException e){
					e.printStackTrace();
					msg.obj = Boolean.toString(false);
					importHandler.sendMessage(msg);
				}
			}
		}.start();
	}
	
	public void sendSupportEmail()
	{
		String email = "support@app.example";
		String subject = "Android Import Failed";
		
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		
		if(currentBackupPath != null)
			emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file://" + currentBackupPath));
		
		startActivity(Intent.createChooser(emailIntent, "Send To"));
	}
	
	/**
	 * Fetches XML for currentBackupPath on a worker thread through
	 * HttpClient.getXmlFromCopycatFile and hands the result to a Handler created here on the UI
	 * thread. The handler reads the first line as a status check. A line containing "Invalid"
	 * shows an error; otherwise the rest of the stream goes to xmlToDatabase, and a null result
	 * shows a generic error.
	 */
	public void tryRestoreOnline() 
	{
		// Local dialog that shadows the progress field; onDestroy does not dismiss it.
		final ProgressDialog progress = new ProgressDialog(this);
		progress.setMessage(getString(R.string.progress_bar_please_wait));
		
		Handler handler = new Handler()
		{	
			@Override
			public void handleMessage(Message msg) 
			{	
				super.handleMessage(msg);

				// Returns before dismissing or showing anything once the activity is finishing.
				if (isFinishing()) return;

				progress.dismiss();
				if(msg.obj != null) 
				{
					BufferedReader reader = (BufferedReader) msg.obj;
					String readed;
					try 
					{	
						// This line is consumed here, so importXml only sees what follows it.
						readed = reader.readLine();
						// A null first line (an empty stream) ends silently, with the progress
						// dialog already dismissed.
						if(readed != null)
						{
							if(readed.contains("Invalid"))
							{
								CustomDialog dialog = new CustomDialog(ActivityBackupSupport.this, getString(R.string.error) , 
										getString(R.string.activity_backup_support_data_import_email) );
								dialog.show();	
							}
							else {
								xmlToDatabase(reader);
							}
						}
					} catch (IOException e) {						
						e.printStackTrace();
						CustomDialog dialog = new CustomDialog(ActivityBackupSupport.this, getString(R.string.error) , 
								getString(R.string.activity_backup_support_data_import) );
						dialog.show();
					}
				} 
				else 
				{
					CustomDialog dialog = new CustomDialog(ActivityBackupSupport.this, getString(R.string.error) , 
							getString(R.string.activity_backup_support_data_import) );
					dialog.show();

				}
			}
		};
		
		progress.show();

		final Handler finalHandler = handler;
		new Thread(){
			public void run()
			{
				Message msg = new Message();
				// Whatever getXmlFromCopycatFile returns goes into msg.obj, and the handler casts
				// it to BufferedReader.
				msg.obj = HttpClient.getXmlFromCopycatFile(currentBackupPath);
				finalHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * A read-only mount also counts as available, so scans can list files even where mkdirs in the
	 * create methods cannot create folders.
	 */
	public static boolean isExternalStorageAvailable() 
	{
	    String state = Environment.getExternalStorageState();

	    if (Environment.MEDIA_MOUNTED.equals(state) ||
	        Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) 
	    {
	        return true;
	    } 
	    else 
	    {
	        return false;
	    }
	}
	
	// Deletes all files and subdirectories under dir.
    // Returns true if all deletions were successful.
    // If a deletion fails, the method stops attempting to delete and returns false.
    public static boolean deleteDir(File dir) {
        // A plain file skips the loop and is deleted directly; recursion depth follows the folder
        // nesting.
        if (dir.isDirectory()) 
        {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) 
            {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) 
                {
                    return false;
                }
            }
        }

        // The directory is now empty so delete it
        return dir.delete();
    }
    
    /**
     * Reads the current skin name, then passes the title bar and back button ids to
     * setBackgroundById, so the layout in use must contain both views.
     */
    @Override
	protected void applySkin()
	{
		skinName = ApplicationPeriodTrackerLite.getSkin();
		
		setBackgroundById(R.id.layout_data_titlebar);
		setBackgroundById(R.id.button_data_back);
	}
	
	/**
	 * The skin is re-applied on every resume, so a change made on another screen shows on return.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		
		applySkin();
	}
	
	/**
	 * Only the deletion progress dialog is handled here. Nulling the field lets a later
	 * runInGuiDelete skip its dismiss; the dialogs made in backupIphoneStep3 and tryRestoreOnline
	 * are locals and are not covered.
	 */
	@Override
	protected void onDestroy() {
		if(progress != null && progress.isShowing())
		{
			progress.dismiss();
			progress = null;
		}
		super.onDestroy();
	}
}
