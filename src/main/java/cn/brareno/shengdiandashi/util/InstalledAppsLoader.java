package cn.brareno.shengdiandashi.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.apkol.utils.app.AppItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 从PackageManager读取已安装的应用
 */
public class InstalledAppsLoader {

	/** 已安装的应用 */
	public static List<AppItem> loadInstalledApps(Context context) {
		PackageManager pm = context.getPackageManager();
		List<AppItem> apps = new ArrayList<AppItem>();
		// Includes system apps and apps without a launcher entry.
		for (ApplicationInfo info : pm.getInstalledApplications(0)) {
			apps.add(new AppItem(info.packageName, info.loadLabel(pm).toString(), info.loadIcon(pm)));
		}
		return apps;
	}

	/** 有启动入口的应用, 每个包一项 */
	public static ArrayList<AppItem> loadLaunchableApps(Context context) {
		PackageManager pm = context.getPackageManager();
		Intent launcher = new Intent(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		ArrayList<AppItem> apps = new ArrayList<AppItem>();
		Set<String> seen = new HashSet<String>();
		// An app with several launcher activities appears once. The first match is kept, in the
		// order PackageManager returns them.
		for (ResolveInfo ri : pm.queryIntentActivities(launcher, 0)) {
			ApplicationInfo info = ri.activityInfo.applicationInfo;
			if (seen.add(info.packageName)) {
				apps.add(new AppItem(info.packageName, info.loadLabel(pm).toString(), info.loadIcon(pm)));
			}
		}
		return apps;
	}
}
