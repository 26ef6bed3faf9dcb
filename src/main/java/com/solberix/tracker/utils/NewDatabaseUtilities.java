/*
 * Keeps the app's SQLite store behind one SQLiteOpenHelper: the context constructor first copies
 * periods and notes out of an older database file, once, guarded by a shared-preference flag,
 * while onCreate seeds a fresh file from a raw SQL dump and onUpgrade brings versions 3, 4 and 5
 * up to 7. Almost every other method goes through getDatabase, which opens and caches one writable
 * handle, so the first such call also triggers onCreate or onUpgrade. The readers map cursor rows
 * into container objects, falling back to 0 or an empty string for any column the result lacks,
 * and the writers build ContentValues matched by _id, name or the yyyymmdd day. Notes keep
 * symptom, mood and pill ids as comma-separated text, so deleting one of those rows is paired with
 * methods that strip its id from every note. importXml replaces the tables' contents inside one
 * transaction.
 */
package com.solberix.tracker.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.R;
import com.solberix.tracker.container.DbInfo;
import com.solberix.tracker.container.MoodItems;
import com.solberix.tracker.container.Moods;
import com.solberix.tracker.container.Periods;
import com.solberix.tracker.container.Pill;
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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * An instance holds at most one open handle, cached in myDatabase by getDatabase; the readers and
 * writers below share it, so they all work on the same connection and the same transaction when
 * one is open.
 */
public class NewDatabaseUtilities extends SQLiteOpenHelper {
	
	
	/**
	 * Passed to the helper as the schema version; the stored version decides between onCreate and
	 * onUpgrade. onUpgrade has cases only for 3, 4 and 5, so a file stored at any other older
	 * version is marked 7 with no schema change.
	 */
	private static final int CURENT_DB_VERSION = 7;
	/**
	 * Key of a boolean in the application's shared preferences; it is set to true after an
	 * old-file transfer, and once true the constructor no longer looks for the old files.
	 */
	public static final String DB_UPDATED = "DB_UPDATED1";
	/**
	 * Stored version for which onUpgrade runs updateFrom135 and updatetoVersion7, skipping
	 * updateto135.
	 */
	private static final int DB_VERSION_1_35 = 4;
	/**
	 * Lowest version onUpgrade handles; from here it runs all three update steps in order.
	 */
	private static final int DB_VERSION_START = 3;
	/**
	 * From this version only updatetoVersion7 runs.
	 */
	private static final int DB_VERSION_FIVE = 5;
	//The Android's default system path of your application database.
    private static String DB_PATH = "/data/data/com.solberix.tracker.lite/databases/";
    /**
     * First legacy file name the constructor probes under DB_PATH; when it opens, the second name
     * is not checked at all.
     */
    private static String DB_NAME_OLD = "ptracker_09-09-2011_android.jpg";
    /**
     * Second legacy file name, tried only when the first one cannot be opened.
     */
    private static String DB_NAME_OLD_OLD = "ptracker_09-09-2011_android.sqlite";
    /**
     * File name handed to the helper; this is the database getDatabase opens.
     */
    private static String DB_NAME = "ptracker_db_android.db";
    /**
     * Null until the first successful getDatabase call and then reused by every method; nothing in
     * this class resets it.
     */
    private SQLiteDatabase myDatabase; 

    /**
     * Passes its arguments straight through and skips the legacy-file check that the context
     * constructor runs.
     */
    public NewDatabaseUtilities(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
    	super(context, name, factory, version);
	}
    
    /**
     * The helper opens the file lazily, so the inserts of a transfer go through getDatabase and
     * run onCreate or onUpgrade on the new file before any row is copied.
     */
    public NewDatabaseUtilities(Context context) {
    	super(context, DB_NAME, null, CURENT_DB_VERSION);
    	// While the flag is false and neither legacy file opens, this check repeats on every
    	// construction; the flag is only set by a completed transfer.
    	if(!ApplicationPeriodTrackerLite.getSharedPreferences().getBoolean(DB_UPDATED, false)){
    	// checkDatabase only proves the file can be opened read-only; the tables the transfer
    	// reads must still exist in it.
    	if(checkDatabase(DB_NAME_OLD)){
			initDBTransfer(DB_NAME_OLD);
		} 
    	else if (checkDatabase(DB_NAME_OLD_OLD)){
				initDBTransfer(DB_NAME_OLD_OLD);
			}
    	}

	}
    
    /**
     * Copies in three stages: read both tables of the old file into lists, close it, then insert
     * into the current database. Periods are skipped when a row with the same day and type exists
     * and notes when any note has that day, so an interrupted run can repeat without doubling
     * rows.
     */
    private void initDBTransfer(String dbName) {
		// Opened with openDatabase and not the helper, so the old file gets no version check,
		// onCreate or onUpgrade.
		SQLiteDatabase oldDatabase = openDatabase(dbName);
		ArrayList<Periods> oldPeriods = getOldAllPeriods(oldDatabase);
    	ArrayList<Ptnotes2> oldNotes = getOldAllPtnotes2( oldDatabase);
    	// Closed before the inserts start; from here on only the lists hold the old data.
    	oldDatabase.close();
    	for (Periods period : oldPeriods) {
        	       	
    		// For example, an old start (type 0) on a day that already has a type 0 row is
    		// dropped, while an end (type 1) on that same day is still copied.
    		if (!periodOnDateExists(period.getYyyymmdd(), period.getType())){
    		insertPeriod(period);}
    	}
    	    	
    	for (Ptnotes2 note : oldNotes) {
    	// Notes are matched by day only, which keeps at most one note per day from this copy.
    	if (!noteOnDateExists(note.getYyyymmdd()))
    		insertNote(note);
    	}
    	
    	// commit writes synchronously, so the flag is stored before the constructor returns; an
    	// exception thrown earlier leaves it false and the next construction tries the transfer
    	// again.
    	ApplicationPeriodTrackerLite.getSharedPreferences().edit().putBoolean(DB_UPDATED, true).commit();			
	}


  
 
    /**
     * Opens the database just in case we want to query it directly.
     * @throws SQLException
     */
    public SQLiteDatabase openDatabase(String name) throws SQLException{
 
    	//Open the database
        String myPath = DB_PATH + name;
    	// OPEN_READWRITE is zero, so these flags open the file for writing without localized
    	// collators; an unreadable or missing file raises SQLiteException, and the caller owns the
    	// returned handle and must close it.
    	SQLiteDatabase mDatabase = 
           	           SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    	
    	return mDatabase;

    }
   
   
   
    
	/**
	 * The helper calls this for a file with no stored version. A db_info table that already has a
	 * row means the file is populated, so the method returns without loading the dump.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		
		try {
			// On a brand-new file db_info does not exist, the query throws SQLiteException, and
			// the catch below lets seeding go ahead.
			Cursor c = db.rawQuery("SELECT value from db_info", null);
			if (c!=null&&c.moveToNext()) {
				return;
			}
		} catch (SQLiteException e) {

			e.printStackTrace();
		}
		// Each line of the raw dump is run as one statement, so no statement may span lines; every
		// semicolon on a line is removed before execSQL, including any inside a quoted value.
		InputStream iStream = ApplicationPeriodTrackerLite
				.getInstance().getResources()
				.openRawResource(R.raw.database_dump);
		BufferedReader reader = new BufferedReader(new InputStreamReader(iStream));

		// All dump statements commit together. An IOException skips setTransactionSuccessful, so
		// endTransaction rolls the whole seed back; an SQL error from execSQL propagates after the
		// finally block has rolled back and closed the reader.
		db.beginTransaction();

		try {
			String line = reader.readLine();
			while (line != null) {
				line = line.replace(";", "");
				db.execSQL(line);
				line = reader.readLine();
			}
			db.setTransactionSuccessful();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
     
    /**
     * Each case lists every step from its version up to 7 instead of falling through. Example: a
     * version 4 file gets updateFrom135 and updatetoVersion7, but not updateto135, so its Ptnotes2
     * table is not given the pill column here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	switch (oldVersion) {
		case DB_VERSION_START:
			
			// The three steps share one try, so an SQLiteException in one of them skips the later
			// ones and onUpgrade still returns normally.
			try {
				updateFrom135(db);
				updateto135(db);
				updatetoVersion7(db);
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
			
			break;
		case DB_VERSION_1_35:
			try {
				updateFrom135(db);
				updatetoVersion7(db);
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
			break;
		case DB_VERSION_FIVE:
			try {
				updatetoVersion7(db);
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
			break;
		}
    	
    	
    }
    
    /**
     * Moves settings from shared preferences into db_info. The unit keys are inserted as new rows
     * while the ovulation, cycle and period-length keys update rows that must already exist; a
     * missing key row makes that update change nothing.
     */
    private void updateFrom135(SQLiteDatabase db) throws SQLiteException{
    	ContentValues tempUnit = new ContentValues();
		tempUnit.put("key", "TempUnitKey");
		// A true or absent "temperature" preference stores 0 and false stores 1; weight follows
		// the same rule below.
		tempUnit.put("value", ApplicationPeriodTrackerLite.getSharedPreferences().getBoolean("temperature",true)?0:1  );
		// SQLiteDatabase.insert reports a failed insert by returning -1, not by throwing, so a
		// conflicting key row does not stop the later steps.
		db.insert("db_info", null, tempUnit);
		
		
		tempUnit = new ContentValues();
		tempUnit.put("key", "WeightUnitKey");
		tempUnit.put("value", ApplicationPeriodTrackerLite.getSharedPreferences().getBoolean("weight",true)?0:1  );
		db.insert("db_info", null, tempUnit);
		
		tempUnit = new ContentValues();
		// Defaults apply when the preference was never saved: 14 here, 28 for the cycle length and
		// 4 for the period length.
		tempUnit.put("value", ApplicationPeriodTrackerLite.getSharedPreferences().getInt("OVULATION", 14));
		db.update("db_info", tempUnit, "key=?",
				new String[] { "DefaultOvulationKey" });
		
		tempUnit = new ContentValues();
		tempUnit.put("value", ApplicationPeriodTrackerLite.getSharedPreferences().getInt("DEFAULT_CYCLE_LENGTH", 28));
		db.update("db_info", tempUnit, "key=?",
				new String[] { "DefaultCycleKey" });
		
		tempUnit = new ContentValues();
		tempUnit.put("value", ApplicationPeriodTrackerLite.getSharedPreferences().getInt("DEFAULT_PERIOD_LENGTH", 4));
		db.update("db_info", tempUnit, "key=?",
				new String[] { "PeriodDaysKey" });
		
		// Custom moods and symptoms are removed from their tables only; note text that holds their
		// ids is left unchanged by this step.
		db.execSQL("DELETE FROM moods WHERE custom=1");
    	db.execSQL("DELETE FROM symptoms WHERE custom=1");
		
		
    }
    
    private void updateto135(SQLiteDatabase db) throws SQLiteException{
    	// SQLite table names ignore case, so this alters the same table the readers query as
    	// ptnotes2; old rows get NULL, which the readers' getInt turns into 0.
    	db.execSQL("ALTER TABLE Ptnotes2 ADD pill INTEGER");
    }
    
   /**
    * Creates the pills table with the columns the pill methods read and write, and gives every
    * existing note an empty pills string rather than NULL.
    */
   private void updatetoVersion7(SQLiteDatabase db) throws SQLiteException{
	   db.execSQL("CREATE TABLE pills (_id INTEGER PRIMARY KEY, name TEXT, hidden INTEGER, image_name TEXT);");
	   
	   db.execSQL("ALTER TABLE Ptnotes2 ADD pills TEXT");
	   // Without this, older notes would hold NULL pills, and deletePillFromNotes skips a null
	   // list.
	   db.execSQL("UPDATE Ptnotes2 set pills=''");
   }
     
    /**
     * Check if the database file exists and can be opened.
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDatabase(String name){
 
    	// Stays null when the open fails, and that null is what the method reports as false.
    	SQLiteDatabase checkDB = null;
 
    	try{
    		String myPath = DB_PATH + name;
    		// Read-only, so probing cannot modify a legacy file; the handle is closed right away
    		// and used only as a yes-or-no signal.
    		checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
 
    	}catch(SQLiteException e){
 
    		//database doesn't exist yet.
 
    	}
 
    	if(checkDB != null){
 
    		checkDB.close();
 
    	}
 
    	return checkDB != null ? true : false;
    }
 
    
    /**
     * Opens the writable database on first use and caches it; that first open is when the helper
     * runs onCreate or onUpgrade. A first SQLiteException is printed and the open is tried once
     * more in finally, and a second failure propagates to the caller.
     */
    public SQLiteDatabase getDatabase()
    {
    	if(myDatabase==null)
    	{
    		try {
				myDatabase = getWritableDatabase();
			} catch (SQLiteException e) {
				e.printStackTrace();
			} finally{
				if (myDatabase==null)
					myDatabase=getWritableDatabase();
			}
    	}
    	return myDatabase;
    }
    
    /////////////////////////////DB_INFO///////////////////////////////
	
    public ArrayList<DbInfo> getAllDbInfo()
    {
    	ArrayList<DbInfo> tempList = new ArrayList<DbInfo>();
    	if(getDatabase()==null)
    		return tempList;
    	// Every row is read, unordered; value is read as a string even when the stored value is
    	// numeric.
    	Cursor c = getDatabase().rawQuery("SELECT * FROM db_info", null);
    	
    	if(c==null)
    		return tempList;
	  	while(c.moveToNext())
  		{ 
	  		// getColumnIndex returns -1 when the result has no such column, so each field falls
	  		// back to 0 or an empty string instead of throwing; the readers below use the same
	  		// fallback.
	  		int id = c.getColumnIndex("_id"); 
	  		
	  		if(id == -1)
	  		{
	  			id = 0;
	  		}
	  			else
	  			{
	  				id = c.getInt(c.getColumnIndex("_id"));
	  			}
	  		int temp0 = c.getColumnIndex("key"); 
	  		String key;
	  		if(temp0 == -1)
		  		{
	  			key = "";
		  		}
		  			else
		  			{
		  				key = c.getString(c.getColumnIndex("key"));
		  			}
	  			
	  		int temp1 = c.getColumnIndex("value"); 
	  		String value;
	  		if(temp1 == -1)
	  		{
	  			value = "";
	  		}
	  			else
	  			{
	  				value = c.getString(c.getColumnIndex("value"));
	  			}

	  		DbInfo dbinfo = new DbInfo(id, key, value);
	  		tempList.add(dbinfo);
  		}
	  	c.close();
    	return tempList;
    		
    }
   
    
    /**
     * Only updates an existing row with this key; an unknown key inserts nothing and changes no
     * row.
     */
    public void setDbInfo(String key, int value)
    {
    	if(getDatabase()==null)
    		return;
    	ContentValues cv = new ContentValues();
    	cv.put("value", value);
    	getDatabase().update("db_info", cv, "key=?", new String[]{key});
      
    }
    
    
    /**
     * Converts text from an import into an int. Example: "TRUE" stores 1, "false" stores 0, "28"
     * stores 28, and text such as "abc" throws NumberFormatException from parseInt.
     */
    public void setDbInfo(DbInfo dbinfo)
    {
    	Log.d("setDbInfo", "key->"+dbinfo.getKey());
    	Log.d("setDbInfo", "value->"+dbinfo.getValue());
    	String val = dbinfo.getValue();
    	if(val.equalsIgnoreCase("true"))
    		setDbInfo(dbinfo.getKey(),1);
    	else
    		if(val.equalsIgnoreCase("false"))
    			setDbInfo(dbinfo.getKey(),0);
    	else
    		setDbInfo(dbinfo.getKey(),Integer.parseInt(dbinfo.getValue()));
    }

	
    /**
     * Returns -1 when no database is available, no row has the key, or the result lacks the value
     * column; otherwise the stored text is parsed, so a row holding "28" gives 28 and non-numeric
     * text throws NumberFormatException.
     */
    public int getDbInfo(String key)
    {
    	int val = -1;
    	if(getDatabase()==null)
    	{
    		return val;
    	}
    	// The key is bound as a parameter, so any key text is matched literally.
    	Cursor c = getDatabase().rawQuery("SELECT value FROM db_info WHERE key= ?", new String[]{key});
    	if((c==null)||(!c.moveToNext()))
    	{
    		c.close();
    		return val;
    	}
    		String temp;
    		if(c.getColumnIndex("value") == -1)
    		{
    			temp = "-1";
    		}
    			else
    			{
    				temp = c.getString(c.getColumnIndex("value"));
    			}
    		
    		c.close();
    		// The cursor is closed before parsing, so a parse failure does not leave it open.
    		val = Integer.parseInt(temp);
    	return val;
    }
    
    /////////////////////mood_items
    public ArrayList<MoodItems> getAllMoodItems()
    {
    	// Link rows between a note id and a mood id, returned in table order.
    	ArrayList<MoodItems> tempList = new ArrayList<MoodItems>();
    	if(getDatabase()==null)
    		return tempList;
    	Cursor c = getDatabase().rawQuery("SELECT * from mood_items", null);
    	
    	if(c==null)
    		return tempList;
	  	while(c.moveToNext())
  		{ 
	  		int temp3 = c.getColumnIndex("_id"); 
	  		int id;
	  		if(temp3 == -1)
	  		{
	  			id = 0;
	  		}
	  			else
	  			{
	  				id = c.getInt(c.getColumnIndex("_id"));
	  			}
	  		
	  		int temp1 = c.getColumnIndex("ptnote_id"); 
	  		int ptnote_id;
	  		if(temp1 == -1)
	  		{
	  			ptnote_id = 0;
	  		}
	  			else
	  			{
	  				ptnote_id = c.getInt(c.getColumnIndex("ptnote_id"));
	  			}
	  		
	  		int temp2 = c.getColumnIndex("mood_id"); 
	  		int mood_id;
	  		if(temp2 == -1)
	  		{
	  			mood_id = 0;
	  		}
	  			else
	  			{
	  				mood_id = c.getInt(c.getColumnIndex("mood_id"));
	  			}
	  		
	  		MoodItems moodItem = new MoodItems(id, ptnote_id, mood_id);
	  		tempList.add(moodItem);
  		}
	  	c.close();
    	return tempList;
    		
    }
    
    
    
////////////////////////////Moods/////////////////////////////
    
