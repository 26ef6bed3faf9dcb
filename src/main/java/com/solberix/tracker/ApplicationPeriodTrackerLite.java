/*
 * Acts as the app's Application singleton and a static facade over two stores: the private
 * SharedPreferences file named by TAG, for settings, login fields, flags and alarm lists, and
 * NewDatabaseUtilities, for unit choices and cycle defaults. The constructor stores the instance,
 * and nearly all static helpers read through it, so they work only after Android has created the
 * application object. The cycle math is chained: getAverageCycleLength feeds getDifference, which
 * feeds isFertileDay and getWidgetUpdateInfo. Login, logout and the resume and background hooks
 * drive SocialEngine, gated on the deluxe package, API level 14 and an English or
 * locked-to-English locale.
 */
package com.solberix.tracker;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.solberix.tracker.activity.LifecycleHandler;
import com.solberix.tracker.container.Periods;
import com.solberix.tracker.container.User;
import com.solberix.tracker.social.activity.SocialEngine;
import com.solberix.tracker.utils.AmazonClientManager;
import com.solberix.tracker.utils.NewDatabaseUtilities;
import com.solberix.tracker.widgets.CalendarView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The class represents the application.
 */
public class ApplicationPeriodTrackerLite extends Application {
	/**
	 * TAG names the preferences file opened by getSharedPreferences, so changing it points all
	 * settings read through that method at a different, empty file.
	 */
	public static final String TAG = "PeriodTrackerLite";
	private static final String LOG_TAG = "ApplicationPeriodTrackerLite";
	public final static int periodLengthLimit = 16;
	/**
	 * These login keys and TAG_PASSWORD_USER are written together by loginUser and blanked
	 * together by logoutUser; getLogedUser treats an empty TAG_ONLINE_USER value as no logged-in
	 * user.
	 */
	private static final String TAG_ONLINE_ID = "user_id";
	private static final String TAG_ONLINE_USER = "user_o";
	private static final String TAG_ONLINE_TAG = "user_tag";
	private static final String TAG_LOGIN_STATUS = "user_login_status";
	/**
	 * Holds the value getVersion returns and then overwrites.
	 */
	private static final String TAG_UPDATE="tag_update";
	private static final String TAG_SHOW_DAY_CYCLE="tag_show_day_cycle";
	private static final String TAG_MON_SUN_CALENDAR = "tag_mon_sun_calendar";

	
	public static final String DEGREE_CELSIUS_CHAR = "\u2103";
	public static final String DEGREE_FAHRENHEIT_CHAR = "\u2109";

	/**
	 * The int keys here read as -2 when absent, so -2 means never set.
	 */
	private static final String TAG_SEVEN_DAYS_CHECK="seven_days_check";
	private static final String TAG_SEVEN_DAYS_CHECK_YEAR="seven_days_check_year";
	private static final String TAG_SEVEN_DAYS_PERIOD_EXPIRED="tag_seven_days_period_expired";
	private static final String TAG_BACKUP_STRING = "tag_backup_string";
	
	private static final String TAG_LOCK_LOCALE = "tag_lock_locale";
	private static final String TAG_SET_LOCALE = "tag_set_locale";
	
	public static final String TAG_THEME = "tag_theme";
	
	public static final String TAG_ALARMNAME_CUSTOM = "tag_alarmname_custom";
	public static final String TAG_ALARM_CUSTOM = "tag_alarm_custom";
	
	
	public static final String IMPORT_LITE_TO_DELUXE = "import_lite_to_deluxe";
	public static final String DELUXE_EXPORT = "deluxe_export";

	
	public static String serverType = "Production";
	
	
	/**
	 * Builds a fresh array from string resources on each call, index 0 for January through 11 for
	 * December, so it follows the current app locale and needs the instance to be set.
	 */
	public static String[] getMonthsList(){
		return new String[]{
				getStrFromStringsXML(R.string.january),
				getStrFromStringsXML(R.string.february),
				getStrFromStringsXML(R.string.march),
				getStrFromStringsXML(R.string.april),
				getStrFromStringsXML(R.string.may),
				getStrFromStringsXML(R.string.june),
				getStrFromStringsXML(R.string.july),
				getStrFromStringsXML(R.string.august),
				getStrFromStringsXML(R.string.september),
				getStrFromStringsXML(R.string.october),
				getStrFromStringsXML(R.string.november),
				getStrFromStringsXML(R.string.december)
		};
	}

	private static final String TAG_PREGNANCY_MOD="tag_pregnancy_mod";
	private static final String TAG_PREGNANCY_DATE="tag_pregnancy_date";



	private static final String TAG_HIDE_INTIMACY="tag_hide_intimacy";
	private static final String TAG_HIDE_OVUL_AND_FERTILE="tag_hide_ovul_and_fertile";


	/**
	 * Read with defaults 2002 and 3 when absent; clearMonthlyBackup writes 2002 back, which makes
	 * the year look as if it was never recorded.
	 */
	private static final String TAG_MONTH_CHECK_YEAR="month_check_year";
	private static final String TAG_MONTH_CHECK_DAY_OF_YEAR="month_check_day_of_month";



	private static final String TAG_SCHEDULE="schedule";



	private static final String TAG_ALARM_PERIOD="tag_alarm_period";
	private static final String TAG_ALARM_FERTILITY="tag_alarm_fertility";
	private static final String TAG_ALARM_OVULATION="tag_alarm_ovulation";


	/**
	 * Created lazily by getDatabaseUtilities; read it only through that method, since the field
	 * stays null until the first call.
	 */
	private static NewDatabaseUtilities databaseUtilities;


	/**
	 * Assigned by loginUser; getLogedUser rebuilds its user from preferences, not from this field.
	 */
	private static User currentUser;

	private static final String TAG_PASSWORD="password_tag";
	private static final String TAG_PASSWORD_PIN="password_pin";
	private static final String TAG_PASSWORD_USER="password_user_new";
	private static final String TAG_LOCK_AVERAGE_CYCLE="tag_lock_average_cycle";



	/**
	 * These keys name integer values kept through getDbInfo and setDbInfo, not preference keys;
	 * for TEMPERATURE and WEIGHT, 0 means Celsius and pounds, 1 means Fahrenheit and kilograms.
	 */
	public static final String TEMPERATURE = "TempUnitKey";
	public static final String WEIGHT = "WeightUnitKey";
	public static final String DEFAULT_PERIOD_LENGTH = "PeriodDaysKey";
	public static final String DEFAULT_CYCLE_LENGTH = "DefaultCycleKey";
	public static final String OVULATION = "DefaultOvulationKey";

	private static final String TAG_HIDDEN_SYPTOMS = "symptoms_hidden";
	public static final String TAG_TEMPERATURE = "temperature";
	public static final String TAG_WEIGHT = "weight";
	private static final String TAG_SECRET_QUESTION = "secret_q";
	private static final String TAG_SECRET_ANSWER = "secret_a";
	private static final String TAG_FIRST_START = "first_start";
	private static final String TAG_FIRST_TEMP = "first_temp";
	private static final String TAG_FIRST_WEIGHT = "first_weight";


private static final String TAG_FIRST_NUMBER = "tag_first_number";
private static final String TAG_LAST_NUMBER = "tag_last_number";

