/*
 * Keeps the app's settings in one private SharedPreferences file: the headset-unplug action, the
 * sleep-timer flag and the date of the last update check. initPreferences must run first to load
 * the unplug action into the static HEADSET_UNPLUG_ACTION cache and to clear the sleep-timer flag.
 * The other getters and setters read and write the file directly through getSharedPreferences.
 * Within this class only initPreferences assigns the cached field, so setUnplugHeadsetAction does
 * not refresh it.
 */
package com.project.mediacenter.common;

import android.content.Context;
import android.content.SharedPreferences;

public class Setting {
	/**
	 * These are the three stored values for the unplug action, with DO_NORMAL as the fallback
	 * whenever nothing has been saved.
	 */
	public final static int 	ACTION_HEADSET_UNPLUG_DO_NORMAL = 1;
	public final static int 	ACTION_HEADSET_UNPLUG_DO_STOP   = 2;
	public final static int 	ACTION_HEADSET_UNPLUG_DO_EXITS  = 3;

	public final static String	DEF_HEADSET_UNPLUG_ACTION      = "mc.config.unplug_headset_action";
	public final static String 	DEF_LAST_CHECK_UPDATE_DATE     = "mc.config.last_check_update_date";  

	/**
	 * This is an in-memory copy of the stored unplug action; it holds DO_NORMAL until
	 * initPreferences loads the saved value.
	 */
	public static int HEADSET_UNPLUG_ACTION = ACTION_HEADSET_UNPLUG_DO_NORMAL;
	
	public final static String SETTING_KXTT_INFOS   = "MC_KXTT_Setting_Infos";	
	public final static String SETTING_KEY_B_SET_SLEEP_TIME_STATUS = "set_sleep_time_status";
	public final static String SETTING_KEY_I_SET_SLEEP_TIME_MINUTE = "set_sleep_time_minute";
	public final static String SETTING_KEY_I_SET_SLEEP_TIME_MODE = "set_sleep_time_mode";	
	
	public final static int SET_SLEEP_TIME_MODE_PAUSE = 0;
	public final static int SET_SLEEP_TIME_MODE_EXIT  = 1;	
	
	public final static int UPDATE_INTERVAL = 7; //更新间隔天数
	
	public static void initPreferences(Context cntx) {
		SharedPreferences sp = getSharedPreferences(cntx);
		
		// A key that was never written returns DO_NORMAL.
		HEADSET_UNPLUG_ACTION = sp.getInt(DEF_HEADSET_UNPLUG_ACTION, ACTION_HEADSET_UNPLUG_DO_NORMAL);
		SharedPreferences.Editor ed = sp.edit();
		// The sleep-timer status is forced to false on every init, so a true value stored by an
		// earlier run does not survive.
		ed.putBoolean(SETTING_KEY_B_SET_SLEEP_TIME_STATUS, false);
		ed.commit();
	}
	
	public static SharedPreferences getSharedPreferences(Context cntx) {
		return cntx.getSharedPreferences(SETTING_KXTT_INFOS, Context.MODE_PRIVATE);
	}
	
	public static String getLastCheckUpdateDate(Context cntx) {
		SharedPreferences sp = getSharedPreferences(cntx);
		// With no stored date, today's date is returned, so the first check treats the last check
		// as happening today.
		return sp.getString(DEF_LAST_CHECK_UPDATE_DATE, Common.getTodayDate());
	}
	
	public static boolean setLastCheckUpdateDate(Context cntx, String value) {
		SharedPreferences sp = getSharedPreferences(cntx);
		SharedPreferences.Editor ed = sp.edit();
		// A null value stores today's date, which is how needUpdate records a check.
		if(value != null)
			ed.putString(DEF_LAST_CHECK_UPDATE_DATE, value);
		else 
			ed.putString(DEF_LAST_CHECK_UPDATE_DATE, Common.getTodayDate());			
		// commit writes synchronously and returns whether the write reached storage.
		return ed.commit();
	}
	
	public static int getUnplugHeadsetAction(Context cntx) {
		SharedPreferences sp = getSharedPreferences(cntx);
		return sp.getInt(DEF_HEADSET_UNPLUG_ACTION, ACTION_HEADSET_UNPLUG_DO_NORMAL);
	}
	
	public static boolean setUnplugHeadsetAction(Context cntx, int action) {
		SharedPreferences sp = getSharedPreferences(cntx);
		SharedPreferences.Editor ed = sp.edit();
		ed.putInt(DEF_HEADSET_UNPLUG_ACTION, action);
		return ed.commit();
	}
}
