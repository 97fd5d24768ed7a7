package com.apkol.utils.path;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class PathUtils {
	private static final String ROOT_DIR = "shengdiandashi/";
	private static final PathUtils instance = new PathUtils();

	public static PathUtils getInstance() {
		return instance;
	}

	/** 应用在外部存储中的目录名, 以/结尾 */
	public String getRootDir() {
		return ROOT_DIR;
	}

	/** 应用在外部存储中的目录的绝对路径 */
	public String getAppDir(Context context) {
		// The result has no trailing slash, unlike getRootDir, because File normalizes it away.
		return new File(Environment.getExternalStorageDirectory(), ROOT_DIR).getAbsolutePath();
	}
}
