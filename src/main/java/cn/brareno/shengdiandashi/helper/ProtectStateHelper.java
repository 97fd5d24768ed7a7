package cn.brareno.shengdiandashi.helper;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 判断手机上是否有会拦截后台清理的MIUI组件
 */
public class ProtectStateHelper {
	public final int NORMAL = 0;
	public final int MIUI_GUARD_ON = 1;
	public final int MIUI_SECURITY_ON = 2;

	private static final String MIUI_GUARD_PACKAGE = "com.miui.guardprovider";
	private static final String MIUI_SECURITY_PACKAGE = "com.miui.securitycenter";

	private static ProtectStateHelper instance = null;

	private final Context appContext;

	private ProtectStateHelper(Context appContext) {
		this.appContext = appContext;
	}

	public static synchronized ProtectStateHelper getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		if (instance == null || instance.appContext != appContext) {
			instance = new ProtectStateHelper(appContext);
		}
		return instance;
	}

	public int getState() {
		// Guard is checked first, so a phone with both packages reports MIUI_GUARD_ON.
		if (isInstalled(MIUI_GUARD_PACKAGE)) {
			return MIUI_GUARD_ON;
		}
		if (isInstalled(MIUI_SECURITY_PACKAGE)) {
			return MIUI_SECURITY_ON;
		}
		return NORMAL;
	}

	/**
	 * Only NameNotFoundException counts as not installed. Other failures propagate to the caller.
	 */
	private boolean isInstalled(String packageName) {
		try {
			appContext.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