	/**
	 * Get all moods from db. (ORDER BY name)
	 */
	public ArrayList<Moods> getAllMoods() {
		ArrayList<Moods> tempList = new ArrayList<Moods>();
		if(getDatabase()==null)return tempList;
		// Plain ORDER BY name uses SQLite's default binary collation, so uppercase names sort
		// before lowercase ones: "Zen" comes before "calm" here.
		Cursor c = getDatabase().rawQuery("SELECT * from moods ORDER BY name", null);
		if(c==null)
			return tempList;
	  	while(c.moveToNext())
  		{ 
	  		int temp3 = c.getColumnIndex("_id"); 
	  		int id;
	  		if(temp3 == -1){
	  			id = 0;
	  		} else {
	  			id = c.getInt(c.getColumnIndex("_id"));
	  		}
	  		
	  		int temp0 = c.getColumnIndex("name"); 
	  		String name;
	  		if(temp0 == -1){
	  			name = "";
	  		} else {
	  			name = c.getString(c.getColumnIndex("name"));
	  		}
  			
	  		int temp1 = c.getColumnIndex("hidden"); 
	  		int hidden;
	  		if(temp1== -1) {
	  			hidden = 0;
	  		} else {
	  			hidden = c.getInt(c.getColumnIndex("hidden"));
	  		}
	  		
	  		int temp2 = c.getColumnIndex("custom"); 
	  		int custom;
	  		if(temp2== -1) {
	  			custom = 0;
	  		} else {
	  			custom = c.getInt(c.getColumnIndex("custom"));
	  		}
	  		
	  		int temp4 = c.getColumnIndex("image_name"); 
	  		String image;
	  		if(temp4 == -1) {
	  			image = "";
	  		} else {
	  			image = c.getString(c.getColumnIndex("image_name"));
	  		}

	  		Moods mood = new Moods(id, name, hidden, custom, image);
	  		tempList.add(mood);
  		}
		c.close();
    	return tempList;
	}
	
	/**
	 * Get all visible moods from db. (WHERE hidden = 0) (ORDER BY name COLLATE NOCASE)
	 */
	public ArrayList<Moods> getAllVisibleMoods() {
		ArrayList<Moods> tempList = new ArrayList<Moods>();
		if(getDatabase()==null)return tempList;
		// Hidden rows are excluded and NOCASE ignores letter case, so "calm" sorts before "Zen";
		// any hidden value other than 0 keeps a mood out of this list.
		Cursor c = getDatabase().rawQuery("SELECT * from moods WHERE hidden=0 ORDER BY name COLLATE NOCASE", null);
		
		if(c==null)
			return tempList;
	  	while(c.moveToNext())
  		{ 
	  		int temp3 = c.getColumnIndex("_id"); 
	  		int id;
	  		if(temp3 == -1)
	  		{
	  			id = 0;
	  		}
	  			else
	  			{
	  				id = c.getInt(c.getColumnIndex("_id"));
	  			}
	  		
	  		int temp0 = c.getColumnIndex("name"); 
	  		String name;
	  		if(temp0 == -1)
	  		{
	  			name = "";
	  		}
	  			else
	  			{
	  				name = c.getString(c.getColumnIndex("name"));
	  			}
  			
	  		int temp1 = c.getColumnIndex("hidden"); 
	  		int hidden;
	  		if(temp1== -1)
	  		{
	  			hidden = 0;
	  		}
	  			else
	  			{
	  				hidden = c.getInt(c.getColumnIndex("hidden"));
	  			}
	  		int temp2 = c.getColumnIndex("custom"); 
	  		int custom;
	  		if(temp2== -1)
	  		{
	  			custom = 0;
	  		}
	  			else
	  			{
	  				custom = c.getInt(c.getColumnIndex("custom"));
	  			}
	  		int temp4 = c.getColumnIndex("image_name"); 
	  		String image;
	  		if(temp4== -1)
	  		{
	  			image = "";
	  		}
	  			else
	  			{
	  				image = c.getString(c.getColumnIndex("image_name"));
	  			}
	  				  		
	  		Moods mood = new Moods(id, name, hidden, custom, image);
	  		tempList.add(mood);
  		}
	  	c.close();
    	return tempList;
	}


////////////////// periods //////////////////

	/**
	 * Get all periods from db. (ORDER BY yyyymmdd ASC)
	 */
	public ArrayList<Periods> getAllPeriods() {
		ArrayList<Periods> tempList = new ArrayList<Periods>();
		if(getDatabase()==null)return tempList;
		// yyyymmdd is a number such as year times 10000 plus month times 100 plus day, so numeric
		// order is calendar order.
		Cursor c = getDatabase().rawQuery("SELECT * from periods ORDER BY yyyymmdd ASC", null);
	
		if(c==null)
			return tempList;
	  	while(c.moveToNext())
  		{ 
	  		int temp2 = c.getColumnIndex("_id"); 
	  		int id;
	  		if(temp2 == -1)
	  		{
	  			id = 0;
	  		}
	  			else
	  			{
	  				id = c.getInt(c.getColumnIndex("_id"));
	  			}
  			
	  		int temp0 = c.getColumnIndex("type"); 
	  		int type;
	  		if(temp0 == -1)
	  		{
	  			type = 0;
	  		}
	  			else
	  			{
	  				type = c.getInt(c.getColumnIndex("type"));
	  			}
 			
	  		int temp1 = c.getColumnIndex("date"); 
	  		double date;
	  		if(temp1== -1)
	  		{
	  			date = 0;
	  		}
	  			else
	  			{
	  				// Rows written by insertPeriod get no date value; a NULL read with getDouble
	  				// comes back as 0.
	  				date = c.getDouble(c.getColumnIndex("date"));
	  			}
	  		
 			
   			int temp3 = c.getColumnIndex("yyyymmdd"); 
   			int yyyymmdd;
	  		if(temp3== -1)
	  		{
	  			yyyymmdd = 0;
	  		}
	  			else
	  			{
	  				yyyymmdd = c.getInt(c.getColumnIndex("yyyymmdd"));
	  			}
	  		
	  		// Built with the row's _id, unlike getPeriodForDay, so these objects can be passed to
	  		// updatePeriodById.
	  		Periods period = new Periods(id, type, date, yyyymmdd);
	  		tempList.add(period);

  		}
	  	c.close();
    	return tempList;
	}
	
	/**
	 * Get all periods from db. (ORDER BY yyyymmdd DESC)
	 */
	public ArrayList<Periods> getAllPeriodsDesc() {
		ArrayList<Periods> tempList = new ArrayList<Periods>();
		if(getDatabase()==null)return tempList;
		// Same mapping as getAllPeriods with newest day first; rows on the same day come in no
		// defined order.
		Cursor c = getDatabase().rawQuery("SELECT * from periods ORDER BY yyyymmdd DESC", null);
	
		if(c==null)
			return tempList;
	  	while(c.moveToNext())
  		{ 
	  		int temp2 = c.getColumnIndex("_id"); 
	  		int id;
	  		if(temp2 == -1)
	  		{
	  			id = 0;
	  		}
	  			else
	  			{
	  				id = c.getInt(c.getColumnIndex("_id"));
	  			}
  			
	  		int temp0 = c.getColumnIndex("type"); 
	  		int type;
	  		if(temp0 == -1)
	  		{
	  			type = 0;
	  		}
	  			else
	  			{
	  				type = c.getInt(c.getColumnIndex("type"));
	  			}
 			
	  		int temp1 = c.getColumnIndex("date"); 
	  		double date;
	  		if(temp1== -1)
	  		{
	  			date = 0;
	  		}
	  			else
	  			{
	  				date = c.getDouble(c.getColumnIndex("date"));
	  			}
	  		
	  		
	  		int temp3 = c.getColumnIndex("yyyymmdd"); 
	  		int yyyymmdd;
	  		if(temp3== -1)
	  		{
	  			yyyymmdd = 0;
	  		}
	  			else
	  			{
	  				yyyymmdd = c.getInt(c.getColumnIndex("yyyymmdd"));
	  			}
	  		
   			
	  		Periods period = new Periods(id, type, date, yyyymmdd);
	  		tempList.add(period);

  		}
	  	c.close();
    	return tempList;
	}

	
	/**
	 * Get all start periods (type = 0) between two dates. (ORDER BY yyyymmdd)
	 * 
	 * @param startYyyymmdd
	 *            : Start date (yyyymmdd)
	 * @param endYyyymmdd
	 *            : End date (yyyymmdd)
	 */
	public ArrayList<Periods> getStartPeriodsBetween(int startYyyymmdd, int endYyyymmdd) {
		ArrayList<Periods> tempList = new ArrayList<Periods>();
		if(getDatabase()==null)
			return tempList;
		// BETWEEN includes both bounds, so a start or end day equal to a bound is returned; a
		// start bound after the end bound gives an empty list.
		Cursor c = getDatabase().query("periods", null, "type=0 AND yyyymmdd BETWEEN ? AND ?",
				new String[] { Integer.toString(startYyyymmdd), Integer.toString(endYyyymmdd) }, null, null,
				"yyyymmdd");
		
		if(c==null)
			return tempList;
		while (c.moveToNext()) {

			int temp2 = c.getColumnIndex("_id"); 
	  		int id;
	  		if (temp2 == -1) {
	  			id = 0;
	  		} else {
	  			id = c.getInt(c.getColumnIndex("_id"));
	  		}
  			
	  		int temp0 = c.getColumnIndex("type"); 
	  		int type;
	  		if (temp0 == -1) {
	  			type = 0;
	  		} else {
	  			type = c.getInt(c.getColumnIndex("type"));
	  		}
 			
	  		int temp1 = c.getColumnIndex("date"); 
	  		double date;
	  		if (temp1== -1) {
	  			date = 0;
	  		} else {
	  			date = c.getDouble(c.getColumnIndex("date"));
	  		}
	  		
	  		int temp3 = c.getColumnIndex("yyyymmdd"); 
	  		int yyyymmdd;
	  		if (temp3== -1) {
	  			yyyymmdd = 0;
	  		} else {
	  			yyyymmdd = c.getInt(c.getColumnIndex("yyyymmdd"));
	  		}
	  		
	  		Periods period = new Periods(id, type, date, yyyymmdd);
	  		tempList.add(period);
	  		
		}
		c.close();
		return tempList;
	}
	
	/**
	 * Get all start periods (type = 0) between two dates. (ORDER BY yyyymmdd DESC)
	 * 
	 * @param startYyyymmdd
	 *            : Start date (yyyymmdd)
	 * @param endYyyymmdd
	 *            : End date (yyyymmdd)
	 */
	public ArrayList<Periods> getStartPeriodsBetweenDesc(int startYyyymmdd, int endYyyymmdd) {
		ArrayList<Periods> tempList = new ArrayList<Periods>();
		if(getDatabase()==null)
			return tempList;
		// Same filter as getStartPeriodsBetween, newest first.
		Cursor c = getDatabase().query("periods", null, "type=0 AND yyyymmdd BETWEEN ? AND ?",
				new String[] { Integer.toString(startYyyymmdd), Integer.toString(endYyyymmdd) }, null, null,
				"yyyymmdd DESC");
		
		if(c==null)
			return tempList;
		while (c.moveToNext()) {

			int temp2 = c.getColumnIndex("_id"); 
	  		int id;
	  		if (temp2 == -1) {
	  			id = 0;
	  		} else {
	  			id = c.getInt(c.getColumnIndex("_id"));
	  		}
  			
	  		int temp0 = c.getColumnIndex("type"); 
	  		int type;
	  		if (temp0 == -1) {
	  			type = 0;
	  		} else {
	  			type = c.getInt(c.getColumnIndex("type"));
	  		}
 			
	  		int temp1 = c.getColumnIndex("date"); 
	  		double date;
	  		if (temp1== -1) {
	  			date = 0;
	  		} else {
	  			date = c.getDouble(c.getColumnIndex("date"));
	  		}

	  		int temp3 = c.getColumnIndex("yyyymmdd"); 
	  		int yyyymmdd;
	  		if (temp3== -1) {
	  			yyyymmdd = 0;
	  		} else {
	  			yyyymmdd = c.getInt(c.getColumnIndex("yyyymmdd"));
	  		}
	  		
	  		Periods period = new Periods(id, type, date, yyyymmdd);
	  		tempList.add(period);
	  		
		}
		c.close();
		return tempList;
	}
	/**
	 * Get all start periods and pregnancies (type = 0 OR type = 3) between two dates. (ORDER BY yyyymmdd DESC)
	 * 
	 * @param startYyyymmdd
	 *            : Start date (yyyymmdd)
	 * @param endYyyymmdd
	 *            : End date (yyyymmdd)
	 */
	public ArrayList<Periods> getStartPeriodsWithPregBetweenDesc(int startYyyymmdd, int endYyyymmdd) {
		ArrayList<Periods> tempList = new ArrayList<Periods>();
		if(getDatabase()==null)
			return tempList;
		// Pregnancy rows (type 3) count as starts here, so a pregnancy falls in the same range and
		// order as ordinary starts.
		Cursor c = getDatabase().query("periods", null, "(type=0 OR type=3) AND yyyymmdd BETWEEN ? AND ?",
				new String[] { Integer.toString(startYyyymmdd), Integer.toString(endYyyymmdd) }, null, null,
				"yyyymmdd DESC");
		
		if(c==null)
			return tempList;
		while (c.moveToNext()) {

			int temp2 = c.getColumnIndex("_id"); 
	  		int id;
	  		if (temp2 == -1) {
	  			id = 0;
	  		} else {
	  			id = c.getInt(c.getColumnIndex("_id"));
	  		}
  			
	  		int temp0 = c.getColumnIndex("type"); 
	  		int type;
	  		if (temp0 == -1) {
	  			type = 0;
	  		} else {
	  			type = c.getInt(c.getColumnIndex("type"));
	  		}
 			
	  		int temp1 = c.getColumnIndex("date"); 
	  		double date;
	  		if (temp1== -1) {
	  			date = 0;
	  		} else {
	  			date = c.getDouble(c.getColumnIndex("date"));
	  		}

	  		int temp3 = c.getColumnIndex("yyyymmdd"); 
	  		int yyyymmdd;
	  		if (temp3== -1) {
	  			yyyymmdd = 0;
	  		} else {
	  			yyyymmdd = c.getInt(c.getColumnIndex("yyyymmdd"));
	  		}
	  		
	  		Periods period = new Periods(id, type, date, yyyymmdd);
	  		tempList.add(period);
	  		
		}
		c.close();
		return tempList;
	}

	/**
	 * Get the latest period entry, start (type = 0) or end (type = 1).
	 */
	public Periods getLastPeriod() {
		// Looks up the newest start and the newest end separately, each query limited to one row,
		// then keeps the later of the two. Types 3 and 4 are not considered.
		Periods period = null;
		Periods period0= null;
		Periods period1=null;
		if(getDatabase()==null)
			return period;
		// LIMIT 1 after ORDER BY yyyymmdd DESC gives the newest type 0 row, or none.
		Cursor c = getDatabase().query("periods", null, "type=0", null, null, null, "yyyymmdd DESC","1");
		if (c==null)
			return period;
		while (c.moveToNext()) {

			int temp2 = c.getColumnIndex("_id"); 
	  		int id;
	  		if (temp2 == -1) {
	  			id = 0;
	  		} else {
	  			id = c.getInt(c.getColumnIndex("_id"));
	  		}
  			
	  		int temp0 = c.getColumnIndex("type"); 
	  		int type;
	  		if (temp0 == -1) {
	  			type = 0;
	  		} else {
	  			type = c.getInt(c.getColumnIndex("type"));
	  		}
 			
	  		int temp1 = c.getColumnIndex("date"); 
	  		double date;
	  		if (temp1== -1) {
	  			date = 0;
	  		} else {
	  			date = c.getDouble(c.getColumnIndex("date"));
	  		}
	  		
	  		int temp3 = c.getColumnIndex("yyyymmdd"); 
	  		int yyyymmdd;
	  		if (temp3== -1) {
	  			yyyymmdd = 0;
	  		} else {
	  			yyyymmdd = c.getInt(c.getColumnIndex("yyyymmdd"));
	  		}
	  		
	  		period0 =  new Periods(id, type, date, yyyymmdd);
	  		// period is set here so that a start is returned when no end row exists.
	  		period = period0;
		}
		c.close();
		// When an end row exists it overwrites period, which is what is returned if there was no
		// start.
		c = getDatabase().query("periods", null, "type=1", null, null, null, "yyyymmdd DESC","1");
		if (c==null)
			return period;
		while (c.moveToNext()) {

			int temp2 = c.getColumnIndex("_id"); 
	  		int id;
	  		if (temp2 == -1) {
	  			id = 0;
	  		} else {
	  			id = c.getInt(c.getColumnIndex("_id"));
	  		}
  			
	  		int temp0 = c.getColumnIndex("type"); 
	  		int type;
	  		if (temp0 == -1) {
	  			type = 0;
	  		} else {
	  			type = c.getInt(c.getColumnIndex("type"));
	  		}
 			
	  		int temp1 = c.getColumnIndex("date"); 
	  		double date;
	  		if (temp1== -1) {
	  			date = 0;
	  		} else {
	  			date = c.getDouble(c.getColumnIndex("date"));
	  		}
	  		
	  		int temp3 = c.getColumnIndex("yyyymmdd"); 
	  		int yyyymmdd;
	  		if (temp3== -1) {
	  			yyyymmdd = 0;
	  		} else {
	  			yyyymmdd = c.getInt(c.getColumnIndex("yyyymmdd"));
	  		}
	  		
	  		period1 =  new Periods(id, type, date, yyyymmdd);
	  		// With only an end row, period0 stays null and this end is the result.
	  		period = period1;
		}
		c.close();
		
		// The else branches bind to the inner if, so the whole comparison runs only when both rows
		// were found. Example: start on day D and end on D plus 4 returns the end; start and end
		// on the same day also return the end.
		if(period0!=null&&period1!=null)
		if(period0.getYyyymmdd()>period1.getYyyymmdd())
		{
			period=period0;
		}
		else
		if(period1.getYyyymmdd()>period0.getYyyymmdd())
		{
			period=period1;
		}
		else
		{
			period=period1;
		}
		
		return period;
	}
	