	/**
	 * Cache of getStartPeriodsDesc; null until updatePeriodStartWithPregList runs, and not
	 * refreshed by anything else here.
	 */
	private static ArrayList<Periods> periodStartListWithPreg;
	
	/**
	 * Falls back to the current time when nothing is stored, so a first read reports a pause at
	 * the moment of the call.
	 */
	public static long getAppPaused() {
		return getSharedPreferences().getLong(TAG_APP_PAUSE, System.currentTimeMillis());
	}

	@Override
	public void onCreate() {
        // Written before super.onCreate; this works because the constructor has already set
        // instance, which getSharedPreferences needs.
        setAppPaused(System.currentTimeMillis());
		
		super.onCreate();
        
        
        
        // Lifecycle callbacks need API 14; registration also requires the deluxe package and
        // English or a locale locked to English, the same gate loginUser and logoutUser apply
        // around SocialEngine.
        if (isDeluxe() && Build.VERSION.SDK_INT >= 14) {
            if(Locale.getDefault().getLanguage().equalsIgnoreCase("en") || isLocaleLockedToEN())
            {
        	registerActivityLifecycleCallbacks(new com.solberix.tracker.activity.LifecycleHandler());
            }
        }
	}



	/**
	 * Resolves through the static instance, so it returns strings for the application's current
	 * configuration.
	 */
	public static String getStrFromStringsXML(int resID){
		return instance.getString(resID);
	}

	/**
	 * Deluxe is decided only by comparing the running package name with the deluxe package string,
	 * so under any other package the code behaves as the lite build.
	 */
	public static boolean isDeluxe() {
		return getInstance().getPackageName().equals("com.solberix.tracker.deluxe");
	}
	
	public static void setAppPaused(long time){
		getSharedPreferences().edit().putLong(TAG_APP_PAUSE, time).commit();
	}
	
	public static final String TAG_APP_PAUSE = "tag_app_pause";
	public static final String THEME_DEFAULT = "theme_natureg_";


	/**
	 * Android constructs the Application before any component runs; assigning instance here is
	 * what makes the static helpers usable.
	 */
	public ApplicationPeriodTrackerLite() {
		instance = this;
	}
	
	public static void setSkin(String theme){
		getSharedPreferences().edit().putString(TAG_THEME, theme).commit();
	}

	/**
	 * Lite builds ignore any stored theme and return THEME_DEFAULT; deluxe returns the stored
	 * theme, or THEME_DEFAULT when unset.
	 */
	public static String getSkin() {
		
		if(!isDeluxe()){
			return THEME_DEFAULT;
		}
		
		return getSharedPreferences().getString(TAG_THEME,THEME_DEFAULT);
	}

	public static ApplicationPeriodTrackerLite getInstance() {
		return instance;
	}

	private static ApplicationPeriodTrackerLite instance;
	private static AmazonClientManager awsClientManager;

	/**
	 * Returns the stored value, 0 when absent, and when it is zero or more overwrites it with
	 * 1730, so the first call after install returns 0 and later calls return 1730. A stored
	 * negative value is returned and left in place.
	 */
	public static int getVersion() {
		int result = getSharedPreferences().getInt(TAG_UPDATE, 0);

		if (result >= 0) {
			getSharedPreferences().edit().putInt(TAG_UPDATE, 1730).commit();
		}
		return result;
	}

	/**
	 * Stays true until setFirstStartFalse runs; resetFirstStart sets it back to true.
	 */
	public static boolean isFirstStart() {
		boolean result = getSharedPreferences().getBoolean(TAG_FIRST_START,
				true);

		return result;
	}

	/**
	 * Besides clearing the flag, this sets Fahrenheit as the temperature unit and calls getVersion
	 * so the update marker gets written; the returned version is discarded.
	 */
	public static void setFirstStartFalse() {
		getSharedPreferences().edit().putBoolean(TAG_FIRST_START, false)
				.commit();

		setFahrenheit();

		getVersion();
	}
	public static void resetFirstStart() {
		getSharedPreferences().edit().putBoolean(TAG_FIRST_START, true)
				.commit();
	}

	/**
	 * One-shot flag: the first call returns true and clears it, so later calls return false.
	 * isFirstWeight follows the same pattern.
	 */
	public static boolean isFirstTemp() {
		boolean result = getSharedPreferences().getBoolean(TAG_FIRST_TEMP,
				true);
		if (result) {
			getSharedPreferences().edit().putBoolean(TAG_FIRST_TEMP, false)
					.commit();
		}

		return result;
	}

	public static boolean isFirstWeight() {
		boolean result = getSharedPreferences().getBoolean(TAG_FIRST_WEIGHT,
				true);
		if (result) {
			getSharedPreferences().edit().putBoolean(TAG_FIRST_WEIGHT, false)
					.commit();
		}

		return result;
	}

	/**
	 * Temperatures are kept in Celsius: the value passes through when the unit is Celsius and is
	 * converted otherwise, so 37.0 becomes 9*37/5+32 = 98.6.
	 */
	public static float getTemp(final float temp) {
		if (isCelsius()) {
			return temp;
		} else {
			return celsiusToFahrenheit(temp);
		}

	}

	/**
	 * Weights are kept in pounds: the value is returned unchanged when the unit is pounds and
	 * divided by 2.20462262 otherwise, so 154 becomes about 69.85 kg.
	 */
	public static float getWeight(final float temp) {
		if (isLbs()) {
			return temp;
		} else {
			return lbsToKg(temp);
		}

	}

	/**
	 * Reads the database value, not the TAG_TEMPERATURE preference; setCelsius and setFahrenheit
	 * keep both in step, with the preference holding true for Celsius.
	 */
	public static boolean isCelsius() {
		return getDatabaseUtilities().getDbInfo(TEMPERATURE) == 0;
	}

	public static void setCelsius() {
		getDatabaseUtilities().setDbInfo(TEMPERATURE, 0);
		getSharedPreferences().edit().putBoolean(TAG_TEMPERATURE, true)
				.commit();
	}

	public static void setFahrenheit() {
		getDatabaseUtilities().setDbInfo(TEMPERATURE, 1);
		getSharedPreferences().edit().putBoolean(TAG_TEMPERATURE, false)
				.commit();
	}

	/**
	 * Standard conversion, the inverse of fahrenheitToCelsius: 100 gives 212, and 212 converts
	 * back to 100.
	 */
	public static float celsiusToFahrenheit(final float temperature) {
		return 9.0f * temperature / 5.0f + 32.0f;
	}

	public static float fahrenheitToCelsius(final float temperature) {
		return (temperature - 32.0f) * 5.0f / 9.0f;
	}

	/**
	 * Works like isCelsius: a database value of 0 means pounds, and the TAG_WEIGHT preference
	 * mirrors it with true for pounds.
	 */
	public static boolean isLbs() {
		return getDatabaseUtilities().getDbInfo(WEIGHT) == 0;
	}

