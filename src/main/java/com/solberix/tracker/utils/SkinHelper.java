/*
 * Holds the calendar color for each theme as a public static constant and returns one by its field
 * name through reflection.
 */
package com.solberix.tracker.utils;

import android.util.Log;

public class SkinHelper {	
	
	/**
	 * Values are ARGB ints with full alpha.
	 */
	public static final Integer theme_natureg_calendarColor = 0xff4a8001;
	
	public static final Integer theme_girlyg_calendarColor = 0xff654238;
	
	public static final Integer theme_beachyg_calendarColor = 0xff009bdd;
	
	public static final Integer theme_retrog_calendarColor = 0xff0086bf;
	
	public static final Integer theme_glamg_calendarColor = 0xff9b645a;
	
	public static final Integer theme_glowg_calendarColor = 0xff5d699f;

	public static final Integer theme_holidayg_calendarColor = 0xff0072b5;

	public static final Integer theme_luxg_calendarColor = 0xff1fb5da;

	public static final Integer theme_outdoorsyg_calendarColor = 0xff0071a0;

	public static final Integer theme_partyg_calendarColor = 0xff7f5a9b;

	public static final Integer theme_stageg_calendarColor = 0xffa23333;

	public static final Integer theme_fantasyg_calendarColor = 0xff381b5e;

	// Looks up one of the constants above by its field name
	public static Object getAssets(String constName) 
{
Object value = null;
		
		Log.d("TAG", constName);
		
		try {
			// getField sees only public fields, and get(null) works because the fields are static.
			// A misspelled name such as theme_foo_calendarColor throws NoSuchFieldException, which
			// is logged, and null is returned.
			value = SkinHelper.class.getField(constName).get(null);
		}
		catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		catch (SecurityException e) {
			e.printStackTrace();
		}
		catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		
		return value;
	}
}
