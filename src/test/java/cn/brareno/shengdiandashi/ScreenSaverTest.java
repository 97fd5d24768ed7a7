package cn.brareno.shengdiandashi;

import static android.os.BatteryManager.BATTERY_PLUGGED_AC;
import static android.os.BatteryManager.BATTERY_STATUS_CHARGING;
import static android.os.BatteryManager.BATTERY_STATUS_DISCHARGING;
import static android.os.BatteryManager.BATTERY_STATUS_FULL;
import static cn.brareno.shengdiandashi.TestSupport.app;
import static cn.brareno.shengdiandashi.TestSupport.battery;
import static cn.brareno.shengdiandashi.TestSupport.idle;
import static cn.brareno.shengdiandashi.TestSupport.idleUntil;
import static cn.brareno.shengdiandashi.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;

import com.apkol.utils.SharedPrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.sun.net.httpserver.HttpServer;
import vendorcms.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class ScreenSaverTest {
	/**
	 * Full ARGB values of a lit and an unlit charge step, compared with alpha included.
	 */
	private static final int ON = 0xff4cd964;
	private static final int OFF = 0xff8e8e93;
	private static final String DOWNLOADS = "com.android.providers.downloads";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The app's fetches go to this machine only: to a closed port unless a test starts the stand-in. */
	@Before
	public void proxyToLoopback() {
		// Set before every test so no screen built here reaches a real host; cleared afterwards so
		// other test classes in the same JVM are not affected.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "9");
	}

	@After
	public void clearProxy() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private static void swipeRight(Activity activity) {
		// A 290 px move to the right at a constant height counts as a swipe that closes the
		// screen.
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 100, 0));
		idle();
	}

	private static void touch(ScreenSaverStyleThreeActivity activity, int action, float rawY) {
		// Only rawY matters for the ring drag; x stays fixed.
		activity.onTouch(activity.roundProgressBar, MotionEvent.obtain(0, 0, action, 100, rawY, 0));
	}

	private static int colorOf(Activity activity, int id) {
		// A step's background is either a plain color or a gradient, so both kinds are read.
		Drawable background = activity.findViewById(id).getBackground();
		return background instanceof ColorDrawable ? ((ColorDrawable) background).getColor()
				: ((GradientDrawable) background).getColor().getDefaultColor();
	}

	@Test
	public void styleTwoShowsClockAndBatteryAndSlidesOut() {
		// Forces 24-hour time so the clock matches the HH:mm pattern used below.
		Settings.System.putString(app().getContentResolver(), Settings.System.TIME_12_24, "24");
		app().sendStickyBroadcast(battery(55, 0, BATTERY_STATUS_DISCHARGING));
		// The time is read before and after the build so a minute rollover in between still
		// passes.
		String before = new SimpleDateFormat("HH:mm").format(new Date());
		ScreenSaverStyleTwoActivity activity = Robolectric.buildActivity(ScreenSaverStyleTwoActivity.class).setup().get();
		String after = new SimpleDateFormat("HH:mm").format(new Date());

		assertTrue(text(activity, R.id.time).equals(before) || text(activity, R.id.time).equals(after));
		assertEquals(new SimpleDateFormat("M月dd日").format(new Date()), text(activity, R.id.screensaved_date));
		assertEquals(new SimpleDateFormat("EEEE", Locale.CHINA).format(new Date()), text(activity, R.id.screensaved_week));
		assertEquals("55%", text(activity, R.id.batterypower));

		app().sendBroadcast(battery(60, 0, BATTERY_STATUS_DISCHARGING));
		idle();
		assertEquals("60%", text(activity, R.id.batterypower));

		swipeRight(activity);
		assertTrue(activity.isFinishing());

		ScreenSaverStyleTwoActivity second = Robolectric.buildActivity(ScreenSaverStyleTwoActivity.class).setup().get();
		// Turning the screen saver off closes an already open one at its next battery broadcast.
		SharedPrefsHelper.getInstance(app()).putBoolean("ScreenSaverEnabled", false);
		app().sendBroadcast(battery(61, 0, BATTERY_STATUS_DISCHARGING));
		idle();
		assertTrue(second.isFinishing());
	}

	@Test
	public void styleThreeRingSpringsBackWhenReleasedEarlyAndUnlocksOnTheLock() throws Exception {
		// Sticky, so the activity reads the level during create without waiting for a broadcast.
		app().sendStickyBroadcast(battery(40, 0, BATTERY_STATUS_DISCHARGING));
		ScreenSaverStyleThreeActivity activity = Robolectric.buildActivity(ScreenSaverStyleThreeActivity.class).setup().get();
		MarginLayoutParams ring = (MarginLayoutParams) activity.roundProgressBar.getLayoutParams();
		int lockMargin = ((MarginLayoutParams) activity.findViewById(R.id.screen_lock).getLayoutParams()).bottomMargin;
		int restMargin = ring.bottomMargin;
		int restWidth = ring.width;

		touch(activity, MotionEvent.ACTION_DOWN, 100);
		// A 50 px drag puts the ring in draw type 1; releasing there animates it back to type 0
		// with its original margin and width.
		touch(activity, MotionEvent.ACTION_MOVE, 150);
		assertEquals(1, activity.roundProgressBar.getDrawType());
		touch(activity, MotionEvent.ACTION_UP, 150);
		idleUntil(() -> activity.roundProgressBar.getDrawType() == 0);
		assertEquals(restMargin, ring.bottomMargin);
		assertEquals(restWidth, ring.width);
		assertEquals(View.VISIBLE, activity.mCircleImage.getVisibility());
		assertFalse(activity.isFinishing());

		touch(activity, MotionEvent.ACTION_DOWN, 100);
		// Dragging by the rest margin minus the lock margin puts the ring on the lock, draw type
		// 2, and releasing there closes the screen.
		touch(activity, MotionEvent.ACTION_MOVE, 100 + restMargin - lockMargin);
		assertEquals(2, activity.roundProgressBar.getDrawType());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.screen_unlock).getVisibility());
		touch(activity, MotionEvent.ACTION_UP, 100 + restMargin - lockMargin);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void styleFourShowsBatteryAndTimeToFullAndSlidesOut() {
		app().sendStickyBroadcast(battery(50, BATTERY_PLUGGED_AC, BATTERY_STATUS_CHARGING));
		ScreenSaverStyleFourActivity activity = Robolectric.buildActivity(ScreenSaverStyleFourActivity.class).setup().get();
		assertEquals("50%", text(activity, R.id.batterypower));
		// Charging takes 1.2 minutes per percent: 50 points left gives 60 minutes, and 10 points
		// left at 90% gives 12 minutes.
		assertEquals("预计充满还需1小时0分钟", text(activity, R.id.screen4_hour));
		assertEquals(ON, colorOf(activity, R.id.charge_quick));

		swipeRight(activity);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void styleFourChargeStepsFollowTheStage() {
		app().sendStickyBroadcast(battery(50, BATTERY_PLUGGED_AC, BATTERY_STATUS_CHARGING));
		ScreenSaverStyleFourActivity activity = Robolectric.buildActivity(ScreenSaverStyleFourActivity.class).setup().get();
		assertEquals(OFF, colorOf(activity, R.id.charge_continue));
		assertEquals(OFF, colorOf(activity, R.id.arraow_1));

		app().sendBroadcast(battery(90, BATTERY_PLUGGED_AC, BATTERY_STATUS_CHARGING));
		idle();
		assertEquals("预计充满还需12分钟", text(activity, R.id.screen4_hour));
		assertEquals(ON, colorOf(activity, R.id.charge_continue));
		assertEquals(ON, ((android.widget.TextView) activity.findViewById(R.id.charge_continue_text_1)).getCurrentTextColor());
		assertEquals(ON, colorOf(activity, R.id.arraow_1));
		assertEquals(OFF, colorOf(activity, R.id.charge_jl));
		assertEquals(OFF, colorOf(activity, R.id.arraow_2));

		app().sendBroadcast(battery(100, BATTERY_PLUGGED_AC, BATTERY_STATUS_CHARGING));
		idle();
		// At 100% while still charging, the trickle stage shows a fixed 30 minutes.
		assertEquals("涓流充电剩余30分钟", text(activity, R.id.screen4_hour));
		assertEquals(ON, colorOf(activity, R.id.charge_jl));
		assertEquals(ON, colorOf(activity, R.id.arraow_2));

		app().sendBroadcast(battery(100, BATTERY_PLUGGED_AC, BATTERY_STATUS_FULL));
		idle();
		// Only status FULL shows the charge as finished.
		assertEquals("充电完成", text(activity, R.id.screen4_hour));

		// unplugging shows before the next battery broadcast arrives
		for (Intent unplugged : new Intent[] { new Intent(Intent.ACTION_POWER_DISCONNECTED), battery(100, 0, BATTERY_STATUS_DISCHARGING) }) {
			// The disconnect action and a discharging battery broadcast each turn every step off
			// on their own.
			app().sendBroadcast(unplugged);
			idle();
			for (int id : new int[] { R.id.charge_quick, R.id.charge_continue, R.id.charge_jl, R.id.arraow_1, R.id.arraow_2 }) {
				assertEquals(OFF, colorOf(activity, id));
			}
		}
	}

	@Test
	public void styleFourShowsFetchedContentAndDownloadsItOverWifi() throws Exception {
		Path textFile = tmp.newFile("joke.txt").toPath();
		// Quotes in the text check that fetched content is shown without escaping.
		Files.write(textFile, "今天的\"笑话\"".getBytes(StandardCharsets.UTF_8));
		Path apk = tmp.newFile("game.apk").toPath();
		Files.write(apk, new byte[] { 1, 2, 3 });
		HttpServer server = ContentServer.start(0, textFile, apk);
		try {
			System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
			TestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);
			// Installing the download provider package lets the download go ahead.
			TestSupport.installApp(DOWNLOADS, false);

			ScreenSaverStyleFourActivity activity = Robolectric.buildActivity(ScreenSaverStyleFourActivity.class).setup().get();
			idleUntil(() -> activity.findViewById(R.id.jokeLayout).getVisibility() == View.VISIBLE);
			assertEquals("今天的\"笑话\"", text(activity, R.id.joketext));

			activity.findViewById(R.id.joketext).performClick();
			DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
			// Only one request is expected, so the first row of the query is that download.
			idleUntil(() -> shadowOf(dm).getRequestCount() == 1);
			Cursor download = dm.query(new DownloadManager.Query());
			download.moveToFirst();
			assertEquals("http://help.wap.vendor.example/DiliCMS/uploads/game.apk",
					download.getString(download.getColumnIndex(DownloadManager.COLUMN_URI)));
			assertEquals(app().getString(R.string.screen4_app_down), ShadowToast.getTextOfLatestToast());

			// while that download runs, a tap on a later screen saver starts no second one
			shadowOf(shadowOf(dm).getRequest(download.getLong(download.getColumnIndex(DownloadManager.COLUMN_ID))))
					.setStatus(DownloadManager.STATUS_RUNNING);
			// With the first download marked running, this screen's tap must not enqueue another
			// one.
			ScreenSaverStyleFourActivity again = Robolectric.buildActivity(ScreenSaverStyleFourActivity.class).setup().get();
			idleUntil(() -> again.findViewById(R.id.jokeLayout).getVisibility() == View.VISIBLE);
			again.findViewById(R.id.joketext).performClick();
			// downloadBusy goes up when the tap is handled; the sleep and idle let the background
			// check finish before counting requests.
			idleUntil(() -> again.downloadBusy);
			Thread.sleep(100);
			idle();
			assertEquals(1, shadowOf(dm).getRequestCount());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void downloadOnMobileDataOrWithDisabledDownloadManagerEnqueuesNothing() throws Exception {
		TestSupport.installApp(DOWNLOADS, false);
		DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);

		TestSupport.setNetwork(ConnectivityManager.TYPE_MOBILE);
		ScreenSaverStyleFourActivity mobile = Robolectric.buildActivity(ScreenSaverStyleFourActivity.class).setup().get();
		// Set directly because no content is fetched in this test.
		mobile.downloadUrl = "http://help.wap.vendor.example/DiliCMS/uploads/game.apk";
		mobile.findViewById(R.id.detail_icon).performClick();
		idleUntil(() -> mobile.downloadBusy);
		Thread.sleep(100);
		idle();
		assertEquals(0, shadowOf(dm).getRequestCount());

		app().getPackageManager().setApplicationEnabledSetting(DOWNLOADS,
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
		// With the download manager disabled, the first tap only shows a toast; further taps open
		// its app details settings, and downloadBusy stays false.
		ScreenSaverStyleFourActivity disabled = Robolectric.buildActivity(ScreenSaverStyleFourActivity.class).setup().get();
		disabled.findViewById(R.id.detail_icon).performClick();
		assertEquals(app().getString(R.string.screen4_down_manager_service_fail), ShadowToast.getTextOfLatestToast());
		disabled.findViewById(R.id.detail_icon).performClick();
		disabled.findViewById(R.id.detail_icon).performClick();
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS",
				shadowOf(disabled).getNextStartedActivity().getAction());
		assertFalse(disabled.downloadBusy);
	}
}
