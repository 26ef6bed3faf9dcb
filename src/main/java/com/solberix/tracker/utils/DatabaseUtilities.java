/*
 * Copies a prebuilt SQLite file from the app's assets into a fixed databases folder when no
 * openable copy exists there, keeps one read-write handle to it, and exposes typed reads and
 * writes over its tables. The constructor runs the copy and opens the handle. Until a
 * shared-preference flag is set, it also copies period and note rows from an earlier database file
 * into the current one, skipping days that already hold a matching row. Most readers get their
 * handle from getDatabase, which reopens it when the field is null, map rows to container objects
 * with 0 or empty-string fallbacks for absent columns, and close their cursor. Periods are keyed
 * by a yyyymmdd integer plus a type of 0 for a start and 1 for an end; notes are keyed by yyyymmdd
 * alone.
 */
package com.solberix.tracker.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.container.DbInfo;
import com.solberix.tracker.container.MoodItems;
import com.solberix.tracker.container.Moods;
import com.solberix.tracker.container.Periods;
import com.solberix.tracker.container.Ptnotes;
import com.solberix.tracker.container.Ptnotes2;
import com.solberix.tracker.container.RemarkItems;
import com.solberix.tracker.container.Remarks;
import com.solberix.tracker.container.SymptomItems;
import com.solberix.tracker.container.Symptoms;
import com.solberix.tracker.container.TemperatureItems;
import com.solberix.tracker.container.Temperatures;
import com.solberix.tracker.container.WeightItems;
import com.solberix.tracker.container.Weights;
import com.solberix.tracker.widgets.CalendarView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Extends SQLiteOpenHelper mainly for file creation and closing: the version is fixed at 1 and
 * onCreate and onUpgrade do nothing. All queries run on a handle opened directly by path. The
 * constructor copies files and opens databases, and a failed asset copy surfaces from it as an
 * IOException.
 */
public class DatabaseUtilities extends SQLiteOpenHelper
{
   //The Android's default system path of your application database.
   private static String DB_PATH = "/data/data/com.solberix.tracker.lite/databases/";
 
   /**
    * One name is used for the asset, for the on-disk copy, and for the super constructor, so the
    * helper's empty file and the copy target share it.
    */
   private static String DB_NAME = "ptracker_09-09-2011_android.jpg";
   
   /**
    * The earlier database file; only the one-time migration in the constructor probes and reads
    * it, and nothing writes to it.
    */
   private static String DB_NAME_OLD = "ptracker_09-09-2011_android.sqlite";
 
   /**
    * Shared read-write handle used by every query except the migration reads. The constructor sets
    * it, getDatabase reopens it when null, and close closes it.
    */
   private SQLiteDatabase myDatabase; 
 
   /**
    * Used only to reach the assets in copyDatabase.
    */
   private final Context myContext;
   
   /**
    * Shared-preference key; once it holds true, the constructor skips the whole migration block on
    * later starts.
    */
   public static final String DB_UPDATED = "DB_UPDATED";
	
   /**
    * Constructor
    * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
    * @param context
 * @throws IOException 
    */
   public DatabaseUtilities(Context context) throws IOException   {
	   
      // With version 1 and empty onCreate and onUpgrade, the helper never builds or alters tables;
      // it only supplies the empty file that createDatabase overwrites.
      super(context, DB_NAME, null, 1);
      // Must be assigned before createDatabase runs, because copyDatabase reads the assets through
      // this context.
      this.myContext = context;
      
      // Copies the bundled file only when checkDatabase cannot open an existing one, so data
      // already in the file survives restarts.
      createDatabase(DB_NAME);
      // Opened before the migration because the existence checks and inserts below all go through
      // getDatabase against this handle.
      myDatabase = openDatabase(DB_NAME);
      
      /*
       * Migrate data from the old database once
       */
      if (!ApplicationPeriodTrackerLite.getSharedPreferences().getBoolean(DB_UPDATED, false)) {
    	  // Migration runs once per install: the flag is written once this block completes,
    	  // whether or not an old file was found, so a device without it never probes again. Only
    	  // periods and ptnotes2 rows are carried over.
    	  boolean oldDB = checkDatabase(DB_NAME_OLD);
    	  // When no old file opens, nothing is read, and the flag is still set afterwards.
    	  if (oldDB) {
    		  // The old file was just found, so createDatabase's own check finds it too and copies
    		  // nothing over the old data.
    		  createDatabase(DB_NAME_OLD);
    		  // A second, separate handle: the reads below use it, while every write goes to the
    		  // main handle.
    		  SQLiteDatabase database = openDatabase(DB_NAME_OLD);
    		  // Both tables are read fully into memory before any write, so the old handle is
    		  // needed only for these two reads.
    		  ArrayList<Periods> periods = getOldAllPeriods(database);
    		  ArrayList<Ptnotes2> notes = getOldAllPtnotes2(database);
    		  
    		  
    		  // Periods come back earliest first, so they are inserted in date order.
    		  Iterator<Periods> iterator = periods.iterator();
    		  while (iterator.hasNext()) {
    			  Periods period = iterator.next();
    			  //If not exists ... insert there is no period on this day
	    		  if(!periodOnDateExists(period.getYyyymmdd(), period.getType())){
	      			// insertPeriod writes only type and yyyymmdd, so the old row's _id and date
	      			// value are not carried over.
	      			insertPeriod(period);
	    		  }
    		  }
    		  
    		  
    		  // Notes are processed after all periods, with their own existence check.
    		  Iterator<Ptnotes2> iterator2 = notes.iterator();
    		  while (iterator2.hasNext()) {
    			  Ptnotes2 note = iterator2.next();
    			  //If not exists ... insert there is no note on this day
	    		  if(!noteOnDateExists(note.getYyyymmdd())){
	    			  // The old row's _id is not copied; insertNote writes its own fixed set of
	    			  // columns.
	    			  insertNote(note);
	    		  }
    		  }
    		  
    		  // Only the handle is closed; the old file stays on disk, and the preference flag
    		  // keeps it from being read again.
    		  database.close();
    	  }

    	  //set db updated
    	  ApplicationPeriodTrackerLite.getSharedPreferences().edit().putBoolean(DB_UPDATED, true).commit();
      }

   }
 
   /**
    * Creates a empty database on the system and rewrites it with your own database.
    * */
   public void createDatabase(String datbasename) throws IOException
   {
 
      // Here "exists" means the file opens read-only as a database; a missing file and an
      // unopenable one both lead to a copy.
      boolean dbExist = checkDatabase(datbasename);
      
      if(dbExist)
      {
    	  //do nothing - database already exist
      }
      else{
 
         //By calling this method and empty database will be created into the default system path
        //of your application so we are gonna be able to overwrite that database with our database.
        this.getWritableDatabase().close();
 
        try 
        {
    		// Writes the asset of the same name to DB_PATH plus that name, replacing the empty
    		// file that getWritableDatabase just created.
    		copyDatabase(datbasename); 
        } 
        catch (IOException e) 
        {
        	// The partly written file is deleted and the IOException is rethrown, so the copy is
        	// tried again on the next start.
        	this.close();
        	// The close call just above releases both the shared handle and the helper's own, so
        	// no open handle remains on the file as it is removed.
        	deleteDatabase(datbasename);
        	e.printStackTrace();
        	// The exception leaves the constructor, so no instance is produced when the copy
        	// fails.
        	throw e;
        }
 
      }
   }
 
   /**
    * Check if the database already exist to avoid re-copying the file each time you open the application.
    * @return true if it exists, false if it doesn't
    */
   private boolean checkDatabase(String databasename)
   {
 
      // Stays null unless the open succeeds, and that null is the only existence signal the return
      // uses.
      SQLiteDatabase checkDB = null;
 
      try{
         String myPath = DB_PATH + databasename;
         // Read-only with no create flag keeps the probe from creating an empty file, so a missing
         // path throws instead of appearing to exist.
         checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
 
      }catch(SQLiteException e){
 
         //database does't exist yet.
 
      }
 
      if(checkDB != null)
      {
    	  // The probe handle is closed at once so it is not left open beside the handles opened
    	  // later.
    	  checkDB.close();
      }
 
      // Same as checkDB != null: the handle is closed by this point, but the reference is still
      // non-null after a successful open.
      return checkDB != null ? true : false;
   }
 
