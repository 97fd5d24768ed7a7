package cn.brareno.shengdiandashi.data;

import android.content.Context;

public class DataManager {
	private static DataManager instance = null;

	private DataManager() {
	}

	/**
	 * The context is ignored, and every caller shares one instance.
	 */
	public static synchronized DataManager getInstance(Context context) {
		if (instance == null) {
			instance = new DataManager();
		}
		return instance;
	}
}
