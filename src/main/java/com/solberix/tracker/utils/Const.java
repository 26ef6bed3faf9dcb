/*
 * Holds the temporary backup XML file name and a base path string.
 */
package com.solberix.tracker.utils;

public class Const {
	
	public static final String XML_FILE_NAME = "temp_backup.xml";
	
	public static final String XML_PATH = "/data/data/";
}
