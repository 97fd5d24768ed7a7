package com.apkol.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
	/**
	 * resId must be a string resource. The toast uses the short duration.
	 */
	public static void show(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
