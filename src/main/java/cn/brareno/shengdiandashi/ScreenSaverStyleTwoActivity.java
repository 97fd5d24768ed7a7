/*
 * Shows a screen saver with the date, weekday, clock and the battery percentage as text, dismissed
 * by a slide-out animation rather than a drag. Setup subscribes to two monitors, binds views,
 * pushes one battery reading and registers a minute-tick receiver; onDestroy undoes the
 * subscriptions and the receiver. The animation starts on backLayout in two cases: a battery
 * update whose reread config has the screen saver off, or a rightward swipe longer than a third of
 * the screen width. What happens when the animation ends is left to
 * ScreenSaverTwoAnimationListener, which is given this activity.
 */
package cn.brareno.shengdiandashi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.brareno.shengdiandashi.data.AppConfig;
import cn.brareno.shengdiandashi.data.BatteryDataSource;
import cn.brareno.shengdiandashi.data.BatteryDataSource.BatteryStatus;
import cn.brareno.shengdiandashi.data.BatteryMonitor;
import cn.brareno.shengdiandashi.data.ConfigStore;
import cn.brareno.shengdiandashi.data.PowerMonitorProvider;
import cn.brareno.shengdiandashi.util.BatteryLevelConverter;

import com.apkol.utils.observer.DataListener;
import com.apkol.utils.observer.MonitorListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ScreenSaverStyleTwoActivity extends BaseActivity implements DataListener {
	private TextView dateText;
	private TextView weekText;

	private TextView timeText;
	private TextView batteryText;
	RelativeLayout backLayout;
	
	private AppConfig screenState;

	private Animation slideOutAnimation;

	private MonitorListener batteryMonitor = null;
	private MonitorListener powerMonitor = null;

	private int batteryPercent = 0;
	Activity activity;
	public final int durationMillis = 1800;

	private TimeTickReceiver timeTickReceiver = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screensave_two);

		// initState sets context and creates the receiver, both needed by initViews.
		initState();
		initViews();
	}

	
	private void initState() {
		context = this;
		activity = this;

		screenState = ConfigStore.getInstance(context).getConfig();

		batteryMonitor = BatteryMonitor.getInstance();
		// Both monitors call onDataChanged; the listeners are removed in onDestroy.
		batteryMonitor.addListener(this);

		powerMonitor = PowerMonitorProvider.getInstance();
		powerMonitor.addListener(this);

		timeTickReceiver = new TimeTickReceiver();
	}

	private void initViews() {
		backLayout = (RelativeLayout) findViewById(R.id.backlayout);
		backLayout.setVisibility(View.VISIBLE);

		timeText = (TextView) findViewById(R.id.time);
		dateText = (TextView) findViewById(R.id.screensaved_date);
		weekText = (TextView) findViewById(R.id.screensaved_week);
		batteryText = (TextView) findViewById(R.id.batterypower);
		
		slideOutAnimation = AnimationUtils.loadAnimation(context,
				R.anim.screen_saver_out);
		slideOutAnimation.setAnimationListener(new ScreenSaverTwoAnimationListener(this));
		
		BatteryStatus status = BatteryDataSource.getInstance(context).getBatteryStatus();
		// Shows the percentage before any callback; if the screen saver is already off in config,
		// the slide-out starts during creation.
		handleBatteryUpdate(status);
		
		dateText.setText(formatDate());
		timeText.setText(formatTime());
		weekText.setText(getWeekdayName());

		IntentFilter timeIntentFilter = new IntentFilter();
		timeIntentFilter.addAction(Intent.ACTION_TIME_TICK);
		// ACTION_TIME_TICK is delivered once a minute only to receivers registered in code.
		registerReceiver(timeTickReceiver, timeIntentFilter);
	}
	
	@Override
	public void onDataChanged(Object data) {
		handleBatteryUpdate(data);
	}

	/**
	 * Null and non-BatteryStatus payloads are dropped before any view or config work.
	 */
	private void handleBatteryUpdate(Object data) {
		if (data == null) {
			return;
		}

		if (!(data instanceof BatteryStatus)) {
			return;
		}

		BatteryStatus status = (BatteryStatus) data;
		batteryPercent = BatteryLevelConverter.toPercent(status.info);
		
		// A converted value of 57 shows as "57%".
		batteryText.setText(String.valueOf(batteryPercent) + "%");

		// Reread on each update so turning the screen saver off elsewhere is noticed.
		screenState = ConfigStore.getInstance(context).getConfig();

		if (screenState == null) {
			return;
		}

		// 屏保被关闭时滑出
		if (!screenState.screenSaverEnabled) {
			backLayout.startAnimation(slideOutAnimation);
		}
	}
	
	private void onBatteryStatus(BatteryStatus status) {
		readBatteryInfo(status);
	}

	private void readBatteryInfo(BatteryStatus status) {
		int code = status.code;
		int state = status.info.state;
	}

	private String formatDate() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日");
		Date date = new Date();
		String timeStr = dateFormat.format(date);

		// Drops only the month's leading zero, e.g. "03月05日" becomes "3月05日".
		return timeStr.startsWith("0") ? timeStr.substring(1) : timeStr;
	}

	private String getTimeFormatSetting() {
		return Settings.System.getString(getContentResolver(),
				Settings.System.TIME_12_24);
	}
	
	private String formatTime() {
		SimpleDateFormat dateFormat = null;
		// Null or "12" selects hh:mm, a 12-hour clock without AM/PM, so 14:30 shows "02:30".
		if ("24".equals(getTimeFormatSetting())) {
			dateFormat = new SimpleDateFormat("HH:mm");
		} else {
			dateFormat = new SimpleDateFormat("hh:mm");
		}

		Date date = new Date();
		String timeStr = dateFormat.format(date);

		return timeStr;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (batteryMonitor != null) {
			batteryMonitor.removeListener(this);
			batteryMonitor = null;
		}

		if (powerMonitor != null) {
			powerMonitor.removeListener(this);
			powerMonitor = null;
		}
		
		unregisterReceiver(timeTickReceiver);
	}
	
	/**
	 * Updates the outer activity's date and time on each tick; the weekday text is set once in
	 * initViews.
	 */
	public class TimeTickReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			dateText.setText(formatDate());
			timeText.setText(formatTime());
		}
	}
	
	/**
	 * 得到星期几的名称
	 */
	private String getWeekdayName(){
		String result=null;
		Calendar calendar = Calendar.getInstance();
		// DAY_OF_WEEK is 1 for Sunday through 7 for Saturday; any other value leaves the result
		// null.
		int index=calendar.get(Calendar.DAY_OF_WEEK);
		switch (index) {
		case 2:
			result="星期一";
			break;
		case 3:
			result="星期二";
			break;
		case 4:
			result="星期三";
			break;
		case 5:
			result="星期四";
			break;
		case 6:
			result="星期五";
			break;
		case 7:
			result="星期六";
			break;
		case 1:
			result="星期日";
			break;

		default:
			break;
		}
		return result;
	}
	
	float touchStartX = 0;// 定义触屏开始的x坐标
    float touchEndX = 0;// 定义触屏结束时的x坐标
    float touchStartY = 0;// 定义触屏开始的y坐标
    float touchEndY = 0;// 定义触屏结束时的y坐标

    @Override
    public boolean onTouchEvent(MotionEvent event) { // 重写onTouchEvent事件，返回为boolean
    	DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        
        // One third of the screen width in pixels, e.g. 1080 gives 360, is the minimum rightward
        // swipe.
        int head = metrics.widthPixels / 3;

        // Activity.onTouchEvent receives only touches that no view in the window consumed, so
        // swipes that start on a consuming view never arrive here.
        if (event.getAction() == MotionEvent.ACTION_DOWN) { // 检测触屏开始并把坐标点赋给触屏的X坐标变量
            touchStartX = event.getX();
            touchStartY = event.getY();
        }

        if (event.getAction() == MotionEvent.ACTION_UP) { // 检测触屏结束并把坐标点赋给触屏结束的X坐标变量
            touchEndX = event.getX(); // 赋值操作
            touchEndY = event.getY();
            
            // Only the X distance counts, and only rightward; a leftward or short swipe does
            // nothing.
            if (touchEndX - touchStartX > head) {
            	backLayout.startAnimation(slideOutAnimation);
            }
        }
        return super.onTouchEvent(event);
    }
}
