package cn.brareno.shengdiandashi.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * MIUI上开启纯净后台前, 引导用户允许本应用的权限
 */
public class PermissionGuide {
	private final Context context;

	public PermissionGuide(Context context) {
		this.context = context;
	}

	public void showFirstGuide() {
		showGuide("请在MIUI的“自启动管理”中允许省电大师自启动，然后再开启纯净后台。");
	}

	public void showSecondGuide() {
		showGuide("请在MIUI安全中心的“授权管理”中允许省电大师自启动，然后再开启纯净后台。");
	}

	private void showGuide(String message) {
		// Needs a context that can host a dialog, such as an Activity.
		new AlertDialog.Builder(context)
				.setTitle("开启权限")
				.setMessage(message)
				.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Both guides open this app's system details page, not a MIUI screen.
						Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
						intent.setData(Uri.parse("package:" + context.getPackageName()));
						context.startActivity(intent);
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}
}
