package cn.brareno.shengdiandashi.data;

import static android.os.BatteryManager.BATTERY_PLUGGED_AC;
import static android.os.BatteryManager.BATTERY_STATUS_CHARGING;
import static android.os.BatteryManager.BATTERY_STATUS_DISCHARGING;
import static android.os.BatteryManager.BATTERY_STATUS_FULL;
import static cn.brareno.shengdiandashi.TestSupport.app;
import static cn.brareno.shengdiandashi.TestSupport.battery;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.brareno.shengdiandashi.data.BatteryDataSource.BatteryStatus;
import cn.brareno.shengdiandashi.util.BatteryLevelConverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BatteryDataSourceTest {
	private static final long MINUTE = 60000L;

	@Test
	public void chargeStageRulesAndConversions() {
		BatteryDataSource source = BatteryDataSource.getInstance(app());
		assertNull(source.getBatteryStatus());
		long t0 = 1000 * MINUTE;

		assertEquals(0, source.buildStatus(battery(50, 0, BATTERY_STATUS_DISCHARGING), t0).state);
		assertEquals(1, source.buildStatus(battery(79, BATTERY_PLUGGED_AC, BATTERY_STATUS_CHARGING), t0).state);
		assertEquals(2, source.buildStatus(battery(80, BATTERY_PLUGGED_AC, BATTERY_STATUS_CHARGING), t0).state);

		BatteryStatus trickle = source.buildStatus(battery(100, BATTERY_PLUGGED_AC, BATTERY_STATUS_CHARGING), t0);
		assertEquals(3, trickle.state);
		assertEquals(30, trickle.extra);
		assertEquals(18, source.buildStatus(battery(100, BATTERY_PLUGGED_AC, BATTERY_STATUS_CHARGING), t0 + 12 * MINUTE).extra);
		assertEquals(0, source.buildStatus(battery(100, BATTERY_PLUGGED_AC, BATTERY_STATUS_CHARGING), t0 + 45 * MINUTE).extra);
		// unplugging resets the trickle count
		source.buildStatus(battery(100, 0, BATTERY_STATUS_DISCHARGING), t0 + 46 * MINUTE);
		assertEquals(30, source.buildStatus(battery(100, BATTERY_PLUGGED_AC, BATTERY_STATUS_CHARGING), t0 + 50 * MINUTE).extra);

		assertEquals(4, source.buildStatus(battery(100, BATTERY_PLUGGED_AC, BATTERY_STATUS_FULL), t0).state);

		BatteryDataSource.BatteryInfo info = new BatteryDataSource.BatteryInfo();
		info.level = 150;
		info.scale = 200;
		assertEquals(75, BatteryLevelConverter.toPercent(info));
		assertEquals(72, BatteryLevelConverter.estimateTime(40, 40));
		assertEquals(0, BatteryLevelConverter.estimateTime(100, 100));
	}
}
