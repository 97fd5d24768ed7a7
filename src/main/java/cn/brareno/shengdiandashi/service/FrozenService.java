package cn.brareno.shengdiandashi.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;

import cn.brareno.shengdiandashi.util.InstalledAppsLoader;

import com.apkol.utils.app.AppItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 纯净后台: 每次锁屏时清理白名单以外的应用的后台进程
 */
public class FrozenService extends Service {
	private static final List<String> SIBLING_APPS = Arrays.asList(
			"com.apkol.lockwechat", "com.apkol.mmlock", "com.apkol.linelock");

	private ScreenOffReceiver screenOffReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		screenOffReceiver = new ScreenOffReceiver();
		registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(screenOffReceiver);
	}

	private List<String> queryProtectedPackages() {
		List<String> ret = new ArrayList<String>();
		Uri uri = Uri.parse("content://cn.brareno.shengdiandashi.provider.frozenprovider/purebgpackagename");
		// A null cursor yields an empty whitelist, so every other launchable app is cleared.
		Cursor cursor = getContentResolver().query(uri, null, null, null, "_id");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ret.add(cursor.getString(cursor.getColumnIndex("PackageName")));
			}
			cursor.close();
		}
		return ret;
	}

	private void killUnprotectedApps() {
		// killBackgroundProcesses needs the KILL_BACKGROUND_PROCESSES permission.
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<String> protectedPackages = queryProtectedPackages();
		// Only apps with a launcher entry are considered. The whitelist is read again on every
		// screen-off.
		for (AppItem ai : InstalledAppsLoader.loadLaunchableApps(this)) {
			String packageName = ai.getPackageName();
			// This app and the sibling apps are never killed, whether or not they are whitelisted.
			if (!packageName.equals(getPackageName())
					&& !SIBLING_APPS.contains(packageName)
					&& !protectedPackages.contains(packageName)) {
				am.killBackgroundProcesses(packageName);
			}
		}
	}

	private class ScreenOffReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			killUnprotectedApps();
		}
	}
}
