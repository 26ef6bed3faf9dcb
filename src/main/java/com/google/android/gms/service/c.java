/*
 * Keeps one shared object that reads and writes typed values in a single private SharedPreferences
 * file, plus the key names callers pass to it. getInstance must be called first, because only it
 * gives the object a Context. Each getter and setter opens the preference file by name on every
 * call instead of holding it. Each setter commits one key at a time.
 */
package com.google.android.gms.service;

import android.content.Context;
import android.content.SharedPreferences;

public class c {
    /**
     * Assigned only inside getInstance. An object built with the public constructor has no
     * Context, so its get and put calls would dereference null.
     */
    private Context context;
    private static c instance;

    /**
     * Only the first call creates the object and stores its Context. Later calls ignore their
     * argument, so calling with context A and then B returns the object still holding A.
     */
    public static c getInstance(Context context){
        if(instance == null){
            instance = new c();
            instance.context = context;
        }
        return instance;
    }

    public static final String PREF_ROOT = "MAZE_PERIOD_TRACKER_PREFERENCE_MANAGER";
    public c(){

    }

    // All values are read from and written to this preference file, not PREF_ROOT.
    public boolean getBooleanValue(String key){
        // Returns false when the key has never been written. The other one-argument getters fall
        // back the same way, to 0, 0f or an empty string.
        return context.getSharedPreferences("BABY_SOUNDS_PREFERENCE_MANAGER",Context.MODE_PRIVATE).getBoolean(key,false);
    }

    public float getFloatValue(String key){
        return context.getSharedPreferences("BABY_SOUNDS_PREFERENCE_MANAGER",Context.MODE_PRIVATE).getFloat(key,0f);
    }

    public int getIntValue(String key){
        return context.getSharedPreferences("BABY_SOUNDS_PREFERENCE_MANAGER",Context.MODE_PRIVATE).getInt(key,0);
    }

    /**
     * Same as the one-argument form, but the caller chooses the value returned when the key is
     * absent.
     */
    public int getIntValue(String key,int dfvalue){
        return context.getSharedPreferences("BABY_SOUNDS_PREFERENCE_MANAGER",Context.MODE_PRIVATE).getInt(key,dfvalue);
    }

    public long getLongValue(String key){
        return context.getSharedPreferences("BABY_SOUNDS_PREFERENCE_MANAGER",Context.MODE_PRIVATE).getLong(key,0);
    }

    public String getStringValue(String key){
        return context.getSharedPreferences("BABY_SOUNDS_PREFERENCE_MANAGER",Context.MODE_PRIVATE).getString(key,"");
    }
    public String getStringValue(String key,String dfValue){
        return context.getSharedPreferences("BABY_SOUNDS_PREFERENCE_MANAGER",Context.MODE_PRIVATE).getString(key,dfValue);
    }

    /**
     * The value is a boxed Boolean, so passing null fails with a NullPointerException when it is
     * unboxed for putBoolean.
     */
    public void putBooleanValue(String key, Boolean value){
        // commit writes to storage synchronously on the calling thread before returning. Its
        // boolean result is not checked here or in the other setters.
        SharedPreferences.Editor editor = context.getSharedPreferences("BABY_SOUNDS_PREFERENCE_MANAGER",Context.MODE_PRIVATE).edit();
        editor.putBoolean(key,value);
        editor.commit();
    }

    public void putFloatValue(String key, float value){
        SharedPreferences.Editor editor = context.getSharedPreferences("BABY_SOUNDS_PREFERENCE_MANAGER",Context.MODE_PRIVATE).edit();
        editor.putFloat(key,value);
        editor.commit();
    }

    public void putIntValue(String key, int value){
        SharedPreferences.Editor editor = context.getSharedPreferences("BABY_SOUNDS_PREFERENCE_MANAGER",Context.MODE_PRIVATE).edit();
        editor.putInt(key,value);
        editor.commit();
    }

    public void putLongValue(String key, long value){
        SharedPreferences.Editor editor = context.getSharedPreferences("BABY_SOUNDS_PREFERENCE_MANAGER",Context.MODE_PRIVATE).edit();
        editor.putLong(key,value);
        editor.commit();
    }

    public void putStringValue(String key, String value){
        SharedPreferences.Editor editor = context.getSharedPreferences("BABY_SOUNDS_PREFERENCE_MANAGER",Context.MODE_PRIVATE).edit();
        editor.putString(key,value);
        editor.commit();
    }
    /**
     * Key names shared with callers, which pass them to the getters and setters above.
     */
    public static final String PARAM_DEVICE_TOKEN = "param_device_token";
    public static final String PARAM_START_TIME = "param_start_time";
    public static final String PARAM_MAX_NUMBER_PER_DAY = "param_max_number_perday";
    public static final String PARAM_ADS_UNIT = "param_ads_unit";
    public static final String PARAM_ADS_NOTIFICATION = "param_ads_notification";
    public static final String PARAM_ACTIVED = "param_actived";
    public static final String PARAM_TIME_SPAN = "param_time_span";
    public static final String PARAM_CURRENT_DAY= "param_current_day";
    public static final String PARAM_SCREENWIDTH= "param_screenwidth";
    public static final String PARAM_SENDED= "param_sended";
    public static final String PARAM_TODAY_NUMBER= "param_today_number";
    public static final String PARAM_COUNTING_NUMBER= "param_counting_number";
    public static final String PARAM_TIMES= "param_times";
    public static final String PARAM_WIDTH= "param_width";
    public static final String PARAM_IS_CLOSE_BTN= "param_is_closed_button";
    public static final String PARAM_IS_CENTER= "param_is_center";


}
