/*
 * Shows a screen saver with the date, weekday, clock and a round battery gauge that the user drags
 * down onto lockImage to close it. initState subscribes this activity to two monitors before
 * initViews binds views, pushes one battery reading and registers a minute-tick receiver;
 * onDestroy undoes the subscriptions and the receiver. Every monitor callback goes through
 * handleBatteryUpdate, which sets the gauge and finishes the activity once the reread config has
 * the screen saver off. onTouch handles the drag across down, move and up events, all of which
 * mutate the gauge's shared MarginLayoutParams object and the snapshot fields taken at press time.
 */
package cn.brareno.shengdiandashi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.brareno.shengdiandashi.data.AppConfig;
import cn.brareno.shengdiandashi.data.BatteryDataSource;
import cn.brareno.shengdiandashi.data.BatteryDataSource.BatteryStatus;
import cn.brareno.shengdiandashi.data.BatteryMonitor;
import cn.brareno.shengdiandashi.data.ConfigStore;
import cn.brareno.shengdiandashi.data.PowerMonitorProvider;
import cn.brareno.shengdiandashi.util.BatteryLevelConverter;
import cn.brareno.shengdiandashi.view.RoundProgressBar;

import com.apkol.utils.observer.DataListener;
import com.apkol.utils.observer.MonitorListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ScreenSaverStyleThreeActivity extends BaseActivity implements OnTouchListener,DataListener {
	private TextView dateText;
	private TextView weekText;

	private TextView timeText;
	RelativeLayout backLayout;

	private AppConfig screenState;
	/**
	 * The gauge's own layout params object, changed in place by onTouch and reapplied with
	 * setLayoutParams; its bottomMargin is the gauge's vertical position, so a smaller margin puts
	 * it lower on screen.
	 */
	MarginLayoutParams mLayoutParams;
	private MarginLayoutParams lockLayoutParams, unlockLayoutParams;

	
	private ImageView lockImage, unlockImage;
	RoundProgressBar roundProgressBar = null;

	private Animation slideOutAnimation;

	private MonitorListener batteryMonitor = null;
	private MonitorListener powerMonitor = null;

	/**
	 * Last battery percentage pushed to the gauge.
	 */
	private int progress = 0;
	ImageView mCircleImage;
	Activity activity;
	public final int durationMillis = 1800;

	private TimeTickReceiver timeTickReceiver = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screensave_three);

		// initState must come first: initViews uses the context it sets and registers the receiver
		// instance it creates.
		initState();
		initViews();
	}

	
	private void initState() {
		context = this;
		activity = this;

		screenState = ConfigStore.getInstance(context).getConfig();

		batteryMonitor = BatteryMonitor.getInstance();
		// Both monitors deliver to onDataChanged; the listener is removed in onDestroy so the
		// singletons stop holding this activity.
		batteryMonitor.addListener(this);

		powerMonitor = PowerMonitorProvider.getInstance();
		powerMonitor.addListener(this);
		
		timeTickReceiver = new TimeTickReceiver();

	}

	private void initViews() {
		backLayout = (RelativeLayout) findViewById(R.id.backlayout);
		backLayout.setVisibility(View.VISIBLE);
		dateText = (TextView) findViewById(R.id.screensaved_date);
		weekText = (TextView) findViewById(R.id.screensaved_week);

		timeText = (TextView) findViewById(R.id.time);
		
		roundProgressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);
		// The cast needs the parent to hand out margin-based params; this same object is reused
		// for the whole drag.
		mLayoutParams = (MarginLayoutParams) roundProgressBar.getLayoutParams();

		roundProgressBar.setOnTouchListener(this);
		
		lockImage = (ImageView) findViewById(R.id.screen_lock);
		lockLayoutParams = (MarginLayoutParams) lockImage.getLayoutParams();
		
		unlockImage = (ImageView) findViewById(R.id.screen_unlock);
		unlockLayoutParams = (MarginLayoutParams) unlockImage.getLayoutParams();
		
		mCircleImage = (ImageView) findViewById(R.id.screen_small_circle);
		
		slideOutAnimation = AnimationUtils.loadAnimation(context,
				R.anim.screen_saver_out);
		slideOutAnimation.setAnimationListener(new ScreenSaverThreeAnimationListener(this));
		
		// Fills the gauge before any monitor callback arrives; if the screen saver is already off
		// in config, the activity finishes right here during creation.
		BatteryStatus status = BatteryDataSource.getInstance(context).getBatteryStatus();
		handleBatteryUpdate(status);
		
		dateText.setText(formatDate());
		timeText.setText(formatTime());
		weekText.setText(getWeekdayName());
		
		IntentFilter timeIntentFilter = new IntentFilter();
		timeIntentFilter.addAction(Intent.ACTION_TIME_TICK);
		// ACTION_TIME_TICK arrives once a minute and only reaches receivers registered in code, so
		// it is registered here and unregistered in onDestroy.
		registerReceiver(timeTickReceiver, timeIntentFilter);

	}
	
	@Override
	public void onDataChanged(Object data) {
		handleBatteryUpdate(data);
	}

	/**
	 * Null and non-BatteryStatus payloads are ignored, so other events from the monitors leave the
	 * gauge and the config check untouched.
	 */
	private void handleBatteryUpdate(Object data) {
		if (data == null) {
			return;
		}

		if (!(data instanceof BatteryStatus)) {
			return;
		}

		BatteryStatus status = (BatteryStatus) data;
		// The converted value goes straight to the gauge, e.g. a percentage of 57 sets progress
		// 57.
		progress = BatteryLevelConverter.toPercent(status.info);
		roundProgressBar.setProgress(progress);

		// Config is reread on every update so a change made elsewhere takes effect without
		// restarting this screen.
		screenState = ConfigStore.getInstance(context).getConfig();

		// With no config the screen saver stays open.
		if (screenState == null) {
			return;
		}

		// 屏保被关闭时退出
		if (!screenState.screenSaverEnabled) {
			finish();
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

		// Only the month's leading zero is dropped: March 5 formats to "03月05日" and becomes
		// "3月05日"; the day keeps its zero.
		return timeStr.startsWith("0") ? timeStr.substring(1) : timeStr;
	}

	private String getTimeFormatSetting() {
		// Returns "12", "24", or null when the user never chose a format.
		return Settings.System.getString(getContentResolver(),
				Settings.System.TIME_12_24);
	}
	
	private String formatTime() {
		SimpleDateFormat dateFormat = null;
		// Only an explicit "24" gives 24-hour time; null or "12" falls to hh:mm, which has no
		// AM/PM marker, so 14:30 shows "02:30".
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

		// Nulling after removal drops this activity's references to the monitor singletons.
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
	 * Inner receiver writing the outer activity's views; each tick refreshes date and time only.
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
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, which is why case 2 is Monday and
		// case 1 is last; the default branch returns null.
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
	
	/**
	 * Press-time snapshot of the gauge's margin, restored when the drag moves upward or ends
	 * short.
	 */
	int savedBottomMargin = 0;
	float touchX = 0.0f;
	/**
	 * Raw screen Y of the press; the drag distance is measured from it.
	 */
	float touchDownY = 0.0f;
	float touchMoveY = 0.0f;
	int savedWidth = 0;
	int savedHeight = 0;
	/**
	 * Height of lockImage, used as the snap distance and to centre the gauge on the lock.
	 */
	float circleHeight = 0.0f;
	float touchUpY = 0.0f;
	/**
	 * True while the extra 30px growth is applied, so it is added once per entry into the snap
	 * zone and not on every move event.
	 */
	private boolean unlocked = false;
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			savedBottomMargin = mLayoutParams.bottomMargin;
			// getRawY is a screen coordinate, so the reading does not shift while the gauge moves
			// under the finger as a view-relative Y would.
			touchDownY = event.getRawY();
			circleHeight = lockImage.getHeight();
			savedWidth = mLayoutParams.width;
			savedHeight = mLayoutParams.height;
			
			mCircleImage.setVisibility(View.INVISIBLE);
			
			// While pressed the gauge grows 20px each way; drawType 1 is set during the drag, 2
			// while snapped to the lock, 0 at rest.
			mLayoutParams.width = mLayoutParams.width + 20;
			mLayoutParams.height = mLayoutParams.height + 20;
			roundProgressBar.setDrawType(1);
			view.setLayoutParams(mLayoutParams);
			
			// Runs on the first press only, once the icons have been laid out and have heights;
			// e.g. unlock height 60 and circle height 80 change the margin by −30 + 40 = +10.
			if (needsUnlockOffset) { // 调整unlock图标位置
				int unlockHeight = unlockImage.getHeight() / 2;

				unlockLayoutParams.bottomMargin = unlockLayoutParams.bottomMargin
						- unlockHeight + (int) circleHeight / 2;

				unlockImage.setLayoutParams(unlockLayoutParams);

				needsUnlockOffset = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			touchMoveY = event.getRawY();
			
			// Only downward drags move the gauge; an upward or zero drag restores the press
			// position.
			if ((touchMoveY - touchDownY) > 0) {
				Log.i("TAG", mLayoutParams.bottomMargin + "");
				// This local holds the margin from before this move event, while the field keeps
				// the press-time margin.
				int savedBottomMargin = mLayoutParams.bottomMargin;

				// New margin is the press margin minus the drag distance, e.g. pressed at 400 and
				// dragged 150px down gives 250.
				mLayoutParams.bottomMargin = this.savedBottomMargin
						- (int) (touchMoveY - touchDownY);

				// Dragging below the lock's margin reverts to the margin from the previous move
				// event.
				if (mLayoutParams.bottomMargin >= lockLayoutParams.bottomMargin) {

					// Within circleHeight above the lock the gauge snaps onto it, e.g. lock margin
					// 100, circleHeight 80 and margin 150: 150 − 100 = 50 ≤ 80, so the margin
					// becomes 100 − 40 = 60.
					if (mLayoutParams.bottomMargin
							- lockLayoutParams.bottomMargin <= circleHeight) {
						mLayoutParams.bottomMargin = lockLayoutParams.bottomMargin
								- (int) (circleHeight / 2f);
						
						roundProgressBar.setDrawType(2);
						
						// 解锁
						unlockImage.setVisibility(View.VISIBLE);
						lockImage.setVisibility(View.INVISIBLE);

						if (!unlocked) {
							mLayoutParams.width = mLayoutParams.width + 30;
							mLayoutParams.height = mLayoutParams.height + 30;

							unlocked = true;
						}
						lockImage.setVisibility(View.INVISIBLE);
					} else {
						// Leaving the snap zone drops the +30 growth and goes back to the
						// press-time size plus 20.
						roundProgressBar.setDrawType(1);
						
						mLayoutParams.width = savedWidth + 20;
						mLayoutParams.height = savedHeight + 20;

						unlocked = false;
						lockImage.setVisibility(View.VISIBLE);
						unlockImage.setVisibility(View.INVISIBLE);
					}

					view.setLayoutParams(mLayoutParams);
				} else {
					mLayoutParams.bottomMargin = savedBottomMargin;
				}
			} else {
				mLayoutParams.bottomMargin = this.savedBottomMargin;

				roundProgressBar.setDrawType(1);
				view.setLayoutParams(mLayoutParams);
			}
			break;
		case MotionEvent.ACTION_UP:
			unlockImage.setVisibility(View.INVISIBLE);
			// If the gauge ended lower than where it was pressed, it either closes the activity
			// when snapped or is moved back over `height` pixels by SwipeBackRunnable; the early
			// return skips the reset below.
			if (mLayoutParams.bottomMargin < savedBottomMargin) {
				
				switch (roundProgressBar.getDrawType()) {
				case 2:
					finish();
					break;
				case 1:
					// E.g. pressed at margin 400 and released at 250 gives a distance of 150.
					int height = savedBottomMargin - mLayoutParams.bottomMargin;
					
					SwipeBackRunnable mSwipeBackRunnable = new SwipeBackRunnable(this, height, view);
					Thread swipeBackThread = new Thread(mSwipeBackRunnable);

					swipeBackThread.start();
					break;
				}
				return true;
			}
			// Released without moving down: show the small circle again, set drawType 0 and
			// restore the press-time size.
			mCircleImage.setVisibility(View.VISIBLE);
			roundProgressBar.setDrawType(0);
			mLayoutParams.width = savedWidth;
			mLayoutParams.height = savedHeight;

			view.setLayoutParams(mLayoutParams);
			break;
		}

		return true;
	}
	
	/**
	 * Cleared after the first press so the unlockImage offset is applied once.
	 */
	private boolean needsUnlockOffset = true;
	
	Handler handler = new ScreenSaverThreeHandler(this);
}
