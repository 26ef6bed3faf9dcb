/*
 * Reads an SQLite backup file through SQLiteOpenHelper and copies its rows into the app's own
 * database. Each getAll method runs a SELECT on one backup table, reads columns by name, and
 * returns a list of container objects. The matching copy method passes each item to
 * ApplicationPeriodTrackerLite.getDatabaseUtilities(). All reads share one handle that getDatabase
 * opens on first use and caches in myDatabase. Some values change on the way: db_info numbers are
 * shifted or remapped, symptom image names lose a trailing '-', and ptnotes2 rows with no recorded
 * data are dropped.
 */
package com.solberix.tracker.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.solberix.tracker.ApplicationPeriodTrackerLite;
import com.solberix.tracker.container.DbInfo;
import com.solberix.tracker.container.Moods;
import com.solberix.tracker.container.Periods;
import com.solberix.tracker.container.Pill;
import com.solberix.tracker.container.Ptnotes;
import com.solberix.tracker.container.Ptnotes2;
import com.solberix.tracker.container.Symptoms;

import java.util.ArrayList;

public class BackupiOSEmailReader extends SQLiteOpenHelper{	
	/**
	 * Cached handle shared by every getAll method; it stays null until getDatabase first opens it.
	 */
	private SQLiteDatabase myDatabase; 

	/**
	     * Constructor.
	     * @param context
	     * @param filename name of the backup database file
	     */
	    public BackupiOSEmailReader(Context context, String filename) {	    	
	        // Version 1 with empty onCreate and onUpgrade means the helper creates and alters no
	        // tables, so the tables read later must already exist in the backup file.
	        super(context, filename, null, 1);
    }   
	    
	    public BackupiOSEmailReader(Context context, String name, SQLiteDatabase.CursorFactory factory,
				int version) {
			super(context, name, factory, version);
		}
	    
	    /**
	     * Opens the file at the given path directly, read-write and without creating it, and
	     * bypasses the helper. The returned handle is not stored in myDatabase, so the getAll
	     * methods do not use it.
	     */
	    public SQLiteDatabase openDatabase(String name) throws SQLException {
			String myPath = name;
			return SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	    }

	 /**
     * This method belongs to the SQLiteOpenHelper class, and must be implemented.
     */
    @Override
    public void onCreate(SQLiteDatabase sqliteDatabase) {
    }
	
    /**
     * This method belongs to the SQLiteOpenHelper class, and must be implemented.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
    
    
    
    /**
     * Opens the database on first call and caches it. If the first getWritableDatabase call throws
     * SQLiteException, the trace is printed and the finally block tries exactly once more. An
     * exception from that second try reaches the caller.
     */
    public SQLiteDatabase getDatabase(){    	
    	if (myDatabase == null){
    		try {
    			myDatabase = getWritableDatabase();
    		} catch (SQLiteException e){
    			e.printStackTrace();
    		} finally {
    			if (myDatabase == null)
    				myDatabase = getWritableDatabase();
    		}    				    		
    	}
    	return myDatabase;    	    	    
    }
    
    /**
     * If getDatabase fails on its retry, the caller gets an exception rather than false.
     */
    public boolean isSafeToTransfer(){
    	if (getDatabase() != null) {
    		return true;
    	} else {
    		return false;
    	}
    }
    
    /**
     * Reads all db_info rows first, then hands each converted entry to setDbInfo in the order the
     * query returned them.
     */
    public void copyDBInfoToDatabase(){
    	ArrayList<DbInfo> list = getAllDbInfo();
    	DbInfo dbInfo;
    	
    	for (int i = 0; i < list.size(); i++){    		
    		dbInfo = list.get(i);
    		Log.d("ActivityBackupSupport", "copy dbInfo->" + dbInfo);
    		ApplicationPeriodTrackerLite.getDatabaseUtilities().setDbInfo(dbInfo);    	        		
    	}
    }
    
