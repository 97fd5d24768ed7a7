package cn.brareno.shengdiandashi.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import cn.brareno.shengdiandashi.ScreenSaverStyleFourActivity;
import cn.brareno.shengdiandashi.ScreenSaverStyleThreeActivity;
import cn.brareno.shengdiandashi.ScreenSaverStyleTwoActivity;
import cn.brareno.shengdiandashi.data.ConfigStore;

import com.apkol.utils.SharedPrefsHelper;

/**
 * 常驻服务: 插上充电器时打开所选样式的屏保
 */
public class CoreService extends Service {
	/** 样式1, 2, 3依次对应的屏保 */
	private static final Class<?>[] SCREEN_SAVERS = new Class<?>[] {
			ScreenSaverStyleTwoActivity.class,
			ScreenSaverStyleThreeActivity.class,
			ScreenSaverStyleFourActivity.class };

	private PowerConnectedReceiver powerReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		powerReceiver = new PowerConnectedReceiver();
		// Registered only while the service lives; onDestroy removes it.
		registerReceiver(powerReceiver, new IntentFilter(Intent.ACTION_POWER_CONNECTED));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(powerReceiver);
	}

	private class PowerConnectedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (!ConfigStore.getInstance(context).getConfig().screenSaverEnabled) {
				return;
			}
			// Style 1 to 3 picks SCREEN_SAVERS[style - 1]. Unset means 1, which is the first
			// entry, so the array order must follow the style numbers.
			int style = SharedPrefsHelper.getInstance(context).getInt("ScreenSaveStyle", 1);
			Intent saver = new Intent(context, SCREEN_SAVERS[style - 1]);
			// A service context has no task, so starting an activity needs NEW_TASK.
			saver.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(saver);
		}
	}
}
