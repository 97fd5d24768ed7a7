package cn.brareno.shengdiandashi.util;

import cn.brareno.shengdiandashi.data.BatteryDataSource.BatteryInfo;

public class BatteryLevelConverter {
	/** 从0%充到100%所需的分钟数 */
	static final int FULL_CHARGE_MINUTES = 120;

	public static int toPercent(BatteryInfo info) {
		// Integer division truncates: 199 of 200 gives 99.
		return info.level * 100 / info.scale;
	}

	/**
	 * 从percent充满还需的分钟数
	 */
	public static int estimateTime(int percent, int level) {
		// Example: from 65%, (100 - 65) * 120 / 100 = 42 minutes.
		return (100 - percent) * FULL_CHARGE_MINUTES / 100;
	}
}