	/**
	 * Get the last period start or pregnancy (type = 0 OR type = 3).
	 */
	public Periods getLastStartPeriod() {
		Periods period = null;
		if(getDatabase()==null)
			return period;
		// Newest row of type 0 or 3, so a pregnancy newer than the last start is returned instead
		// of that start.
		Cursor c = getDatabase().query("periods", null, "type=0 OR type=3", null, null, null, "yyyymmdd DESC","1");
		if (c==null)
			return period;
		while (c.moveToNext()) {

			int temp2 = c.getColumnIndex("_id"); 
	  		int id;
	  		if (temp2 == -1) {
	  			id = 0;
	  		} else {
	  			id = c.getInt(c.getColumnIndex("_id"));
	  		}
  			
	  		int temp0 = c.getColumnIndex("type"); 
	  		int type;
	  		if (temp0 == -1) {
	  			type = 0;
	  		} else {
	  			type = c.getInt(c.getColumnIndex("type"));
	  		}
 			
	  		int temp1 = c.getColumnIndex("date"); 
	  		double date;
	  		if (temp1== -1) {
	  			date = 0;
	  		} else {
	  			date = c.getDouble(c.getColumnIndex("date"));
	  		}
	  		
	  		int temp3 = c.getColumnIndex("yyyymmdd"); 
	  		int yyyymmdd;
	  		if (temp3== -1) {
	  			yyyymmdd = 0;
	  		} else {
	  			yyyymmdd = c.getInt(c.getColumnIndex("yyyymmdd"));
	  		}
	  		
	  		period =  new Periods(id, type, date, yyyymmdd);
		}
		c.close();
		return period;
	}
	
	/**
	 * Newest pregnancy (type 3) row, or null when there is none or no database.
	 */
	public Periods getLastPregnancy() {
		Periods pregnancy = null;
		if(getDatabase()==null)
			return pregnancy;
		Cursor c = getDatabase().query("periods", null, "type=3", null, null, null, "yyyymmdd DESC","1");
		if (c==null)
			return pregnancy;
		while (c.moveToNext()) {

			int temp2 = c.getColumnIndex("_id"); 
	  		int id;
	  		if (temp2 == -1) {
	  			id = 0;
	  		} else {
	  			id = c.getInt(c.getColumnIndex("_id"));
	  		}
  			
	  		int temp0 = c.getColumnIndex("type"); 
	  		int type;
	  		if (temp0 == -1) {
	  			type = 0;
	  		} else {
	  			type = c.getInt(c.getColumnIndex("type"));
	  		}
 			
	  		int temp1 = c.getColumnIndex("date"); 
	  		double date;
	  		if (temp1== -1) {
	  			date = 0;
	  		} else {
	  			date = c.getDouble(c.getColumnIndex("date"));
	  		}
	  		
	  		int temp3 = c.getColumnIndex("yyyymmdd"); 
	  		int yyyymmdd;
	  		if (temp3== -1) {
	  			yyyymmdd = 0;
	  		} else {
	  			yyyymmdd = c.getInt(c.getColumnIndex("yyyymmdd"));
	  		}
	  		
	  		pregnancy =  new Periods(id, type, date, yyyymmdd);
		}
		c.close();
		return pregnancy;
	}

	
	/**
	 * Get last period (type=0) start date.
	 */
	public Periods getLastStartPeriodOnly() {
		Periods period = null;
		if(getDatabase()==null)
			return period;
		// Unlike getLastStartPeriod, pregnancies are ignored, so a newer pregnancy does not hide
		// an older start.
		Cursor c = getDatabase().query("periods", null, "type=0", null, null, null, "yyyymmdd DESC","1");
		if (c==null)
			return period;
		while (c.moveToNext()) {

			int temp2 = c.getColumnIndex("_id"); 
	  		int id;
	  		if (temp2 == -1) {
	  			id = 0;
	  		} else {
	  			id = c.getInt(c.getColumnIndex("_id"));
	  		}
  			
	  		int temp0 = c.getColumnIndex("type"); 
	  		int type;
	  		if (temp0 == -1) {
	  			type = 0;
	  		} else {
	  			type = c.getInt(c.getColumnIndex("type"));
	  		}
 			
	  		int temp1 = c.getColumnIndex("date"); 
	  		double date;
	  		if (temp1== -1) {
	  			date = 0;
	  		} else {
	  			date = c.getDouble(c.getColumnIndex("date"));
	  		}
	  		
	  		int temp3 = c.getColumnIndex("yyyymmdd"); 
	  		int yyyymmdd;
	  		if (temp3== -1) {
	  			yyyymmdd = 0;
	  		} else {
	  			yyyymmdd = c.getInt(c.getColumnIndex("yyyymmdd"));
	  		}
	  		
	  		period =  new Periods(id, type, date, yyyymmdd);
		}
		c.close();
		return period;
	}

	
	/**
	 * Get all start periods (type = 0). (ORDER BY yyyymmdd ASC)
	 */
	public ArrayList<Periods> getStartPeriodsAsc() {
		ArrayList<Periods> tempList = new ArrayList<Periods>();
		if(getDatabase()==null)
			return tempList;
		// Starts only (type 0), oldest first; pregnancies are excluded.
		Cursor c = getDatabase().rawQuery("SELECT * from periods WHERE type = 0 ORDER BY yyyymmdd ASC", null);
		
		if(c==null)
			return tempList;
		while (c.moveToNext()) {

			int temp2 = c.getColumnIndex("_id"); 
	  		int id;
	  		if (temp2 == -1) {
	  			id = 0;
	  		} else {
	  			id = c.getInt(c.getColumnIndex("_id"));
	  		}
  			
	  		int temp0 = c.getColumnIndex("type"); 
	  		int type;
	  		if (temp0 == -1) {
	  			type = 0;
	  		} else {
	  			type = c.getInt(c.getColumnIndex("type"));
	  		}
 			
	  		int temp1 = c.getColumnIndex("date"); 
	  		double date;
	  		if (temp1== -1) {
	  			date = 0;
	  		} else {
	  			date = c.getDouble(c.getColumnIndex("date"));
	  		}

	  		int temp3 = c.getColumnIndex("yyyymmdd"); 
	  		int yyyymmdd;
	  		if (temp3== -1) {
	  			yyyymmdd = 0;
	  		} else {
	  			yyyymmdd = c.getInt(c.getColumnIndex("yyyymmdd"));
	  		}
	  		
	  		Periods period = new Periods(id, type, date, yyyymmdd);
	  		tempList.add(period);
	  		
		}
		c.close();
		return tempList;
	}
	
	
	/**
	 * Get all manual ovulations (type = 4). (ORDER BY yyyymmdd ASC)
	 */
	public ArrayList<Periods> getManualOvulationsPeriods() {
		ArrayList<Periods> tempList = new ArrayList<Periods>();
		if(getDatabase()==null)
			return tempList;
		// Only type 4 rows, oldest first.
		Cursor c = getDatabase().rawQuery("SELECT * from periods WHERE type = 4 ORDER BY yyyymmdd ASC", null);
		
		if(c==null)
			return tempList;
		while (c.moveToNext()) {

			int temp2 = c.getColumnIndex("_id"); 
	  		int id;
	  		if (temp2 == -1) {
	  			id = 0;
	  		} else {
	  			id = c.getInt(c.getColumnIndex("_id"));
	  		}
  			
	  		int temp0 = c.getColumnIndex("type"); 
	  		int type;
	  		if (temp0 == -1) {
	  			type = 0;
	  		} else {
	  			type = c.getInt(c.getColumnIndex("type"));
	  		}
 			
	  		int temp1 = c.getColumnIndex("date"); 
	  		double date;
	  		if (temp1== -1) {
	  			date = 0;
	  		} else {
	  			date = c.getDouble(c.getColumnIndex("date"));
	  		}

	  		int temp3 = c.getColumnIndex("yyyymmdd"); 
	  		int yyyymmdd;
	  		if (temp3== -1) {
	  			yyyymmdd = 0;
	  		} else {
	  			yyyymmdd = c.getInt(c.getColumnIndex("yyyymmdd"));
	  		}
	  		
	  		Periods period = new Periods(id, type, date, yyyymmdd);
	  		tempList.add(period);
	  		
		}
		c.close();
		return tempList;
	}

	
	/**
	 * Get all end periods (type = 1). (ORDER BY yyyymmdd ASC)
	 */
	public ArrayList<Periods> getEndPeriodsAsc() {
		ArrayList<Periods> tempList = new ArrayList<Periods>();
		if(getDatabase()==null)
			return tempList;
		// Only type 1 rows, oldest first; the list pairs with getStartPeriodsAsc by date, not by
		// id.
		Cursor c = getDatabase().rawQuery("SELECT * from periods WHERE type = 1 ORDER BY yyyymmdd ASC", null);
		
		if(c==null)
			return tempList;
		while (c.moveToNext()) {

			int temp2 = c.getColumnIndex("_id"); 
	  		int id;
	  		if (temp2 == -1) {
	  			id = 0;
	  		} else {
	  			id = c.getInt(c.getColumnIndex("_id"));
	  		}
  			
	  		int temp0 = c.getColumnIndex("type"); 
	  		int type;
	  		if (temp0 == -1) {
	  			type = 0;
	  		} else {
	  			type = c.getInt(c.getColumnIndex("type"));
	  		}
 			
	  		int temp1 = c.getColumnIndex("date"); 
	  		double date;
	  		if (temp1== -1) {
	  			date = 0;
	  		} else {
	  			date = c.getDouble(c.getColumnIndex("date"));
	  		}

	  		int temp3 = c.getColumnIndex("yyyymmdd"); 
	  		int yyyymmdd;
	  		if (temp3== -1) {
	  			yyyymmdd = 0;
	  		} else {
	  			yyyymmdd = c.getInt(c.getColumnIndex("yyyymmdd"));
	  		}
	  		
	  		Periods period = new Periods(id, type, date, yyyymmdd);
	  		tempList.add(period);
	  		
		}
		c.close();
		return tempList;
	}

 
	
	/**
	 * Get all period starts with pregnancies (type = 0 OR type = 3). (ORDER BY yyyymmdd ASC)
	 */
	
	
	public ArrayList<Periods> getStartPeriodsWithPregnancyAsc() {
		ArrayList<Periods> tempList = new ArrayList<Periods>();
		if(getDatabase()==null)
			return tempList;
		// Starts and pregnancies together, oldest first.
		Cursor c = getDatabase().rawQuery("SELECT * from periods WHERE type = 0 OR type = 3 ORDER BY yyyymmdd ASC", null);
		
		if(c==null)
			return tempList;
		while (c.moveToNext()) {

			int temp2 = c.getColumnIndex("_id"); 
	  		int id;
	  		if (temp2 == -1) {
	  			id = 0;
	  		} else {
	  			id = c.getInt(c.getColumnIndex("_id"));
	  		}
  			
	  		int temp0 = c.getColumnIndex("type"); 
	  		int type;
	  		if (temp0 == -1) {
	  			type = 0;
	  		} else {
	  			type = c.getInt(c.getColumnIndex("type"));
	  		}
 			
	  		int temp1 = c.getColumnIndex("date"); 
	  		double date;
	  		if (temp1== -1) {
	  			date = 0;
	  		} else {
	  			date = c.getDouble(c.getColumnIndex("date"));
	  		}

	  		int temp3 = c.getColumnIndex("yyyymmdd"); 
	  		int yyyymmdd;
	  		if (temp3== -1) {
	  			yyyymmdd = 0;
	  		} else {
	  			yyyymmdd = c.getInt(c.getColumnIndex("yyyymmdd"));
	  		}
	  		
	  		Periods period = new Periods(id, type, date, yyyymmdd);
	  		tempList.add(period);
	  		
		}
		c.close();
		return tempList;
	}

/**
 * Get all start periods with pregnancy in desc order (type = 0 OR type = 3). (ORDER BY yyyymmdd DESC)
 */
	
	public ArrayList<Periods> getStartPeriodsDesc() {
		ArrayList<Periods> tempList = new ArrayList<Periods>();
		if(getDatabase()==null)
			return tempList;
		// Despite the name, pregnancies (type 3) are included along with starts.
		Cursor c = getDatabase().rawQuery("SELECT * from periods WHERE type = 0 OR type = 3 ORDER BY yyyymmdd DESC", null);
		
		if(c==null)
			return tempList;
		while (c.moveToNext()) {

			int temp2 = c.getColumnIndex("_id"); 
	  		int id;
	  		if (temp2 == -1) {
	  			id = 0;
	  		} else {
	  			id = c.getInt(c.getColumnIndex("_id"));
	  		}
  			
	  		int temp0 = c.getColumnIndex("type"); 
	  		int type;
	  		if (temp0 == -1) {
	  			type = 0;
	  		} else {
	  			type = c.getInt(c.getColumnIndex("type"));
	  		}
 			
	  		int temp1 = c.getColumnIndex("date"); 
	  		double date;
	  		if (temp1== -1) {
	  			date = 0;
	  		} else {
	  			date = c.getDouble(c.getColumnIndex("date"));
	  		}

	  		int temp3 = c.getColumnIndex("yyyymmdd"); 
	  		int yyyymmdd;
	  		if (temp3== -1) {
	  			yyyymmdd = 0;
	  		} else {
	  			yyyymmdd = c.getInt(c.getColumnIndex("yyyymmdd"));
	  		}
	  		
	  		Periods period = new Periods(id, type, date, yyyymmdd);
	  		tempList.add(period);
	  		
		}
		c.close();
		return tempList;
	}
	/**
	 * Get all start periods without pregnancies (type = 0). (ORDER BY yyyymmdd DESC)
	 */
		
		public ArrayList<Periods> getStartPeriodsDescOld() {
			ArrayList<Periods> tempList = new ArrayList<Periods>();
			if(getDatabase()==null)
				return tempList;
			// Starts only (type 0), newest first; getStartPeriodsDesc is the variant that also
			// includes pregnancies.
			Cursor c = getDatabase().rawQuery("SELECT * from periods WHERE type = 0 ORDER BY yyyymmdd DESC", null);
			
			if(c==null)
				return tempList;
			while (c.moveToNext()) {

				int temp2 = c.getColumnIndex("_id"); 
		  		int id;
		  		if (temp2 == -1) {
		  			id = 0;
		  		} else {
		  			id = c.getInt(c.getColumnIndex("_id"));
		  		}
	  			
		  		int temp0 = c.getColumnIndex("type"); 
		  		int type;
		  		if (temp0 == -1) {
		  			type = 0;
		  		} else {
		  			type = c.getInt(c.getColumnIndex("type"));
		  		}
	 			
		  		int temp1 = c.getColumnIndex("date"); 
		  		double date;
		  		if (temp1== -1) {
		  			date = 0;
		  		} else {
		  			date = c.getDouble(c.getColumnIndex("date"));
		  		}

		  		int temp3 = c.getColumnIndex("yyyymmdd"); 
		  		int yyyymmdd;
		  		if (temp3== -1) {
		  			yyyymmdd = 0;
		  		} else {
		  			yyyymmdd = c.getInt(c.getColumnIndex("yyyymmdd"));
		  		}
		  		
		  		Periods period = new Periods(id, type, date, yyyymmdd);
		  		tempList.add(period);
		  		
			}
			c.close();
			return tempList;
		}
		/**
		 * Get all end periods (type = 1) between two dates. (ORDER BY yyyymmdd)
		 */
		public ArrayList<Periods> getEndPeriodsBetween(int startYyyymmdd, int endYyyymmdd) {
			ArrayList<Periods> tempList = new ArrayList<Periods>();
			if(getDatabase()==null)
				return tempList;
			// Inclusive range over end rows, oldest first.
			Cursor c = getDatabase().query("periods", null, "type=1 AND yyyymmdd BETWEEN ? AND ?",
					new String[] { Integer.toString(startYyyymmdd), Integer.toString(endYyyymmdd) }, null, null,
					"yyyymmdd");
			if(c==null)
				return tempList;
			while (c.moveToNext()) {

				int temp2 = c.getColumnIndex("_id"); 
		  		int id;
		  		if (temp2 == -1) {
		  			id = 0;
		  		} else {
		  			id = c.getInt(c.getColumnIndex("_id"));
		  		}
	  			
		  		int temp0 = c.getColumnIndex("type"); 
		  		int type;
		  		if (temp0 == -1) {
		  			type = 0;
		  		} else {
		  			type = c.getInt(c.getColumnIndex("type"));
		  		}
	 			
		  		int temp1 = c.getColumnIndex("date"); 
		  		double date;
		  		if (temp1== -1) {
		  			date = 0;
		  		} else {
		  			date = c.getDouble(c.getColumnIndex("date"));
		  		}
		  		
		  		int temp3 = c.getColumnIndex("yyyymmdd"); 
		  		int yyyymmdd;
		  		if (temp3== -1) {
		  			yyyymmdd = 0;
		  		} else {
		  			yyyymmdd = c.getInt(c.getColumnIndex("yyyymmdd"));
		  		}
		  		
		  		Periods period = new Periods(id, type, date, yyyymmdd);
		  		tempList.add(period);
		  		
			}
			c.close();
			return tempList;
		}