    // Maps the stored ovulation index to the ovulation day value
    private final String ovulationMap[] = { "13", "14", "15", "16", "17",
			"18", "19", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11",
			"12", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29",
			"30", };

    
    /**
     * Builds DbInfo entries from every db_info row and converts three keys on the way.
     * PeriodDaysKey and DefaultCycleKey get one added, so "4" becomes "5". DefaultOvulationKey is
     * used as an index into ovulationMap, so "0" gives "13" and "7" gives "1".
     */
    public ArrayList<DbInfo> getAllDbInfo(){
    	ArrayList<DbInfo> tempList = new ArrayList<DbInfo>();
                
        if (getDatabase() != null){           
            int id = 0;
            String key = "";
            String value = "";

            // SELECT * is read by column name, so extra or reordered columns in the backup do not
            // affect the result.
            Cursor c = getDatabase().rawQuery("SELECT * FROM db_info", null);  

            if (c != null) {  
                    while (c.moveToNext()) {                    	
                                    	
                        // A column absent from the table gives index -1, so the field falls back
                        // to 0 or an empty string instead of the cursor throwing; every reader
                        // below uses the same pattern.
                        id = (c.getColumnIndex("pk") == -1)   ? 0    : c.getInt(c.getColumnIndex("pk"));
                        key = (c.getColumnIndex("key") == -1)   ? ""    : c.getString(c.getColumnIndex("key"));
                        value = (c.getColumnIndex("value") == -1)   ? ""    : c.getString(c.getColumnIndex("value"));
                        
                        Log.d("ActivityBackupSupport", "dbInfo key->" + key);
                        Log.d("ActivityBackupSupport", "dbInfo value->" + value);
                        
						if (key.equalsIgnoreCase("PeriodDaysKey")
								|| key.equalsIgnoreCase("DefaultCycleKey")) {
							// A value that is not a whole number throws NumberFormatException,
							// which ends the whole read.
							int valueInt = Integer.valueOf(value);
							valueInt += 1;
							value = Integer.toString(valueInt);
						} else if (key.equalsIgnoreCase("DefaultOvulationKey")) {
							int valueInt = Integer.valueOf(value);
							// ovulationMap has 30 entries, so an index outside 0 to 29 throws
							// ArrayIndexOutOfBoundsException.
							value = ovulationMap[valueInt];
						}
                        
                        // Keeps the backup's pk as the DbInfo id.
                        tempList.add( new DbInfo(id,key,value));  
                    }  
            }
            c.close();
        }
        return tempList;        
    }
    
    /**
     * Passes each mood with its backup pk as the id argument of insertMoodId.
     */
    public void copyMoodsToDatabase(){
    	ArrayList<Moods> list = getAllMoods();
    	Moods moods;
    	
    	for (int i = 0; i < list.size(); i++){    		
    		moods = list.get(i);
    		Log.d("ActivityBackupSupport", "copy mood->" + moods.getName());
    		ApplicationPeriodTrackerLite.getDatabaseUtilities().insertMoodId(moods, moods.getId());    	        		
    	}
    }
    
    /**
     * Reads every mood row sorted by name and keeps hidden and custom as the raw integers from the
     * backup.
     */
    public ArrayList<Moods> getAllMoods(){
    	ArrayList<Moods> tempList = new ArrayList<Moods>();
                
        if (getDatabase() != null){          
	        int id = 0;
	        String name = "";
	        int hidden = 0;
	        int custom = 0;
	        String imageName = "";
	        
            Cursor c = getDatabase().rawQuery("SELECT * from moods ORDER BY name", null);  

            if (c != null) {  
                    while (c.moveToNext()) {                    	
                    	id = (c.getColumnIndex("pk") == -1)   ? 0    : c.getInt(c.getColumnIndex("pk"));
                        name = (c.getColumnIndex("name") == -1)   ? ""    : c.getString(c.getColumnIndex("name"));
                        hidden = (c.getColumnIndex("hidden") == -1)   ? 0    : c.getInt(c.getColumnIndex("hidden"));
                        custom = (c.getColumnIndex("custom") == -1)   ? 0    : c.getInt(c.getColumnIndex("custom"));
                        imageName = (c.getColumnIndex("image_name") == -1)   ? ""    : c.getString(c.getColumnIndex("image_name"));
                        
                        Log.d("ActivityBackupSupport", "mood name->" + name);
                        Log.d("ActivityBackupSupport", "mood image name->" + imageName);
                        Log.d("ActivityBackupSupport", "mood id->" + id);
                        
                        tempList.add( new Moods(id,name,hidden,custom,imageName));  
                    }  
            } 
            
            c.close();
        }
        return tempList;        
    }
    
    /**
     * Copies periods in ascending yyyymmdd order, the order getAllPeriods returns them in.
     */
    public void copyPeriodsToDatabase(){
    	ArrayList<Periods> list = getAllPeriods();
    	Periods periods;
    	
    	for (int i = 0; i < list.size(); i++){    		
    		periods = list.get(i);
    		Log.d("ActivityBackupSupport", "copy period->" + periods.getYyyymmdd());
    		ApplicationPeriodTrackerLite.getDatabaseUtilities().insertPeriod(periods);    	        		
    	} 
    }
    
