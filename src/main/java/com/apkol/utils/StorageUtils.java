package com.apkol.utils;

import android.os.Environment;

public class StorageUtils {
	private static final StorageUtils instance = new StorageUtils();

	public static StorageUtils getInstance() {
		return instance;
	}

	public boolean isMounted() {
		// A read-only mount does not count as mounted.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