   /**
    * Copies your database from your local assets-folder to the just created empty database in the
    * system folder, from where it can be accessed and handled.
    * This is done by transfering bytestream.
    * */
   private void copyDatabase(String databasename) throws IOException
   {
      //Open your local db as the input stream
      InputStream myInput = myContext.getAssets().open(databasename);
      // Nested try/finally closes the output and then the input even when a read or write throws.
      // The IOException still reaches createDatabase, which removes the partial file.
      try {
      
      // Path to the just created empty db
      String outFileName = DB_PATH + databasename;
 
      //Open the empty db as the output stream
      OutputStream myOutput = new FileOutputStream(outFileName);
      try {
 
      //transfer bytes from the inputfile to the outputfile
      byte[] buffer = new byte[1024];
      // Copying in 1024-byte chunks keeps memory use the same whatever the file size.
      int length;
      // read returns -1 at the end of the asset, ending the loop. Each pass writes exactly the
      // bytes just read, so a final short chunk is not padded.
      while ((length = myInput.read(buffer))>0)
      {
    	  myOutput.write(buffer, 0, length);
      }
      
      //Close the streams
      myOutput.flush();
      } finally {
      myOutput.close();
      }
      } finally {
      myInput.close();
      }
 
   }
 
   /**
    * Opens by absolute path in READWRITE mode with no create flag, so a missing file throws
    * instead of yielding an empty database. The helper does not track this handle, which is why
    * close shuts it separately.
    */
   public SQLiteDatabase openDatabase(String databasename) throws SQLException
   {
      //Open the database
      String myPath = DB_PATH + databasename;
      return SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
 
   }
 
   @Override
public synchronized void close() 
   {
      // Tests the field directly instead of calling getDatabase, which would open a fresh handle
      // when the field is null only for it to be closed again.
      if(myDatabase != null)
      {
    	  // getDatabase returns the field unchanged here, since it was just checked to be
    	  // non-null.
    	  getDatabase().close();
      }
      // Releases any handle the helper itself may hold from getWritableDatabase.
      super.close();
   }

   /**
    * The boolean result of File.delete is discarded, so a missing file or a failed delete gives no
    * signal.
    */
   public void deleteDatabase(String databasename)
   {
      String myPath = DB_PATH + databasename;
      File deleteMe = new File(myPath);
      deleteMe.delete();
   }

/**
 * Left empty because the tables come from the copied asset, which overwrites the helper's freshly
 * created file.
 */
@Override
public void onCreate(SQLiteDatabase sqLiteDatabase) 
   {
      
   }
 
