package cn.brareno.shengdiandashi;

import static cn.brareno.shengdiandashi.TestSupport.app;
import static cn.brareno.shengdiandashi.TestSupport.idle;
import static cn.brareno.shengdiandashi.TestSupport.idleUntil;
import static cn.brareno.shengdiandashi.TestSupport.installApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import cn.brareno.shengdiandashi.service.FrozenService;

import com.apkol.utils.SharedPrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PureBackgroundTest {
	/**
	 * Rows carry a single "PackageName" column, which every helper below reads and writes.
	 */
	private static final Uri WHITELIST = Uri.parse("content://cn.brareno.shengdiandashi.provider.frozenprovider/purebgpackagename");

	private static Uri whitelist(String packageName) {
		ContentValues values = new ContentValues();
		values.put("PackageName", packageName);
		// The returned row Uri ends in the new id, which the provider test compares across
		// inserts.
		return app().getContentResolver().insert(WHITELIST, values);
	}

	/**
	 * Null selection, args and sort order return every row in the provider's own order.
	 */
	private static List<String> whitelisted(String selection, String[] args, String sortOrder) {
		List<String> names = new ArrayList<String>();
		Cursor cursor = app().getContentResolver().query(WHITELIST, null, selection, args, sortOrder);
		while (cursor.moveToNext()) {
			names.add(cursor.getString(cursor.getColumnIndex("PackageName")));
		}
		cursor.close();
		return names;
	}

	/**
	 * The list loads off the main thread; the extra idle applies adapter updates posted after
	 * loading is hidden.
	 */
	private static PureBackgroundActivity openPureBackground() throws InterruptedException {
		PureBackgroundActivity activity = Robolectric.buildActivity(PureBackgroundActivity.class).setup().get();
		idleUntil(() -> activity.loadingLayout.getVisibility() == View.GONE);
		idle();
		return activity;
	}

	private static List<String> listedPackages(PureBackgroundActivity activity) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < activity.adapter.getCount(); i++) {
			names.add(activity.adapter.getItem(i).packageName);
		}
		return names;
	}

	@Test
	public void listsWhitelistedAppsAndSwitchRunsFrozenService() throws Exception {
		installApp("com.example.kept", true);
		whitelist("com.example.kept");
		// Whitelisted but never installed: the asserts below show the screen drops it from both
		// the list and the provider.
		whitelist("com.example.uninstalled");

		PureBackgroundActivity activity = openPureBackground();
		assertEquals(List.of("com.example.kept"), listedPackages(activity));
		assertEquals("com.example.kept label", activity.adapter.getItem(0).label);
		assertEquals(List.of("com.example.kept"), whitelisted(null, null, null));
		// The list gets an explicit, positive height from its content.
		assertTrue(activity.listView.getLayoutParams().height > 0);

		Button add = (Button) activity.findViewById(R.id.add_btn);
		// Adding is only possible while the switch is on.
		assertFalse(add.isEnabled());
		activity.findViewById(R.id.purebg_btn_layout).performClick();
		assertTrue(SharedPrefsHelper.getInstance(app()).getBoolean("PureBgServerOpen", false));
		assertEquals(FrozenService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
		assertTrue(add.isEnabled());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.purebg_btn_open).getVisibility());

		activity.findViewById(R.id.purebg_btn_layout).performClick();
		assertFalse(SharedPrefsHelper.getInstance(app()).getBoolean("PureBgServerOpen", true));
		assertEquals(FrozenService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
		assertFalse(add.isEnabled());

		// the switch works while the list is still loading
		PureBackgroundActivity loading = Robolectric.buildActivity(PureBackgroundActivity.class).create().get();
		// Built with create only, so the click lands before the list has finished loading.
		loading.findViewById(R.id.purebg_btn_layout).performClick();
		assertTrue(SharedPrefsHelper.getInstance(app()).getBoolean("PureBgServerOpen", false));
		idleUntil(() -> loading.loadingLayout.getVisibility() == View.GONE);
		assertEquals(List.of("com.example.kept"), listedPackages(loading));
	}

	@Test
	public void tappingStatusIconRemovesTheAppAndCollapsesItsRow() throws Exception {
		installApp("com.example.first", true);
		installApp("com.example.second", true);
		whitelist("com.example.first");
		whitelist("com.example.second");
		SharedPrefsHelper.getInstance(app()).putBoolean("PureBgServerOpen", true);

		PureBackgroundActivity activity = openPureBackground();
		// The position is looked up because row order is not tied to insertion order.
		int first = listedPackages(activity).indexOf("com.example.first");
		activity.listView.getChildAt(first).findViewById(R.id.app_protect_status).performClick();
		// The provider row goes at once; the list catches up later on the main thread.
		assertEquals(List.of("com.example.second"), whitelisted(null, null, null));
		idleUntil(() -> activity.adapter.getCount() == 1);
		assertEquals(List.of("com.example.second"), listedPackages(activity));
	}

	@Test
	public void addScreenAddsCheckedLaunchableAppsToTheWhitelist() throws Exception {
		installApp("com.example.alpha", true);
		installApp("com.example.beta", true);
		installApp("com.example.listed", true);
		installApp("com.apkol.mmlock", true);
		installApp("com.example.service", false);
		// Of five installed apps only alpha and beta are offered: listed is already whitelisted,
		// service has no launcher entry, and com.apkol.mmlock is left out too.
		whitelist("com.example.listed");

		PureBgWhiteListActivity activity = Robolectric.buildActivity(PureBgWhiteListActivity.class).setup().get();
		idleUntil(() -> activity.loadingLayout.getVisibility() == View.GONE);
		idle();
		List<String> offered = new ArrayList<String>();
		for (Object item : activity.items) {
			offered.add(((com.apkol.utils.app.AppItem) item).getPackageName());
		}
		assertEquals(2, offered.size());
		assertTrue(offered.containsAll(List.of("com.example.alpha", "com.example.beta")));

		ListView list = activity.listView;
		int alpha = offered.indexOf("com.example.alpha");
		View check = list.getChildAt(alpha).findViewById(R.id.frozenchecklayout);
		check.performClick();
		idle();
		// The button counts checked apps in full-width brackets and is enabled only while that
		// count is above zero.
		assertEquals("确定（1）", activity.sureButton.getText().toString());
		assertTrue(activity.sureButton.isEnabled());
		check.performClick();
		idle();
		assertEquals("确定", activity.sureButton.getText().toString());
		assertFalse(activity.sureButton.isEnabled());

		// Checked again so that confirming has exactly one app to add.
		check.performClick();
		activity.sureButton.performClick();
		assertTrue(whitelisted(null, null, null).contains("com.example.alpha"));
		assertEquals(PureBackgroundActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		// Sorted because the list order is not defined.
		assertEquals(List.of("com.example.alpha", "com.example.listed"), listedPackagesSorted(openPureBackground()));

		PureBgWhiteListActivity back = Robolectric.buildActivity(PureBgWhiteListActivity.class).setup().get();
		idleUntil(() -> back.loadingLayout.getVisibility() == View.GONE);
		idle();
		back.listView.getChildAt(0).findViewById(R.id.frozenchecklayout).performClick();
		back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back discards the checked row: the whitelist keeps its two entries, yet the whitelist
		// screen is still reopened.
		assertEquals(2, whitelisted(null, null, null).size());
		assertEquals(PureBackgroundActivity.class.getName(), shadowOf(back).getNextStartedActivity().getComponent().getClassName());
		assertTrue(back.isFinishing());
	}

	private static List<String> listedPackagesSorted(PureBackgroundActivity activity) {
		List<String> names = listedPackages(activity);
		names.sort(null);
		return names;
	}

	@Test
	public void frozenServiceKillsUnprotectedAppsWhenTheScreenGoesOff() {
		ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
		installApp("com.example.kept", true);
		installApp("com.apkol.lockwechat", true);
		whitelist("com.example.kept");
		// Creating the service registers its screen-off receiver.
		Robolectric.buildService(FrozenService.class).create();

		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		// No kill: kept is whitelisted and com.apkol.lockwechat is spared as well.
		assertNull(shadowOf(am).getBackgroundPackage());

		installApp("com.example.other", true);
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		// An installed app that is neither whitelisted nor spared is killed on screen off.
		assertEquals("com.example.other", shadowOf(am).getBackgroundPackage());
	}

	@Test
	public void providerRulesAndMiuiPermissionGuides() throws Exception {
		Uri first = whitelist("com.example.b");
		Uri second = whitelist("com.example.a");
		// Ids grow in insertion order.
		assertTrue(ContentUris.parseId(second) > ContentUris.parseId(first));
		// The sort order is passed through, so rows come back by name rather than by id.
		assertEquals(List.of("com.example.a", "com.example.b"), whitelisted(null, null, "PackageName"));
		assertEquals(List.of("com.example.b"), whitelisted("PackageName=?", new String[] { "com.example.b" }, null));
		assertEquals(1, app().getContentResolver().delete(WHITELIST, "PackageName=?", new String[] { "com.example.b" }));
		assertEquals(List.of("com.example.a"), whitelisted(null, null, null));

		installApp("com.miui.securitycenter", false);
		// With only the security-center package installed, the switch shows a guide and stays off.
		PureBackgroundActivity activity = openPureBackground();
		activity.findViewById(R.id.purebg_btn_layout).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("安全中心"));
		assertFalse(SharedPrefsHelper.getInstance(app()).getBoolean("PureBgServerOpen", false));

		installApp("com.miui.guardprovider", false);
		// Once the guard provider is also installed, a different guide appears and its positive
		// button opens this app's details settings without starting the service.
		activity.findViewById(R.id.purebg_btn_layout).performClick();
		AlertDialog guide = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(guide).getMessage().toString().contains("自启动管理"));
		guide.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
		assertEquals("package:cn.brareno.shengdiandashi", settings.getDataString());
		assertNull(shadowOf(activity).getNextStartedService());
	}
}
