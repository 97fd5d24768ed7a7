package com.apkol.utils;

import android.util.Log;

public class LogUtils {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	/**
	 * log writes at info level, and d writes at debug level.
	 */
	public static void log(String tag, String msg) {
		Log.i(tag, msg);
	}
}
