package cn.brareno.shengdiandashi.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import cn.brareno.shengdiandashi.util.BatteryLevelConverter;

/**
 * 系统电池状态的来源: 电量变化交给BatteryMonitor, 电源插拔交给PowerMonitorProvider
 */
public class BatteryDataSource {
	/** 涓流充电的时长(分钟) */
	static final int TRICKLE_MINUTES = 30;

	private static BatteryDataSource instance = null;

	private final Context appContext;
	private Intent lastBatteryIntent;
	/** 充电中首次看到100%的时间, 0表示没有 */
	private long trickleStartMillis = 0;

	public static class BatteryInfo {
		public int level;
		public int scale;
		/** 系统的电池状态, BatteryManager.BATTERY_STATUS_* */
		public int state;
	}

	public static class BatteryStatus {
		public BatteryInfo info;
		/** 充电方式, BatteryManager.EXTRA_PLUGGED */
		public int code;
		/** 涓流充电剩余的分钟数(Integer) */
		public Object extra;
		/** 充电阶段: 0未充电 1快速充电 2连续充电 3涓流充电 4已充满 */
		public int state;
	}

	private BatteryDataSource(Context appContext) {
		this.appContext = appContext;
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction(Intent.ACTION_POWER_CONNECTED);
		filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
		// Battery changes are sticky, so this returns the current state at once. It may be null.
		lastBatteryIntent = appContext.registerReceiver(new BatteryReceiver(), filter);
	}

	public static synchronized BatteryDataSource getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		// A different application context builds a new source, which registers another receiver.
		if (instance == null || instance.appContext != appContext) {
			instance = new BatteryDataSource(appContext);
		}
		return instance;
	}

	public BatteryStatus getBatteryStatus() {
		// Null until the first battery broadcast has been seen.
		if (lastBatteryIntent == null) {
			return null;
		}
		return buildStatus(lastBatteryIntent, System.currentTimeMillis());
	}

	/**
	 * The checks run in order: unplugged, system FULL, below 80%, below 100%, then trickle.
	 * Example: plugged in at 85% gives 2. Full status gives 4 at any percent.
	 */
	BatteryStatus buildStatus(Intent battery, long nowMillis) {
		BatteryStatus status = new BatteryStatus();
		status.info = new BatteryInfo();
		status.info.level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		status.info.scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		status.info.state = battery.getIntExtra(BatteryManager.EXTRA_STATUS,
				BatteryManager.BATTERY_STATUS_UNKNOWN);
		status.code = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);

		int percent = BatteryLevelConverter.toPercent(status.info);
		if (status.code == 0) {
			// Only unplugging clears the trickle start. Dropping below 100% while still plugged in
			// keeps it.
			trickleStartMillis = 0;
			status.state = 0;
		} else if (status.info.state == BatteryManager.BATTERY_STATUS_FULL) {
			status.state = 4;
		} else if (percent < 80) {
			status.state = 1;
		} else if (percent < 100) {
			status.state = 2;
		} else {
			if (trickleStartMillis == 0) {
				trickleStartMillis = nowMillis;
			}
			// Example: 12 minutes after 100% is first seen, extra is 30 - 12 = 18. After 30
			// minutes it stays at 0.
			long elapsedMinutes = (nowMillis - trickleStartMillis) / 60000;
			status.state = 3;
			status.extra = Integer.valueOf((int) Math.max(0, TRICKLE_MINUTES - elapsedMinutes));
		}
		return status;
	}

	private class BatteryReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				lastBatteryIntent = intent;
				// Listeners run synchronously, on the thread that delivers the broadcast.
				BatteryMonitor.getInstance().notifyListeners(getBatteryStatus());
			} else {
				// Before any battery broadcast there is nothing to rewrite, so power listeners
				// receive null.
				if (lastBatteryIntent != null) {
					// 插拔时电池广播还没更新, 按这次的动作改写充电方式
					lastBatteryIntent = new Intent(lastBatteryIntent).putExtra(BatteryManager.EXTRA_PLUGGED,
							Intent.ACTION_POWER_CONNECTED.equals(action) ? BatteryManager.BATTERY_PLUGGED_AC : 0);
				}
				PowerMonitorProvider.getInstance().notifyListeners(getBatteryStatus());
			}
		}
	}
}