	/**
	 * this method computes the number of days between the yyyymmdd in parameter
	 * and the closest earlier period start
	 * 
	 * @param yyyymmdd
	 * @return period length
	 */
	public String getNextPeriodSpan(int yyyymmdd) {
		// Returns the number of days, as text, from the nearest earlier start or pregnancy to the
		// given day, or an empty string when there is none. Rows on or after the day are skipped,
		// so the span is never 0; a day 28 days after a start gives "28".
		if (getDatabase() == null)
			return "";
		else {
			int previousYyyymmdd = 0;
			String periodLength = "";
			Cursor c = getDatabase()
					.rawQuery(
							"SELECT yyyymmdd from periods WHERE type = 0 OR type = 3 ORDER BY yyyymmdd DESC", null);
			if (c == null)
				return periodLength;
			else {
				while (c.moveToNext()) {
					if (c.getColumnIndex("yyyymmdd") == -1) {
						previousYyyymmdd = 0;
					} else {
						previousYyyymmdd = c.getInt(c.getColumnIndex("yyyymmdd"));
					}
					// Rows come newest first, so later starts are skipped until the first strictly
					// earlier one.
					if (yyyymmdd <= previousYyyymmdd) {
						continue;
					}
					// Both days are turned into calendars by CalendarView.getCalendarFromYyyymmdd
					// and compared in milliseconds.
					long timestampCurrent = CalendarView.getCalendarFromYyyymmdd(yyyymmdd).getTimeInMillis();
					long timestampPrev = CalendarView.getCalendarFromYyyymmdd(previousYyyymmdd).getTimeInMillis();
					// The millisecond difference is divided down to days and rounded, so a span
					// that is an hour short or long, e.g. 27.96 days, still counts as 28.
					periodLength = Integer
							.toString((int) Math
									.round(((timestampCurrent - timestampPrev) / 1000) * 1.0 / 60.0 / 60.0 / 24.0));
					// rows are descending, so the first earlier start is the closest one
					break;
				}
				// Reached both after the break and when the loop runs out, so the cursor is closed
				// on both paths.
				c.close();
				return periodLength;
			}
		}
	}
	
	
	

		
/////////////////////////ptnotes///////////////////////

	/**
	 * Get all ptnotes (without ordering).
	 */
	public ArrayList<Ptnotes> getAllPtnotes() {
		ArrayList<Ptnotes> tempList = new ArrayList<Ptnotes>();
		if(getDatabase()==null)
			return tempList;
		// Reads the separate ptnotes table, which has only date, intimate and yyyymmdd columns;
		// the Ptnotes2 methods use ptnotes2.
		Cursor c = getDatabase().rawQuery("SELECT * from ptnotes", null);
		
		if(c==null)
			return tempList;
	  	while(c.moveToNext())
  		{ 
	  		int temp3 = c.getColumnIndex("_id"); 
	  		int id;
	  		if(temp3 == -1){
	  			id = 0;
	  		} else {
	  			id = c.getInt(c.getColumnIndex("_id"));
	  		}

	  		int temp4= c.getColumnIndex("date"); 
	  		double date;
	  		if(temp4 == -1) {
	  			date = 0;
	  		} else {
	  			date = c.getDouble(c.getColumnIndex("date"));
	  		}
	  		
	  		int temp0 = c.getColumnIndex("intimate"); 
	  		int intimate;
	  		if(temp0 == -1){
	  			intimate = 0;
	  		} else {
	  			intimate = c.getInt(c.getColumnIndex("intimate"));
	  		}
	  		
	  		int temp2 = c.getColumnIndex("yyyymmdd"); 
	  		int yyyymmdd;
	  		if(temp2 == -1) {
	  			yyyymmdd = 0;
	  		} else {
	  			yyyymmdd = c.getInt(c.getColumnIndex("yyyymmdd"));
	  		}

	  		Ptnotes ptnotes = new Ptnotes(id, date, intimate, yyyymmdd);
	  		tempList.add(ptnotes);
  		}
	  	c.close();
    	return tempList;
	}
    
/////////////////////////ptnotes2///////////////////////

	/**
	 * Get all ptnotes2 (without ordering). 
	 */
    public ArrayList<Ptnotes2> getAllPtnotes2()
    {
    	ArrayList<Ptnotes2> tempList = new ArrayList<Ptnotes2>();
    	if(getDatabase()==null)
    		return tempList;
    	// Every note row in table order; deleteCustomSymptomFromNotes, deleteCustomMoodsFromNotes
    	// and deletePillFromNotes all start from this list.
    	Cursor c = getDatabase().rawQuery("SELECT * from ptnotes2", null);
    	
    	if(c==null)
    		return tempList;
	  	while(c.moveToNext())
  		{ 
	  		int temp8 = c.getColumnIndex("_id"); 
	  		int id;
	  		if(temp8 == -1)
	  		{
	  			id = 0;
	  		}
	  			else
	  			{
	  				id = c.getInt(c.getColumnIndex("_id"));
	  			}
  			
	  		int temp0 = c.getColumnIndex("yyyymmdd"); 
	  		int yyyymmdd;
	  		if(temp0 == -1)
	  		{
	  			yyyymmdd = 0;
	  		}
	  			else
	  			{
	  				yyyymmdd = c.getInt(c.getColumnIndex("yyyymmdd"));
	  			}
 			
	  		int temp1 = c.getColumnIndex("intimate"); 
	  		int intimate;
	  		if(temp1== -1)
	  		{
	  			intimate = 0;
	  		}
	  			else
	  			{
	  				intimate = c.getInt(c.getColumnIndex("intimate"));
	  			}
	  		
   			int temp2 = c.getColumnIndex("remark"); 
   			String remark;
	  		if(temp2== -1)
	  		{
	  			remark = "";
	  		}
	  			else
	  			{
	  				remark = c.getString(c.getColumnIndex("remark"));
	  			}
	  		
	  		int temp3 = c.getColumnIndex("weight"); 
	  		float weight;
	  		if(temp3== -1)
	  		{
	  			weight = 0;
	  		}
	  			else
	  			{
	  				weight = c.getFloat(c.getColumnIndex("weight"));
	  			}
	  		
	  		int temp4 = c.getColumnIndex("temp"); 
	  		float temp;
	  		if(temp4== -1)
	  		{
	  			temp = 0;
	  		}
	  			else
	  			{
	  				temp = c.getFloat(c.getColumnIndex("temp"));
	  			}
	  		
	  		int temp5 = c.getColumnIndex("symptoms"); 
	  		String symptoms;
	  		if(temp5== -1)
	  		{
	  			symptoms = "";
	  		}
	  			else
	  			{
	  				symptoms = c.getString(c.getColumnIndex("symptoms"));
	  			}
	  		
	  		int temp6 = c.getColumnIndex("moods"); 
	  		String moods;
	  		if(temp6== -1)
	  		{
	  			moods = "";
	  		}
	  			else
	  			{
	  				moods = c.getString(c.getColumnIndex("moods"));
	  			}
	  		// A file that never gained the pills column gets an empty string here instead of a
	  		// missing-column error.
	  		int temp11 = c.getColumnIndex("pills"); 
	  		String pills;
	  		if(temp11== -1)
	  		{
	  			pills = "";
	  		}
	  			else
	  			{
	  				pills = c.getString(c.getColumnIndex("pills"));
	  			}
	  		
	  		int temp7 = c.getColumnIndex("cm"); 
	  		int cm;
	  		if(temp7== -1)
	  		{
	  			cm = 0;
	  		}
	  			else
	  			{
	  				cm = c.getInt(c.getColumnIndex("cm"));
	  			}
	  		
	  		int temp9 = c.getColumnIndex("co_position"); 
	  		int co_position;
	  		if(temp9== -1)
	  		{
	  			co_position = 0;
	  		}
	  			else
	  			{
	  				co_position = c.getInt(c.getColumnIndex("co_position"));
	  			}
	  		
	  		int temp10 = c.getColumnIndex("co_texture"); 
	  		int co_texture;
	  		if(temp10== -1)
	  		{
	  			co_texture = 0;
	  		}
	  			else
	  			{
	  				co_texture = c.getInt(c.getColumnIndex("co_texture"));
	  			}
	  		int temp13 = c.getColumnIndex("co_opening"); 
	  		int  co_opening;
	  		if(temp13== -1)
	  		{
	  			co_opening = 0;
	  		}
	  			else
	  			{
	  				co_opening = c.getInt(c.getColumnIndex("co_opening"));
	  			}
	  		
	  		// pill is the integer column added by updateto135, separate from the pills text column
	  		// read above.
	  		int temp12 = c.getColumnIndex("pill"); 
	  		int pill;
	  		if(temp12== -1)
	  		{
	  			pill = 0;
	  		}
	  			else
	  			{
	  				pill = c.getInt(c.getColumnIndex("pill"));
	  			}

	  		// Argument order is the same in all four places that build a Ptnotes2 here: pills text
	  		// before cm, and the integer pill last.
	  		Ptnotes2 ptnotes2 = new Ptnotes2(id, yyyymmdd, intimate, remark, weight, temp, symptoms, moods, pills, cm, co_position, co_texture, co_opening, pill);
	  		tempList.add(ptnotes2);
  		}
	  	c.close();
    	return tempList;
    		
    }
    
    /**
	 * Get all ptnotes2 between two dates. (ORDER BY yyyymmdd ASC)
	 * 
	 * @param startYyyymmdd
	 *            : Start date (yyyymmdd)
	 * @param endYyyymmdd
	 *            : End date (yyyymmdd)
	 */
    public ArrayList<Ptnotes2> getPtnotes2Between(int startYyyymmdd, int endYyyymmdd) {
		ArrayList<Ptnotes2> tempList = new ArrayList<Ptnotes2>();
		if(getDatabase()==null)
			return tempList;
    	// Same mapping as getAllPtnotes2 but limited to an inclusive day range and sorted oldest
    	// first.
    	Cursor c = getDatabase().query("ptnotes2", null, "yyyymmdd BETWEEN ? AND ?",
				new String[] { Integer.toString(startYyyymmdd), Integer.toString(endYyyymmdd) }, null, null,
				"yyyymmdd ASC");
    	
    	if(c==null)
    		return tempList;
	  	while(c.moveToNext())
  		{ 
	  		int temp8 = c.getColumnIndex("_id"); 
	  		int id;
	  		if(temp8 == -1) {
	  			id = 0;
	  		} else {
	  			id = c.getInt(c.getColumnIndex("_id"));
	  		}
  			
	  		int temp0 = c.getColumnIndex("yyyymmdd"); 
	  		int yyyymmdd;
	  		if(temp0 == -1) {
	  			yyyymmdd = 0;
	  		} else {
	  			yyyymmdd = c.getInt(c.getColumnIndex("yyyymmdd"));
	  		}
 			
	  		int temp1 = c.getColumnIndex("intimate"); 
	  		int intimate;
	  		if(temp1== -1) {
	  			intimate = 0;
	  		} else {
	  			intimate = c.getInt(c.getColumnIndex("intimate"));
	  		}
	  		
   			int temp2 = c.getColumnIndex("remark"); 
   			String remark;
	  		if(temp2== -1) {
	  			remark = "";
	  		} else {
	  			remark = c.getString(c.getColumnIndex("remark"));
	  		}
	  		
	  		int temp3 = c.getColumnIndex("weight"); 
	  		float weight;
	  		if(temp3== -1) {
	  			weight = 0;
	  		} else {
	  			weight = c.getFloat(c.getColumnIndex("weight"));
	  		}
	  		
	  		int temp4 = c.getColumnIndex("temp"); 
	  		float temp;
	  		if(temp4== -1)
	  		{
	  			temp = 0;
	  		}
	  			else
	  			{
	  				temp = c.getFloat(c.getColumnIndex("temp"));
	  			}
	  		
	  		int temp5 = c.getColumnIndex("symptoms"); 
	  		String symptoms;
	  		if(temp5== -1) {
	  			symptoms = "";
	  		} else {
	  			symptoms = c.getString(c.getColumnIndex("symptoms"));
	  		}
	  		
	  		int temp6 = c.getColumnIndex("moods"); 
	  		String moods;
	  		if(temp6== -1) {
	  			moods = "";
	  		} else {
	  			moods = c.getString(c.getColumnIndex("moods"));
	  		}
	  		
	  		int temp11 = c.getColumnIndex("pills"); 
	  		String pills;
	  		if(temp11== -1) {
	  			pills = "";
	  		} else {
	  			pills = c.getString(c.getColumnIndex("pills"));
	  		}
	  		
	  		int temp7 = c.getColumnIndex("cm"); 
	  		int cm;
	  		if(temp7== -1) {
	  			cm = 0;
	  		} else {
	  			cm = c.getInt(c.getColumnIndex("cm"));
	  		}
	  		
	  		int temp9 = c.getColumnIndex("co_position"); 
	  		int co_position;
	  		if(temp9== -1) {
	  			co_position = 0;
	  		} else {
	  			co_position = c.getInt(c.getColumnIndex("co_position"));
	  		}
	  		
	  		int temp10 = c.getColumnIndex("co_texture"); 
	  		int co_texture;
	  		if(temp10== -1) {
	  			co_texture = 0;
	  		} else {
	  			co_texture = c.getInt(c.getColumnIndex("co_texture"));
	  		}
	  		
	  		int temp13 = c.getColumnIndex("co_opening"); 
	  		int  co_opening;
	  		if(temp13== -1) {
	  			co_opening = 0;
	  		} else {
	  			co_opening = c.getInt(c.getColumnIndex("co_opening"));
	  		}
	  		
	  		int temp12 = c.getColumnIndex("pill"); 
	  		int pill;
	  		if(temp12== -1) {
	  			pill = 0;
	  		} else {
	  			pill = c.getInt(c.getColumnIndex("pill"));
	  		}

	  		Ptnotes2 ptnotes2 = new Ptnotes2(id, yyyymmdd, intimate, remark, weight, temp, symptoms, moods, pills, cm, co_position, co_texture, co_opening, pill);
	  		tempList.add(ptnotes2);
  		}
	  	c.close();
		return tempList;
	}
    
