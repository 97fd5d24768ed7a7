package cn.brareno.shengdiandashi.data;

import android.content.Context;

import com.apkol.utils.SharedPrefsHelper;

/**
 * 从SharedPrefsHelper读取屏保设置
 */
public class ConfigStore {
	private static final String KEY_SCREEN_SAVER_ENABLED = "ScreenSaverEnabled";
	private static ConfigStore instance = null;

	private final Context appContext;

	private ConfigStore(Context appContext) {
		this.appContext = appContext;
	}

	public static synchronized ConfigStore getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		if (instance == null || instance.appContext != appContext) {
			instance = new ConfigStore(appContext);
		}
		return instance;
	}

	/**
	 * Builds a fresh AppConfig on each call, so it always reflects the stored value. It is true
	 * when unset.
	 */
	public AppConfig getConfig() {
		AppConfig config = new AppConfig();
		config.screenSaverEnabled = SharedPrefsHelper.getInstance(appContext)
				.getBoolean(KEY_SCREEN_SAVER_ENABLED, true);
		return config;
	}
}