	public static void setLbs() {
		getDatabaseUtilities().setDbInfo(WEIGHT, 0);
		getSharedPreferences().edit().putBoolean(TAG_WEIGHT, true).commit();

	}

	public static void setKg() {
		getDatabaseUtilities().setDbInfo(WEIGHT, 1);
		getSharedPreferences().edit().putBoolean(TAG_WEIGHT, false).commit();
	}

	/**
	 * Multiplies by 2.20462262 pounds per kilogram, so 10 kg gives about 22.05 lb; the double
	 * result is narrowed to float.
	 */
	public static float kgToLbs(final float weightInKg) {
		return (float) (weightInKg * 2.20462262);
	}

	public static float lbsToKg(final float weightInLbs) {
		return (float) (weightInLbs / 2.20462262);
	}

	/**
	 * The flag is passed as 1 when isVisible is true and 0 otherwise.
	 */
	public static void setHiddenSymptom(int id, boolean isVisible) {
		getDatabaseUtilities().setHiddenSymptom(id, isVisible ? 1 : 0);
	}

	public static void setHiddenMood(int id, boolean isVisible) {
		getDatabaseUtilities().setHiddenMood(id, isVisible ? 1 : 0);
	}

	/**
	 * Entries are stored comma-joined with a leading comma, so the returned array starts with an
	 * empty string, and with nothing stored it is a single empty string; callers must skip empty
	 * entries.
	 */
	public static String[] getHiddenSymptoms() {
		return getSharedPreferences().getString(TAG_HIDDEN_SYPTOMS, "").split(
				",");
	}

	/**
	 * Appends without checking for duplicates, so adding the same item twice stores it twice;
	 * removeHiddenSymptom drops every copy.
	 */
	public static void addHiddenSymptom(String item) {
		String hidden = getSharedPreferences().getString(TAG_HIDDEN_SYPTOMS, "");
		hidden += ("," + item);
		getSharedPreferences().edit().putString(TAG_HIDDEN_SYPTOMS, hidden).commit();
	}

	/**
	 * Every stored entry equal to item is removed. Matching is by whole entry, so other entries
	 * are kept as they are.
	 */
	public static void removeHiddenSymptom(String item) {
		String hidden = getSharedPreferences().getString(TAG_HIDDEN_SYPTOMS, "");
		StringBuilder kept = new StringBuilder();
		// Empty pieces from the leading comma are dropped and each kept entry is re-prefixed with
		// a comma, preserving the stored format; for example ",a,b,a" with item "a" becomes ",b".
		for (String entry : hidden.split(",")) {
			if (entry.length() > 0 && !entry.equals(item)) {
				kept.append(",").append(entry);
			}
		}
		hidden = kept.toString();
		getSharedPreferences().edit().putString(TAG_HIDDEN_SYPTOMS, hidden).commit();
	}

	public static String getHiddenSymptomsString() {
		return getSharedPreferences().getString(TAG_HIDDEN_SYPTOMS, "");
	}

	public static String getSecretQuestion() {
		return getSharedPreferences().getString(TAG_SECRET_QUESTION, "");
	}

	public static void setSecretQuestion(String text) {
		getSharedPreferences().edit().putString(TAG_SECRET_QUESTION, text)
				.commit();
	}

	public static void setSecretAnswer(String text) {
		getSharedPreferences().edit().putString(TAG_SECRET_ANSWER, text)
				.commit();
	}

	/**
	 * The comparison ignores case, so "Blue" matches "blue"; with no answer stored, only an empty
	 * string matches, and a null argument never does.
	 */
	public static boolean checkQuestion(String a) {
		String right = getSharedPreferences().getString(TAG_SECRET_ANSWER, "");
		return right.equalsIgnoreCase(a);
	}

	/**
	 * Opens the file named by TAG in private mode on each call; Android hands back the same cached
	 * instance per file name, so repeated calls are cheap.
	 */
	public static SharedPreferences getSharedPreferences() {
		return instance.getSharedPreferences(TAG, MODE_PRIVATE);
	}
	
	public static SharedPreferences getSharedPreferencesOfFile(String file, int mode) {
		return instance.getSharedPreferences(file, mode);
	}

	public static boolean isPasswordProtected() {
		return getSharedPreferences().getBoolean(TAG_PASSWORD, false);
	}

	public static String getPasscode() {
		return getSharedPreferences().getString(TAG_PASSWORD_PIN, "");
	}

	/**
	 * The PIN is written only when protection is turned on; turning it off leaves the previous PIN
	 * stored, and getPasscode still returns it.
	 */
	public static void setPasswordProtect(boolean isProtected, String pin) {
		getSharedPreferences().edit().putBoolean(TAG_PASSWORD, isProtected)
				.commit();
		if (isProtected) {
			getSharedPreferences().edit().putString(TAG_PASSWORD_PIN, pin)
					.commit();
		}
	}
	
	
	/**
	 * Stores SocialEngine's current status as an int so getSocialState can return it later; 0 is
	 * returned when nothing has been saved.
	 */
	public static void saveSocialState(){
		
		getSharedPreferences().edit().putInt(TAG_SOCIAL_STATE, SocialEngine.getIntOfCurrentStatus()).commit();
	}
	
	public static int getSocialState(){
		return getSharedPreferences().getInt(TAG_SOCIAL_STATE, 0);
	}

	
	private static final String TAG_SOCIAL_STATE = "SOCIAL_USERSTATE";

	/**
	 * The onboarding getters default to false and their setters write only true, so each screen's
	 * flag goes from unset to shown once.
	 */
	public static boolean hasShownGroupOnboard() {
		boolean retValue = false;
		return getSharedPreferences().getBoolean(TAG_ONBOARD_GROUP, retValue);
	}

	public static void setHasShownGroupOnboard() {
		getSharedPreferences().edit().putBoolean(TAG_ONBOARD_GROUP, true).commit();
	}

	public static boolean hasShownChatOnboard() {
		boolean retValue = false;
		return getSharedPreferences().getBoolean(TAG_ONBOARD_CHAT, retValue);
	}

	public static void setHasShownChatOnboard() {
		getSharedPreferences().edit().putBoolean(TAG_ONBOARD_CHAT, true).commit();
	}

	public static boolean hasShownFeedOnboard() {
		boolean retValue = false;
		return getSharedPreferences().getBoolean(TAG_ONBOARD_FEED, retValue);
	}

	public static void setHasShownFeedOnboard() {
		getSharedPreferences().edit().putBoolean(TAG_ONBOARD_FEED, true).commit();
	}
	
	private static final String TAG_ONBOARD_GROUP = "ONBOARD_GROUP";
	private static final String TAG_ONBOARD_CHAT = "ONBOARD_CHAT";
	private static final String TAG_ONBOARD_FEED = "ONBOARD_FEED";
	
	
	
	/**
	 * Defaults to false; sethasUserLoggedInMoreThanOnce writes true, and no method here writes
	 * false.
	 */
	public static boolean hasUserLoggedInMoreThanOnce() {
		boolean retValue = false;
		return getSharedPreferences().getBoolean(TAG_INTRO_SHOWN, retValue);
	}
	public static void sethasUserLoggedInMoreThanOnce() {
		getSharedPreferences().edit().putBoolean(TAG_INTRO_SHOWN, true).commit();
	}
	