    /**
	 * Get all ptnotes between two dates (as map with the day as key). (ORDER BY yyyymmdd ASC)
	 * 
	 * @param startYyyymmdd
	 *            : Start date (yyyymmdd)
	 * @param endYyyymmdd
	 *            : End date (yyyymmdd)
	 */
	public Map<Integer, Ptnotes2> getPtnotes2ToMapBetween(int startYyyymmdd, int endYyyymmdd) {
		// Keys are the day numbers, so lookup by day is direct, but a HashMap does not keep the
		// ascending order of the query. If two rows share a day the one read later replaces the
		// earlier one.
		Map<Integer, Ptnotes2> tempList = new HashMap<Integer, Ptnotes2>();
		if(getDatabase()==null)
			return tempList;
		Cursor c = getDatabase().query("ptnotes2", null, "yyyymmdd BETWEEN ? AND ?",
				new String[] { Integer.toString(startYyyymmdd), Integer.toString(endYyyymmdd) }, null, null,
				"yyyymmdd ASC");

		if(c==null)
			return tempList;
		while (c.moveToNext()) {
			int temp8 = c.getColumnIndex("_id"); 
	  		int id;
	  		if(temp8 == -1) {
	  			id = 0;
	  		} else {
	  			id = c.getInt(c.getColumnIndex("_id"));
	  		}
  			
	  		int temp0 = c.getColumnIndex("yyyymmdd"); 
	  		int yyyymmdd;
	  		if(temp0 == -1) {
	  			yyyymmdd = 0;
	  		} else {
	  			yyyymmdd = c.getInt(c.getColumnIndex("yyyymmdd"));
	  		}
 			
	  		int temp1 = c.getColumnIndex("intimate"); 
	  		int intimate;
	  		if(temp1== -1) {
	  			intimate = 0;
	  		} else {
	  			intimate = c.getInt(c.getColumnIndex("intimate"));
	  		}
	  		
   			int temp2 = c.getColumnIndex("remark"); 
   			String remark;
	  		if(temp2== -1) {
	  			remark = "";
	  		} else {
	  			remark = c.getString(c.getColumnIndex("remark"));
	  		}
	  		
	  		int temp3 = c.getColumnIndex("weight"); 
	  		float weight;
	  		if(temp3== -1) {
	  			weight = 0;
	  		} else {
	  			weight = c.getFloat(c.getColumnIndex("weight"));
	  		}
	  		
	  		int temp4 = c.getColumnIndex("temp"); 
	  		float temp;
	  		if(temp4== -1) {
	  			temp = 0;
	  		} else {
	  			temp = c.getFloat(c.getColumnIndex("temp"));
	  		}
	  		
	  		int temp5 = c.getColumnIndex("symptoms"); 
	  		String symptoms;
	  		if(temp5== -1) {
	  			symptoms = "";
	  		} else {
	  			symptoms = c.getString(c.getColumnIndex("symptoms"));
	  		}
	  		
	  		int temp6 = c.getColumnIndex("moods"); 
	  		String moods;
	  		if(temp6== -1) {
	  			moods = "";
	  		} else {
	  			moods = c.getString(c.getColumnIndex("moods"));
	  		}
	  		
	  		int temp11 = c.getColumnIndex("pills"); 
	  		String pills;
	  		if(temp11== -1) {
	  			pills = "";
	  		} else {
	  			pills = c.getString(c.getColumnIndex("pills"));
	  		}
	  		
	  		int temp7 = c.getColumnIndex("cm"); 
	  		int cm;
	  		if(temp7== -1) {
	  			cm = 0;
	  		} else {
	  			cm = c.getInt(c.getColumnIndex("cm"));
	  		}
	  		
	  		int temp9 = c.getColumnIndex("co_position"); 
	  		int co_position;
	  		if(temp9== -1) {
	  			co_position = 0;
	  		} else {
	  			co_position = c.getInt(c.getColumnIndex("co_position"));
	  		}
	  		
	  		int temp10 = c.getColumnIndex("co_texture"); 
	  		int co_texture;
	  		if(temp10== -1) {
	  			co_texture = 0;
	  		} else {
	  			co_texture = c.getInt(c.getColumnIndex("co_texture"));
	  		}
	  		
	  		int temp13 = c.getColumnIndex("co_opening"); 
	  		int  co_opening;
	  		if(temp13== -1) {
	  			co_opening = 0;
	  		} else {
	  			co_opening = c.getInt(c.getColumnIndex("co_opening"));
	  		}
	  		
	  		int temp12 = c.getColumnIndex("pill"); 
	  		int pill;
	  		if(temp12== -1) {
	  			pill = 0;
	  		} else {
	  			pill = c.getInt(c.getColumnIndex("pill"));
	  		}

	  		Ptnotes2 ptnotes2 = new Ptnotes2(id, yyyymmdd, intimate, remark, weight, temp, symptoms, moods, pills, cm, co_position, co_texture, co_opening, pill);
	  		// When the result lacks yyyymmdd, every row is put under key 0 and only the last one
	  		// remains.
	  		tempList.put(yyyymmdd, ptnotes2);
		}
		c.close();
		return tempList;
	}

   
    /**
     * Get all ptnotes for a specific day (yyyymmdd).
     */
    public Ptnotes2 getNotesForDay(int day)
    {
    	if(getDatabase()==null)
    		return null;
    	// The day is an int, so appending it needs no quoting; only the first matching row is
    	// turned into the result.
    	Cursor c = getDatabase().rawQuery("SELECT * from ptnotes2 WHERE yyyymmdd=" + day, null);
	  	if((c==null)||(!c.moveToNext()))
	  	{
	  		c.close();
	  		return null;
	  	}
  			int temp8 = c.getColumnIndex("_id"); 
  			int id;
  			if(temp8 == -1)
  			{
  				id = 0;
  			}
  				else
  			{	
  				id = c.getInt(c.getColumnIndex("_id"));
  			}
	  		
  			
	  		int temp0 = c.getColumnIndex("yyyymmdd"); 
	  		int yyyymmdd;
	  		if(temp0 == -1)
	  		{
	  			yyyymmdd = 0;
	  		}
	  			else
	  			{
	  				yyyymmdd = c.getInt(c.getColumnIndex("yyyymmdd"));
	  			}
	  		int temp1 = c.getColumnIndex("intimate"); 
	  		int intimate;
	  		if(temp1== -1)
	  		{
	  			intimate = 0;
	  		}
	  			else
	  			{
	  				intimate = c.getInt(c.getColumnIndex("intimate"));
	  			}
	  		
   			int temp2 = c.getColumnIndex("remark"); 
   			String remark;
	  		if(temp2== -1)
	  		{
	  			remark = "";
	  		}
	  			else
	  			{
	  				remark = c.getString(c.getColumnIndex("remark"));
	  			}
   			
	  		int temp3 = c.getColumnIndex("weight"); 
	  		float weight;
	  		if(temp3== -1)
	  		{
	  			weight = 0;
	  		}
	  			else
	  			{
	  				weight = c.getFloat(c.getColumnIndex("weight"));
	  			}
	  		
	  		int temp4 = c.getColumnIndex("temp"); 
	  		float temp;
	  		if(temp4== -1)
	  		{
	  			temp = 0;
	  		}
	  			else
	  			{
	  				temp = c.getFloat(c.getColumnIndex("temp"));
	  			}
	  		
	  		int temp5 = c.getColumnIndex("symptoms"); 
	  		String symptoms;
	  		if(temp5== -1)
	  		{
	  			symptoms = "";
	  		}
	  			else
	  			{
	  				symptoms = c.getString(c.getColumnIndex("symptoms"));
	  			}
	  		
	  		int temp6 = c.getColumnIndex("moods"); 
	  		String moods;
	  		if(temp6== -1)
	  		{
	  			moods = "";
	  		}
	  			else
	  			{
	  				moods = c.getString(c.getColumnIndex("moods"));
	  			}
	  		int temp11 = c.getColumnIndex("pills"); 
	  		String pills;
	  		if(temp11== -1)
	  		{
	  			pills = "";
	  		}
	  			else
	  			{
	  				pills = c.getString(c.getColumnIndex("pills"));
	  			}
	  		int temp7 = c.getColumnIndex("cm"); 
	  		int cm;
	  		if(temp7== -1)
	  		{
	  			cm = 0;
	  		}
	  			else
	  			{
	  				cm = c.getInt(c.getColumnIndex("cm"));
	  			}
	  		
	  		int temp9 = c.getColumnIndex("co_position"); 
	  		int co_position;
	  		if(temp9== -1)
	  		{
	  			co_position = 0;
	  		}
	  			else
	  			{
	  				co_position = c.getInt(c.getColumnIndex("co_position"));
	  			}
	  		
	  		int temp10 = c.getColumnIndex("co_texture"); 
	  		int co_texture;
	  		if(temp10== -1)
	  		{
	  			co_texture = 0;
	  		}
	  			else
	  			{
	  				co_texture = c.getInt(c.getColumnIndex("co_texture"));
	  			}
	  		
	  		int temp13 = c.getColumnIndex("co_opening"); 
	  		int  co_opening;
	  		if(temp13== -1)
	  		{
	  			co_opening = 0;
	  		}
	  			else
	  			{
	  				co_opening = c.getInt(c.getColumnIndex("co_opening"));
	  			}
	  		
	  		int temp12 = c.getColumnIndex("pill"); 
	  		int pill;
	  		if(temp12== -1)
	  		{
	  			pill = 0;
	  		}
	  			else
	  			{
	  				pill = c.getInt(c.getColumnIndex("pill"));
	  			}
	  		
	  		c.close();
	  		// Returns null instead when the day has no note; callers must handle that.
	  		return new Ptnotes2(id, yyyymmdd, intimate, remark, weight, temp, symptoms, moods, pills, cm, co_position, co_texture, co_opening, pill);
	  		
    }
    
    /**
     * Get a period for a specific day (yyyymmdd).
     */
    public Periods getPeriodForDay(int day)
    {
    	if(getDatabase()==null)
    		return null;
    	// The first row for the day of any type is used; with a start and an end on the same day,
    	// which one comes back is not fixed by the query.
    	Cursor c = getDatabase().rawQuery("SELECT * from periods WHERE yyyymmdd=" + day, null);
	  	if((c==null)||(!c.moveToNext()))
	  		{
	  			c.close();
	  			return null;
	  		}
	  		int temp0 = c.getColumnIndex("type"); 
	  		int type;
	  		if(temp0 == -1)
	  		{
	  			type = 0;
	  		}
	  			else
	  			{
	  				type = c.getInt(c.getColumnIndex("type"));
	  			}
 			
	  		int temp1 = c.getColumnIndex("date"); 
	  		double date;
	  		if(temp1== -1)
	  		{
	  			date = 0;
	  		}
	  			else
	  			{
	  				date = c.getDouble(c.getColumnIndex("date"));
	  			}
	  		
	  		int temp2 = c.getColumnIndex("yyyymmdd"); 
	  		int yyyymmdd;
	  		if(temp2== -1)
	  		{
	  			yyyymmdd = 0;
	  		}
	  			else
	  			{
	  				yyyymmdd = c.getInt(c.getColumnIndex("yyyymmdd"));
	  			}
	  		
	  		// The id is passed as 0 rather than read from the row, so this object cannot be used
	  		// with updatePeriodById; the date and type methods match rows without it.
	  		Periods period = new Periods(0, type, date, yyyymmdd);
	  		c.close();
	  		return period;
    }
    
/////////////////////////remark_items///////////////////////
    
    public ArrayList<RemarkItems> getAllRemarkItems()
    {
    	ArrayList<RemarkItems> tempList = new ArrayList<RemarkItems>();
    	if(getDatabase()==null)
    		return tempList;
    	// Link rows between a note id and a remark id, unordered.
    	Cursor c = getDatabase().rawQuery("SELECT * from remark_items", null);
    	
    	if(c==null)
    		return tempList;
	  	while(c.moveToNext())
  		{ 
	  		int temp3 = c.getColumnIndex("_id"); 
	  		int id;
	  		if(temp3 == -1){
	  			id = 0;
	  		} else {
	  			id = c.getInt(c.getColumnIndex("_id"));
	  		}
	  		
	  		int temp1 = c.getColumnIndex("ptnote_id"); 
	  		int ptnote_id;
	  		if(temp1 == -1) {
	  			ptnote_id = 0;
	  		} else {
	  			ptnote_id = c.getInt(c.getColumnIndex("ptnote_id"));
	  		}
	  		
	  		int temp2 = c.getColumnIndex("remark_id"); 
	  		int remark_id;
	  		if(temp2 == -1) {
	  			remark_id = 0;
	  		} else {
	  			remark_id = c.getInt(c.getColumnIndex("remark_id"));
	  		}

	  		RemarkItems remarkItem = new RemarkItems(id, ptnote_id, remark_id);
	  		tempList.add(remarkItem);
  		}
	  	c.close();
    	return tempList;
    		
    }

    
////////////////////////////remarks/////////////////////////////    
	public ArrayList<Remarks> getAllRemarks() {
		ArrayList<Remarks> tempList = new ArrayList<Remarks>();
		if(getDatabase()==null)
			return tempList;
		// Remark rows with their date and description, unordered.
		Cursor c = getDatabase().rawQuery("SELECT * from remarks", null);
		
		if(c==null)
			return tempList;
	  	while(c.moveToNext())
  		{ 
			int temp2 = c.getColumnIndex("_id"); 
	  		int id;
	  		if(temp2 == -1){
	  			id = 0;
	  		} else {
	  			id = c.getInt(c.getColumnIndex("_id"));
	  		}
	  		
	  		int temp0 = c.getColumnIndex("date"); 
	  		double date;
	  		if(temp0 == -1){
	  			date = 0;
	  		} else {
	  			date = c.getDouble(c.getColumnIndex("date"));
	  		}
	  		
	  		int temp1 = c.getColumnIndex("description"); 
	  		String description;
	  		if(temp1 == -1) {
	  			description = "";
	  		} else {
	  			description = c.getString(c.getColumnIndex("description"));
	  		}

	  		Remarks remark = new Remarks(id, date, description);
	  		tempList.add(remark);
  		}
	  	c.close();
    	return tempList;
	}

	
////////////////////////////////symptom_items//////////////////////////////////
   
    public ArrayList<SymptomItems> getAllSymptomItems()
    {
    	ArrayList<SymptomItems> tempList = new ArrayList<SymptomItems>();
    	if(getDatabase()==null)
    		return tempList;
    	// Link rows with a note id, a symptom id and an integer value, unordered.
    	Cursor c = getDatabase().rawQuery("SELECT * from symptom_items", null);
    	
    	if(c==null)
    		return tempList;
	  	while(c.moveToNext())
  		{ 
	  		int temp4 = c.getColumnIndex("_id"); 
	  		int id;
	  		if(temp4 == -1){
	  			id = 0;
	  		} else {
	  			id = c.getInt(c.getColumnIndex("_id"));
	  		}
		  		
	  		int temp1 = c.getColumnIndex("ptnote_id"); 
	  		int ptnote_id;
	  		if(temp1 == -1) {
	  			ptnote_id = 0;
	  		} else {
	  			ptnote_id = c.getInt(c.getColumnIndex("ptnote_id"));
	  		}
	  		
	  		int temp2 = c.getColumnIndex("symptom_id"); 
	  		int symptom_id;
	  		if(temp2 == -1) {
	  			symptom_id = 0;
	  		} else {
	  			symptom_id = c.getInt(c.getColumnIndex("symptom_id"));
	  		}
	  		
	  		int temp3 = c.getColumnIndex("value"); 
	  		int value;
	  		if(temp3 == -1) {
	  			value = 0;
	  		} else {
	  			value = c.getInt(c.getColumnIndex("value"));
	  		}

	  		SymptomItems symptomItem = new SymptomItems(id, ptnote_id, symptom_id, value);
	  		tempList.add(symptomItem);
  		}
	  	c.close();
    	return tempList;
    		
    }
    
////////////////////////////////symptoms//////////////////////////////////

	/**
	 * Get all symptoms from db. (ORDER BY name)
	 */
	public ArrayList<Symptoms> getAllSymptoms() {
		ArrayList<Symptoms> tempList = new ArrayList<Symptoms>();
		if(getDatabase()==null)
			return tempList;
		// Binary collation as in getAllMoods, so uppercase names sort first.
		Cursor c = getDatabase().rawQuery("SELECT * from symptoms ORDER BY name", null);
		
		if(c==null)
			return tempList;
	  	while(c.moveToNext())
  		{ 
	  		int temp6 = c.getColumnIndex("_id"); 
	  		int id;
	  		if(temp6 == -1) {
	  			id = 0;
	  		} else {
	  			id = c.getInt(c.getColumnIndex("_id"));
	  		}
	  		
	  		int temp0 = c.getColumnIndex("name"); 
	  		String name;
	  		if(temp0 == -1){
	  			name = "";
	  		} else {
	  			name = c.getString(c.getColumnIndex("name"));
	  		}
	  		
	  		int temp1 = c.getColumnIndex("value_map"); 
	  		String value_map;
	  		if(temp1 == -1) {
	  			value_map = "";
	  		} else {
	  			value_map = c.getString(c.getColumnIndex("value_map"));
	  		}
	  		
	  		int temp2 = c.getColumnIndex("image_name"); 
	  		String image_name;
	  		if(temp2 == -1) {
	  			image_name = "";
	  		} else {
	  			image_name = c.getString(c.getColumnIndex("image_name"));
	  		}
	  		
	  		int temp3 = c.getColumnIndex("hidden"); 
	  		int hidden;
	  		if(temp3 == -1) {
	  			hidden = 0;
	  		} else {
	  			hidden = c.getInt(c.getColumnIndex("hidden"));
	  		}
	  		
	  		int temp4 = c.getColumnIndex("custom"); 
	  		int custom;
	  		if(temp4 == -1) {
	  			custom = 0;
	  		} else {
	  			custom = c.getInt(c.getColumnIndex("custom"));
	  		}
	  		
	  		Symptoms symptom = new Symptoms(id, name, value_map, image_name, hidden, custom);
	  		tempList.add(symptom);
  		}
	  	c.close();
    	return tempList;
	}

	
	/**
	 * Get all visible symptoms from db. (WHERE hidden = 0) (ORDER BY name COLLATE NOCASE)
	 */
	public ArrayList<Symptoms> getAllVisibleSymptoms() {
		ArrayList<Symptoms> tempList = new ArrayList<Symptoms>();
		if(getDatabase()==null)
			return tempList;
		// Only hidden = 0 rows, sorted without regard to letter case.
		Cursor c = getDatabase().rawQuery("SELECT * from symptoms WHERE hidden=0 ORDER BY name COLLATE NOCASE", null);
		
		if(c==null)
			return tempList;
	  	while(c.moveToNext())
  		{ 
	  		int temp6 = c.getColumnIndex("_id"); 
	  		int id;
	  		if(temp6 == -1) {
	  			id = 0;
	  		} else {
	  			id = c.getInt(c.getColumnIndex("_id"));
	  		}
	  		
	  		int temp0 = c.getColumnIndex("name"); 
	  		String name;
	  		if(temp0 == -1){
	  			name = "";
	  		} else {
	  			name = c.getString(c.getColumnIndex("name"));
	  		}
	  		
	  		int temp1 = c.getColumnIndex("value_map"); 
	  		String value_map;
	  		if(temp1 == -1) {
	  			value_map = "";
	  		} else {
	  			value_map = c.getString(c.getColumnIndex("value_map"));
	  		}
	  		
	  		int temp2 = c.getColumnIndex("image_name"); 
	  		String image_name;
	  		if(temp2 == -1) {
	  			image_name = "";
	  		} else {
	  			image_name = c.getString(c.getColumnIndex("image_name"));
	  		}
	  		
	  		int temp3 = c.getColumnIndex("hidden"); 
	  		int hidden;
	  		if(temp3 == -1) {
	  			hidden = 0;
	  		} else {
	  			hidden = c.getInt(c.getColumnIndex("hidden"));
	  		}
	  		
	  		int temp4 = c.getColumnIndex("custom"); 
	  		int custom;
	  		if(temp4 == -1) {
	  			custom = 0;
	  		} else {
	  			custom = c.getInt(c.getColumnIndex("custom"));
	  		}
	  		
	  		Symptoms symptom = new Symptoms(id, name, value_map, image_name, hidden, custom);
	  		tempList.add(symptom);
  		}
	  	c.close();
    	return tempList;
	}


////////////////////////////////temperature_items//////////////////////////////////
    
    public ArrayList<TemperatureItems> getAllTemperatureItems()
    { 
    	ArrayList<TemperatureItems> tempList = new ArrayList<TemperatureItems>();
    	if(getDatabase()==null)
    		return tempList;
    	// Link rows between a note id and a temperature id, unordered.
    	Cursor c = getDatabase().rawQuery("SELECT * from temperature_items", null);
    	
    	if(c==null)
    		return tempList;
	  	while(c.moveToNext())
  		{ 
	  		int temp2 = c.getColumnIndex("_id"); 
	  		int id;
	  		if(temp2 == -1){
	  			id = 0;
	  		} else {
	  			id = c.getInt(c.getColumnIndex("_id"));
	  		}
	  		
	  		int temp1 = c.getColumnIndex("ptnote_id"); 
	  		int ptnote_id;
	  		if(temp1 == -1) {
	  			ptnote_id = 0;
	  		} else {
	  			ptnote_id = c.getInt(c.getColumnIndex("ptnote_id"));
	  		}
	  		
	  		int temp0 = c.getColumnIndex("temperature_id"); 
	  		int temperature_id;
	  		if(temp0 == -1) {
	  			temperature_id = 0;
	  		} else {
	  			temperature_id = c.getInt(c.getColumnIndex("temperature_id"));
	  		}
	  		
	  		TemperatureItems tempItem = new TemperatureItems(id, ptnote_id, temperature_id);
	  		tempList.add(tempItem);
  		}
	  	c.close();
    	return tempList;
    		
    }
 
////////////////////////////////temperatures//////////////////////////////////
    
