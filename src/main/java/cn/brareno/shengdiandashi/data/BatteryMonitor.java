package cn.brareno.shengdiandashi.data;

import com.apkol.utils.observer.MonitorListener;

/**
 * 电量变化的被观察者
 */
public class BatteryMonitor extends MonitorListener {
	/**
	 * Eager singleton whose listener list is separate from PowerMonitorProvider's.
	 */
	private static final BatteryMonitor instance = new BatteryMonitor();

	public static BatteryMonitor getInstance() {
		return instance;
	}
}
