/*
 * Shows a charging screen saver: a clock and date, the battery percentage in a wave view, and a
 * three-step charging progress row, all redrawn from battery and power monitor callbacks. A
 * background fetch reads a JSON message and a download address, and `handler` then shows the
 * message on the UI thread. Tapping the message or the detail icon checks that the system download
 * provider is enabled, then starts a download; `handler` opens the installer for a finished APK. A
 * rightward swipe wider than a third of the screen, or a disabled screen-saver setting, plays the
 * exit animation. The listeners, receiver and timer set up in `onCreate` are released in
 * `onDestroy`.
 */
package cn.brareno.shengdiandashi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.brareno.shengdiandashi.data.AppConfig;
import cn.brareno.shengdiandashi.data.BatteryDataSource;
import cn.brareno.shengdiandashi.data.BatteryMonitor;
import cn.brareno.shengdiandashi.data.ConfigStore;
import cn.brareno.shengdiandashi.data.DataManager;
import cn.brareno.shengdiandashi.data.PowerMonitorProvider;
import cn.brareno.shengdiandashi.util.BatteryLevelConverter;
import cn.brareno.shengdiandashi.view.RoundCircleWaveView;

import com.apkol.utils.observer.DataListener;
import com.apkol.utils.observer.MonitorListener;
import com.apkol.utils.http.HttpUtils;
import com.apkol.utils.LogUtils;
import com.apkol.utils.NetworkUtils;
import com.apkol.utils.FileUtils;
import com.apkol.utils.path.PathUtils;
import com.apkol.utils.StorageUtils;
import com.apkol.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenSaverStyleFourActivity extends BaseActivity implements View.OnClickListener, DataListener {
	private final String tag = ScreenSaverStyleFourActivity.class.getSimpleName();
	public final int durationSeconds = 1800;
	private DataManager dataManager;
	private AppConfig config;

	/**
	 * Both monitors report to `onDataChanged`, and `handleData` acts only on `BatteryStatus`
	 * payloads, so either one can deliver an update.
	 */
	private MonitorListener batteryMonitor = null;
	private MonitorListener screenMonitor = null;
	private RelativeLayout jokeLayout;
	private TextView dateText;
	private TextView timeText;
	private TextView batteryText;
	private TextView hourText;
	LinearLayout layout;
	ImageView circleImage;
	Animation circleAnimation;
	private Timer timer;
	private RoundCircleWaveView waveView;
	Activity activity;
	private DownloadManager downloadManager;
	/**
	 * Counts taps made while the download provider is disabled. The first two taps show a toast,
	 * and later taps open the system settings.
	 */
	private int retryCount;
	private Resources resources;
	/**
	 * Touch coordinates from the last down and up events, compared in `onTouchEvent` to detect a
	 * rightward swipe.
	 */
	float downX = 0;
	float upX = 0;
	float downY = 0;
	float upY = 0;
	TextView jokeText;
	private Animation outAnimation;
	/**
	 * Percentage from `BatteryLevelConverter`, kept so that `applyChargeState` can pass it to
	 * `estimateTime` along with the raw level.
	 */
	private int batteryLevel = 0;
	private TimeTickReceiver timeReceiver = null;
    /**
     * Each row is one charging step (0, 1, 2). Column 0 is that step's image, and the later
     * columns are its text views. Rows line up by index with `chargeDrawableIds`, where column 0
     * is the inactive drawable and column 1 the active one.
     */
    private final int[][] chargeViewIds = new int[][]{
    		{R.id.charge_quick, R.id.charge_quick_text_1},
    		{R.id.charge_continue, R.id.charge_continue_text_1},
    		{R.id.charge_jl, R.id.charge_jl_text1},
    };
    private final int[][] chargeDrawableIds = new int[][]{
    		{R.drawable.quick_s_n, R.drawable.quick_s_y},
    		{R.drawable.cotinue_s_n, R.drawable.cotinue_s_y},
    		{R.drawable.jl_s_n, R.drawable.jl_s_y},
    };
    /**
     * The two arrows sit between the steps. In `chargeIconIds`, index 0 is the inactive icon and
     * index 1 the active one.
     */
    private final int[] arrowIds = new int[]{R.id.arraow_1, R.id.arraow_2};
    private final int[] chargeIconIds = new int[]{R.drawable.charge_s_n, R.drawable.charge_s_y};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screensave_four);
		// `initManagers` must run first because `initViews` uses `context`, `resources` and
		// `timeReceiver`, and its initial `handleData` call needs them too.
		initManagers();
		initViews();
		fetchDataIfOnline();
	}
	private void initManagers(){
		// `context` is set before anything else because every later lookup here and in `initViews`
		// passes it.
		context = this;
		activity = this;
		config = ConfigStore.getInstance(context).getConfig();
		batteryMonitor = BatteryMonitor.getInstance();
		batteryMonitor.addListener(this);
		screenMonitor = PowerMonitorProvider.getInstance();
		screenMonitor.addListener(this);
		// Created here but registered in `initViews`; `onDestroy` unregisters it.
		timeReceiver = new TimeTickReceiver();
		downloadManager = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);
		dataManager = DataManager.getInstance(context);
		resources = getResources();
	}
	private void initViews(){
		waveView = (RoundCircleWaveView) this.findViewById(R.id.waveview);
		layout = (LinearLayout) findViewById(R.id.scrren4_layout);
		hourText = (TextView) findViewById(R.id.screen4_hour);
		timeText = (TextView) this.findViewById(R.id.time);
		dateText = (TextView) this.findViewById(R.id.screensaved_date);
		batteryText = (TextView) this.findViewById(R.id.batterypower);
		// Filled once at once, because `ACTION_TIME_TICK` only arrives at the next minute
		// boundary.
		dateText.setText(formatDate());
		timeText.setText(formatTime());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_TIME_TICK);
		registerReceiver(timeReceiver, intentFilter);
		
		jokeText = (TextView) findViewById(R.id.joketext);
		jokeText.setOnClickListener(this);
		circleAnimation = AnimationUtils.loadAnimation(context, R.anim.screen4_circle_rotate);
		circleImage = (ImageView) findViewById(R.id.screen_4_circle);
		circleImage.setAnimation(circleAnimation);
		circleAnimation.startNow();
		// The timer must exist before the first rotation ends, since `AnimationEndListener`
		// schedules the restart on it.
		timer = new Timer();
		circleAnimation.setAnimationListener(new AnimationEndListener());
		findViewById(R.id.detail_icon).setOnClickListener(this);
		outAnimation = AnimationUtils.loadAnimation(context, R.anim.screen_saver_out);
		outAnimation.setAnimationListener(new AnimationListenerHelper(this));
		jokeLayout = (RelativeLayout) this.findViewById(R.id.jokeLayout);
		// Stays hidden until `handler` receives `dataReadyMessage` with fetched content.
		jokeLayout.setVisibility(View.INVISIBLE);
		//Consume the initial battery to update UI.
		handleData(BatteryDataSource.getInstance(context).getBatteryStatus());
	}
	private void fetchDataIfOnline(){
	    if (NetworkUtils.isConnected(context)) {
            // The HTTP request runs on a separate thread, off the UI thread.
            new Thread(new FetchDataTask(this)).start();
        }
	}
	final void fetchData(){
		// Runs off the UI thread. If the bytes are null or cannot be decoded, nothing happens. If
		// any of the three keys is missing, `JSONException` stops it before the message is sent,
		// so the message layout stays hidden. The fields are written before `sendEmptyMessage`, so
		// the handler reads them filled in.
		byte[] results = HttpUtils.getBytes(context, updateUrl);
		String response = null;
		if (results != null) {
			try {
				response = new String(results, "UTF-8");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		if (response != null) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				contentText = jsonObject.getString("content").trim();
				downloadUrl = jsonObject.getString("downurl").trim();
				apkMd5 = jsonObject.getString("apkmd5").trim();
				handler.sendEmptyMessage(dataReadyMessage);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}
	@Override
	public void onDataChanged(Object data) {
		handleData(data);
	}
	private void handleData(Object data){
		// Filters out nulls and payloads of other types from either monitor.
		if (null == data || data instanceof BatteryDataSource.BatteryStatus == false) {
			return;
		}
		BatteryDataSource.BatteryStatus d = (BatteryDataSource.BatteryStatus) data;
		batteryLevel = BatteryLevelConverter.toPercent(d.info);
		batteryText.setText(String.valueOf(batteryLevel) + "%");
		// The wave view is given ten times the percentage, so 57% becomes 570.
		waveView.setProgress(batteryLevel * 10);
		// The config is re-read on every update, so turning the screen saver off takes effect at
		// the next battery event by playing the exit animation.
		config = ConfigStore.getInstance(context).getConfig();
		handleStatus(d);
		if (null!= config && !config.screenSaverEnabled) {
			layout.startAnimation(outAnimation);
		}
	}
	private void handleStatus(BatteryDataSource.BatteryStatus d) {
		// State 0 clears the whole progress row; any other state goes to `applyChargeState`.
		if (d.state == 0) {
			resetChargeViews();
		} else {
			applyChargeState(d);
		}
	}
	/**
	 * Steps light up cumulatively. State 1 lights step 0. State 2 also lights step 1 and arrow 0.
	 * State 3 lights all three steps and both arrows and shows the minutes carried in `extra`.
	 * State 4 lights the same and shows the completion text. State 3 with a null `extra`, or any
	 * other state value, leaves the views unchanged.
	 */
	private void applyChargeState(BatteryDataSource.BatteryStatus d) {
		int power = d.state;
		int level = d.info.level;
		if (power == 1) {
			// `estimateTime` returns minutes, which `showDuration` splits into hours and minutes.
			showDuration(R.string.screen4_charge, BatteryLevelConverter.estimateTime(batteryLevel, level));
			setStepPending(0, true, false);
		} else if (power == 2) {
			showDuration(R.string.screen4_charge, BatteryLevelConverter.estimateTime(batteryLevel, level));
			setStepPending(0, true, true);
			setStepActive(1, true, false);
			setArrowState(0, true);
		} else if (power == 3 && d.extra != null) {
			showDuration(R.string.charge_jl_time, ((Integer)d.extra).intValue());
			setStepPending(0, true, true);
			setStepActive(1, true, true);
			setArrowState(0, true);
			setArrowState(1, true);
			setStepFinished(2, true, false);
		} else if (power == 4) {
			hourText.setText(R.string.charge_complete_text);
			setStepPending(0, true, true);
			setStepActive(1, true, true);
			setArrowState(0, true);
			setArrowState(1, true);
			setStepFinished(2, true, true);
		}
	}
	/**
	 * Splits the minutes into hours and a remainder, then prefixes the label. For example, 135
	 * minutes gives hours 2 and remainder 15, formatted with the hour-and-minute string. 45
	 * minutes gives hours 0, so only the minutes string is used with "45".
	 */
	private void showDuration(int labelId, int minutes) {
		int hours = minutes / 60;
		String label = resources.getString(labelId);
		String timeText = hours > 0 
				? resources.getString(R.string.screen4_hour_minutes, String.valueOf(hours), String.valueOf(minutes % 60))
				: resources.getString(R.string.screen4_minutes, String.valueOf(minutes % 60));
		hourText.setText(label + timeText);
	}
	/**
	 * Puts all three steps and both arrows back to their inactive drawables and colours.
	 */
	private void resetChargeViews() {
		setStepPending(0, false, false);
		setStepActive(1, false, false);
		setStepFinished(2, false, false);
		setArrowState(0, false);
		setArrowState(1, false);
	}
	/**
	 * Only `active` decides the look. The image in column 0 gets the row's active or inactive
	 * background, and each text column gets the matching colour.
	 */
	private void setStepState(int step, boolean active, boolean pending) {
		for (int i = 0; i < chargeViewIds[step].length; i++) {
			if (i == 0) {
				ImageView image = (ImageView) findViewById(chargeViewIds[step][i]);
				if (active) {
					image.setBackgroundDrawable(resources.getDrawable(chargeDrawableIds[step][1]));
				} else {
					image.setBackgroundDrawable(resources.getDrawable(chargeDrawableIds[step][0]));
				}
			} else {
				TextView value = (TextView) findViewById(chargeViewIds[step][i]);
				if (active) {
					value.setTextColor(resources.getColor(R.color.charge_screen4_battery_num));
				} else {
					value.setTextColor(resources.getColor(R.color.charge_screen4_buttom_text));
				}
			}
		}
	}
	private void setArrowState(int idx, boolean active) {
		ImageView arrow = (ImageView) findViewById(arrowIds[idx]);
		if (active)
			arrow.setBackgroundDrawable(resources.getDrawable(chargeIconIds[1]));
		else
			arrow.setBackgroundDrawable(resources.getDrawable(chargeIconIds[0]));
	}
	/**
	 * `setStepActive`, `setStepPending` and `setStepFinished` all delegate to `setStepState`
	 * unchanged; the names only mark which step a call site refers to.
	 */
	private void setStepActive(int step, boolean active, boolean pending) {
		setStepState(step, active, pending);
	}
	private void setStepPending(int step, boolean active, boolean pending) {
		setStepState(step, active, pending);
	}
	private void setStepFinished(int step, boolean active, boolean pending) {
		setStepState(step, active, pending);
	}
	/**
	 * Drops only a leading month zero. For example, "03月05日" becomes "3月05日", while the day keeps
	 * its zero.
	 */
	private String formatDate(){
		String formatStyle = "MM月dd日"; 
		SimpleDateFormat dataFormat = new SimpleDateFormat(formatStyle);
		String result = dataFormat.format(new Date());
		if (result.startsWith("0"))
		{
			result = result.substring(1); 
		}
		return result;
	}
	/**
	 * 读取系统设置中的时钟格式
	 */
	private String getTimeFormat() {
		// `Settings.System.getString` returns null when the setting has never been stored, and
		// `formatTime` then takes the 12-hour branch.
		String timeString = Settings.System.getString(this.getContentResolver(), Settings.System.TIME_12_24);
		return timeString;
	}
	/**
	 * 格式化时间
	*/
	private String formatTime(){
	    String timeString = getTimeFormat();
		String formatStyle;
		SimpleDateFormat dataFormat;
		// Any value other than "24", including null, uses "hh:mm", which shows 01–12 with no AM/PM
		// marker.
		if ("24".equals(timeString)) 
        { 
		    formatStyle = "HH:mm"; 
			dataFormat = new SimpleDateFormat(formatStyle);
			return dataFormat.format(new Date());
        } 
		else 
        { 
			formatStyle = "hh:mm"; 
			dataFormat = new SimpleDateFormat(formatStyle);
			return dataFormat.format(new Date());
        }

	}
	@Override
	protected void onDestroy() {
		// Removing the listeners stops the singleton monitors from calling into this destroyed
		// activity. Cancelling the timer drops any pending rotation restart. The unregister call
		// pairs with the registration in `initViews`.
		super.onDestroy();
		if (null != batteryMonitor) {
			batteryMonitor.removeListener(this);
			batteryMonitor = null;
		}
		if (null != screenMonitor) {
			screenMonitor.removeListener(this);
			screenMonitor = null;
		}
		if (null != timer) {
			timer.cancel();
			timer = null;
		}
		unregisterReceiver(timeReceiver);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The swipe threshold is a third of the screen width. On a 1080 px screen that is 360, so
		// moving from x=100 to x=500 (400 > 360) plays the exit animation. Leftward or short moves
		// do nothing. The event always goes on to the superclass.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;
		int offset = width/3;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			upX = event.getX();
			upY = event.getY();
			if (upX - downX > offset) {
				layout.startAnimation(outAnimation);
			}
		}
		return super.onTouchEvent(event);
	}
	/**
	 * Refreshes the date and time on each minute tick while registered.
	 */
	public class TimeTickReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			dateText.setText(formatDate());
			timeText.setText(formatTime());
		}
		
	}
	public class AnimationEndListener implements Animation.AnimationListener{

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			LogUtils.d(tag, "onAnimationEnd");
			// Restarts the rotation one second after it ends, which loops it. `ScheduleTask`
			// ignores its constructor argument, and its `run` executes on the timer's own thread.
			timer.schedule(new ScheduleTask(this),1000);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		
	}
	public class ScheduleTask extends TimerTask{
		public ScheduleTask(Object obj) {
		}
		@Override
		public void run() {
			circleAnimation.start();
		}
		
	}
	private final String updateUrl = "http://help.wap.vendor.example/DiliCMS/admin/getdata";
	String contentText = null;
	String downloadUrl = null;
	private String apkMd5 = null;
	/**
	 * The message codes share `handler`'s switch with the `DownloadManager` status constants (1,
	 * 2, 4 and 8), so they do not collide. Code 0 requests an enqueue.
	 */
	private final int dataReadyMessage = 111;
	private final int downloadMessage = 211;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				enqueueDownload(downloadUrl);
				break;
			// A download already in progress needs no action. `hasExistingDownload` posts
			// `STATUS_RUNNING` with the file path, and that message ends here.
			case DownloadManager.STATUS_PENDING:
			case DownloadManager.STATUS_RUNNING:
			case DownloadManager.STATUS_PAUSED:
				// 已在下载中
				break;
			case DownloadManager.STATUS_SUCCESSFUL:
				Intent install = new Intent(Intent.ACTION_VIEW);
				// `msg.obj` must be the local file path string posted by `hasExistingDownload`.
				// The new-task flag lets the installer start as a separate task.
				install.setDataAndType(Uri.fromFile(new File((String) msg.obj)), "application/vnd.android.package-archive");
				install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(install);
				break;
			case dataReadyMessage:
				// `contentText` was written by `fetchData` before it sent this message.
				jokeText.setText(contentText);
				jokeLayout.setVisibility(View.VISIBLE);
				break;
			}
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.joketext:
		case R.id.detail_icon:
			// 下载进行中时不再发起下载
			if (!downloadBusy) {
				// Checks the enabled setting of the system download provider. Only the two
				// explicit disabled states block; the default and enabled states go on to
				// `startDownload`.
				int downloadManagerState = getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
				if (PackageManager.COMPONENT_ENABLED_STATE_DISABLED == downloadManagerState
						|| PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER == downloadManagerState) {
					// With `retryCount` at 0 or 1, a toast is shown. From the third tap on, the
					// provider's app details page opens, falling back to the application list if
					// no activity handles that action. The count rises on every blocked tap.
					if (retryCount > 1) {
						try {
							Intent it = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
							Uri dataUri = Uri.parse("package:"+ "com.android.providers.downloads");
							it.setData(dataUri);
							startActivity(it);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
							Intent it = new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS");
							startActivity(it);
						}
					} else {
						ToastUtils.show(context, R.string.screen4_down_manager_service_fail);
					}
					retryCount++;
				} else {
					startDownload();
				}
			}
			break;
		}
	}
	boolean downloadBusy = false;
	private void startDownload(){
		new Thread(new StartDownloadTask(this)).start();
	}
	/**
	 * Expects `downloadUrl` to be set by `fetchData`. The file name is the text after the last
	 * '/', so ".../app-1.apk" gives "app-1.apk"; `enqueueDownload` sets the same name as the
	 * title, which makes the match work. The first entry whose title contains it decides the
	 * result. A successful entry whose file exists and whose MD5 equals `apkMd5`, ignoring case,
	 * is posted for installing, and the result is true. A successful entry with a missing or
	 * mismatched file is deleted and removed, giving false. A running entry is posted and the
	 * result is true. Any other status is removed, giving false, and so does finding no match.
	 */
	final boolean hasExistingDownload() {
		boolean hasExisting = false;
		int index = downloadUrl.lastIndexOf("/") + 1;
		String filename = downloadUrl.substring(index);
		DownloadManager.Query query = new DownloadManager.Query();
		Cursor cursor = downloadManager.query(query);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				long downloadId = cursor.getLong(cursor.getColumnIndex("_id"));
				int status = cursor.getInt(cursor.getColumnIndex("status"));
				String path = cursor.getString(cursor.getColumnIndex("local_filename"));
				String title = cursor.getString(cursor.getColumnIndex("title"));
				if (title != null && title.contains(filename)) {
					hasExisting = true;
					Message msg = new Message();
					if (status == DownloadManager.STATUS_SUCCESSFUL) {
						File apkFile = new File(path);
						// The MD5 is computed only for an existing file, and the `exists` check in
						// the next condition short-circuits first.
						String filemd5 = !apkFile.exists() ? null: FileUtils.getMd5(path);
						if (apkFile.exists()
								&& filemd5.toLowerCase().equals(apkMd5.toLowerCase())) {
							msg.what = status;
							msg.obj = path;
							handler.sendMessage(msg);
						} else {
							apkFile.delete();
							downloadManager.remove(downloadId);
							hasExisting = false;
						}
					} else if (status == DownloadManager.STATUS_RUNNING) {
						msg.what = status;
						msg.obj = path;
						handler.sendMessage(msg);
					} else {
						downloadManager.remove(downloadId);
						hasExisting = false;
					}
					break;
				} else {
					hasExisting = false;
				}
			}
			cursor.close();
		} else {
			hasExisting = false;
		}
		return hasExisting;
	}
	/**
	 * Enqueues only on Wi-Fi. On other networks it records an analytics event and returns. The
	 * request is also limited to Wi-Fi with no roaming, and its MIME type comes from the URL's
	 * extension.
	 */
	private void enqueueDownload(String url){
		if (NetworkUtils.isWifi(context)) {
			MobclickAgent.onEvent(context, "screen_down");
		} else {
			MobclickAgent.onEvent(context, "screen_down_mobile");
			return;
		}
		Uri downloadUri = Uri.parse(url);
		DownloadManager.Request req = new DownloadManager.Request(downloadUri);
		req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
		req.setAllowedOverRoaming(false);
		MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();

		String mimeString = mimeTypeMap
				.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
		req.setMimeType(mimeString);
		req.setShowRunningNotification(true);
		req.setVisibleInDownloadsUi(true);
		String fileName = url.substring(url.lastIndexOf("/") + 1);
		// Saves to a public external directory only when storage is mounted and that directory
		// exists or can be created; otherwise `DownloadManager` uses its default location.
		if (StorageUtils.getInstance().isMounted()) {
			String pathString = PathUtils.getInstance().getRootDir() + "files/";
			File parentFile = new File(PathUtils.getInstance().getAppDir(context));
			if (!parentFile.exists()) {
				parentFile.mkdirs();
			}
			File storageFile = Environment.getExternalStoragePublicDirectory(pathString);
			if (storageFile.exists() || storageFile.mkdirs()) {
				req.setDestinationInExternalPublicDir(pathString, fileName);
			}
		}
		req.setDescription(context.getPackageName());
		// The title is the bare file name that `hasExistingDownload` searches for.
		req.setTitle(fileName);
		try {
			downloadManager.enqueue(req);
			ToastUtils.show(context, R.string.screen4_app_down);
		} catch (Exception e) {
			// If `enqueue` throws, `downloadBusy` is reset so that a later tap can try again.
			downloadBusy = false;
		}
	}
	
}