    public ArrayList<Temperatures> getAllTemperatures()
    {
    	ArrayList<Temperatures> tempList = new ArrayList<Temperatures>();
    	if(getDatabase()==null)
    		return tempList;
    	// Temperature rows carry their own unit_type, so values read here are not converted to a
    	// single unit.
    	Cursor c = getDatabase().rawQuery("SELECT * from temperatures", null);
    	
    	if(c==null)
    		return tempList;
	  	while(c.moveToNext())
  		{ 
	  		int temp2 = c.getColumnIndex("_id"); 
	  		int id;
	  		if(temp2 == -1) {
	  			id = 0;
	  		} else {
	  			id = c.getInt(c.getColumnIndex("_id"));
	  		}
	  		
	  		int temp0 = c.getColumnIndex("date"); 
	  		double date;
	  		if(temp0 == -1) {
	  			date = 0;
	  		} else {
	  			date = c.getDouble(c.getColumnIndex("date"));
	  		}
	  		
	  		int temp1 = c.getColumnIndex("unit_type"); 
	  		int unit_type;
	  		if(temp1 == -1) {
	  			unit_type = 0;
	  		} else {
	  			unit_type = c.getInt(c.getColumnIndex("unit_type"));
	  		}
	  		
	  		int temp3 = c.getColumnIndex("value"); 
	  		double value;
	  		if(temp3 == -1) {
	  			value = 0;
	  		} else {
	  			value = c.getDouble(c.getColumnIndex("value"));
	  		}

	  		Temperatures temperature = new Temperatures(id, date, unit_type, value);
	  		tempList.add(temperature);
  		}
	  	c.close();
    	return tempList;
    		
    }

    
////////////////////////////////weight_items//////////////////////////////////
    
    public ArrayList<WeightItems> getAllWeightItems()
    { 
    	ArrayList<WeightItems> tempList = new ArrayList<WeightItems>();
    	if(getDatabase()==null)
    		return tempList;
    	// Link rows between a note id and a weight id, unordered.
    	Cursor c = getDatabase().rawQuery("SELECT * from weight_items", null);
    	
    	if(c==null)
    		return tempList;
	  	while(c.moveToNext())
  		{ 
	  		int temp2 = c.getColumnIndex("_id"); 
	  		int id;
	  		if(temp2 == -1){
	  			id = 0;
	  		} else {
	  			id = c.getInt(c.getColumnIndex("_id"));
	  		}
	  		
	  		int temp1 = c.getColumnIndex("ptnote_id"); 
	  		int ptnote_id;
	  		if(temp1 == -1) {
	  			ptnote_id = 0;
	  		} else {
	  			ptnote_id = c.getInt(c.getColumnIndex("ptnote_id"));
	  		}
	  		
	  		int temp0 = c.getColumnIndex("weight_id"); 
	  		int weight_id;
	  		if(temp0 == -1) {
	  			weight_id = 0;
	  		} else {
	  			weight_id = c.getInt(c.getColumnIndex("weight_id"));
	  		}
	  		
	  		WeightItems weightItem = new WeightItems(id, ptnote_id, weight_id);
	  		tempList.add(weightItem);
  		}
	  	c.close();
    	return tempList;
    		
    }
 
////////////////////////////////weights//////////////////////////////////
    
    public ArrayList<Weights> getAllWeights()
    {
    	ArrayList<Weights> tempList = new ArrayList<Weights>();
    	if(getDatabase()==null)
    		return tempList;
    	// Like the temperature reader, each row keeps its own unit_type and value as stored.
    	Cursor c = getDatabase().rawQuery("SELECT * from weights", null);
    	
    	if(c==null)
    		return tempList;
	  	while(c.moveToNext())
  		{ 
	  		int temp2 = c.getColumnIndex("_id"); 
	  		int id;
	  		if(temp2 == -1) {
	  			id = 0;
	  		} else {
	  			id = c.getInt(c.getColumnIndex("_id"));
	  		}
	  		
	  		int temp0 = c.getColumnIndex("date"); 
	  		double date;
	  		if(temp0 == -1) {
	  			date = 0;
	  		} else {
	  			date = c.getDouble(c.getColumnIndex("date"));
	  		}
	  		
	  		int temp1 = c.getColumnIndex("unit_type"); 
	  		int unit_type;
	  		if(temp1 == -1) {
	  			unit_type = 0;
	  		} else {
	  			unit_type = c.getInt(c.getColumnIndex("unit_type"));
	  		}
	  		
	  		int temp3 = c.getColumnIndex("value"); 
	  		double value;
	  		if(temp3 == -1) {
	  			value = 0;
	  		} else {
	  			value = c.getDouble(c.getColumnIndex("value"));
	  		}
	  		
	  		Weights weight = new Weights(id, date, unit_type, value);
	  		tempList.add(weight);
  		}
	  	c.close();
    	return tempList;
    		
    }

////////////////////////////////insert///////////////////////////
    
    public void insertPeriod(Periods period)
    {
    	// Only type and yyyymmdd are written; _id and date are left to the table. No duplicate
    	// check is made here, so the transfer and import call periodOnDateExists first.
    	ContentValues cv = new ContentValues();
    	cv.put("type", period.getType());
    	cv.put("yyyymmdd", period.getYyyymmdd());
      	if(getDatabase()!=null)
      		getDatabase().insert("periods", null, cv);

    }
    
    public void insertSymptom(Symptoms symptom)
    {
    	// The database assigns _id; importXml uses this for symptoms without a fixed id.
    	ContentValues cv = new ContentValues();
    	cv.put("name", symptom.getName());
    	cv.put("value_map", symptom.getValueMap());
    	cv.put("image_name", symptom.getImageName());
    	cv.put("hidden", symptom.getHidden());
    	cv.put("custom", symptom.getCustom());
    	if(getDatabase()!=null)
    		getDatabase().insert("symptoms", null, cv);

    }
    
    public void insertSymptomId(Symptoms symptom, int forceId)
    {
    	// Writes the given _id so a symptom keeps the id that note symptom text refers to;
    	// importXml passes 1 to 17 for the built-in names.
    	ContentValues cv = new ContentValues();
    	cv.put("_id", forceId);
    	cv.put("name", symptom.getName());
    	cv.put("value_map", symptom.getValueMap());
    	cv.put("image_name", symptom.getImageName());
    	cv.put("hidden", symptom.getHidden());
    	cv.put("custom", symptom.getCustom());
    	if(getDatabase()!=null)
    		getDatabase().insert("symptoms", null, cv);

    }
    
    
    public void insertMood(Moods mood)
    {
    	// Mood ids come from the database, so imported moods can receive ids that differ from
    	// those in the imported notes.
    	ContentValues cv = new ContentValues();
    	cv.put("name", mood.getName());
    	cv.put("image_name", mood.getImageName());
      	cv.put("hidden", mood.getHidden());
      	cv.put("custom", mood.getCustom());
      	if(getDatabase()!=null)
      		getDatabase().insert("moods", null, cv);

    }

    
    public void insertMoodId(Moods mood, int forceId)
    {
    	// Same as insertMood but with a caller-chosen _id.
    	ContentValues cv = new ContentValues();
    	cv.put("_id", forceId);
    	cv.put("name", mood.getName());
    	cv.put("image_name", mood.getImageName());
      	cv.put("hidden", mood.getHidden());
      	cv.put("custom", mood.getCustom());
      	if(getDatabase()!=null)
      		getDatabase().insert("moods", null, cv);

    }
    
    
    ///////////////////////update///////////////////////////////

    /**
	 * Update period by date and type. 
	 * 
	 * @param period
	 *            , old period object to update
	 * @return true if the period has been update, false otherwise
	 */
    public boolean updatePeriodByYyyymmdd(Periods period)
    {
    	// The new values equal the WHERE values, so matched rows keep their content; the result
    	// only tells whether a row with this day and type exists, and false also comes back when
    	// no database is available.
    	boolean result=true;
    	ContentValues cv = new ContentValues();
    	cv.put("type", period.getType());
    	cv.put("yyyymmdd", period.getYyyymmdd());
      	if(getDatabase()!=null)
      		{
      		int i = getDatabase().update("periods", cv, "yyyymmdd=? AND type=?",
    				new String[] { Integer.toString(period.getYyyymmdd()),Integer.toString(period.getType())});
      		if(i==0)
      			result = false;}
      	else
      		result = false;
      	return result;

    }
    
    public boolean updatePregnancyDate(Periods pregnantPeriod,int newDate)
    {
    	// Moves rows with the old object's day and type to newDate, keeping the type; false when
    	// nothing matched or no database is available.
    	boolean result=true;
    	ContentValues cv = new ContentValues();
    	cv.put("type", pregnantPeriod.getType());
    	cv.put("yyyymmdd",newDate);
      	if(getDatabase()!=null)
      		{
      		int i = getDatabase().update("periods", cv, "yyyymmdd=? AND type=?",
    				new String[] { Integer.toString(pregnantPeriod.getYyyymmdd()),Integer.toString(pregnantPeriod.getType())});
      		if(i==0)
      			result = false;}
      	else
      		result = false;
      	return result;

    }
    
    public boolean updatePregnancyFinishedDate(Periods pregnancy,int finishedDate)
    {
    	// Runs the same statement as updatePregnancyDate: rows with the object's day and type move
    	// to finishedDate, and the type is kept.
    	boolean result=true;
    	
    	ContentValues cv = new ContentValues();
    	cv.put("type", pregnancy.getType());
    	cv.put("yyyymmdd",finishedDate);
      	if(getDatabase()!=null)
      		{
      		int i = getDatabase().update("periods", cv, "yyyymmdd=? AND type=?",
    				new String[] { Integer.toString(pregnancy.getYyyymmdd()),Integer.toString(pregnancy.getType())});
      		if(i==0)
      			result = false;}
      	else
      		result = false;
      	return result;

    }
    
    public boolean deletePeriod(Periods period)
    {
    	// Every row with this day and type is removed; true when at least one row was deleted.
    	boolean result=true;
    	if(getDatabase()!=null){
      		int i=getDatabase().delete("periods", "yyyymmdd=? AND type=?",
                  new String[] { Integer.toString(period.getYyyymmdd()),Integer.toString(period.getType())});
    	if(i==0)
    		result=false;}
    	else
    		result=false;
    	return result;
    			
    }
    
    public boolean deletePeriodByYyyymmdd(int yyyymmdd)
    {
    	// Removes all types on that day, e.g. both a start and an end recorded on the same day.
    	boolean result=true;
    	if(getDatabase()!=null){
      		int i=getDatabase().delete("periods", "yyyymmdd=?",
                  new String[] { Integer.toString(yyyymmdd)});
    	if(i==0)
    		result=false;}
    	else
    		result=false;
    	return result;
    			
    }
    
    public void insertNote(Ptnotes2 note)
    {
    	// The integer pill column is not written, so new rows take the column's default. No check
    	// for an existing note on the day is made here; the transfer and import check
    	// noteOnDateExists first.
    	ContentValues cv = new ContentValues();
    	cv.put("yyyymmdd", note.getYyyymmdd());
    	cv.put("intimate", note.getIntimate());
    	cv.put("remark", note.getRemark());
    	cv.put("weight", note.getWeight());
      	cv.put("temp", note.getTemp());
      	cv.put("symptoms",note.getSymptoms());
      	cv.put("moods", note.getMoods());
      	cv.put("pills", note.getPills());
      	cv.put("cm", note.getCm());
      	cv.put("co_position", note.getCoPosition());
      	cv.put("co_texture", note.getCoTexture());
      	cv.put("co_opening", note.getCoOpening());
      	if(getDatabase()!=null)
        	  getDatabase().insert("ptnotes2", null, cv);

    }
    
    
    public void updateNoteByYyyymmdd(Ptnotes2 note)
    {
    	// Matches rows by the note's own day and rewrites the listed columns on each of them; pill
    	// is again left out.
    	ContentValues cv = new ContentValues();
    	cv.put("yyyymmdd", note.getYyyymmdd());
    	cv.put("intimate", note.getIntimate());
    	cv.put("remark", note.getRemark());
    	cv.put("weight", note.getWeight());
      	cv.put("temp", note.getTemp());
      	cv.put("symptoms",note.getSymptoms());
      	cv.put("moods", note.getMoods());
      	cv.put("pills", note.getPills());
      	cv.put("cm", note.getCm());
      	cv.put("co_position", note.getCoPosition());
      	cv.put("co_texture", note.getCoTexture());
      	cv.put("co_opening", note.getCoOpening());
    	if(getDatabase()!=null)
      		getDatabase().update("ptnotes2", cv, "yyyymmdd=?",
    				new String[] { Integer.toString(note.getYyyymmdd())});

    }
    
    /**
     * Moves the note from oldDate to its own day while rewriting its fields; this method does not
     * check whether the new day already has a note.
     */
    public void updateNoteByYyyymmdd(Ptnotes2 note,int oldDate)
    {
    	ContentValues cv = new ContentValues();
    	cv.put("yyyymmdd", note.getYyyymmdd());
    	cv.put("intimate", note.getIntimate());
    	cv.put("remark", note.getRemark());
    	cv.put("weight", note.getWeight());
      	cv.put("temp", note.getTemp());
      	cv.put("symptoms",note.getSymptoms());
      	cv.put("moods", note.getMoods());
      	cv.put("pills", note.getPills());
      	cv.put("cm", note.getCm());
      	cv.put("co_position", note.getCoPosition());
      	cv.put("co_texture", note.getCoTexture());
      	cv.put("co_opening", note.getCoOpening());
    	if(getDatabase()!=null)
      		getDatabase().update("ptnotes2", cv, "yyyymmdd=?",
    				new String[] { Integer.toString(oldDate)});

    }
    
    /**
     * Changes only the day of the row with this _id; the type stays as it was.
     */
    public void updatePeriodById(int yyyymmdd, int id)
    {
    	ContentValues cv = new ContentValues();
    	cv.put("yyyymmdd", yyyymmdd);
    	if(getDatabase()!=null)
      		getDatabase().update("periods", cv, "_id=?",
    				new String[] { Integer.toString(id)});

    }
    
    /**
     * Any non-zero hide value removes the symptom from getAllVisibleSymptoms, which filters on
     * hidden = 0.
     */
    public void setHiddenSymptom(int id, int hide)
    {
    	ContentValues cv = new ContentValues();
    	cv.put("hidden", hide);
    	if(getDatabase()!=null)
      		getDatabase().update("symptoms", cv, "_id=?",
    				new String[] { Integer.toString(id)});

    }
    
    /**
     * Same rule for moods and getAllVisibleMoods.
     */
    public void setHiddenMood(int id, int hide)
    {
    	ContentValues cv = new ContentValues();
    	cv.put("hidden", hide);
    	if(getDatabase()!=null)
      		getDatabase().update("moods", cv, "_id=?",
    				new String[] { Integer.toString(id)});

    }
    
    
    
    //////////////////////////delete/////////////////////////

    public boolean deleteNoteByYyyymmdd(int yyyymmdd)
    {
    	// Deletes every note on the day; true when at least one row went.
    	boolean result=true;
    	if(getDatabase()!=null){
      		int i=getDatabase().delete("ptnotes2", "yyyymmdd=?",
                  new String[] { Integer.toString(yyyymmdd)});
    	if(i==0)
    		result=false;}
    	else
    		result=false;
    	return result;
    }
    
    //////////////////////////////other methods//////////////////////////
    
    public int getMoodIdByName(String name)
    {
    	// The = comparison is case-sensitive under SQLite's default collation, so "calm" does not
    	// match "Calm". Returns -1 when nothing matches; with several matches the last row's id
    	// wins.
    	int result = -1;
    	if(getDatabase()!=null){
    	Cursor c = getDatabase().rawQuery("SELECT _id from moods WHERE name= ?", new String[]{name});
    	if(c==null)
    		return result;
	  	while(c.moveToNext())
  		{ 
	  		int temp1 = c.getColumnIndex("_id"); 
	  		if(temp1 == -1){
	  			result = 0;
	  		} else {
	  			result = c.getInt(c.getColumnIndex("_id"));
	  		}
	  		
  		}
	  	c.close();
    	}
    	return result;

    		
    }
    
    public int getSymptomIdByName(String name)
    {
    	// Same lookup as getMoodIdByName against the symptoms table.
    	int result = -1;
    	if(getDatabase()!=null){
    	Cursor c = getDatabase().rawQuery("SELECT _id from symptoms WHERE name= ?", new String[]{name});
    	if(c==null)
    		return result;
	  	while(c.moveToNext())
  		{ 
	  		int temp1 = c.getColumnIndex("_id"); 
	  		if(temp1 == -1) {
	  			result = 0;
	  		} else {
	  			result = c.getInt(c.getColumnIndex("_id"));
	  		}
	  		
  		}
	  	c.close();
    	}
    	return result;

    		
    }
    
    /**
     * The id arrives as text, as taken from a note's mood list, and is bound as a parameter; an
     * unknown id gives an empty string.
     */
    public String getMoodNameById(String id) {
    	Log.d("NewDatabaseUtilities","getMoodNameById:id->"+id);
    	String name="";
    	if(getDatabase()!=null){
    		Cursor c = getDatabase().rawQuery("SELECT name from moods WHERE _id=?", new String[]{String.valueOf(id)});
    		if (!(c == null) && c.moveToNext()) {
    			int temp1 = c.getColumnIndex("name");
    			if (temp1 == -1) {
    				name = "";
    			} else {
    				name = c.getString(c.getColumnIndex("name"));
    			}

    			c.close();
    		} else {
    			c.close();
    			return name;
    		}
    	}
    	return name;
    }
    