    /**
     * Reads each period's type, its date as a double and its yyyymmdd integer; an absent column
     * gives 0.
     */
    public ArrayList<Periods> getAllPeriods(){
    	ArrayList<Periods> tempList = new ArrayList<Periods>();
                
       if (getDatabase() != null){
	            int id = 0;
	            int type = 0;
	            double date = 0;
	            int yyyymmdd = 0;

            // This sort sets the insertion order that copyPeriodsToDatabase follows.
            Cursor c = getDatabase().rawQuery("SELECT * from periods ORDER BY yyyymmdd ASC", null);  

            if (c != null) {  
                    while (c.moveToNext()) {                    	
                        id = (c.getColumnIndex("pk") == -1)   ? 0    : c.getInt(c.getColumnIndex("pk"));
                        type = (c.getColumnIndex("type") == -1)   ? 0    : c.getInt(c.getColumnIndex("type"));
                        date = (c.getColumnIndex("date") == -1)   ? 0    : c.getDouble(c.getColumnIndex("date"));
                        yyyymmdd = (c.getColumnIndex("yyyymmdd") == -1)   ? 0    : c.getInt(c.getColumnIndex("yyyymmdd"));
                        
                        Log.d("ActivityBackupSupport", "period yyyymmdd->" + yyyymmdd);
                        
                        tempList.add( new Periods(id,type,date,yyyymmdd));  
                    }  
            } 
            
            c.close();
        }
        return tempList;        
    }
    
    /**
     * Reads every ptnotes row into a Ptnotes object, with date as a double and intimate as an
     * integer. Unlike getAllPtnotes2, it keeps every row and applies no ordering.
     */
    public ArrayList<Ptnotes> getAllPtnotes(){
    	ArrayList<Ptnotes> tempList = new ArrayList<Ptnotes>();
                
        if (getDatabase() != null){
	            int id = 0;
	            double date = 0;
	            int intimate = 0;
	            int yyyymmdd = 0;

            Cursor c = getDatabase().rawQuery("SELECT * from ptnotes", null);  

            if (c != null) {  
                    while (c.moveToNext()) {                    	
                    	id = (c.getColumnIndex("pk") == -1)   ? 0    : c.getInt(c.getColumnIndex("pk"));
                        date = (c.getColumnIndex("date") == -1)   ? 0    : c.getDouble(c.getColumnIndex("date"));
                        intimate = (c.getColumnIndex("intimate") == -1)   ? 0    : c.getInt(c.getColumnIndex("intimate"));
                        yyyymmdd = (c.getColumnIndex("yyyymmdd") == -1)   ? 0    : c.getInt(c.getColumnIndex("yyyymmdd"));
                        
                        Log.d("ActivityBackupSupport", "yyyymmdd->" + yyyymmdd);
                        tempList.add( new Ptnotes(id,date,intimate,yyyymmdd));  
                    }  
            } 
            
            c.close();
        }
        return tempList;        
    }
    
    /**
     * Inserts only the notes that getAllPtnotes2 kept, so rows with no recorded data never reach
     * insertNote.
     */
    public void copyPtNotes2ToDatabase(){
    	ArrayList<Ptnotes2> list = getAllPtnotes2();
    	Ptnotes2 ptnote2;
    	
    	for (int i = 0; i < list.size(); i++){    		
    		ptnote2 = list.get(i);
    		Log.d("ActivityBackupSupport", "copy ptnote2->" + ptnote2.getYyyymmdd());
    		ApplicationPeriodTrackerLite.getDatabaseUtilities().insertNote(ptnote2);    	        		
    	} 
    }
    