	private static final String TAG_INTRO_SHOWN = "HAS_LOGGED_MORE_THAN_ONCE";
	

	/**
	 * Checks only the active network: false when there is none or it is not connected.
	 */
	public static boolean hasInternetConnection() {

		ConnectivityManager connMgr = (ConnectivityManager) instance
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Lazily creates one NewDatabaseUtilities on the application context and reuses it for later
	 * calls.
	 */
	public static NewDatabaseUtilities getDatabaseUtilities() {
		if (databaseUtilities == null) {
			databaseUtilities = new NewDatabaseUtilities(
					instance.getApplicationContext());
		}

		return databaseUtilities;
	}
	
	
	/**
	 * Allows three days beyond the default period length, so a default of 5 gives a limit of 8.
	 */
	public static int getCurrentPeriodLengthLimit(){
		return getDefaultPeriodLength()+3;
	}

	public static int getDefaultCycleLength() {
		return getDatabaseUtilities().getDbInfo(DEFAULT_CYCLE_LENGTH);
	}

	public static void setDefaultCycleLength(int defaultCycleLength) {
		getDatabaseUtilities().setDbInfo(DEFAULT_CYCLE_LENGTH,
				defaultCycleLength);
	}

	public static int getDefaultPeriodLength() {
		return getDatabaseUtilities().getDbInfo(DEFAULT_PERIOD_LENGTH);
	}

	public static void setDefaultPeriodLength(int defaultPeriodLength) {
		getDatabaseUtilities().setDbInfo(DEFAULT_PERIOD_LENGTH,
				defaultPeriodLength);
		
	}

	public static int getOvulation() {
		return getDatabaseUtilities().getDbInfo(OVULATION);
	}

	public static void setOvulation(int ovulation) {
		getDatabaseUtilities().setDbInfo(OVULATION, ovulation);
	}

	/**
	 * The fertile window runs from one day before to five days after the ovulation value, so
	 * ovulation 14 gives 13 through 19; isFertileDay compares its day count against these bounds.
	 */
	public static int getFertileDaysMin() {
		return getOvulation() - 1;
	}

	public static int getFertileDaysMax() {
		return getOvulation() + 5;
	}

	/**
	 * Rebuilds the user from the five stored login fields; an empty email yields null, which is
	 * what logoutUser's blanking produces.
	 */
	public static User getLogedUser() {
        String email = getSharedPreferences().getString(TAG_ONLINE_USER, "");
		String pass = getSharedPreferences().getString(TAG_PASSWORD_USER, "");
        String token = getSharedPreferences().getString(TAG_ONLINE_TAG, "");
        String userId = getSharedPreferences().getString(TAG_ONLINE_ID, "");
		String loginStatus = getSharedPreferences().getString(TAG_LOGIN_STATUS, "");
		Log.d(  LOG_TAG, "getLogedUser:email=>"+email );
        User user;
		if (email.length() > 0) {
			Log.d(  LOG_TAG, "getLogedUser:email=>"+email );
				user = new User(email,token,loginStatus);
				user.setPass(pass);
		    	user.setUserID(userId);
				Log.d(  LOG_TAG, "getLogedUser->user"+user );
		}else{
				Log.d(  LOG_TAG, "getLogedUser->null" );
                user = null;
		}
		return user;

	}


	/**
	 * Each field is committed in its own edit, and a null getter result removes that key. Under
	 * the same API and locale gate as onCreate, it then marks SocialEngine as connecting, saves
	 * that state and starts the engine, which happens only in the deluxe build.
	 */
	public static void loginUser(User user) {
		currentUser = user;
		getSharedPreferences().edit().putString(TAG_ONLINE_USER, user.getEmail()).commit();
		getSharedPreferences().edit().putString(TAG_PASSWORD_USER,user.getPass()).commit();
        getSharedPreferences().edit().putString(TAG_ONLINE_TAG, user.getToken()).commit();
        getSharedPreferences().edit().putString(TAG_ONLINE_ID, user.getUserId()).commit();
		getSharedPreferences().edit().putString(TAG_LOGIN_STATUS, user.getLoginStatsus()).commit();
        
        if (Build.VERSION.SDK_INT >= 14 && (Locale.getDefault().getLanguage().equalsIgnoreCase("en") || isLocaleLockedToEN())) {

	        SocialEngine.setUserStatus(SocialEngine.User_Status.PTSGENGINE_USER_STATUS_CONNECTING);
	        saveSocialState();
	        startSocialEngine();
        }
	}

    /**
     * Blanks the login fields rather than removing them, so getLogedUser sees an empty email and
     * returns null; the social reset runs only under the API and locale gate.
     */
    public static void logoutUser() {
		Log.d( LOG_TAG, "logoutUser" );
        getSharedPreferences().edit().putString(TAG_ONLINE_USER, "").commit();
        getSharedPreferences().edit().putString(TAG_ONLINE_TAG, "").commit();
		getSharedPreferences().edit().putString(TAG_PASSWORD_USER, "").commit();
        getSharedPreferences().edit().putString(TAG_ONLINE_ID, "").commit();
		getSharedPreferences().edit().putString(TAG_LOGIN_STATUS, "").commit();
        
        if (Build.VERSION.SDK_INT >= 14 && (Locale.getDefault().getLanguage().equalsIgnoreCase("en") || isLocaleLockedToEN())) {
        //Social Engine
	        SocialEngine.setMyGroups(null);
	        SocialEngine.setGroupStatus(SocialEngine.Group_Status.PTSGENGINE_GROUPS_STATUS_NOGROUPS);
	        SocialEngine.setUserStatus(SocialEngine.User_Status.PTSGENGINE_USER_STATUS_LOGGED_OUT);
	        SocialEngine.userInfo = null;
	        saveSocialState();
        }
    }
    
	/**
	 * These backup accessors share keys with loginUser, so saving a backup email or password also
	 * changes what getLogedUser returns.
	 */
	public static void saveEmailForBackup(String email) {
		getSharedPreferences().edit().putString(TAG_ONLINE_USER, email).commit();
	}

    public static String getEmailForBackup(){
        return getSharedPreferences().getString(TAG_ONLINE_USER,"");
    }

	public static void savePasswordForBackup(String pass) {
		getSharedPreferences().edit().putString(TAG_PASSWORD_USER, pass).commit();
	}

    public static String getPasswordForBackup(){
        return getSharedPreferences().getString(TAG_PASSWORD_USER,"");
    }

	public static void saveLoginStatusForBackup(String status) {
		getSharedPreferences().edit().putString(TAG_LOGIN_STATUS, status).commit();
		
	}

    public static String getLoginStatusForBackup(){
        return getSharedPreferences().getString(TAG_LOGIN_STATUS,"");
    }

	public static void saveTokenForBackup(String pass) {
		getSharedPreferences().edit().putString(TAG_ONLINE_TAG, pass).commit();
	}

    public static String getTokenForBackup(){
        return getSharedPreferences().getString(TAG_ONLINE_TAG,"");
    }

	/**
	 * The lock is kept in two places: the preference read by isAverageCycleLockedToDefault, and a
	 * database value under "AlwaysDefaultCycleKey".
	 */
	public static void lockAverageCycleLengthToDefault(boolean lock ){
		getSharedPreferences().edit().putBoolean(TAG_LOCK_AVERAGE_CYCLE, lock).commit();
		getDatabaseUtilities().setDbInfo("AlwaysDefaultCycleKey", lock ? 1 : 0);
	}

	public static void lockLocaleToEN(boolean lock){
		getSharedPreferences().edit().putBoolean(TAG_LOCK_LOCALE, lock).commit();
	}
	
	/**
	 * Checked together with the default locale wherever SocialEngine or the lifecycle callbacks
	 * are gated.
	 */
	public static boolean isLocaleLockedToEN(){
		return getSharedPreferences().getBoolean(TAG_LOCK_LOCALE, false);
	}

	/**
	 * The stored locale is used as a regular expression and tested against the empty string; with
	 * nothing stored the empty pattern matches, so the first call saves and later calls leave the
	 * value alone.
	 */
	public static void saveLocale(String locale){
		if("".matches(getLocale())){
			getSharedPreferences().edit().putString(TAG_SET_LOCALE, locale).commit();
		}
	}
	
	public static String getLocale(){
		return getSharedPreferences().getString(TAG_SET_LOCALE, "");
	}

	public static boolean isAverageCycleLockedToDefault(){
		return getSharedPreferences().getBoolean(TAG_LOCK_AVERAGE_CYCLE, false);
	}

	/**
	 * Averages the gaps between up to four of the most recent period starts, counting only starts
	 * that come before the first type-3 entry in the descending list. When the lock is set, the
	 * default cycle length is returned directly.
	 */
	public static int getAverageCycleLength() {
		int calculatedPeriodCycle = 0;
		if(!isAverageCycleLockedToDefault()){
			ArrayList<Periods> periodsForAdding = getDatabaseUtilities().getStartPeriodsDesc();
			
			ArrayList<Periods> periodList = new ArrayList<Periods>();
			for(Periods per : periodsForAdding){
				// stop at the first period of type 3
				if(per.getType() == 3){
					break;
				}
				periodList.add(per);
			}
			
			// p1 holds the newest start and p4 the oldest, so each diff below is a positive number
			// of days between neighbouring starts.
			Calendar p1 = null;
			Calendar p2 = null;
			Calendar p3 = null;
			Calendar p4 = null;
			int diff1 = getDefaultCycleLength();
			int diff2 = 0;
			int diff3 = 0;
			int samplesCount = 0;
			for (int i = 0; i < periodList.size(); i++) {
				if (i > 3) {
					break;
				}
				switch (i) {
				case 0:
					p1 = CalendarView
							.getCalendarFromYyyymmdd(periodList.get(i).getYyyymmdd());
					p1.set(Calendar.HOUR, 0);
					p1.set(Calendar.MINUTE, 0);
					p1.set(Calendar.SECOND, 0);
					p1.set(Calendar.MILLISECOND, 0);
					break;
				case 1:
					p2 = CalendarView
							.getCalendarFromYyyymmdd(periodList.get(i).getYyyymmdd());
					p2.set(Calendar.HOUR, 0);
					p2.set(Calendar.MINUTE, 0);
					p2.set(Calendar.SECOND, 0);
					p2.set(Calendar.MILLISECOND, 0);
					break;
				case 2:
					p3 = CalendarView
							.getCalendarFromYyyymmdd(periodList.get(i).getYyyymmdd());
					p3.set(Calendar.HOUR, 0);
					p3.set(Calendar.MINUTE, 0);
					p3.set(Calendar.SECOND, 0);
					p3.set(Calendar.MILLISECOND, 0);
					break;
				case 3:
					p4 = CalendarView
							.getCalendarFromYyyymmdd(periodList.get(i).getYyyymmdd());
					p4.set(Calendar.HOUR, 0);
					p4.set(Calendar.MINUTE, 0);
					p4.set(Calendar.SECOND, 0);
					p4.set(Calendar.MILLISECOND, 0);
					break;
				default:
					break;
				}

			}
			// samplesCount begins at one for diff1, which keeps the default length when fewer than
			// two starts exist; diff2 and diff3 each add a sample only when their older start
			// exists.
			samplesCount++;
			if (p1 != null && p2 != null) {
				// Milliseconds are first divided by 1000 in long arithmetic, then by 86400 seconds
				// and rounded, so a 28-day gap that includes a daylight-saving hour still rounds
				// to 28.
				diff1 = (int) Math
						.round((double) ((p1.getTimeInMillis() - p2
								.getTimeInMillis()) / 1000) * (1.0f)
								/ (60 * 60 * 24));
				if (p3 != null) {
					diff2 = (int) Math
							.round((double) ((p2.getTimeInMillis() - p3
									.getTimeInMillis()) / 1000) * (1.0f)
									/ (60 * 60 * 24));
					samplesCount++;
					if (p4 != null) {
						diff3 = (int) Math
								.round((double) ((p3.getTimeInMillis() - p4
										.getTimeInMillis()) / 1000) * (1.0f)
										/ (60 * 60 * 24));
						samplesCount++;
					}
				}

			}

			// Example: starts 0, 28, 58 and 87 days back give diffs 28, 30 and 29 over 3 samples,
			// and round(87/3) = 29. With a single start the result is the default; with two starts
			// it is their gap alone.
			calculatedPeriodCycle = (int) Math
					.round((diff1 + diff2 + diff3) * (1.0) / samplesCount);
			return calculatedPeriodCycle;
		}
		return getDefaultCycleLength();
	}


	/**
	 * Counts days from today's midnight to the expected next start, which is the last start plus
	 * getAverageCycleLength; 0 when no start is stored, negative once that day has passed.
	 * Example: a last start 10 days ago with a 28-day average gives 18.
	 */
	public static int getDifference() {
		Periods lastStartPeriod;
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);

		int difference = 0;
		lastStartPeriod = getDatabaseUtilities().getLastStartPeriod();
		if (lastStartPeriod != null) {
			Calendar calendarLastKnownPeriodStart;
			calendarLastKnownPeriodStart = CalendarView.getCalendarFromYyyymmdd(lastStartPeriod.getYyyymmdd());

			calendarLastKnownPeriodStart.set(Calendar.HOUR, 0);
			calendarLastKnownPeriodStart.set(Calendar.MINUTE, 0);
			calendarLastKnownPeriodStart.set(Calendar.SECOND, 0);
			calendarLastKnownPeriodStart.set(Calendar.MILLISECOND, 0);
			calendarLastKnownPeriodStart.add(Calendar.DAY_OF_MONTH,getAverageCycleLength());

			difference = (int) Math.round((calendarLastKnownPeriodStart.getTimeInMillis() - today.getTimeInMillis()) / 1000 * (1.0) / 60.0 / 60.0 / 24.0);


		} 
		return difference;
	}