    public String getSymptomNameById(String id)
    {
    	// Looks up one symptom name by id; an empty string means no row.
    	String name = "";
    	if(getDatabase()!=null){
    	Cursor c = getDatabase().rawQuery("SELECT name from symptoms WHERE _id=?", new String[]{String.valueOf(id)});
    	if (!(c == null) && c.moveToNext()) {
			int temp1= c.getColumnIndex("name"); 
			if(temp1 == -1) {
				name = "";
			} else {
				name = c.getString(c.getColumnIndex("name"));
			}
	  		
			c.close();
		}else
	  	{
	  		c.close();
			return name;
	  	}
    	}
  		return name;
    	
    		
    }
    
    public ArrayList<String> getAllSymptomNames()
    {
    	// Names in table order, hidden symptoms included.
    	ArrayList<String> tempList = new ArrayList<String>();
    	if(getDatabase()!=null){
    	Cursor c = getDatabase().rawQuery("SELECT name from symptoms", null);
    	
    	if (!(c == null)) {
			while (c.moveToNext()) {
				String name;
				int temp1 = c.getColumnIndex("name");
				if (temp1 == -1) {
					name = "";
				} else {
					name = c.getString(c.getColumnIndex("name"));
				}
		  		
		  		tempList.add(name);
			}
		}
    	c.close();
    	}
    	return tempList;
    }
    
    public String getSymptomImageNameById(String id)
    {
    	// Returns the first matching row's image name or an empty string.
    	String imageName = "";
    	
    	if (getDatabase() != null) {
    	Cursor c = getDatabase().rawQuery("SELECT image_name from symptoms WHERE _id=?", new String[]{String.valueOf(id)});
    	if (!(c == null) && c.moveToNext()) {
			int temp1 = c.getColumnIndex("image_name");
			if (temp1 == -1) {
				imageName = "";
			} else {
				imageName = c.getString(c.getColumnIndex("image_name"));
			}
	  		
			c.close();
		}else {
	  		c.close();
			return imageName;
	  	}
    	}
  		return imageName;
    	
    		
    }
    
    public String getMoodImageNameById(String id)
    {
    	// Same lookup against the moods table.
    	String imageName = "";
    	if (getDatabase() != null) {
    	Cursor c = getDatabase().rawQuery("SELECT image_name from moods WHERE _id=?", new String[]{String.valueOf(id)});
    	if (!(c == null) && c.moveToNext()) {
			int temp1 = c.getColumnIndex("image_name");
			if (temp1 == -1) {
				imageName = "";
			} else {
				imageName = c.getString(c.getColumnIndex("image_name"));
			}
	  		
			c.close();
		}else {
	  		c.close();
			return imageName;
	  	}
    	}
  		return imageName;
    	
    		
    }
    
    public String getPillImageNameById(String id)
    {
    	// Same lookup against the pills table, which updatetoVersion7 created with an image_name
    	// column.
    	String imageName = "";
    	if (getDatabase() != null) {
    	Cursor c = getDatabase().rawQuery("SELECT image_name from pills WHERE _id=?", new String[]{String.valueOf(id)});
    	if (!(c == null) && c.moveToNext()) {
			int temp1 = c.getColumnIndex("image_name");
			if (temp1 == -1) {
				imageName = "";
			} else {
				imageName = c.getString(c.getColumnIndex("image_name"));
			}
	  		
			c.close();
		}else {
	  		c.close();
			return imageName;
	  	}
    	}
  		return imageName;
    	
    		
    }
    
    public boolean periodOnDateExists(int yyyymmdd, int type)
    {
    	// Only _id is selected, so the column is always present and the result is true exactly
    	// when a row with this day and type exists.
    	boolean result = false;
   	
    	if(getDatabase()==null)
    		return result;
    	
    	// Both values are ints appended to the SQL, so no quoting is needed.
    	Cursor c = getDatabase().rawQuery("SELECT _id from periods WHERE yyyymmdd=" + yyyymmdd
    			+ " AND type="+type, null);
    	
    	if(c==null)
    		return result;
	  	while(c.moveToNext())
  		{ 
	  		int temp1 = c.getColumnIndex("_id"); 
	  		if(temp1 == -1)
	  		{
	  			result = false;
	  		}
	  			else
	  			{
	  				result = true;
	  			}
	  		
  		}
	  	c.close();
    	return result;

    		
    }
    
    public boolean noteOnDateExists(int yyyymmdd)
    {
    	// One-note-per-day check used before insertNote by the transfer and the import.
    	boolean result = false;
   	
    	if(getDatabase()==null)
    		return result;
    	
    	Cursor c = getDatabase().rawQuery("SELECT _id from ptnotes2 WHERE yyyymmdd=" + yyyymmdd, null);
    	
    	if(c==null)
    		return result;
	  	while(c.moveToNext())
  		{ 
	  		int temp1 = c.getColumnIndex("_id"); 
	  		if(temp1 == -1)
	  		{
	  			result = false;
	  		}
	  			else
	  			{
	  				result = true;
	  			}
	  		
  		}
	  	c.close();
    	return result;

    		
    }
    
   
    
    /**
     * Removes every "id:value" entry for one symptom from each note's symptoms text. Entries are
     * joined by commas. Each changed note is written back by its date. Example for id 12:
     * "3:1,12:0,5:2" becomes "3:1,5:2".
     */
    public void deleteCustomSymptomFromNotes(int id)
    {
    	// The whole note table is loaded first and each note is then written back one at a time.
    	ArrayList<Ptnotes2> allnotes = getAllPtnotes2();
    	for(Ptnotes2 note : allnotes)
    	{	
    		String symptoms = note.getSymptoms();
    		if (symptoms == null)
    			continue;
    		Log.d("PeriodTrackerLite", symptoms);
    		// The symptom id is matched as a whole entry or as "id:" prefix, so deleting id 1
    		// leaves an entry "12:0" alone.
    		String left = removeIdFromList(symptoms, id + "", ",");
    		// Unchanged notes are not written, so a note that never used the symptom costs no
    		// update.
    		if(!left.equals(symptoms))
    		{
    			note.setSymptoms(left);
    			// updateNoteByYyyymmdd matches by day, so every row with this note's day receives
    			// the new values.
    			updateNoteByYyyymmdd(note);
    			Log.d("PeriodTrackerLite", "after  " + left);
    		}
    	}

    }
    
	public void deleteCustomMoodsFromNotes(int id) {
		// Same pattern for moods, but the kept ids are joined with a comma and a space. Example
		// for id 7: "3, 7, 9" becomes "3, 9"; an untouched "3,9" is returned unchanged, so it is
		// not rewritten.
		ArrayList<Ptnotes2> allnotes = getAllPtnotes2();
		for (Ptnotes2 note : allnotes) {
			String moods = note.getMoods();
			if (moods == null)
				continue;

			String left = removeIdFromList(moods, id + "", ", ");
			if (!left.equals(moods)) {
				note.setMoods(left);
				updateNoteByYyyymmdd(note);
			}

		}
	}

    /**
     * Clears periods and notes only; symptoms, moods, pills and db_info keep their rows.
     */
    public void emptyDatabase()
    {
    	if(getDatabase()!=null)
    	{
    		getDatabase().delete("periods", null, null);
    		getDatabase().delete("ptnotes2", null, null);
    	}
    }
    
    /**
     * Also clears pills, symptoms and moods, while db_info keeps its settings.
     */
    public void emptyAllContents()
    {
    	if(getDatabase()!=null)
    	{
    		getDatabase().delete("periods", null, null);
    		getDatabase().delete("ptnotes2", null, null);
    		getDatabase().delete("pills", null, null);
    		getDatabase().delete("symptoms", null, null);
    		getDatabase().delete("moods", null, null);
    	}
    }