   /**
    * Empty because the version passed to the super constructor stays at 1.
    */
   @Override
public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) 
   {
   }
 
   /**
    * @return the open database, opened on first use
    */
   public SQLiteDatabase getDatabase() {
	   
	   //Check if not exists
	   if(myDatabase==null){
		   // Opens the main file by path only when the field is null; an SQLException from
		   // openDatabase propagates to whichever reader called this.
		   myDatabase = openDatabase(DB_NAME);
	   }
	   
       // Every query and write in this class, apart from the two migration readers, uses the
       // handle returned here.
       return myDatabase;
   }

   /**
    * Reads every db_info row in whatever order SQLite returns, since the query has no ORDER BY.
    */
   public ArrayList<DbInfo> getAllDbInfo() 
   {
      ArrayList<DbInfo> tempList = new ArrayList<DbInfo>();

	  // SELECT * returns whatever columns the copied file defines, which is why each column's
	  // presence is tested before it is read.
	  Cursor c = getDatabase().rawQuery("SELECT * FROM db_info", null);
      // An absent column falls back to 0 or "", because getColumnIndex returns -1 for a name
      // missing from the result. The test covers only whether the column exists, not whether its
      // value is NULL.
      if (c!= null){ 
         while (c.moveToNext()) { 
        	//-1 = error
            int _id;
          
            
            if(c.getColumnIndex("_id")==-1){
            	_id = 0;
            } else {
            	_id = (int) c.getInt(c.getColumnIndex("_id"));
            }

            String key;
            if(c.getColumnIndex("key")==-1){
            	key = "";
            } else {
            	key = c.getString(c.getColumnIndex("key"));
            }

            String value;
            if(c.getColumnIndex("value")==-1){
            	value = "";
            } else {
            	value = c.getString(c.getColumnIndex("value"));
            }

            DbInfo tempDbInfo = new DbInfo(_id, key, value);
            
            tempList.add(tempDbInfo); 
         } 
      }
      
      // The list is complete before the cursor is closed, so callers get plain objects with no
      // open cursor behind them.
      c.close();
      return tempList; 
   }
   /**
    * One MoodItems per row, built with _id, ptnote_id and mood_id in that order; no ordering is
    * requested.
    */
   public ArrayList<MoodItems> getAllMoodItems() 
   {
      ArrayList<MoodItems> tempList = new ArrayList<MoodItems>();

      Cursor c = getDatabase().rawQuery("SELECT * from mood_items", null);
      if (c!= null){ 
         while (c.moveToNext()) { 
        	//-1 = error
            int _id;
            if(c.getColumnIndex("_id")==-1){
            	_id = 0;
            } else {
            	_id = (int) c.getInt(c.getColumnIndex("_id"));
            }

            int ptnote_id;
            if(c.getColumnIndex("ptnote_id")==-1){
            	ptnote_id = 0;
            } else {
            	ptnote_id = (int) c.getInt(c.getColumnIndex("ptnote_id"));
            }

            int mood_id;
            if(c.getColumnIndex("mood_id")==-1){
            	mood_id = 0;
            } else {
            	mood_id = (int) c.getInt(c.getColumnIndex("mood_id"));
            }

            MoodItems tempMoodItems = new MoodItems(_id, ptnote_id, mood_id);
            
            tempList.add(tempMoodItems); 
         } 
      }
      
      c.close();
      return tempList; 
   }
   /**
    * The constructor order is _id, name, hidden, custom, image_name, which differs from
    * getAllSymptoms, where image_name comes before hidden.
    */
   public ArrayList<Moods> getAllMoods() 
   {
      ArrayList<Moods> tempList = new ArrayList<Moods>();

      Cursor c = getDatabase().rawQuery("SELECT * from moods", null);
      if (c!= null){ 
         while (c.moveToNext()) { 
        	//-1 = error
            int _id;
            if(c.getColumnIndex("_id")==-1){
            	_id = 0;
            } else {
            	_id = (int) c.getInt(c.getColumnIndex("_id"));
            }

            String name;
            if(c.getColumnIndex("name")==-1){
            	name = "";
            } else {
            	name = c.getString(c.getColumnIndex("name"));
            }

            int hidden;
            if(c.getColumnIndex("hidden")==-1){
            	hidden = 0;
            } else {
            	hidden = (int) c.getInt(c.getColumnIndex("hidden"));
            }

            int custom;
            if(c.getColumnIndex("custom")==-1){
            	custom = 0;
            } else {
            	custom = (int) c.getInt(c.getColumnIndex("custom"));
            }

            String image_name;
            if(c.getColumnIndex("image_name")==-1){
            	image_name = "";
            } else {
            	image_name = c.getString(c.getColumnIndex("image_name"));
            }

            Moods tempMoods = new Moods(_id, name, hidden, custom, image_name);
            
            tempList.add(tempMoods); 
         } 
      }
      
      c.close();
      return tempList; 
   }
   /**
    * Ascending yyyymmdd gives chronological order because the integer form sorts the same way as
    * the dates it encodes; starts and ends are mixed in one list.
    */
   public ArrayList<Periods> getAllPeriods() 
   {
      ArrayList<Periods> tempList = new ArrayList<Periods>();

      //order: ASC = earliest first
      Cursor c = getDatabase().rawQuery("SELECT * from periods ORDER BY yyyymmdd ASC", null);
      if (c!= null){ 
         while (c.moveToNext()) { 
        	//-1 = error
            int _id;
            if(c.getColumnIndex("_id")==-1){
            	_id = 0;
            } else {
            	_id = (int) c.getInt(c.getColumnIndex("_id"));
            }

            int type;
            if(c.getColumnIndex("type")==-1){
            	type = 0;
            } else {
            	type = (int) c.getInt(c.getColumnIndex("type"));
            }

            // date is read as a double and kept beside yyyymmdd; in this class only yyyymmdd is
            // used for filtering and ordering.
            double date;
            if(c.getColumnIndex("date")==-1){
            	date = 0;
            } else {
            	date = c.getDouble(c.getColumnIndex("date"));
            }
            
            int yyyymmdd;
            if(c.getColumnIndex("yyyymmdd")==-1){
            	yyyymmdd = 0;
            } else {
            	yyyymmdd = (int) c.getInt(c.getColumnIndex("yyyymmdd"));
            } 

            Periods tempPeriods = new Periods(_id, type, date, yyyymmdd);
            
            tempList.add(tempPeriods); 
         } 
      }
      
      c.close();
      return tempList; 
   }
   
   /**
    * BETWEEN includes both bounds, so periods on yyyymmdd1 and on yyyymmdd2 are returned. If
    * yyyymmdd1 is larger than yyyymmdd2, the range matches nothing and the list is empty.
    */
   public ArrayList<Periods> getStartPeriodsBetween(int yyyymmdd1, int yyyymmdd2) 
   {
      ArrayList<Periods> tempList = new ArrayList<Periods>();
      String table="periods";
      String where = "type=0 AND yyyymmdd BETWEEN ? AND ?";
      String columns[]=null;
      String[] whereArgs =new String[]{java.lang.Integer.toString(yyyymmdd1),java.lang.Integer.toString(yyyymmdd2)};
      String groupBy=null;
      String having=null;
      // A bare column name sorts ascending, earliest first.
      String orderBy="yyyymmdd";

      //start == type = 0
      Cursor c = getDatabase().query(table, columns, where, whereArgs, groupBy, having, orderBy);
      // With no matching rows, the loop body never runs and an empty list is returned.
      if (c!= null){ 
         while (c.moveToNext()) { 
        	//-1 = error
            int _id;
            if(c.getColumnIndex("_id")==-1){
            	_id = 0;
            } else {
            	_id = (int) c.getInt(c.getColumnIndex("_id"));
            }

            int type;
            if(c.getColumnIndex("type")==-1){
            	type = 0;
            } else {
            	type = (int) c.getInt(c.getColumnIndex("type"));
            }

            double date;
            if(c.getColumnIndex("date")==-1){
            	date = 0;
            } else {
            	date = c.getDouble(c.getColumnIndex("date"));
            }

            int yyyymmdd;
            if(c.getColumnIndex("yyyymmdd")==-1){
            	yyyymmdd = 0;
            } else {
            	yyyymmdd = (int) c.getInt(c.getColumnIndex("yyyymmdd"));
            } 

            Periods tempPeriods = new Periods(_id, type, date, yyyymmdd);
            
            tempList.add(tempPeriods); 
         } 
      }
      
      c.close();
      return tempList; 
   }
   
   /**
    * Runs two one-row queries, one for the latest start and one for the latest end, and returns
    * whichever has the larger yyyymmdd. When only one kind exists, that row is returned; when the
    * table has neither, the result is null.
    */
   public Periods getLastPeriod() 
   {
	   Periods lastStartPeriod = null;
	   Periods lastEndPeriod   = null;
	   Periods result = null;
	   
	  //Query for start period
      Cursor c = getDatabase().query(
		    false,
		    "periods", 
		    null, 
		    "type=0", 
		    null, 
		    null, 
		    null, 
		    "yyyymmdd DESC", // order by last date 
		    "1"// only last one
	    );
 
      if (c!= null)
      { 
         while (c.moveToNext()) 
         { 
        	//-1 = error
            int _id;
            if(c.getColumnIndex("_id")==-1){
            	_id = 0;
            } else {
            	_id = (int) c.getInt(c.getColumnIndex("_id"));
            }

            int type;
            if(c.getColumnIndex("type")==-1){
            	type = 0;
            } else {
            	type = (int) c.getInt(c.getColumnIndex("type"));
            }

            double date;
            if(c.getColumnIndex("date")==-1){
            	date = 0;
            } else {
            	date = c.getDouble(c.getColumnIndex("date"));
            }
            
            int yyyymmdd;
            if(c.getColumnIndex("yyyymmdd")==-1){
            	yyyymmdd = 0;
            } else {
            	yyyymmdd = (int) c.getInt(c.getColumnIndex("yyyymmdd"));
            } 


            lastStartPeriod = new Periods(_id, type, date, yyyymmdd);
            
            // Set here so that a lone start is returned when no end exists, because the end loop
            // below then never runs to overwrite it.
            result = lastStartPeriod;
         } 
      } 
      // The same cursor variable is reused for the second query once this one is closed.
      c.close();
      
      
      
    //Query for end period
      c = getDatabase().query(
		    false,
		    "periods", 
		    null, 
		    "type=1", 
		    null, 
		    null, 
		    null, 
		    "yyyymmdd DESC", // order by last date 
		    "1"// only last one
	    );
 
      if (c!= null)
      { 
         // With LIMIT "1", this body runs at most once.
         while (c.moveToNext()) 
         { 
        	//-1 = error
            int _id;
            if(c.getColumnIndex("_id")==-1){
            	_id = 0;
            } else {
            	_id = (int) c.getInt(c.getColumnIndex("_id"));
            }

            int type;
            if(c.getColumnIndex("type")==-1){
            	type = 0;
            } else {
            	type = (int) c.getInt(c.getColumnIndex("type"));
            }

            double date;
            if(c.getColumnIndex("date")==-1){
            	date = 0;
            } else {
            	date = c.getDouble(c.getColumnIndex("date"));
            }
            
            int yyyymmdd;
            if(c.getColumnIndex("yyyymmdd")==-1){
            	yyyymmdd = 0;
            } else {
            	yyyymmdd = (int) c.getInt(c.getColumnIndex("yyyymmdd"));
            } 


            lastEndPeriod = new Periods(_id, type, date, yyyymmdd);
            
            // An end found here becomes the result for now; when a start was also found, the
            // comparison below makes the final choice.
            result = lastEndPeriod;
         } 
      } 
      c.close();
		      
	
	  //Set the latest one as result
	  if(lastStartPeriod!=null && lastEndPeriod!=null){
	      // Ties go to the end row, so a start and an end on the same yyyymmdd return the end.
	      if(lastStartPeriod.getYyyymmdd()>lastEndPeriod.getYyyymmdd()){
	    	  result = lastStartPeriod;
	      } else if(lastEndPeriod.getYyyymmdd()>lastStartPeriod.getYyyymmdd()){
	    	  result = lastEndPeriod;
	      } else {
	    	  //equal - which one?
	    	  result = lastEndPeriod;
	      }
	  }
      

      // Null only when both queries returned no rows.
      return result; 
   }

   /**
    * Same query as the start half of getLastPeriod, without the comparison; returns null when
    * there is no start row.
    */
   public Periods getLastStartPeriod() 
   {
	   Periods result = null;

	   Cursor c = getDatabase().query(
			    false,
			    "periods", 
			    null, 
			    "type=0", 
			    null, 
			    null, 
			    null, 
			    "yyyymmdd DESC", // order by last date 
			    "1"// only last one
		);
	 
      if (c!= null)
      { 
         while (c.moveToNext()) 
         { 
        	//-1 = error
            int _id;
            if(c.getColumnIndex("_id")==-1){
            	_id = 0;
            } else {
            	_id = (int) c.getInt(c.getColumnIndex("_id"));
            }

            int type;
            if(c.getColumnIndex("type")==-1){
            	type = 0;
            } else {
            	type = (int) c.getInt(c.getColumnIndex("type"));
            }

            double date;
            if(c.getColumnIndex("date")==-1){
            	date = 0;
            } else {
            	date = c.getDouble(c.getColumnIndex("date"));
            }
            
            int yyyymmdd;
            if(c.getColumnIndex("yyyymmdd")==-1){
            	yyyymmdd = 0;
            } else {
            	yyyymmdd = (int) c.getInt(c.getColumnIndex("yyyymmdd"));
            } 


            // Descending order with LIMIT 1 makes this the single latest start.
            result = new Periods(_id, type, date, yyyymmdd);
         } 
      } 
      
      c.close();
      return result; 
   }

   /**
    * Start rows only, earliest first; getStartPeriodsDesc returns the same rows in reverse.
    */
   public ArrayList<Periods> getStartPeriodsAsc() 
   {
       ArrayList<Periods> tempList = new ArrayList<Periods>();

       //order: ASC = earliest first, DESC = latest first
       Cursor c = getDatabase().rawQuery("SELECT * from periods WHERE type = 0 ORDER BY yyyymmdd ASC", null);
       if (c!= null){ 
          while (c.moveToNext()) { 
         	//-1 = error
             int _id;
             if(c.getColumnIndex("_id")==-1){
             	_id = 0;
             } else {
             	_id = (int) c.getInt(c.getColumnIndex("_id"));
             }

             int type;
             if(c.getColumnIndex("type")==-1){
             	type = 0;
             } else {
             	type = (int) c.getInt(c.getColumnIndex("type"));
             }

             double date;
             if(c.getColumnIndex("date")==-1){
             	date = 0;
             } else {
             	date = c.getDouble(c.getColumnIndex("date"));
             }
             
             int yyyymmdd;
             if(c.getColumnIndex("yyyymmdd")==-1){
             	yyyymmdd = 0;
             } else {
             	yyyymmdd = (int) c.getInt(c.getColumnIndex("yyyymmdd"));
             } 

             Periods tempPeriods = new Periods(_id, type, date, yyyymmdd);
             
             tempList.add(tempPeriods); 
          } 
       }
      
       c.close();
       return tempList; 
   }
   
   /**
    * Same rows as getStartPeriodsAsc, latest first.
    */
   public ArrayList<Periods> getStartPeriodsDesc() 
   {
       ArrayList<Periods> tempList = new ArrayList<Periods>();

       //order: ASC = earliest first, DESC = latest first
       Cursor c = getDatabase().rawQuery("SELECT * from periods WHERE type = 0 ORDER BY yyyymmdd DESC", null);
       if (c!= null){ 
          while (c.moveToNext()) { 
         	//-1 = error
             int _id;
             if(c.getColumnIndex("_id")==-1){
             	_id = 0;
             } else {
             	_id = (int) c.getInt(c.getColumnIndex("_id"));
             }

             int type;
             if(c.getColumnIndex("type")==-1){
             	type = 0;
             } else {
             	type = (int) c.getInt(c.getColumnIndex("type"));
             }

             double date;
             if(c.getColumnIndex("date")==-1){
             	date = 0;
             } else {
             	date = c.getDouble(c.getColumnIndex("date"));
             }
             
             int yyyymmdd;
             if(c.getColumnIndex("yyyymmdd")==-1){
             	yyyymmdd = 0;
             } else {
             	yyyymmdd = (int) c.getInt(c.getColumnIndex("yyyymmdd"));
             } 

             Periods tempPeriods = new Periods(_id, type, date, yyyymmdd);
             
             tempList.add(tempPeriods); 
          } 
       }
      
       c.close();
       return tempList; 
   }	
   
   /**
    * Mirror of getStartPeriodsBetween for type 1 rows, with the same inclusive bounds and
    * ascending order.
    */
   public ArrayList<Periods> getEndPeriodsBetween(int yyyymmdd1, int yyyymmdd2) 
   {
      ArrayList<Periods> tempList = new ArrayList<Periods>();
      String table="periods";
      String where = "type=1 AND yyyymmdd BETWEEN ? AND ?";
      String columns[]=null;
      String[] whereArgs =new String[]{java.lang.Integer.toString(yyyymmdd1),java.lang.Integer.toString(yyyymmdd2)};
      String groupBy=null;
      String having=null;
      String orderBy="yyyymmdd";

      //end == type = 1
      Cursor c = getDatabase().query(table, columns, where, whereArgs, groupBy, having, orderBy);
      if (c!= null){ 
         while (c.moveToNext()) { 
        	//-1 = error
            int _id;
            if(c.getColumnIndex("_id")==-1){
            	_id = 0;
            } else {
            	_id = (int) c.getInt(c.getColumnIndex("_id"));
            }

            int type;
            if(c.getColumnIndex("type")==-1){
            	type = 0;
            } else {
            	type = (int) c.getInt(c.getColumnIndex("type"));
            }

            double date;
            if(c.getColumnIndex("date")==-1){
            	date = 0;
            } else {
            	date = c.getDouble(c.getColumnIndex("date"));
            }
            
            int yyyymmdd;
            if(c.getColumnIndex("yyyymmdd")==-1){
            	yyyymmdd = 0;
            } else {
            	yyyymmdd = (int) c.getInt(c.getColumnIndex("yyyymmdd"));
            } 


            Periods tempPeriods = new Periods(_id, type, date, yyyymmdd);
            
            tempList.add(tempPeriods); 
         } 
      }
      
      c.close();
      return tempList; 
   }
   
   
   /**
    * Calculates the days bewteen current start period and the previous period
    * 
    * @param yyyymmdd Of the latest period
    * @return The days between the start of the given yyyymmdd period and the start of the previous period,
    *         empty if not possible to calculate
    */
   public String getNextPeriodSpan(int yyyymmdd) 
   {
	  // Stays empty when no start lies strictly before the given yyyymmdd, for example when it is
	  // the earliest start or there are no starts.
	  String result = "";
	   
      //order: ASC = earliest first, DESC = latest first
      Cursor c = getDatabase().rawQuery("SELECT yyyymmdd from periods WHERE type = 0 ORDER BY yyyymmdd DESC", null);
      // Rows arrive latest first, so the first row earlier than the argument is the start
      // immediately before it.
      if (c!= null){ 
         while (c.moveToNext()) { 
        	//-1 = error
        	int yyyymmdd_prev;
        	if(c.getColumnIndex("yyyymmdd")==-1){
        		yyyymmdd_prev = 0;
            } else {
            	yyyymmdd_prev = (int) c.getInt(c.getColumnIndex("yyyymmdd"));
            }
        	
        	// The strict comparison skips the start at yyyymmdd itself and any later starts, so
        	// the argument need not match a stored row.
        	if(yyyymmdd > yyyymmdd_prev){
	        	long timestamp_current = CalendarView.getCalendarFromYyyymmdd(yyyymmdd).getTimeInMillis();
	        	long timestamp_prev = CalendarView.getCalendarFromYyyymmdd(yyyymmdd_prev).getTimeInMillis();
	        	
	        	// The millisecond gap is divided by 1000 in long arithmetic, which truncates. The
	        	// *1.0 turns it into a double before the divisions down to days, and Math.round
	        	// absorbs a span an hour short. For example, 2,415,600,000 ms becomes 2,415,600 s,
	        	// then about 27.958 days, which rounds to 28.
	        	result = Integer.toString((int) Math.round(((timestamp_current-timestamp_prev)/1000*1.0/60/60/24)));
	        	
	        	// Stops at the first match, so only the gap to the immediately preceding start is
	        	// reported.
	        	break;
        	}
         }
        
         
      }
      			
      // The close follows the loop, so the cursor is released after the break as well.
      c.close();
     
      return result; 
   }

   /**
    * Reads ptnotes with no ordering and builds each object with _id, date, intimate and yyyymmdd
    * in that order.
    */
   public ArrayList<Ptnotes> getAllPtnotes() 
   {
      ArrayList<Ptnotes> tempList = new ArrayList<Ptnotes>();

      Cursor c = getDatabase().rawQuery("SELECT * from ptnotes", null);
      if (c!= null){ 
         while (c.moveToNext()) { 
        	//-1 = error
            int _id;
            if(c.getColumnIndex("_id")==-1){
            	_id = 0;
            } else {
            	_id = (int) c.getInt(c.getColumnIndex("_id"));
            }

            double date;
            if(c.getColumnIndex("date")==-1){
            	date = 0;
            } else {
            	date = c.getDouble(c.getColumnIndex("date"));
            }

            int intimate;
            if(c.getColumnIndex("intimate")==-1){
            	intimate = 0;
            } else {
            	intimate = (int) c.getInt(c.getColumnIndex("intimate"));
            }

            int yyyymmdd;
            if(c.getColumnIndex("yyyymmdd")==-1){
            	yyyymmdd = 0;
            } else {
            	yyyymmdd = (int) c.getInt(c.getColumnIndex("yyyymmdd"));
            }

            Ptnotes tempPtnotes = new Ptnotes(_id, date, intimate, yyyymmdd);
            
            tempList.add(tempPtnotes); 
         } 
      }
      
      c.close();
      return tempList; 
   }
   /**
    * Fourteen fields per row, passed in the order _id, yyyymmdd, intimate, remark, weight, temp,
    * symptoms, moods, pills, cm, co_position, co_texture, co_opening, pill; getNotesForDay and
    * getOldAllPtnotes2 use the same order.
    */
   public ArrayList<Ptnotes2> getAllPtnotes2() 
   {
      ArrayList<Ptnotes2> tempList = new ArrayList<Ptnotes2>();

      Cursor c = getDatabase().rawQuery("SELECT * from ptnotes2", null);
      if (c!= null){ 
         
    	//-1 = error
         while (c.moveToNext()) { 

        	//-1 = error
            int _id;
            if(c.getColumnIndex("_id")==-1){
            	_id = 0;
            } else {
            	_id = (int) c.getInt(c.getColumnIndex("_id"));
            }

            int yyyymmdd;
            if(c.getColumnIndex("yyyymmdd")==-1){
            	yyyymmdd = 0;
            } else {
            	yyyymmdd = (int) c.getInt(c.getColumnIndex("yyyymmdd"));
            }

            int intimate;
            if(c.getColumnIndex("intimate")==-1){
            	intimate = 0;
            } else {
            	intimate = (int) c.getInt(c.getColumnIndex("intimate"));
            }

            String remark;
            if(c.getColumnIndex("remark")==-1){
            	remark = "";
            } else {
            	remark = c.getString(c.getColumnIndex("remark"));
            }

            // weight and temp are read as float here, while the weights and temperatures readers
            // read their value column as double.
            float weight;
            if(c.getColumnIndex("weight")==-1){
            	weight = 0;
            } else {
            	weight = c.getFloat(c.getColumnIndex("weight"));
            }

            float temp;
            if(c.getColumnIndex("temp")==-1){
            	temp = 0;
            } else {
            	temp = c.getFloat(c.getColumnIndex("temp"));
            }

            String symptoms;
            if(c.getColumnIndex("symptoms")==-1){
            	symptoms = "";
            } else {
            	symptoms = c.getString(c.getColumnIndex("symptoms"));
            }

            String moods;
            if(c.getColumnIndex("moods")==-1){
            	moods = "";
            } else {
            	moods = c.getString(c.getColumnIndex("moods"));
            }

            String pills;
            if(c.getColumnIndex("pills")==-1){
            	pills = "";
            } else {
            	pills = c.getString(c.getColumnIndex("pills"));
            }

            int cm;
            if(c.getColumnIndex("cm")==-1){
            	cm = 0;
            } else {
            	cm = (int) c.getInt(c.getColumnIndex("cm"));
            }

            int co_position;
            if(c.getColumnIndex("co_position")==-1){
            	co_position = 0;
            } else {
            	co_position = (int) c.getInt(c.getColumnIndex("co_position"));
            }

            int co_texture;
            if(c.getColumnIndex("co_texture")==-1){
            	co_texture = 0;
            } else {
            	co_texture = (int) c.getInt(c.getColumnIndex("co_texture"));
            }

            int co_opening;
            if(c.getColumnIndex("co_opening")==-1){
            	co_opening = 0;
            } else {
            	co_opening = (int) c.getInt(c.getColumnIndex("co_opening"));
            }

            int pill;
            if(c.getColumnIndex("pill")==-1){
            	pill = 0;
            } else {
            	pill = (int) c.getInt(c.getColumnIndex("pill"));
            }


            // The argument order must match the Ptnotes2 constructor exactly, since several
            // neighbouring parameters share the int type.
            Ptnotes2 tempPtnotes2 = new Ptnotes2(_id, yyyymmdd, intimate, remark, weight, temp, symptoms, moods, pills, cm, co_position, co_texture, co_opening, pill);
            
            tempList.add(tempPtnotes2); 
         } 
      }
      
      c.close();
      return tempList; 
   }

   /**
    * Gets the note for the given day
    * 
    * @param day In YYYYMMDD format
    * @return The note for the given day, null if note for given day could not be found
    */
   public Ptnotes2 getNotesForDay(int day) 
   {
	   // Remains null when no row has this day.
	   Ptnotes2 ptnotes = null;
	      
      // The int day is concatenated into the SQL text, so only digits and a possible minus sign
      // can appear in it.
      Cursor c = getDatabase().rawQuery("SELECT * from ptnotes2 WHERE yyyymmdd="+day, null);
      // Only the first matching row is mapped. The query fixes no order, so if a day had several
      // notes, which one comes back is up to SQLite.
      if (c!= null && c.moveToNext()){ 
         
        	//-1 = error
            int _id;
            if(c.getColumnIndex("_id")==-1){
            	_id = 0;
            } else {
            	_id = (int) c.getInt(c.getColumnIndex("_id"));
            }

            int yyyymmdd;
            if(c.getColumnIndex("yyyymmdd")==-1){
            	yyyymmdd = 0;
            } else {
            	yyyymmdd = (int) c.getInt(c.getColumnIndex("yyyymmdd"));
            }

            int intimate;
            if(c.getColumnIndex("intimate")==-1){
            	intimate = 0;
            } else {
            	intimate = (int) c.getInt(c.getColumnIndex("intimate"));
            }

            String remark;
            if(c.getColumnIndex("remark")==-1){
            	remark = "";
            } else {
            	remark = c.getString(c.getColumnIndex("remark"));
            }

            float weight;
            if(c.getColumnIndex("weight")==-1){
            	weight = 0;
            } else {
            	weight = c.getFloat(c.getColumnIndex("weight"));
            }

            float temp;
            if(c.getColumnIndex("temp")==-1){
            	temp = 0;
            } else {
            	temp = c.getFloat(c.getColumnIndex("temp"));
            }

            String symptoms;
            if(c.getColumnIndex("symptoms")==-1){
            	symptoms = "";
            } else {
            	symptoms = c.getString(c.getColumnIndex("symptoms"));
            }

            String moods;
            if(c.getColumnIndex("moods")==-1){
            	moods = "";
            } else {
            	moods = c.getString(c.getColumnIndex("moods"));
            }
            
            String pills;
            if(c.getColumnIndex("pills")==-1){
            	pills = "";
            } else {
            	pills = c.getString(c.getColumnIndex("pills"));
            }

            int cm;
            if(c.getColumnIndex("cm")==-1){
            	cm = 0;
            } else {
            	cm = (int) c.getInt(c.getColumnIndex("cm"));
            }

            int co_position;
            if(c.getColumnIndex("co_position")==-1){
            	co_position = 0;
            } else {
            	co_position = (int) c.getInt(c.getColumnIndex("co_position"));
            }

            int co_texture;
            if(c.getColumnIndex("co_texture")==-1){
            	co_texture = 0;
            } else {
            	co_texture = (int) c.getInt(c.getColumnIndex("co_texture"));
            }

            int co_opening;
            if(c.getColumnIndex("co_opening")==-1){
            	co_opening = 0;
            } else {
            	co_opening = (int) c.getInt(c.getColumnIndex("co_opening"));
            }

            int pill;
            if(c.getColumnIndex("pill")==-1){
            	pill = 0;
            } else {
            	pill = (int) c.getInt(c.getColumnIndex("pill"));
            }


            ptnotes = new Ptnotes2(_id, yyyymmdd, intimate, remark, weight, temp, symptoms, moods, pills, cm, co_position, co_texture, co_opening, pill);
            // The cursor is closed in both branches before the single return.
            c.close();
         
      } else {
    	  c.close();
      }
      
      return ptnotes; 
   }

   /**
    * One RemarkItems per row, built with _id, ptnote_id and remark_id; no ordering.
    */
   public ArrayList<RemarkItems> getAllRemarkItems() 
   {
      ArrayList<RemarkItems> tempList = new ArrayList<RemarkItems>();

      Cursor c = getDatabase().rawQuery("SELECT * from remark_items", null);
      if (c!= null){ 
         while (c.moveToNext()) { 
        	//-1 = error
            int _id;
            if(c.getColumnIndex("_id")==-1){
            	_id = 0;
            } else {
            	_id = (int) c.getInt(c.getColumnIndex("_id"));
            }

            int ptnote_id;
            if(c.getColumnIndex("ptnote_id")==-1){
            	ptnote_id = 0;
            } else {
            	ptnote_id = (int) c.getInt(c.getColumnIndex("ptnote_id"));
            }

            int remark_id;
            if(c.getColumnIndex("remark_id")==-1){
            	remark_id = 0;
            } else {
            	remark_id = (int) c.getInt(c.getColumnIndex("remark_id"));
            }


            RemarkItems tempPtnotes = new RemarkItems(_id, ptnote_id, remark_id);
            
            tempList.add(tempPtnotes); 
         } 
      }
      
      c.close();
      return tempList; 
   }

   /**
    * date is read as a double and description as text; no ordering is requested.
    */
   public ArrayList<Remarks> getAllRemarks() 
   {
      ArrayList<Remarks> tempList = new ArrayList<Remarks>();

      Cursor c = getDatabase().rawQuery("SELECT * from remarks", null);
      if (c!= null){ 
         while (c.moveToNext()) { 
        	//-1 = error
            int _id;
            if(c.getColumnIndex("_id")==-1){
            	_id = 0;
            } else {
            	_id = (int) c.getInt(c.getColumnIndex("_id"));
            }

            double date;
            if(c.getColumnIndex("date")==-1){
            	date = 0;
            } else {
            	date = c.getDouble(c.getColumnIndex("date"));
            }

            String description;
            if(c.getColumnIndex("description")==-1){
            	description = "";
            } else {
            	description = c.getString(c.getColumnIndex("description"));
            }


            Remarks tempPtnotes = new Remarks(_id, date, description);
            
            tempList.add(tempPtnotes); 
         } 
      }
      
      c.close();
      return tempList; 
   }

   /**
    * Unlike the other item readers, each row here also carries an int value, passed last to the
    * constructor.
    */
   public ArrayList<SymptomItems> getAllSymptomItems() 
   {
      ArrayList<SymptomItems> tempList = new ArrayList<SymptomItems>();

      Cursor c = getDatabase().rawQuery("SELECT * from symptom_items", null);
      if (c!= null){ 
         while (c.moveToNext()) { 
        	//-1 = error
            int _id;
            if(c.getColumnIndex("_id")==-1){
            	_id = 0;
            } else {
            	_id = (int) c.getInt(c.getColumnIndex("_id"));
            }

            int ptnote_id;
            if(c.getColumnIndex("ptnote_id")==-1){
            	ptnote_id = 0;
            } else {
            	ptnote_id = (int) c.getInt(c.getColumnIndex("ptnote_id"));
            }

            int symptom_id;
            if(c.getColumnIndex("symptom_id")==-1){
            	symptom_id = 0;
            } else {
            	symptom_id = (int) c.getInt(c.getColumnIndex("symptom_id"));
            }

            int value;
            if(c.getColumnIndex("value")==-1){
            	value = 0;
            } else {
            	value = (int) c.getInt(c.getColumnIndex("value"));
            }


            SymptomItems tempPtnotes = new SymptomItems(_id, ptnote_id, symptom_id, value);
            
            tempList.add(tempPtnotes); 
         } 
      }
      
      c.close();
      return tempList; 
   }
   /**
    * The constructor order is _id, name, value_map, image_name, hidden, custom.
    */
   public ArrayList<Symptoms> getAllSymptoms() 
   {
      ArrayList<Symptoms> tempList = new ArrayList<Symptoms>();


      Cursor c = getDatabase().rawQuery("SELECT * from symptoms", null);
      if (c!= null){ 
         while (c.moveToNext()) { 
        	//-1 = error
            int _id;
            if(c.getColumnIndex("_id")==-1){
            	_id = 0;
            } else {
            	_id = (int) c.getInt(c.getColumnIndex("_id"));
            }

            String name;
            if(c.getColumnIndex("name")==-1){
            	name = "";
            } else {
            	name = c.getString(c.getColumnIndex("name"));
            }

            String value_map;
            if(c.getColumnIndex("value_map")==-1){
            	value_map = "";
            } else {
            	value_map = c.getString(c.getColumnIndex("value_map"));
            }

            String image_name;
            if(c.getColumnIndex("image_name")==-1){
            	image_name = "";
            } else {
            	image_name = c.getString(c.getColumnIndex("image_name"));
            }

            int hidden;
            if(c.getColumnIndex("hidden")==-1){
            	hidden = 0;
            } else {
            	hidden = (int) c.getInt(c.getColumnIndex("hidden"));
            }

            int custom;
            if(c.getColumnIndex("custom")==-1){
            	custom = 0;
            } else {
            	custom = (int) c.getInt(c.getColumnIndex("custom"));
            }


            Symptoms tempObj = new Symptoms(_id, name, value_map, image_name, hidden, custom);
            
            tempList.add(tempObj); 
         } 
      }
      
      c.close();
      return tempList; 
   }

   /**
    * One TemperatureItems per row, built with _id, ptnote_id and temperature_id.
    */
   public ArrayList<TemperatureItems> getAllTemperatureItems() 
   {
      ArrayList<TemperatureItems> tempList = new ArrayList<TemperatureItems>();

      Cursor c = getDatabase().rawQuery("SELECT * from temperature_items", null);
      if (c!= null){ 
         while (c.moveToNext()) { 
        	//-1 = error
            int _id;
            if(c.getColumnIndex("_id")==-1){
            	_id = 0;
            } else {
            	_id = (int) c.getInt(c.getColumnIndex("_id"));
            }

            int ptnote_id;
            if(c.getColumnIndex("ptnote_id")==-1){
            	ptnote_id = 0;
            } else {
            	ptnote_id = (int) c.getInt(c.getColumnIndex("ptnote_id"));
            }

            int temperature_id;
            if(c.getColumnIndex("temperature_id")==-1){
            	temperature_id = 0;
            } else {
            	temperature_id = (int) c.getInt(c.getColumnIndex("temperature_id"));
            }


            TemperatureItems tempPtnotes = new TemperatureItems(_id, ptnote_id, temperature_id);
            
            tempList.add(tempPtnotes); 
         } 
      }
      
      c.close();
      return tempList; 
   }

   /**
    * value is read as double and unit_type as int, the same shape as getAllWeights.
    */
   public ArrayList<Temperatures> getAllTemperatures() 
   {
      ArrayList<Temperatures> tempList = new ArrayList<Temperatures>();

      Cursor c = getDatabase().rawQuery("SELECT * from temperatures", null);
      if (c!= null){ 
         while (c.moveToNext()) { 
        	//-1 = error
            int _id;
            if(c.getColumnIndex("_id")==-1){
            	_id = 0;
            } else {
            	_id = (int) c.getInt(c.getColumnIndex("_id"));
            }

            double date;
            if(c.getColumnIndex("date")==-1){
            	date = 0;
            } else {
            	date = c.getDouble(c.getColumnIndex("date"));
            }

            int unit_type;
            if(c.getColumnIndex("unit_type")==-1){
            	unit_type = 0;
            } else {
            	unit_type = (int) c.getInt(c.getColumnIndex("unit_type"));
            }

            double value;
            if(c.getColumnIndex("value")==-1){
            	value = 0;
            } else {
            	value = c.getDouble(c.getColumnIndex("value"));
            }


            Temperatures tempPtnotes = new Temperatures(_id, date, unit_type, value);
            
            tempList.add(tempPtnotes); 
         } 
      }
      
      c.close();
      return tempList; 
   }

   /**
    * One WeightItems per row, built with _id, ptnote_id and weight_id.
    */
   public ArrayList<WeightItems> getAllWeightItems() 
   {
      ArrayList<WeightItems> tempList = new ArrayList<WeightItems>();

      Cursor c = getDatabase().rawQuery("SELECT * from weight_items", null);
      if (c!= null){ 
         while (c.moveToNext()) { 
        	//-1 = error
            int _id;
            if(c.getColumnIndex("_id")==-1){
            	_id = 0;
            } else {
            	_id = (int) c.getInt(c.getColumnIndex("_id"));
            }

            int ptnote_id;
            if(c.getColumnIndex("ptnote_id")==-1){
            	ptnote_id = 0;
            } else {
            	ptnote_id = (int) c.getInt(c.getColumnIndex("ptnote_id"));
            }

            int weight_id;
            if(c.getColumnIndex("weight_id")==-1){
            	weight_id = 0;
            } else {
            	weight_id = (int) c.getInt(c.getColumnIndex("weight_id"));
            }


            WeightItems tempPtnotes = new WeightItems(_id, ptnote_id, weight_id);
            
            tempList.add(tempPtnotes); 
         } 
      }
      
      c.close();
      return tempList; 
   }

   /**
    * Same four-field shape as getAllTemperatures, read from the weights table.
    */
   public ArrayList<Weights> getAllWeights() 
   {
      ArrayList<Weights> tempList = new ArrayList<Weights>();

      Cursor c = getDatabase().rawQuery("SELECT * from weights", null);
      if (c!= null){ 
         while (c.moveToNext()) { 
        	//-1 = error
            int _id;
            if(c.getColumnIndex("_id")==-1){
            	_id = 0;
            } else {
            	_id = (int) c.getInt(c.getColumnIndex("_id"));
            }

            double date;
            if(c.getColumnIndex("date")==-1){
            	date = 0;
            } else {
            	date = c.getDouble(c.getColumnIndex("date"));
            }

            int unit_type;
            if(c.getColumnIndex("unit_type")==-1){
            	unit_type = 0;
            } else {
            	unit_type = (int) c.getInt(c.getColumnIndex("unit_type"));
            }

            double value;
            if(c.getColumnIndex("value")==-1){
            	value = 0;
            } else {
            	value = c.getDouble(c.getColumnIndex("value"));
            }


            Weights tempPtnotes = new Weights(_id, date, unit_type, value);
            
            tempList.add(tempPtnotes); 
         } 
      }
      
      c.close();
      return tempList; 
   }
   
   /**
    * Only type and yyyymmdd are written, and no duplicate check happens here, so callers such as
    * the migration call periodOnDateExists first.
    */
   public void insertPeriod(Periods period){
	   ContentValues cv = new ContentValues();
	   cv.put("type", period.getType());
	   cv.put("yyyymmdd", period.getYyyymmdd());
	   
	   getDatabase().insert("periods", null, cv);
   }
   

   /**
    * Rows are matched on yyyymmdd and type together. Returns true when the update count is
    * non-zero and false when no such row exists.
    */
   public boolean updatePeriodByYyyymmdd(Periods period){
	   ContentValues cv = new ContentValues();
	   cv.put("type", period.getType());
	   cv.put("yyyymmdd", period.getYyyymmdd());
	   
	   return getDatabase().update("periods", cv, "yyyymmdd=? AND type=?", new String[]{Integer.toString(period.getYyyymmdd()),Integer.toString(period.getType())}) !=0;
   }
   
   
   /**
    * Removes every row with this date and type; returns true when at least one was removed.
    */
   public boolean deletePeriod(Periods period){
	   return getDatabase().delete("periods", "yyyymmdd=? AND type=?", new String[]{Integer.toString(period.getYyyymmdd()),Integer.toString(period.getType())}) !=0;
   }
   
   /**
    * Removes starts and ends alike for that day, since type is not part of the where clause.
    */
   public boolean deletePeriodByYyyymmdd(int yyyymmdd){
	   return getDatabase().delete("periods", "yyyymmdd=?", new String[]{Integer.toString(yyyymmdd)}) !=0;
   }

   /**
    * Writes yyyymmdd, intimate, remark, weight, temp, symptoms, moods, cm and the three co_
    * columns. No _id is supplied, and nothing here checks for an existing note on that day.
    */
   public void insertNote(Ptnotes2 note){
	   //Save record

		   
		   ContentValues cv = new ContentValues();
		   
		   cv.put("yyyymmdd", note.getYyyymmdd());
		   cv.put("intimate", note.getIntimate());
		   cv.put("remark", note.getRemark());
		   cv.put("weight", note.getWeight());
		   cv.put("temp", note.getTemp());
		   cv.put("symptoms", note.getSymptoms());
		   cv.put("moods", note.getMoods());
		   cv.put("cm", note.getCm());
		   cv.put("co_position", note.getCoPosition());
		   cv.put("co_texture", note.getCoTexture());
		   cv.put("co_opening", note.getCoOpening());
		   
		   getDatabase().insert("ptnotes2", null, cv);
		   
   }

   /**
    * Sets the same columns as insertNote on every row with this note's yyyymmdd. When no such row
    * exists nothing is written, so a new day needs insertNote instead.
    */
   public void updateNoteByYyyymmdd(Ptnotes2 note){
	   //Save record

		   
		   ContentValues cv = new ContentValues();
		   
		   cv.put("yyyymmdd", note.getYyyymmdd());
		   cv.put("intimate", note.getIntimate());
		   cv.put("remark", note.getRemark());
		   cv.put("weight", note.getWeight());
		   cv.put("temp", note.getTemp());
		   cv.put("symptoms", note.getSymptoms());
		   cv.put("moods", note.getMoods());
		   cv.put("cm", note.getCm());
		   cv.put("co_position", note.getCoPosition());
		   cv.put("co_texture", note.getCoTexture());
		   cv.put("co_opening", note.getCoOpening());
		   
		   // The where clause uses the note's own yyyymmdd, so the yyyymmdd value written is the
		   // one matched.
		   getDatabase().update("ptnotes2", cv, "yyyymmdd=?", new String[]{Integer.toString(note.getYyyymmdd())});
		   
   }
   
   /**
    * Changes only the date of the row with this _id; its type stays as stored.
    */
   public void updatePeriodById(int yyyymmdd, int _id){
		  ContentValues cv = new ContentValues();
		  cv.put("yyyymmdd", yyyymmdd);
		  getDatabase().update("periods", cv, "_id=?", new String[]{Integer.toString(_id)});
	   }
   
   
   /**
    * Returns true when at least one note row for that day was deleted.
    */
   public boolean deleteNoteByYyyymmdd(int yyyymmdd){
	   return getDatabase().delete("ptnotes2", "yyyymmdd=?", new String[]{Integer.toString(yyyymmdd)}) !=0;
   }
   
   
   /**
    * Returns -1 when no mood has this name. With several matches, the last row visited wins,
    * because the loop keeps overwriting result.
    */
   public int getMoodIdByName(String name) 
   {
      int result = -1;
      
      // String.valueOf on a null name yields the text "null", which is then matched as an ordinary
      // name.
      Cursor c = getDatabase().rawQuery("SELECT _id from moods WHERE name=?", new String[]{String.valueOf(name)});
      if (c!= null){ 
         while (c.moveToNext()) { 
        	//-1 = error
            int _id;
            if(c.getColumnIndex("_id")==-1){
            	_id = 0;
            } else {
            	_id = (int) c.getInt(c.getColumnIndex("_id"));
            }
            
            result = _id;
         } 
      }
      
      c.close();
      return result; 
   }
   
   
   /**
    * Same lookup as getMoodIdByName but against symptoms, with -1 for no match.
    */
   public int getSymptomIdByName(String name) 
   {
      int result = -1;
      
      Cursor c = getDatabase().rawQuery("SELECT _id from symptoms WHERE name=?", new String[]{String.valueOf(name)});
      if (c!= null){ 
         while (c.moveToNext()) { 
        	//-1 = error
            int _id;
            if(c.getColumnIndex("_id")==-1){
            	_id = 0;
            } else {
            	_id = (int) c.getInt(c.getColumnIndex("_id"));
            }
            
            result = _id;
         } 
      }
      
      c.close();
      return result; 
   }
   


   /**
    * The id arrives as a String and is bound as a parameter. Returns "" when no mood has it, so
    * callers cannot tell a missing id from an empty name.
    */
   public String getMoodNameById(String _id) 
   {
	   String result;
      
      Cursor c = getDatabase().rawQuery("SELECT name from moods WHERE _id=?", new String[]{String.valueOf(_id)});
      // moveToNext doubles as the emptiness test: it is false when no row has the id.
      if (c!= null && c.moveToNext()){ 
         
         String name;
         if(c.getColumnIndex("name")==-1){
         	name = "";
         } else {
         	name = c.getString(c.getColumnIndex("name"));
         }
         
         result = name;
         c.close();
       
      } else {
    	  c.close();
    	  result = "";
      }
      
      return result; 
   }

   

   /**
    * Symptom counterpart of getMoodNameById, returning "" when the id is not found.
    */
   public String getSymptomNameById(String _id) 
   {
	   String result;
      
      Cursor c = getDatabase().rawQuery("SELECT name from symptoms WHERE _id=?", new String[]{String.valueOf(_id)});
      if (c!= null && c.moveToNext()){ 
         
         String name;
         if(c.getColumnIndex("name")==-1){
         	name = "";
         } else {
         	name = c.getString(c.getColumnIndex("name"));
         }
         
         result = name;
         c.close();
       
      } else {
    	  c.close();
    	  result = "";
      }
      
      return result; 
   }

   /**
    * Like getSymptomNameById but selects image_name, returning "" for an unknown id.
    */
   public String getSymptomImageNameById(String _id) 
   {
	   String result;
      
      Cursor c = getDatabase().rawQuery("SELECT image_name from symptoms WHERE _id=?", new String[]{String.valueOf(_id)});
      if (c!= null && c.moveToNext()){ 
         
         String image_name;
         if(c.getColumnIndex("image_name")==-1){
        	 image_name = "";
         } else {
        	 image_name = c.getString(c.getColumnIndex("image_name"));
         }
         
         result = image_name;
         c.close();
       
      } else {
    	  c.close();
    	  result = "";
      }
      
      return result; 
   }
   
   
   
   
   /**
    * The query selects _id, so each row found sets result to true; the method returns true exactly
    * when at least one row has this date and type.
    */
   public boolean periodOnDateExists(int yyyymmdd, int type){
	   boolean result = false;
	   // Both ints are concatenated into the SQL text rather than bound as arguments.
	   Cursor c = getDatabase().rawQuery("SELECT _id from periods WHERE yyyymmdd="+yyyymmdd+" AND type="+type, null);
      if (c!= null){ 
         while (c.moveToNext()) { 
        	//-1 = error
            if(c.getColumnIndex("_id")==-1){
            	result = false;
            } else {
            	result = true;
            }
            
         } 
      }
      
      c.close();
      return result; 
   }

   
   

   /**
    * Same check as periodOnDateExists, on ptnotes2 and by date only.
    */
   public boolean noteOnDateExists(int yyyymmdd){
	   boolean result = false;
	   Cursor c = getDatabase().rawQuery("SELECT _id from ptnotes2 WHERE yyyymmdd="+yyyymmdd, null);
      if (c!= null){ 
         while (c.moveToNext()) { 
        	//-1 = error
            if(c.getColumnIndex("_id")==-1){
            	result = false;
            } else {
            	result = true;
            }
            
         } 
      }
      
      c.close();
      return result; 
   }
   
   /**
    * Clears only periods and ptnotes2; moods, symptoms and the other tables keep their rows.
    */
   public void emptyDatabase(){
	   getDatabase().delete("periods", null, null);
	   // A null where clause makes each delete remove every row of its table.
	   getDatabase().delete("ptnotes2", null, null);
   }

   
   
   /**
    * The parameter shadows the field of the same name, so this reads from the handle passed in,
    * which the constructor opens on the old file, and not from getDatabase.
    */
   public ArrayList<Periods> getOldAllPeriods(SQLiteDatabase myDatabase) 
   {
      ArrayList<Periods> tempList = new ArrayList<Periods>();

      //order: ASC = earliest first
      Cursor c = myDatabase.rawQuery("SELECT * from periods ORDER BY yyyymmdd ASC", null);
      if (c!= null){ 
         while (c.moveToNext()) { 
        	//-1 = error
            int _id;
            if(c.getColumnIndex("_id")==-1){
            	_id = 0;
            } else {
            	_id = (int) c.getInt(c.getColumnIndex("_id"));
            }

            int type;
            if(c.getColumnIndex("type")==-1){
            	type = 0;
            } else {
            	type = (int) c.getInt(c.getColumnIndex("type"));
            }

            double date;
            if(c.getColumnIndex("date")==-1){
            	date = 0;
            } else {
            	date = c.getDouble(c.getColumnIndex("date"));
            }
            
            int yyyymmdd;
            if(c.getColumnIndex("yyyymmdd")==-1){
            	yyyymmdd = 0;
            } else {
            	yyyymmdd = (int) c.getInt(c.getColumnIndex("yyyymmdd"));
            } 

            Periods tempPeriods = new Periods(_id, type, date, yyyymmdd);
            
            tempList.add(tempPeriods); 
         } 
      }
      
      c.close();
      return tempList; 
   }
   /**
    * Same mapping as getAllPtnotes2, but against the passed handle; the _id read here is not kept
    * when the constructor re-inserts the note.
    */
   public ArrayList<Ptnotes2> getOldAllPtnotes2(SQLiteDatabase myDatabase) 
   {
      ArrayList<Ptnotes2> tempList = new ArrayList<Ptnotes2>();

      Cursor c = myDatabase.rawQuery("SELECT * from ptnotes2", null);
      if (c!= null){ 
         
    	//-1 = error
         while (c.moveToNext()) { 

        	//-1 = error
            int _id;
            if(c.getColumnIndex("_id")==-1){
            	_id = 0;
            } else {
            	_id = (int) c.getInt(c.getColumnIndex("_id"));
            }

            int yyyymmdd;
            if(c.getColumnIndex("yyyymmdd")==-1){
            	yyyymmdd = 0;
            } else {
            	yyyymmdd = (int) c.getInt(c.getColumnIndex("yyyymmdd"));
            }

            int intimate;
            if(c.getColumnIndex("intimate")==-1){
            	intimate = 0;
            } else {
            	intimate = (int) c.getInt(c.getColumnIndex("intimate"));
            }

            String remark;
            if(c.getColumnIndex("remark")==-1){
            	remark = "";
            } else {
            	remark = c.getString(c.getColumnIndex("remark"));
            }

            float weight;
            if(c.getColumnIndex("weight")==-1){
            	weight = 0;
            } else {
            	weight = c.getFloat(c.getColumnIndex("weight"));
            }

            float temp;
            if(c.getColumnIndex("temp")==-1){
            	temp = 0;
            } else {
            	temp = c.getFloat(c.getColumnIndex("temp"));
            }

            String symptoms;
            if(c.getColumnIndex("symptoms")==-1){
            	symptoms = "";
            } else {
            	symptoms = c.getString(c.getColumnIndex("symptoms"));
            }

            String moods;
            if(c.getColumnIndex("moods")==-1){
            	moods = "";
            } else {
            	moods = c.getString(c.getColumnIndex("moods"));
            }

            String pills;
            if(c.getColumnIndex("pills")==-1){
            	pills = "";
            } else {
            	pills = c.getString(c.getColumnIndex("pills"));
            }

            int cm;
            if(c.getColumnIndex("cm")==-1){
            	cm = 0;
            } else {
            	cm = (int) c.getInt(c.getColumnIndex("cm"));
            }

            int co_position;
            if(c.getColumnIndex("co_position")==-1){
            	co_position = 0;
            } else {
            	co_position = (int) c.getInt(c.getColumnIndex("co_position"));
            }

            int co_texture;
            if(c.getColumnIndex("co_texture")==-1){
            	co_texture = 0;
            } else {
            	co_texture = (int) c.getInt(c.getColumnIndex("co_texture"));
            }

            int co_opening;
            if(c.getColumnIndex("co_opening")==-1){
            	co_opening = 0;
            } else {
            	co_opening = (int) c.getInt(c.getColumnIndex("co_opening"));
            }

            int pill;
            if(c.getColumnIndex("pill")==-1){
            	pill = 0;
            } else {
            	pill = (int) c.getInt(c.getColumnIndex("pill"));
            }


            // Built in exactly the same argument order as getAllPtnotes2.
            Ptnotes2 tempPtnotes2 = new Ptnotes2(_id, yyyymmdd, intimate, remark, weight, temp, symptoms, moods, pills, cm, co_position, co_texture, co_opening, pill);
            
            tempList.add(tempPtnotes2); 
         } 
      }
      
      c.close();
      return tempList; 
   }
}