	/**
	 * Counts larger than one cycle are reduced by whole cycles, so 40 with a 28-day cycle becomes
	 * 12, before the check against the fertile bounds; negative counts are left as they are.
	 */
	public static boolean isFertileDay(){
		int difference = getDifference();
		int calculatedAverageCycleLength = getAverageCycleLength();
		while(difference > calculatedAverageCycleLength){
			difference = difference - calculatedAverageCycleLength;
		}
		if(difference >= getFertileDaysMin() && difference <= getFertileDaysMax()){
			return true;
		}
		return false;
	}

	/**
	 * @return Number of days until the next expected period start.
	 */
	public static int getWidgetUpdateInfo(){
		// Returns 0 when no start is stored and a negative count once the expected start has
		// passed.
		return getDifference();
	}

	/**
	 * Set through setProvider; updateWidget does nothing while it is null.
	 */
	private static MyWidgetProvider provider;

	public static void setProvider(MyWidgetProvider provider) {
		ApplicationPeriodTrackerLite.provider = provider;
	}

	/**
	 * Collects the ids of all MyWidgetProvider widgets and hands them to UpdateWidgetService in a
	 * single start request built on the application context.
	 */
	public static void updateWidget(Context context) {
		if (provider != null) {
			AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(context);
			ComponentName thisWidget = new ComponentName(context,
					MyWidgetProvider.class);
			int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
			Intent intent = new Intent(context.getApplicationContext(),
					UpdateWidgetService.class);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);

			context.startService(intent);
		}
	}

	
	/**
	 * Only the exact string "Manual" stores Manual, because matches needs a full-string match; any
	 * other input, including "manual", stores Monthly, which is also the default on read.
	 */
	public static void setBackupSchedule(String scheduleTag){
		if (scheduleTag.matches("Manual")) {
			getSharedPreferences().edit().putString(TAG_SCHEDULE, "Manual").commit();
		}else {
			getSharedPreferences().edit().putString(TAG_SCHEDULE, "Monthly").commit();
		}
	}
	public static String getBackupSchedule() {
		return getSharedPreferences().getString(TAG_SCHEDULE, "Monthly");
	}
	/**
	 * Writes back the same 2002 that getMonthlyBackupYear returns when unset; the day-of-year
	 * value is left unchanged.
	 */
	public static void clearMonthlyBackup(){
		getSharedPreferences().edit().putInt(TAG_MONTH_CHECK_YEAR, 2002).commit();
	}
	public static void setMonthlyBackupTAGS(int yearMonthCheck, int dayMonthCheck) {
		getSharedPreferences().edit().putInt(TAG_MONTH_CHECK_YEAR, yearMonthCheck).commit();
		getSharedPreferences().edit().putInt(TAG_MONTH_CHECK_DAY_OF_YEAR,dayMonthCheck).commit();
	}
	public static int getMonthlyBackupYear(){
		return getSharedPreferences().getInt(TAG_MONTH_CHECK_YEAR, 2002);
	}
	public static int getMonthlyBackupDayOfYear(){
		return getSharedPreferences().getInt(TAG_MONTH_CHECK_DAY_OF_YEAR, 3);
	}


	/**
	 * Both hide options default to false when unset.
	 */
	public static boolean isHideIntimacy(){
		return getSharedPreferences().getBoolean(TAG_HIDE_INTIMACY,false);
	}

	public static boolean isHideOvulAndFertility(){
		return getSharedPreferences().getBoolean(TAG_HIDE_OVUL_AND_FERTILE,false);
	}

	public static void setHideIntimacy(boolean isHideIntimacy){
		getSharedPreferences().edit().putBoolean(TAG_HIDE_INTIMACY, isHideIntimacy).commit();
	}

	public static void setHideOvulAndFertility(boolean hideOvulAndFertility){
		getSharedPreferences().edit().putBoolean(TAG_HIDE_OVUL_AND_FERTILE, hideOvulAndFertility).commit();
	}

	
	
	/**
	 * Each alarm id gets its own key, the tag followed by the id, so id 3 uses
	 * "tag_alarm_period3"; an unset alarm reads as "".
	 */
	public static void setAlarmPeriod(int alarmId, String time) {
		Log.d(LOG_TAG,"setAlarmPeriod:time->"+time);
		getSharedPreferences().edit().putString(TAG_ALARM_PERIOD+alarmId, time).commit();
	}
	
	public static String getAlarmPeriod(int alarmId) {
		getSharedPreferences().getString(TAG_ALARM_PERIOD+alarmId,"");
		return getSharedPreferences().getString(TAG_ALARM_PERIOD+alarmId,"");
		
	}
	public static void setAlarmFertility(int alarmId, String time) {
		getSharedPreferences().edit().putString(TAG_ALARM_FERTILITY+alarmId, time).commit();
	}
	
	public static String getAlarmFertility(int alarmId) {
		getSharedPreferences().getString(TAG_ALARM_FERTILITY+alarmId,"");
		return getSharedPreferences().getString(TAG_ALARM_FERTILITY+alarmId,"");
		
	}
	public static void setAlarmOvulation(int alarmId, String time) {
		getSharedPreferences().edit().putString(TAG_ALARM_OVULATION+alarmId, time).commit();
	}
	
	public static String getAlarmOvulation(int alarmId) {
		getSharedPreferences().getString(TAG_ALARM_OVULATION+alarmId,"");
		return getSharedPreferences().getString(TAG_ALARM_OVULATION+alarmId,"");
		
	}
	/**
	 * Steps a copy of startDate forward one day at a time while it is still before endDate, so any
	 * part day counts as a whole one: an end 47 hours after the start gives 2. Returns 0 when
	 * endDate is not after startDate, and neither argument is changed.
	 */
	public static int daysBetween(Calendar startDate, Calendar endDate) {
		int daysBetween = 0;
		if (endDate.after(startDate)) {
			Calendar date = (Calendar) startDate.clone();
			while (date.before(endDate)) {
				date.add(Calendar.DAY_OF_MONTH, 1);
				daysBetween++;
			}
		}
		return daysBetween;
	}
	
	
	public static void setShowDayCycle(boolean set) {
		getSharedPreferences().edit().putBoolean(TAG_SHOW_DAY_CYCLE, set).commit();
	}

	public static boolean isShowDayCycle() {
		return getSharedPreferences().getBoolean(TAG_SHOW_DAY_CYCLE, false);
	}
	/**
	 * Pregnancy state is a flag plus a yyyymmdd integer; endPregnancyMode resets both, leaving -1
	 * as the marker for no date.
	 */
	public static void setPregnancyMode(boolean set) {
		getSharedPreferences().edit().putBoolean(TAG_PREGNANCY_MOD, set).commit();
	}

	public static boolean isPregnancyMode() {
		return getSharedPreferences().getBoolean(TAG_PREGNANCY_MOD, false);
	}
	public static void setEstimatedBabyDate(int set) {
		getSharedPreferences().edit().putInt(TAG_PREGNANCY_DATE, set).commit();
	}

	public static int getEstimatedBabyDate() {
		return getSharedPreferences().getInt(TAG_PREGNANCY_DATE, -1);
	}
	/**
	 * Rounds the gap between the estimated date and the current moment, not today's midnight, to
	 * whole days.
	 */
	public static int getDaysToBaby() {
		Calendar cal = Calendar.getInstance();
		return (int) Math
				.round((CalendarView
						.getCalendarFromYyyymmdd(getEstimatedBabyDate())
						.getTimeInMillis() - cal.getTimeInMillis()) / 1000 * (1.0)
						/ 60.0 / 60.0 / 24.0);

	}
	public static void endPregnancyMode() {
		setPregnancyMode(false);
		setEstimatedBabyDate(-1);
	}

	/**
	 * Together with the year and expired setters, this stores a day number, a year and a flag; the
	 * int getters return -2 when unset.
	 */
	public static void setSevenDaysCheck(int i) {
		getSharedPreferences().edit().putInt(TAG_SEVEN_DAYS_CHECK, i).commit();
	}
	public static int getSevenDaysCheck() {
		return getSharedPreferences().getInt(TAG_SEVEN_DAYS_CHECK, -2);
	}

	public static void setSevenDaysCheckYear(int i) {
		getSharedPreferences().edit().putInt(TAG_SEVEN_DAYS_CHECK_YEAR, i).commit();
	}
	public static int getSevenDaysCheckYear() {
		return getSharedPreferences().getInt(TAG_SEVEN_DAYS_CHECK_YEAR, -2);
	}
	public static void setSevenDaysPeriodExpired(boolean set) {
		getSharedPreferences().edit().putBoolean(TAG_SEVEN_DAYS_PERIOD_EXPIRED, set).commit();
				
	}
	public static boolean isSevenDaysPeriodExpired() {
		return getSharedPreferences().getBoolean(TAG_SEVEN_DAYS_PERIOD_EXPIRED , false);
	
	}
	
	public static int getFirstNumber(){
		return getSharedPreferences().getInt(TAG_FIRST_NUMBER, -1);
	}
	/**
	 * Each month and year pair has its own key, built from TAG_LAST_NUMBER, "M", the month, "Y"
	 * and the year; -1 means unset.
	 */
	public static int getLastNumber(int month, int year){
		return getSharedPreferences().getInt(TAG_LAST_NUMBER + "M"+ month+ "Y" + year, -1);
	}
	public static void setFirstNumber(int i){
		getSharedPreferences().edit().putInt(TAG_FIRST_NUMBER, i).commit();
	}

	public static void setLastNumber(int i, int curMonth, int curYear){
		 
		getSharedPreferences().edit().putInt(TAG_LAST_NUMBER + "M"+ curMonth+ "Y" + curYear, i).commit();
	}

	/**
	 * btnName is used directly as the preference key, so it must match the names getBtnText
	 * checks.
	 */
	public static void setBtnText(String btnName, String btnText){
		getSharedPreferences().edit().putString(btnName, btnText).commit();
	}

	/**
	 * Matching uses contains and tests 1 to 5 in order, so a name such as "tag_btn_12" takes the
	 * first branch and defaults to "Acne"; a name matching none returns "" without reading
	 * preferences.
	 */
	public static String getBtnText(String btnName){
		if(btnName.contains("tag_btn_1")){
			return getSharedPreferences().getString(btnName, "Acne");
		}
		if(btnName.contains("tag_btn_2")){
			return getSharedPreferences().getString(btnName, "Backaches");
		}
		if(btnName.contains("tag_btn_3")){
			return getSharedPreferences().getString(btnName, "Bloating");
		}
		if(btnName.contains("tag_btn_4")){
			return getSharedPreferences().getString(btnName, "Bodyaches");
		}
		if(btnName.contains("tag_btn_5")){
			return getSharedPreferences().getString(btnName, "Constipation");
		}



		return "";
	}

	public static final String TAG_BTN = "tag_btn_";


	public static void setLastBackup(String time){
		getSharedPreferences().edit().putString(TAG_BACKUP_STRING, time).commit();
	}
	
	/**
	 * Returns "never" when no backup time has been saved.
	 */
	public static String getLastBackup(){
		return getSharedPreferences().getString(TAG_BACKUP_STRING, "never");
	}
	

	public static boolean isMonSunCalendar(){
		return getSharedPreferences().getBoolean(TAG_MON_SUN_CALENDAR, false);
	}
	public static void setMonSunCalendar(boolean res){
		getSharedPreferences().edit().putBoolean(TAG_MON_SUN_CALENDAR, res).commit();
	}
	
	
	/**
	 * Created once, lazily, from a separate private preferences file rather than the main TAG
	 * file.
	 */
	public static AmazonClientManager getAmazonClientMgr() {
		if(awsClientManager == null){
			awsClientManager = new AmazonClientManager(getSharedPreferencesOfFile("com.solberix.tracker.utils.AwsCredentials", MODE_PRIVATE));
		}
		return awsClientManager;
	}

	   /**
	    * Both methods do nothing outside the deluxe package.
	    */
	   public static void startSocialEngine() {
		   if(isDeluxe()){
	            SocialEngine.start();
		   }
	     }
	   public static void stopSocialEngine() {
		   if(isDeluxe()){
			   SocialEngine.stop();
		   }
	     }
	   private static final String SOCIAL_VERSION_TAG = "SocialServiceVersion";
		/**
		 * Starts as true, so the first performResumeOperation after launch starts the social
		 * engine.
		 */
		private static boolean isApplicationFromBackground = true;

	   
	     public static boolean isFromBackground(){
	    	 return isApplicationFromBackground;
	     }
	     
	     public static void applicationGoingToBackground(boolean isFromBack){
	    	 isApplicationFromBackground = isFromBack;
	     }
	     
	     public static void setSocialVersion(int version){
	    	 getSharedPreferences().edit().putInt(SOCIAL_VERSION_TAG, version).commit();
	     }
	     
	     public static int getSocialVersion(){
	    	return getSharedPreferences().getInt(SOCIAL_VERSION_TAG, 5);
	     }
	     
	     /**
	      * Runs once per return from background: it starts the engine and clears the flag, so
	      * later resumes skip this until performToBackgroundOperation sets the flag again.
	      */
	     public static void performResumeOperation(){

	         if (isFromBackground()) {
	             //one time task when resuming from background
	             Log.d(LOG_TAG, "performResumeOperation");
	             startSocialEngine();

	             applicationGoingToBackground(false);      
	         }
	     }
	     
	     /**
	      * Acts only when LifecycleHandler reports no activity in the foreground; it then marks
	      * the next resume as coming from background and stops the engine.
	      */
	     public static void performToBackgroundOperation(){
	         if (!LifecycleHandler.isApplicationInForeground()) {
	             //one time task on application going to background
	             applicationGoingToBackground(true);
	             stopSocialEngine();     
	         }
	     }
	     
    

    
	    
	    
	     /**
	      * Prefers Settings.Secure.ANDROID_ID; when that is null or equals the value in
	      * commonAndroidIDBugValue, it falls back to the Wi-Fi MAC address and then to
	      * Build.SERIAL.
	      */
	     public static String getDeviceId_2(){
	 	     String commonAndroidIDBugValue = "9774d56d682e549c";;
	         String uniqueID = Settings.Secure.getString(getInstance().getContentResolver(),
            		Settings.Secure.ANDROID_ID);
	         
	         if(uniqueID == null || uniqueID.compareTo(commonAndroidIDBugValue)==0) {
	         WifiManager wm = (WifiManager) getInstance().getSystemService(Context.WIFI_SERVICE);
	         uniqueID = wm.getConnectionInfo().getMacAddress();
	         if(uniqueID == null)
	         uniqueID = Build.SERIAL;           
	         } 
			return uniqueID;
	     }

	     /**
	      * True only when the yyyymmdd value parses to a date after now plus 30 days; unparseable
	      * input or any other exception is printed and gives false.
	      */
	     public static boolean isDateFarFromFuture(int yyyymmdd){
	    		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
	    		try{
	    			Date periodDate = dateFormat.parse(Integer.toString(yyyymmdd));
	    			Calendar cal = Calendar.getInstance();
					cal.setTimeZone(TimeZone.getDefault());
					cal.add(Calendar.DATE, 30);
					Date todayDatePlusMonth = cal.getTime();
	    			if(periodDate != null && todayDatePlusMonth!=null){
	    				if(periodDate.after(todayDatePlusMonth)){
	    					return true;
	    				}
	    			}
	    		}catch(ParseException ex){
	    			ex.printStackTrace();
	    		}catch(Exception e){
	    			e.printStackTrace();
	    		}
	    		return false;
	    	}

	     

	/**
	 * ArrayList.remove drops one matching entry, and the rest is written back joined by ';'. An
	 * empty or missing list stores null, which deletes the key, so getCustomAlarmArray then
	 * returns null.
	 */
	public static boolean removeCustomAlarm(String alarmName,String customAlarmTag){
		boolean hasRemoved = false;

		ArrayList<String> alarmSet = getCustomAlarmArray(customAlarmTag);
		
		Log.d("removeCustomAlarm", "alarmName "+alarmName);
		if(alarmSet != null && alarmSet.contains(alarmName)){
			alarmSet.remove(alarmName);
			hasRemoved = true;
		}
		
		
		String convertToString = ApplicationPeriodTrackerLite.convertCustomArrayListToString(alarmSet);
		Log.d(LOG_TAG,"removeCustomAlarm->convertToString "+convertToString);
		if(convertToString != null && convertToString.length()>0){	
			getSharedPreferences().edit().putString(customAlarmTag, convertToString).commit();
		}else{
			getSharedPreferences().edit().putString(customAlarmTag, null).commit();
		}
		
		return  hasRemoved;
		
	}
	
	
	/**
	 * An existing name is moved to the end instead of being duplicated, so one copy remains, in
	 * last place. The list is non-null at this point, so it is written back on every call, and the
	 * result is true on both paths.
	 */
	public static boolean addCustomAlarm(String alarmName,String customAlarmTag){
		boolean hasAdded = false;
		ArrayList<String> alarmSet = getCustomAlarmArray(customAlarmTag);
		
		if(alarmSet == null){
			alarmSet = new ArrayList<String>();
			alarmSet.add(alarmName);
			hasAdded = true;
		}else{
		
			if(alarmSet.contains(alarmName)){
				alarmSet.remove(alarmName);
			}
			
			alarmSet.add(alarmName);

			hasAdded = true;
		}
		
		String convertToString = ApplicationPeriodTrackerLite.convertCustomArrayListToString(alarmSet);
		Log.d(LOG_TAG,"addCustomAlarmName->convertToString "+convertToString);
		if(convertToString != null){
			getSharedPreferences().edit().putString(customAlarmTag, convertToString).commit();
		
		}
		
		
		
		return hasAdded;
		
	}
	
	
	
	/**
	 * Returns null when the key is absent, otherwise the entries split on ';', so alarm names must
	 * not contain ';'. A stored empty string gives a list holding one empty entry.
	 */
	public static ArrayList<String> getCustomAlarmArray(String customAlarmTag){
		ArrayList<String> alarmArray = null;
		
		String alarmSet = getSharedPreferences().getString(customAlarmTag, null);
		Log.d(LOG_TAG,"getCustomAlarmArray->alarmSet--"+alarmSet);
		
		if(alarmSet != null){
		String[] convertedAlarmSet = alarmSet.split(";");
		
		
		if(alarmSet != null && convertedAlarmSet!=null){
			alarmArray = new ArrayList<String>();
			for(int i =0; i<convertedAlarmSet.length;i++){
				Log.d(LOG_TAG,"getCustomAlarmArray->convertedAlarmSet[i]--"+convertedAlarmSet[i]);
				alarmArray.add(convertedAlarmSet[i]);	
			}
			
		}
		}
		
		return alarmArray;
	}

	/**
	 * Joins with ';' and drops the trailing separator: ["a","b"] gives "a;b", an empty list gives
	 * "", and null gives null.
	 */
	public static String convertCustomArrayListToString(ArrayList<String> list){
		String convertedString = null;
		
		
		if(list != null){
			StringBuilder arrayListBuilder = new StringBuilder();
			for(int i=0;i<list.size();i++){
				Log.d(LOG_TAG,"convertCustomArrayListToString->adding item--"+list.get(i));
				arrayListBuilder.append(list.get(i));
				arrayListBuilder.append(";");
			}
			
			if(arrayListBuilder.length()>0){
				arrayListBuilder.deleteCharAt(arrayListBuilder.length()-1);
			}
			
			convertedString = arrayListBuilder.toString();
			Log.d(LOG_TAG,"convertCustomArrayListToString->convertedString length--"+convertedString.length());

			
		}
		
		return  convertedString;
	}
	
	/**
	 * Presence is an exact, case-sensitive match against the stored list, and false when nothing
	 * is stored.
	 */
	public static boolean isCustomAlarmPresent(String alarmName,String customAlarmTag){
		
		boolean isPresent = false;
		
		ArrayList<String> alarmSet = getCustomAlarmArray(customAlarmTag);
		if(alarmSet != null && alarmSet.contains(alarmName)){
			isPresent = true;
		}
		
		return isPresent;
	}

	
	
	private static final String TAG_CLICKED_CALENDAR_ICON_NAME = "tag_clicked_calendar_icon_name";

	public static String getClickedCalendarIconName() {
		return getSharedPreferences().getString(TAG_CLICKED_CALENDAR_ICON_NAME, "");
	}
	public static void setClickedCalendarIconName(String itemName) {
		getSharedPreferences().edit().putString(TAG_CLICKED_CALENDAR_ICON_NAME, itemName).commit();
	}
	/**
	 * Returns the cached list as it is, null if updatePeriodStartWithPregList has not run; unlike
	 * getAverageCycleLength, no type-3 cutoff is applied.
	 */
	public static ArrayList<Periods> getPeriodStartWithPregList() {
		return periodStartListWithPreg;
	}
	public static void updatePeriodStartWithPregList() {
		periodStartListWithPreg = getDatabaseUtilities().getStartPeriodsDesc();
	}

}