	/**
	 * Everything runs in one transaction on the handle getDatabase returns, and the helper methods
	 * used below go through that same cached handle, so their writes join it. Any exception skips
	 * setTransactionSuccessful and endTransaction rolls back the deletes and the inserts together.
	 */
	public void importXml(BufferedReader reader) throws NumberFormatException, IOException, SQLiteException {

		SQLiteDatabase db = getDatabase();
		if (db != null) {
			db.beginTransaction();
			try {
			
			// All four parse calls receive the same reader, in this order, before any table is
			// changed.
			ArrayList<DbInfo> dbInfos = XmlUtils.getDbInfo(reader);
			
			ArrayList<Periods> periods = XmlUtils.getPeriods(reader);
			
			ArrayList<Symptoms> symptoms = XmlUtils.getSymptoms(reader);
			
			ArrayList<Moods> moods = XmlUtils.getMoods(reader);
			
			// Symptoms, moods and pills are cleared before reinserting; periods and notes are
			// cleared later, after the notes have been parsed.
			db.delete("symptoms", null, null);
			db.delete("moods", null, null);
			db.delete("pills", null, null);
			
			// built-in symptoms keep their fixed ids
			for (Symptoms symptom : symptoms) {
				
				// String.matches takes a regular expression; these names have no special
				// characters, so each test is a full exact match.
				if(symptom.getName().matches("Backaches")){
					insertSymptomId(symptom, 1);
				} else if(symptom.getName().matches("Bloating")){
					insertSymptomId(symptom, 2);
				} else if(symptom.getName().matches("Bodyaches")){
					insertSymptomId(symptom, 3);
				} else if(symptom.getName().matches("Cramps")){
					insertSymptomId(symptom, 4);
				} else if(symptom.getName().matches("Headaches")){
					insertSymptomId(symptom, 5);
				} else if(symptom.getName().matches("Flow Notes")){
					insertSymptomId(symptom, 6);
				} else if(symptom.getName().matches("Tender Breasts")){
					insertSymptomId(symptom, 7);
				} else if(symptom.getName().matches("Neckaches")){
					insertSymptomId(symptom, 8);
				} else if(symptom.getName().matches("Nausea")){
					insertSymptomId(symptom, 9);
				} else if(symptom.getName().matches("Acne")){
					insertSymptomId(symptom, 10);
				} else if(symptom.getName().matches("Insomnia")){
					insertSymptomId(symptom, 11);
				} else if (symptom.getName().contains("Cravings") && symptom.getName().contains("(Sweets)")){
					insertSymptomId(symptom, 12); 
				} else if (symptom.getName().contains("Cravings") && symptom.getName().contains("(Salty)")){
					insertSymptomId(symptom, 13);
				} else if(symptom.getName().matches("Dizziness")){
					insertSymptomId(symptom, 14);
				} else if(symptom.getName().matches("Constipation")){
					insertSymptomId(symptom, 15);
				} else if(symptom.getName().matches("Indigestion")){
					insertSymptomId(symptom, 16);
				} else if(symptom.getName().contains("Joint") && symptom.getName().contains("Pains")){
					insertSymptomId(symptom, 17);
				} else {
					insertSymptom(symptom);
				}
				
			}

			for (Moods mood : moods) {
				Log.d("PeriodTrackerLite", mood.getName());
				insertMood(mood);
			}
			
			// The pill parse returns a map; its "pill_list" entry holds the pills and its "reader"
			// entry is the reader used for the notes below.
			Map<Object, Object> pill_map = XmlUtils.getPills(reader);
			ArrayList<Pill> pill_list = (ArrayList<Pill>) pill_map.get("pill_list");
			for (Pill pill : pill_list) {
				Log.d("PeriodTrackerLite", pill.getName());
				insertPill(pill);
			}
			
			// Settings are applied after the lists are rebuilt; setDbInfo only updates keys
			// already in db_info, and a non-numeric value throws and rolls the whole import back.
			for (DbInfo dbinfo : dbInfos) {
				setDbInfo(dbinfo);
			}

			reader = (BufferedReader) pill_map.get("reader");
			ArrayList<Ptnotes2> allnotes = new ArrayList<Ptnotes2>();
			// A NullPointerException while parsing notes leaves the list empty, so the import
			// still commits, with no notes.
			try{
				allnotes = XmlUtils.getNotes(reader);
			}catch(NullPointerException e){
				Log.d("PeriodTrackerLite", "No notes or error");
			}
			
			db.delete("periods", null, null);
			db.delete("ptnotes2", null, null);
			
			
			// The check runs against the freshly cleared table, so only repeats within the
			// imported list are dropped: two starts on the same day become one row.
			for (Periods period : periods) {
	        	       	
        		if (!periodOnDateExists(period.getYyyymmdd(), period.getType())){
        		insertPeriod(period);}
        	} 

			// Likewise only the first imported note for each day is kept.
			for(Ptnotes2 notes : allnotes)
	    	{	
				if (!noteOnDateExists(notes.getYyyymmdd()))
	        		insertNote(notes);
	    	}
			
			db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}
	
	
	////////////////////////// methods for transfering the data from old database////////////////

	
	 /**
     * Get all periods from old db. (ORDER BY yyyymmdd ASC)
     */
    public ArrayList<Periods> getOldAllPeriods(SQLiteDatabase db) {
    	// Same mapping as getAllPeriods but on the handle passed in, so it can read a legacy file;
    	// a null handle gives an empty list.
    	ArrayList<Periods> tempList = new ArrayList<Periods>();
    	if(db==null)return tempList;
    	Cursor c = db.rawQuery("SELECT * from periods ORDER BY yyyymmdd ASC", null);
    
    	if(c==null)
    		return tempList;
    	while(c.moveToNext()){ 
    		int temp2 = c.getColumnIndex("_id"); 
    		int id;
    		if(temp2 == -1) {
    			id = 0;
    		} else {
    			id = c.getInt(c.getColumnIndex("_id"));
    		}
    		
    		int temp0 = c.getColumnIndex("type"); 
    		int type;
    		if(temp0 == -1) {
    			type = 0;
    		} else {
    			type = c.getInt(c.getColumnIndex("type"));
    		}
    			
    		int temp1 = c.getColumnIndex("date"); 
    		double date;
    		if(temp1== -1) {
    			date = 0;
    		} else {
    			date = c.getDouble(c.getColumnIndex("date"));
    		}
    		
    		
    		int temp3 = c.getColumnIndex("yyyymmdd"); 
    		int yyyymmdd;
    		if(temp3== -1) {
    			yyyymmdd = 0;
    		} else {
    			yyyymmdd = c.getInt(c.getColumnIndex("yyyymmdd"));
    		}
    		
    		Periods period = new Periods(id, type, date, yyyymmdd);
    		tempList.add(period);

    	}
    	c.close();
    	return tempList;
    }
    

	   
	   /**
		 * Get all ptnotes2 from old db (without ordering). 
		 */
	    public ArrayList<Ptnotes2> getOldAllPtnotes2(SQLiteDatabase db)
	    {
	    	// Reads a legacy file's notes; the column-index fallback lets files without the pills
	    	// or pill columns load, with "" and 0 in their place.
	    	ArrayList<Ptnotes2> tempList = new ArrayList<Ptnotes2>();
	    	if(db==null)
	    		return tempList;
	    	Cursor c = db.rawQuery("SELECT * from ptnotes2", null);
	    	
	    	if(c==null)
	    		return tempList;
		  	while(c.moveToNext())
	  		{ 
		  		int temp8 = c.getColumnIndex("_id"); 
		  		int id;
		  		if(temp8 == -1)
		  		{
		  			id = 0;
		  		}
		  			else
		  			{
		  				id = c.getInt(c.getColumnIndex("_id"));
		  			}
	  			
		  		int temp0 = c.getColumnIndex("yyyymmdd"); 
		  		int yyyymmdd;
		  		if(temp0 == -1)
		  		{
		  			yyyymmdd = 0;
		  		}
		  			else
		  			{
		  				yyyymmdd = c.getInt(c.getColumnIndex("yyyymmdd"));
		  			}
	 			
		  		int temp1 = c.getColumnIndex("intimate"); 
		  		int intimate;
		  		if(temp1== -1)
		  		{
		  			intimate = 0;
		  		}
		  			else
		  			{
		  				intimate = c.getInt(c.getColumnIndex("intimate"));
		  			}
		  		
	   			int temp2 = c.getColumnIndex("remark"); 
	   			String remark;
		  		if(temp2== -1)
		  		{
		  			remark = "";
		  		}
		  			else
		  			{
		  				remark = c.getString(c.getColumnIndex("remark"));
		  			}
		  		
		  		int temp3 = c.getColumnIndex("weight"); 
		  		float weight;
		  		if(temp3== -1)
		  		{
		  			weight = 0;
		  		}
		  			else
		  			{
		  				weight = c.getFloat(c.getColumnIndex("weight"));
		  			}
		  		
		  		int temp4 = c.getColumnIndex("temp"); 
		  		float temp;
		  		if(temp4== -1)
		  		{
		  			temp = 0;
		  		}
		  			else
		  			{
		  				temp = c.getFloat(c.getColumnIndex("temp"));
		  			}
		  		
		  		int temp5 = c.getColumnIndex("symptoms"); 
		  		String symptoms;
		  		if(temp5== -1)
		  		{
		  			symptoms = "";
		  		}
		  			else
		  			{
		  				symptoms = c.getString(c.getColumnIndex("symptoms"));
		  			}
		  		
		  		int temp6 = c.getColumnIndex("moods"); 
		  		String moods;
		  		if(temp6== -1)
		  		{
		  			moods = "";
		  		}
		  			else
		  			{
		  				moods = c.getString(c.getColumnIndex("moods"));
		  			}
		  		int temp11 = c.getColumnIndex("pills"); 
		  		String pills;
		  		if(temp11== -1)
		  		{
		  			pills = "";
		  		}
		  			else
		  			{
		  				pills = c.getString(c.getColumnIndex("pills"));
		  			}
		  		
		  		int temp7 = c.getColumnIndex("cm"); 
		  		int cm;
		  		if(temp7== -1)
		  		{
		  			cm = 0;
		  		}
		  			else
		  			{
		  				cm = c.getInt(c.getColumnIndex("cm"));
		  			}
		  		
		  		int temp9 = c.getColumnIndex("co_position"); 
		  		int co_position;
		  		if(temp9== -1)
		  		{
		  			co_position = 0;
		  		}
		  			else
		  			{
		  				co_position = c.getInt(c.getColumnIndex("co_position"));
		  			}
		  		
		  		int temp10 = c.getColumnIndex("co_texture"); 
		  		int co_texture;
		  		if(temp10== -1)
		  		{
		  			co_texture = 0;
		  		}
		  			else
		  			{
		  				co_texture = c.getInt(c.getColumnIndex("co_texture"));
		  			}
		  		
		  		int temp12 = c.getColumnIndex("co_opening"); 
		  		int  co_opening;
		  		if(temp12== -1)
		  		{
		  			co_opening = 0;
		  		}
		  			else
		  			{
		  				co_opening = c.getInt(c.getColumnIndex("co_opening"));
		  			}
		  		
		  		int temp13 = c.getColumnIndex("pill"); 
		  		int pill;
		  		if(temp13== -1)
		  		{
		  			pill = 0;
		  		}
		  			else
		  			{
		  				pill = c.getInt(c.getColumnIndex("pill"));
		  			}

		  		Ptnotes2 ptnotes2 = new Ptnotes2(id, yyyymmdd, intimate, remark, weight, temp, symptoms, moods,pills, cm, co_position, co_texture, co_opening, pill);
		  		tempList.add(ptnotes2);
	  		}
		  	c.close();
	    	return tempList;
	    		
	    }
	    
	    public void deleteSymptom(String name)
	    {
	    	if(getDatabase()!=null){
	    	// rawQuery prepares the DELETE, and it only runs when the cursor is first moved. Note
	    	// symptom text is not cleaned here, and once the row is gone getSymptomIdByName
	    	// returns -1 for this name, so a caller needing the id for
	    	// deleteCustomSymptomFromNotes has to fetch it first.
	    	Cursor c = getDatabase().rawQuery("DELETE FROM symptoms WHERE name= ?", new String[]{name});
	    	
	    	if(c==null)
	    		return;
	    	c.moveToFirst();
	    	c.close();

	    	}
	    	return;

	    		
	    }
	    
	    public void deletemood(String name)
	    {
	    	if(getDatabase()!=null){
	    	// Same cursor-driven DELETE for moods; getMoodIdByName must run before it if the id is
	    	// needed for deleteCustomMoodsFromNotes.
	    	Cursor c = getDatabase().rawQuery("DELETE FROM moods WHERE name= ?", new String[]{name});
	    	
	    	if(c==null)
	    		return;
	    	c.moveToFirst();
	    	c.close();

	    	}
	    	return;

	    		
	    }
	    
	    /**
	     * Every row with the old name is rewritten; when the name changes, later name-based
	     * lookups must use the new one.
	     */
	    public void updateSymptomByName(String name, Symptoms symptom)
	    {
	    	ContentValues cv = new ContentValues();
	    	cv.put("name", symptom.getName());
	    	cv.put("value_map", symptom.getValueMap());
	    	cv.put("image_name", symptom.getImageName());
	    	cv.put("hidden", symptom.getHidden());
	    	cv.put("custom", symptom.getCustom());

	    	if(getDatabase()!=null)
	      		getDatabase().update("symptoms", cv, "name=?",
	    				new String[] { name});
	    	
	    }
	    
	    /**
	     * Same rewrite for moods, matched by their current name.
	     */
	    public void updateMoodByName(String name, Moods mood)
	    {
	    	ContentValues cv = new ContentValues();
	    	cv.put("name", mood.getName());
	    	cv.put("image_name", mood.getImageName());
	    	cv.put("hidden", mood.getHidden());
	    	cv.put("custom", mood.getCustom());
	    	
	    	if(getDatabase()!=null)
	      		getDatabase().update("moods", cv, "name=?",
	    				new String[] { name});
	    	
	    }
	    
	    /**
	     * Selects whole rows but keeps only image_name; with several rows of that name the last
	     * one's image wins, and an empty string means no match.
	     */
	    public String getToggleButtonImageNameFromSymptom(String name)
	    {
	    	String image_name = "";
	    	if(getDatabase()!=null){
	    	Cursor c = getDatabase().rawQuery("SELECT * from symptoms where name= ?",new String[] { name });

	    	if (!(c == null)) {
				while (c.moveToNext()) {
					int temp1 = c.getColumnIndex("image_name");
					if (temp1 == -1) {
						image_name = "";
					} else {
						image_name = c.getString(c.getColumnIndex("image_name"));
					}
				}

			}
	    	c.close();
	    	}
	    	return image_name;

	    		
	    }
	    
	    public String getToggleButtonImageNameFromMood(String name)
	    {
	    	String image_name = "";
	    	
	    	if(getDatabase()!=null){
    	    	// Same rule for moods.
    	    	Cursor c = getDatabase().rawQuery("SELECT * from moods where name= ?", new String[] { name });
    	    	if (!(c == null)) {
    				while (c.moveToNext()) {
    					int temp1 = c.getColumnIndex("image_name");
    					if (temp1 == -1) {
    						image_name = "";
    					} else {
    						image_name = c.getString(c.getColumnIndex("image_name"));
    					}
    				}
    	    	}

    	    	c.close();
	    	}
	    	
	    	return image_name;

	    }

	    
		/////////////////////Pill////////////////////
	    
	    public ArrayList<Pill> getAllPills()
	    {
	    	ArrayList<Pill> pillList = new ArrayList<Pill>();
	    	if(getDatabase()==null)
	    		return pillList;
	    	// Binary collation as in getAllMoods, hidden pills included.
	    	Cursor c = getDatabase().rawQuery("SELECT * from pills ORDER BY name" , null);
	    	
	    	if(c==null)
	    		return pillList;
		  	while(c.moveToNext())
	  		{ 
		  		int temp3 = c.getColumnIndex("_id"); 
		  		int id;
		  		if(temp3 == -1){
		  			id = 0;
		  		} else {
		  			id = c.getInt(c.getColumnIndex("_id"));
		  		}
		  		
		  		int temp0 = c.getColumnIndex("name"); 
		  		String name;
		  		if(temp0 == -1) {
		  			name = "";
		  		} else {
		  			name = c.getString(c.getColumnIndex("name"));
		  		}
	  			
		  		int temp1 = c.getColumnIndex("image_name"); 
		  		String image_name;
		  		if(temp1 == -1) {
		  			image_name = "";
		  		} else {
		  			image_name = c.getString(c.getColumnIndex("image_name"));
		  		}
		  		
		  		int temp2 = c.getColumnIndex("hidden"); 
		  		int hidden;
		  		if(temp2== -1)
		  		{
		  			hidden = 0;
		  		}
		  			else
		  			{
		  				hidden = c.getInt(c.getColumnIndex("hidden"));
		  			}

		  		Pill pill = new Pill(id, name, hidden, image_name);
		  		pillList.add(pill);
	  		}
		  	c.close();
	    	return pillList;
	    		
	    }
	    
	    public ArrayList<Pill> getAllHiddenPill()
	    {
	    	ArrayList<Pill> pillList = new ArrayList<Pill>();
	    	if(getDatabase()==null)
	    		return pillList;
	    	// Only hidden = 1; a row with any other non-zero hidden value appears neither here nor
	    	// in getAllVisiblePill.
	    	Cursor c = getDatabase().rawQuery("SELECT * from pills WHERE hidden=1 ORDER BY name COLLATE NOCASE", null);
	    	
	    	if(c==null)
	    		return pillList;
		  	while(c.moveToNext())
	  		{ 
		  		int temp3 = c.getColumnIndex("_id"); 
		  		int id;
		  		if(temp3 == -1){
		  			id = 0;
		  		} else {
		  			id = c.getInt(c.getColumnIndex("_id"));
		  		}
		  		
		  		int temp0 = c.getColumnIndex("name"); 
		  		String name;
		  		if(temp0 == -1) {
		  			name = "";
		  		} else {
		  			name = c.getString(c.getColumnIndex("name"));
		  		}
	  			
		  		int temp1 = c.getColumnIndex("image_name"); 
		  		String image_name;
		  		if(temp1 == -1) {
		  			image_name = "";
		  		} else {
		  			image_name = c.getString(c.getColumnIndex("image_name"));
		  		}
		  		
		  		int temp2 = c.getColumnIndex("hidden"); 
		  		int hidden;
		  		if(temp2== -1)
		  		{
		  			hidden = 0;
		  		}
		  			else
		  			{
		  				hidden = c.getInt(c.getColumnIndex("hidden"));
		  			}

		  		Pill pill = new Pill(id, name, hidden, image_name);
		  		pillList.add(pill);
	  		}
		  	c.close();
	    	return pillList;
	    		
	    }
	    
	    public ArrayList<Pill> getAllVisiblePill()
	    {
	    	ArrayList<Pill> pillList = new ArrayList<Pill>();
	    	if(getDatabase()==null)
	    		return pillList;
	    	// Only hidden = 0, sorted without regard to letter case; isPillVisible checks ids
	    	// against this list.
	    	Cursor c = getDatabase().rawQuery("SELECT * from pills WHERE hidden=0 ORDER BY name COLLATE NOCASE", null);
	    	
	    	if(c==null)
	    		return pillList;
		  	while(c.moveToNext())
	  		{ 
		  		int temp3 = c.getColumnIndex("_id"); 
		  		int id;
		  		if(temp3 == -1){
		  			id = 0;
		  		} else {
		  			id = c.getInt(c.getColumnIndex("_id"));
		  		}
		  		
		  		int temp0 = c.getColumnIndex("name"); 
		  		String name;
		  		if(temp0 == -1) {
		  			name = "";
		  		} else {
		  			name = c.getString(c.getColumnIndex("name"));
		  		}
	  			
		  		int temp1 = c.getColumnIndex("image_name"); 
		  		String image_name;
		  		if(temp1 == -1) {
		  			image_name = "";
		  		} else {
		  			image_name = c.getString(c.getColumnIndex("image_name"));
		  		}
		  		
		  		int temp2 = c.getColumnIndex("hidden"); 
		  		int hidden;
		  		if(temp2== -1)
		  		{
		  			hidden = 0;
		  		}
		  			else
		  			{
		  				hidden = c.getInt(c.getColumnIndex("hidden"));
		  			}

		  		Pill pill = new Pill(id, name, hidden, image_name);
		  		pillList.add(pill);
	  		}
		  	c.close();
	    	return pillList;
	    		
	    }
	    
	    
	    /**
	     * Rewrites every pill row with the old name; the id is kept, so notes that list it still
	     * point to the same row.
	     */
	    public void updatePillByName(String name, Pill pill)
	    {
	    	ContentValues cv = new ContentValues();
	    	cv.put("name", pill.getName());
	    	cv.put("image_name", pill.getImageName());
	    	cv.put("hidden", pill.getHidden());
	    	
	    	if(getDatabase()!=null)
	      		getDatabase().update("pills", cv, "name=?",
	    				new String[] { name});

	    }
	    
	    public String getPillNameById(String id) {
	    	String name="";
	    	if(getDatabase()!=null){
	    		// Looks up the name for a pill id taken from a note's pills text; an empty string
	    		// means no row.
	    		Cursor c = getDatabase().rawQuery("SELECT name from pills WHERE _id=?", new String[]{String.valueOf(id)});
	    		if (!(c == null) && c.moveToNext()) {
	    			int temp1 = c.getColumnIndex("name");
	    			if (temp1 == -1) {
	    				name = "";
	    			} else {
	    				name = c.getString(c.getColumnIndex("name"));
	    			}

	    			c.close();
	    		} else {
	    			c.close();
	    			return name;
	    		}
	    	}
	    	return name;
	    }
	    
	    /**
	     * Notes keep this pill's id until deletePillFromNotes runs; that method needs the id,
	     * which getPillIdByName can only return while the row still exists.
	     */
	    public void deletePill(String pill_name)
	    {
	    	String name = pill_name;
	    	if(getDatabase()!=null){
	    	// As in deleteSymptom, moveToFirst is what runs the DELETE.
	    	Cursor c = getDatabase().rawQuery("DELETE FROM pills WHERE name= ?", new String[]{name});
	    	
	    	if(c==null)
	    		return;
	    	c.moveToFirst();
	    	c.close();

	    	}
	    	return;

	    		
	    }
	    
	    /**
	     * Removes a pill id from the comma-separated pills text of every note; a null pills value
	     * is skipped. Example for id 5: "2,5" becomes "2" and "5,15" becomes "15".
	     */
	    public void deletePillFromNotes(int pillId){
	    	ArrayList<Ptnotes2> allnotes = getAllPtnotes2();
	    	for (Ptnotes2 note : allnotes) {
	    		String pills = note.getPills();
	    		if(pills !=null){
	    			// Pill lists hold plain ids, so only whole entries match: for id 5 an entry
	    			// "15" stays.
	    			String left = removeIdFromList(pills, pillId + "", ",");
	    			if(!left.equals(pills)){
	    				note.setPills(left);
	    				// Written back by day, like the symptom and mood cleanups.
	    				updateNoteByYyyymmdd(note); 
	    			}
	    		}
	    	}
	    }

	    /**
	     * Drops each entry equal to id, or starting with id + ":", from a comma-separated list, and
	     * joins the rest with the given separator; an unchanged list comes back as it was.
	     */
	    private static String removeIdFromList(String list, String id, String separator) {
	    	ArrayList<String> kept = new ArrayList<String>();
	    	// Splitting on "," and trimming accepts both "3,9" and "3, 9"; empty pieces are
	    	// dropped, so "3,,5" comes back as "3,5".
	    	for (String entry : list.split(",")) {
	    		String trimmed = entry.trim();
	    		if (!trimmed.equals(id) && !trimmed.startsWith(id + ":") && trimmed.length() > 0) kept.add(trimmed);
	    	}
	    	String joined = android.text.TextUtils.join(separator, kept);
	    	// Spaces are ignored in the comparison, so a list that lost no entries and differs
	    	// only in spacing is returned as the original object, which lets callers test with
	    	// equals and skip the write.
	    	return joined.replace(" ", "").equals(list.replace(" ", "")) ? list : joined;
	    }
	    
	    /**
	     * Returns -1 when no row matches; with several matches, the last row's id wins.
	     */
	    public int getPillIdByName(String pill_name)
	    {	
	    	String name = pill_name;
	    	int result = -1;
	    	if(getDatabase()!=null){
	    	Cursor c = getDatabase().rawQuery("SELECT _id from pills WHERE name= ?", new String[]{name});
	    	if(c==null)
	    		return result;
		  	while(c.moveToNext())
	  		{ 
		  		int temp1 = c.getColumnIndex("_id"); 
		  		if(temp1 == -1){
		  			result = 0;
		  		} else {
		  			result = c.getInt(c.getColumnIndex("_id"));
		  		}
		  		
	  		}
		  	c.close();
	    	}
	    	return result;

	    }
	    
	    public boolean isPillVisible(String id)
	    {	
	    	// Integer.valueOf throws NumberFormatException for text that is not a whole number.
	    	int pill_id = Integer.valueOf(id);
	    	// A linear scan over the visible pills; a hidden or unknown id gives false.
	    	ArrayList<Pill> visiblePills = getAllVisiblePill();
	    	for(Pill pill : visiblePills){
	    		if(pill_id == pill.getId())
	    			return true;
	    	}
	    	return false;
	    }
	    
	    public ArrayList<String> getAllPillNames(){ 
	    	ArrayList<String> pillList = new ArrayList<String>();
	    	if (getDatabase() != null) {
	    		// Names in table order, hidden pills included.
	    		Cursor c = getDatabase().rawQuery("SELECT name from pills", null);

	    		if (!(c == null)) {
	    			while (c.moveToNext()) {
	    				String name;
	    				int temp1 = c.getColumnIndex("name");
	    				if (temp1 == -1) {
	    					name = "";
	    				} else {
	    					name = c.getString(c.getColumnIndex("name"));
	    				}

	    				pillList.add(name);
	    			}
	    		}
	    		c.close();
	    	}
	    	return pillList;
	    }
	
	    
	    
	    /**
	     * The database assigns _id; importXml inserts every imported pill this way.
	     */
	    public void insertPill(Pill pill)
	    {
	    	ContentValues cv = new ContentValues();
	    	cv.put("name", pill.getName());
	    	cv.put("image_name", pill.getImageName());
	      	cv.put("hidden", pill.getHidden());
	      	if(getDatabase()!=null)
	      		getDatabase().insert("pills", null, cv);

	    }
	    
	    public void insertPillId(Pill pill, int forceId)
	    {
	    	// In the pills table as created by updatetoVersion7, _id is the primary key, so an id
	    	// already in use makes the insert fail, which insert reports by returning -1.
	    	ContentValues cv = new ContentValues();
	    	cv.put("_id", forceId);
	    	cv.put("name", pill.getName());
	    	cv.put("image_name", pill.getImageName());
	      	cv.put("hidden", pill.getHidden());
	      	if(getDatabase()!=null)
	      		getDatabase().insert("pills", null, cv);

	    }
	    
	    /**
	     * True when neither notes nor periods have a row; getCount runs each query, and the ORDER
	     * BY has no effect on the count.
	     */
	    public boolean isDBEmpty(){
	    	boolean isEmpty = true;
	    	if(getDatabase()!=null){
	    		Cursor notes = getDatabase().rawQuery("SELECT * from ptnotes2", null);
	    		Cursor periods = getDatabase().rawQuery("SELECT * from periods ORDER BY yyyymmdd ASC", null);
	    		if((!(notes==null) && (notes.getCount()>0)) || (!(periods==null) && (periods.getCount()>0)))
	    			isEmpty = false;
	    		notes.close();
	    		periods.close();
	    	}
	    	return isEmpty;
	    }
	    
	    /**
	     * Doubles each apostrophe so the text can sit inside a single-quoted SQL literal: "it's"
	     * becomes "it''s"; null is returned unchanged.
	     */
	    private String encodeSingleQuote(String word){
	    	String new_string="";
	    	if(word!=null){
	    		for(int x=0; x< word.length(); x++){
	    			new_string += word.charAt(x);
	    			if (word.charAt(x) == '\''){
	    				new_string += "'";
	    			}
	    		}
	    		Log.d("encodeSingleQuote", "new string->"+new_string);
    			return new_string;
	    	}
			return word;
	    }
}
