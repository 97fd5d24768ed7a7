package cn.brareno.shengdiandashi.data;

import com.apkol.utils.observer.MonitorListener;

/**
 * 电源插拔的被观察者
 */
public class PowerMonitorProvider extends MonitorListener {
	/**
	 * Receives plug and unplug updates. The data may be null before any battery broadcast.
	 */
	private static final PowerMonitorProvider instance = new PowerMonitorProvider();

	public static PowerMonitorProvider getInstance() {
		return instance;
	}
}
