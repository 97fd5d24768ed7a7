package cn.brareno.shengdiandashi;

import static android.os.BatteryManager.BATTERY_STATUS_DISCHARGING;
import static cn.brareno.shengdiandashi.TestSupport.app;
import static cn.brareno.shengdiandashi.TestSupport.battery;
import static cn.brareno.shengdiandashi.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cn.brareno.shengdiandashi.service.CoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebAndShortcutTest {

	private static WebActivity openWeb(String url) {
		Intent intent = new Intent(app(), WebActivity.class);
		// Without a "url" extra the page falls back to the home page.
		if (url != null) {
			intent.putExtra("url", url);
		}
		return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
	}

	@Test
	public void webPageLoadsLinksInPlaceAndHandsApkLinksToTheSystem() {
		assertEquals("http://www.homepage.example/", shadowOf(openWeb(null).webView).getLastLoadedUrl());

		WebActivity activity = openWeb("http://news.example/a.html");
		ShadowWebView web = shadowOf(activity.webView);
		assertEquals("http://news.example/a.html", web.getLastLoadedUrl());

		// Returning true means the activity loads the link itself in the same WebView.
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(activity.webView, "http://news.example/b.html"));
		assertEquals("http://news.example/b.html", web.getLastLoadedUrl());

		// An apk link goes to the system as a VIEW intent, and the current page stays loaded.
		web.getWebViewClient().shouldOverrideUrlLoading(activity.webView, "http://news.example/app.apk");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://news.example/app.apk", view.getDataString());
		assertEquals("http://news.example/b.html", web.getLastLoadedUrl());

		WebActivity apk = openWeb("http://news.example/app.apk");
		// Downloads started by the page also go to the system as a VIEW intent.
		shadowOf(apk.webView).getDownloadListener().onDownloadStart("http://news.example/app.apk", null, null, null, 0);
		assertEquals("http://news.example/app.apk", shadowOf(apk).getNextStartedActivity().getDataString());
	}

	@Test
	public void backKeyGoesBackInHistoryOrClosesThePage() {
		// The flag is static, so it is reset before each case.
		OptimumActivity.returnedFromWeb = false;
		WebActivity withHistory = openWeb("http://news.example/a.html");
		shadowOf(withHistory.webView).setCanGoBack(true);
		// Both halves of the key press are sent, as a real press would.
		withHistory.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		withHistory.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(withHistory.webView).getGoBackInvocations());
		assertTrue(OptimumActivity.returnedFromWeb);
		assertFalse(withHistory.isFinishing());

		OptimumActivity.returnedFromWeb = false;
		WebActivity noHistory = openWeb("http://news.example/a.html");
		noHistory.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		noHistory.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(0, shadowOf(noHistory.webView).getGoBackInvocations());
		assertFalse(OptimumActivity.returnedFromWeb);
		assertTrue(noHistory.isFinishing());
	}

	@Test
	public void shortcutShowsBatteryClosesOnTouchKeyOrScreenOffAndStartsServices() {
		app().sendStickyBroadcast(battery(66, 0, BATTERY_STATUS_DISCHARGING));
		ShortCutActivity activity = Robolectric.buildActivity(ShortCutActivity.class).setup().get();
		// The battery overlay is the first child of the content root.
		ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		TextView overlay = (TextView) root.getChildAt(0);
		assertEquals("66%", overlay.getText().toString());
		app().sendBroadcast(battery(67, 0, BATTERY_STATUS_DISCHARGING));
		idle();
		assertEquals("67%", overlay.getText().toString());

		// The start tasks are run directly instead of waiting for them to be scheduled.
		new ShortCutActivity.CoreServiceStartTask(activity).run();
		assertEquals(CoreService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
		new ShortCutActivity.LockWechatServiceStartTask(activity).run();
		Intent lock = shadowOf(activity).getNextStartedService();
		assertEquals("com.apkol.lockwechat", lock.getComponent().getPackageName());
		assertEquals("com.apkol.lockwechat.service.LockWechatService", lock.getComponent().getClassName());

		// A single touch-down is enough to close the shortcut screen; the cases below show any key
		// or screen off closes it too.
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertTrue(activity.isFinishing());

		ShortCutActivity keyed = Robolectric.buildActivity(ShortCutActivity.class).setup().get();
		keyed.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertTrue(keyed.isFinishing());

		ShortCutActivity screenOff = Robolectric.buildActivity(ShortCutActivity.class).setup().get();
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		assertTrue(screenOff.isFinishing());
	}
}