    /**
     * Reads ptnotes2 rows and keeps only those that hold some data.
     */
    public ArrayList<Ptnotes2> getAllPtnotes2(){
    	ArrayList<Ptnotes2> tempList = new ArrayList<Ptnotes2>();
                
       if (getDatabase() != null){

            // These variables are declared outside the loop, so every field must be reassigned on
            // each row; this is why pills is reset before its guarded read.
            int id = 0;
            int yyyymmdd = 0;
            int intimate = 0;
            String remark = "";
            float weight = 0;
            float temp = 0;
            String symptoms = "";
            String moods = "";
            String pills = "";
            int cm = 0;
            int co_position = 0;
            int co_texture = 0;
            int co_opening = 0;
            int pill = 0;          

            Cursor c = getDatabase().rawQuery("SELECT * from ptnotes2", null);  

            if (c != null) {  
                    while (c.moveToNext()) {                    	
                       id = (c.getColumnIndex("pk") == -1)   ? 0    : c.getInt(c.getColumnIndex("pk"));
                       yyyymmdd = (c.getColumnIndex("yyyymmdd") == -1)   ? 0    : c.getInt(c.getColumnIndex("yyyymmdd"));
                       intimate = (c.getColumnIndex("intimate") == -1)   ? 0    : c.getInt(c.getColumnIndex("intimate"));
                       remark = (c.getColumnIndex("remark") == -1)   ? ""    : c.getString(c.getColumnIndex("remark"));
                       weight = (c.getColumnIndex("weight") == -1)   ? 0    : c.getFloat(c.getColumnIndex("weight"));
                       temp = (c.getColumnIndex("temp") == -1)   ? 0    : c.getFloat(c.getColumnIndex("temp"));
                       symptoms = (c.getColumnIndex("symptoms") == -1)   ? ""    : c.getString(c.getColumnIndex("symptoms"));
                       moods = (c.getColumnIndex("moods") == -1)   ? ""    : c.getString(c.getColumnIndex("moods"));
                       // getString returns null for a NULL column. Replacing null with "" lets the
                       // length checks below run without a NullPointerException.
                       remark = (remark != null) ? remark : "";
                       symptoms = (symptoms != null) ? symptoms : "";
                       moods = (moods != null) ? moods : "";
                       
                       // this is to handle crash if the column is not available in table
                       pills = "";
                       try {
	                       pills = (c.getColumnIndex("pills") == -1)   ? ""    : c.getString(c.getColumnIndex("pills"));
	                       pills = (pills != null) ? pills : "";
                       } catch (Exception e) {}
                       
                       cm = (c.getColumnIndex("cm") == -1) ? 0 : c.getInt(c
								.getColumnIndex("cm"));
						co_position = (c.getColumnIndex("co_position") == -1) ? 0
								: c.getInt(c.getColumnIndex("co_position"));
						co_texture = (c.getColumnIndex("co_texture") == -1) ? 0
								: c.getInt(c.getColumnIndex("co_texture"));
						co_opening = (c.getColumnIndex("co_opening") == -1) ? 0
								: c.getInt(c.getColumnIndex("co_opening"));
						pill = (c.getColumnIndex("pill") == -1) ? 0 : c
								.getInt(c.getColumnIndex("pill"));
                       
                       Log.d("ActivityBackupSupport", "ptnote2 yyyymmdd->" + yyyymmdd);
                       Log.d("ActivityBackupSupport", "ptnote2->" + yyyymmdd);
                       
                        // A row is kept if any field holds data. cm counts only together with
                        // co_position, and pill on its own never keeps a row. For example, cm 2
                        // with co_position 0 and nothing else is dropped, co_position 1 with cm 0
                        // is dropped, and cm 2 with co_position 1 is kept.
                        if (intimate > 0 || remark.length() > 0 || weight > 0
								|| temp > 0 || symptoms.length() > 0
								|| moods.length() > 0 || pills.length() > 0
								|| ((cm > 0 && co_position > 0)
										|| co_texture > 0 || co_opening > 0)) {
                        
                        // The id passed on is the backup's pk.
                        tempList.add( new Ptnotes2(id,yyyymmdd,
								intimate, remark, weight, temp, symptoms, moods,
								pills, cm, co_position, co_texture, co_opening,
								pill));                   
						}
                    }
            }
            c.close();
        }
        return tempList;        
    }
        
    /**
     * Passes each symptom with its backup pk as the id argument of insertSymptomId.
     */
    public void copySymptomsToDatabase(){
    	ArrayList<Symptoms> list = getAllSymptoms();
    	Symptoms symptom;
    	
    	for (int i = 0; i < list.size(); i++){    		
    		symptom = list.get(i);
    		Log.d("ActivityBackupSupport", "copy symptom->" + symptom.getName());
    		ApplicationPeriodTrackerLite.getDatabaseUtilities().insertSymptomId(symptom, symptom.getId());    	        		
    	} 
    }
    
