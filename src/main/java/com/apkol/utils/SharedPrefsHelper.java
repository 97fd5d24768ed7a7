package com.apkol.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用唯一的SharedPreferences文件的读写
 */
public class SharedPrefsHelper {
	private static final String PREFS_NAME = "shengdiandashi";
	private static SharedPrefsHelper instance = null;

	private final Context appContext;
	private final SharedPreferences prefs;

	private SharedPrefsHelper(Context appContext) {
		this.appContext = appContext;
		this.prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized SharedPrefsHelper getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		// A different application context replaces the instance.
		if (instance == null || instance.appContext != appContext) {
			instance = new SharedPrefsHelper(appContext);
		}
		return instance;
	}

	public int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		// commit writes synchronously on the calling thread, and its result is not checked.
		prefs.edit().putInt(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}
}
