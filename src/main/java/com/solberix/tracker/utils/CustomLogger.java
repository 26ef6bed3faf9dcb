/*
 * Keeps a plain-text log in the app's private files directory. saveLog appends a line, getLog
 * returns the whole text and then deletes the file, and clearLog deletes it without reading it.
 * All three use the context taken from ApplicationPeriodTrackerLite.getInstance() when the class
 * loads, so that instance must exist first.
 */
package com.solberix.tracker.utils;

import android.content.Context;
import android.util.Log;

import com.solberix.tracker.ApplicationPeriodTrackerLite;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class CustomLogger {
		
	private static String logFilename = "temp_file_log.txt";
	private static Context appContext = ApplicationPeriodTrackerLite.getInstance();
	
	public static void saveLog(String text) {
		
		FileOutputStream outputStream;
		String newLine = "\n";
		
		try {
			// MODE_APPEND creates the file if it is missing and adds to its end; on any failure
			// the trace is printed and the text is lost.
			outputStream = appContext.openFileOutput(logFilename, Context.MODE_APPEND);
			outputStream.write(text.getBytes());
			outputStream.write(newLine.getBytes());
			outputStream.close();
		} catch (Exception e) {
		  e.printStackTrace();
		}
	}	
	
	public static String getLog() {
	    
		Log.d("CustomLogger", "sendLog");
		StringBuffer logData = new StringBuffer();
      	BufferedReader buffreader = null;
      	String newline = System.getProperty("line.separator");
      	String readString = "";
      	      	
      	try {
      		Log.d("CustomLogger", "sendLog");
      			     		
      		buffreader = new BufferedReader(new InputStreamReader(appContext.openFileInput(logFilename)));
      		
      		while ((readString = buffreader.readLine()) != null) {
      			logData.append(readString + newline);
            }
      		
      		readString = logData.toString();
      		
      	} catch (Exception e) {
      		readString = "";
      		e.printStackTrace();
      	} finally {     		
      		
      		// Once the file has been opened it is deleted, even when reading then fails and "" is
      		// returned. If opening fails, the file stays. A failing close skips the delete.
      		if (buffreader != null) {
      			try {
      				buffreader.close();
      				appContext.deleteFile(logFilename);
      			} catch (IOException e) {
      				e.printStackTrace();
      			}
      		}  		
      	}
       	 		
		return readString;
	}
	
	public static void clearLog() {
		File logFile = new File(appContext.getFilesDir(), logFilename);
		
		if (logFile.exists()) {
			appContext.deleteFile(logFilename);
		}		
	}
}