    /**
     * Reads symptoms sorted by name and keeps value_map as the raw string.
     */
    public ArrayList<Symptoms> getAllSymptoms(){
    	ArrayList<Symptoms> tempList = new ArrayList<Symptoms>();
                
       if (getDatabase() != null){  
	        int id = 0;
	        String name = "";
	        String value_map = "";
	        String image_name = "";
	        int hidden = 0;
	        int custom = 0;
		                    
            Cursor c = getDatabase().rawQuery("SELECT * from symptoms ORDER BY name", null);  

            if (c != null) {  
                    while (c.moveToNext()) {                    	
                        id = (c.getColumnIndex("pk") == -1)   ? 0    : c.getInt(c.getColumnIndex("pk"));
                        name = (c.getColumnIndex("name") == -1)   ? ""    : c.getString(c.getColumnIndex("name"));
                        value_map = (c.getColumnIndex("value_map") == -1)   ? ""    : c.getString(c.getColumnIndex("value_map"));
                        image_name = (c.getColumnIndex("image_name") == -1)   ? ""    : c.getString(c.getColumnIndex("image_name"));
                        // Null image names become "" so that the trailing-character check below
                        // can call length().
                        image_name = (image_name != null) ? image_name : "";
                        
                        //If last character of image name is "-", then replace it with "_".
                        if (image_name.length() > 0 && image_name.charAt(image_name.length() -1) == '-')
                        {
                        	// Only one final character is swapped: "abc-" becomes "abc_", "a-b" is
                        	// unchanged, and "abc--" becomes "abc-_".
                        	image_name = image_name.substring(0, image_name.length() -1);
                        	image_name = image_name + "_";
                        }
                        
                        hidden = (c.getColumnIndex("hidden") == -1)   ? 0    : c.getInt(c.getColumnIndex("hidden"));
                        custom = (c.getColumnIndex("custom") == -1)   ? 0    : c.getInt(c.getColumnIndex("custom"));
                        
                        Log.d("ActivityBackupSupport", "symptom->" + name);
                        Log.d("ActivityBackupSupport", "symptom image name->" + image_name);
                        Log.d("ActivityBackupSupport", "symptom" + id);
                        
                        tempList.add( new Symptoms(id,name, value_map, image_name, hidden, custom));  
                    }  
            } 
            
            c.close();
        }
        return tempList;        
    }
    
    /**
     * Copies each pill with its backup pk as the id argument of insertPillId.
     */
    public void copyPillsToDatabase(){
    	ArrayList<Pill> list = getAllPills();
    	Pill pill;
    	
    	for (int i = 0; i < list.size(); i++){    		
    		pill = list.get(i);
    		Log.d("ActivityBackupSupport", "copy pill->" + pill.name);
    		ApplicationPeriodTrackerLite.getDatabaseUtilities().insertPillId(pill, pill.getId());    	        		
    	}
    	
    	Log.d("BackupiOSEmail", "copyPillsToDatabase"); 
    }
    
    /**
     * Any exception during the query or the loop, such as SQLiteException for a missing pills
     * table, is caught and discarded. The method then returns the pills gathered up to that point,
     * which may be none.
     */
    public ArrayList<Pill> getAllPills(){
    	ArrayList<Pill> pillList = new ArrayList<Pill>();
   
       if (getDatabase() != null){
       	
       	try {

	        int id = 0;
	        String name = "";
	        String image_name = "";
	        int hidden = 0;
	            
            Cursor c = getDatabase().rawQuery("SELECT * from pills ORDER BY name", null);  

            if (c != null) {                
                while (c.moveToNext()) {                    	
                   
                   id = (c.getColumnIndex("pk") == -1)   ? 0    : c.getInt(c.getColumnIndex("pk"));
                   name = (c.getColumnIndex("name") == -1)   ? ""    : c.getString(c.getColumnIndex("name"));
                   image_name = (c.getColumnIndex("image_name") == -1)   ? ""    : c.getString(c.getColumnIndex("image_name"));
                   hidden = (c.getColumnIndex("hidden") == -1)   ? 0    : c.getInt(c.getColumnIndex("hidden"));
               
                   Log.d("ActivityBackupSupport", "pill->" + name);
       
                   // Pill takes hidden before image_name, which differs from the order the values
                   // are read from the cursor.
                   pillList.add(new Pill(id,name, hidden, image_name));
                }                  
            } 
            
            c.close();
        } catch (Exception e) {
        	
        }

        }
        Log.d("BackupiOSEmail", "getAllPills");
        return pillList;        
    }
    
}
