package com.tallefen.car.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Settings kept in the app's default SharedPreferences file; every getter and setter, the long
 * ones included, uses that same file.
 */
public class PreferenceUtils {

	/** 0 = gesture lock, 1 = number lock, as saveLockPSW is called. */
	private static final String KEY_LOCK_TYPE = "LOCK_TYPE";
	private static final String KEY_LOCK_PSW = "LOCK_PSW";
	private static final int LOCK_TYPE_GESTURE = 0;
	private static final int LOCK_TYPE_NUMBER = 1;

	private static SharedPreferences getPrefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static String getPrefString(Context context, String key, String defValue) {
		return getPrefs(context).getString(key, defValue);
	}

	public static void setPrefString(Context context, String key, String value) {
		getPrefs(context).edit().putString(key, value).commit();
	}

	public static int getPrefInt(Context context, String key, int defValue) {
		return getPrefs(context).getInt(key, defValue);
	}

	public static void setPrefInt(Context context, String key, int value) {
		getPrefs(context).edit().putInt(key, value).commit();
	}

	public static float getPrefFloat(Context context, String key, float defValue) {
		return getPrefs(context).getFloat(key, defValue);
	}

	public static void setPrefFloat(Context context, String key, float value) {
		getPrefs(context).edit().putFloat(key, value).commit();
	}

	public static boolean getPrefBoolean(Context context, String key, boolean defValue) {
		return getPrefs(context).getBoolean(key, defValue);
	}

	public static void setPrefBoolean(Context context, String key, boolean value) {
		getPrefs(context).edit().putBoolean(key, value).commit();
	}

	public static long getPrefLong(Context context, String key, long defValue) {
		return getPrefs(context).getLong(key, defValue);
	}

	public static void setSettingLong(Context context, String key, long value) {
		getPrefs(context).edit().putLong(key, value).commit();
	}

	/**
	 * Keeps the one app-lock password of the user: type 0 a gesture (hex of the pattern string),
	 * type 1 four digits. Saving one type replaces the other, as the server keeps one lock per
	 * user.
	 */
	public static void saveLockPSW(Context context, int type, String password) {
		getPrefs(context).edit().putInt(KEY_LOCK_TYPE, type)
				.putString(KEY_LOCK_PSW, password).commit();
	}

	/** The gesture lock, or null when no gesture lock is saved. */
	public static String getGestureLock(Context context) {
		SharedPreferences prefs = getPrefs(context);
		if (prefs.getInt(KEY_LOCK_TYPE, -1) != LOCK_TYPE_GESTURE) {
			return null;
		}
		return prefs.getString(KEY_LOCK_PSW, null);
	}

	/** The number lock, or "" when no number lock is saved. */
	public static String getNumberLock(Context context) {
		SharedPreferences prefs = getPrefs(context);
		if (prefs.getInt(KEY_LOCK_TYPE, -1) != LOCK_TYPE_NUMBER) {
			return "";
		}
		return prefs.getString(KEY_LOCK_PSW, "");
	}
}
