package cn.brareno.shengdiandashi.data;

/**
 * 屏保的设置
 */
public class AppConfig {
	/**
	 * Enabled unless a stored value says otherwise; ConfigStore uses the same default.
	 */
	public boolean screenSaverEnabled = true;
}
