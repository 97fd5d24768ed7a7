/*
 * Shows a full-screen, title-less activity holding a ShortcutOverlayView centred in a code-built
 * RelativeLayout, and closes on any key, any unconsumed touch or the screen turning off. onCreate
 * records the instance in a static list and a shared-preference flag, registers a screen-state
 * receiver, adds the overlay and sets isShowing; onDestroy reverses each of these. onResume swaps
 * in a fresh overlay every time the activity comes forward. If either of two named services is not
 * found among running services, a one-shot Timer starts it later: the core service after 30
 * seconds, the other package's service after 60.
 */
package cn.brareno.shengdiandashi;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.RelativeLayout;

import cn.brareno.shengdiandashi.overlay.ShortcutOverlayView;

import com.apkol.utils.SharedPrefsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ShortCutActivity extends Activity{
	private static final String TAG = "ShortCutActivity";
	/**
	 * Static so other classes can check it without an instance; true from onCreate until
	 * onDestroy.
	 */
	public static boolean isShowing = false;
	
	Context context;
    /**
     * Static list shared by every instance; onDestroy in any instance clears and nulls it.
     */
    private static List<ShortCutActivity> activities = null;
    private ScreenStateReceiver screenReceiver;
    private SharedPrefsHelper prefs = null;
    
    /**
     * Full class names, matched against running services and used to build the start intents.
     */
    private String coreServiceName = "cn.brareno.shengdiandashi.service.CoreService";
    private String lockServiceName = "com.apkol.lockwechat.service.LockWechatService";
	
	private RelativeLayout rootLayout;
	private ShortcutOverlayView overlayView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Window features must be requested before content is added, so this precedes
    	// setContentView.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        super.onCreate(savedInstanceState);
        
        rootLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(rootLayoutParams);
		
		setContentView(rootLayout);
		
        context = this;

        registerActivity();
        
        showOverlay();
        
        
        isShowing = true;
        
        // The check happens once, at creation; the start runs on the Timer's own thread 30 × 1000
        // = 30000 ms later.
        if (!isServiceRunning(context, coreServiceName)) {
            Timer timer = new Timer();
            
            timer.schedule(new CoreServiceStartTask(this), 30 * 1000);
        }
        
        if (!isServiceRunning(context, lockServiceName)) {
            Timer timer = new Timer();
            
            // Starts 60000 ms later if not found running.
            timer.schedule(new LockWechatServiceStartTask(this), 60 * 1000);
        }
    }
    
    private void showOverlay(){
		// Makes showOverlay a no-op while an overlay is already attached.
		if (overlayView == null) {
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			
			overlayView = new ShortcutOverlayView(this);
			overlayView.setLayoutParams(layoutParams);

			rootLayout.addView(overlayView);
		}
	}
	
	private void hideOverlay(){
		if (overlayView != null) {
			rootLayout.removeView(overlayView);
			// The overlay is released after removal and the reference dropped, so a later
			// showOverlay builds a new one.
			overlayView.release();
			overlayView = null;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Hide then show replaces the overlay on every resume, including the first one right after
		// onCreate, so the overlay built there is discarded.
		hideOverlay();
		showOverlay();
	}
    
    private void registerActivity() {
        prefs = SharedPrefsHelper.getInstance(this);
        
        // Flag stays true until onDestroy writes false under the same key.
        prefs.putBoolean("isShortCutActivityShow", true);
        
        if (activities == null) {
            activities = new ArrayList<ShortCutActivity>();
        }
        
        activities.add(this);
        
        screenReceiver = new ScreenStateReceiver();
        
        IntentFilter screenIntentFilter = new IntentFilter();
        
        screenIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        //屏幕开启
        screenIntentFilter.addAction(Intent.ACTION_USER_PRESENT);
        // Screen on and off broadcasts reach only receivers registered in code; of the three
        // actions, only SCREEN_OFF has an effect.
        screenIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
        
        registerReceiver(screenReceiver, screenIntentFilter);
    }
    
    public static List<ShortCutActivity> getActivities() {
        return activities;
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // Any key closes the screen, then default key handling still runs.
	        finish();
	        return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that no view consumed closes the screen.
		finish();
		return super.onTouchEvent(event);
	}
    /**
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        hideOverlay();
        
        isShowing = false;
        
        // An empty list is left non-null; a non-empty one is cleared and dropped.
        if (activities != null && activities.size() > 0) {
            activities.clear();
            activities = null;
        }
        
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
            
            screenReceiver = null;
        }
        
        // prefs was set in registerActivity during onCreate.
        prefs.putBoolean("isShortCutActivityShow", false);
    }
    
    private class ScreenStateReceiver extends BroadcastReceiver {

		private String lastAction = null;
		
		@Override
		public void onReceive(Context context, Intent intent) {
			lastAction = intent.getAction();
			
			if(Intent.ACTION_USER_PRESENT.equals(lastAction)){
			} else if (Intent.ACTION_SCREEN_OFF.equals(lastAction)){
			    ((ShortCutActivity) ShortCutActivity.this.context).finish();
			} else if (Intent.ACTION_SCREEN_ON.equals(lastAction)){
			    
			}
		}
	}
    
    /**
     * Scans up to 1000 running services and matches on class name alone, ignoring the package; an
     * empty list returns false.
     */
    public static boolean isServiceRunning(Context mContext, String className) {   
      boolean isRunning = false;   
      ActivityManager activityManager = (ActivityManager) mContext   
          .getSystemService(Context.ACTIVITY_SERVICE);   
      List<ActivityManager.RunningServiceInfo> serviceList =    
          activityManager.getRunningServices(1000);   
      if (!(serviceList.size() > 0)) {   
        return false;   
      }   
      for (int i = 0; i < serviceList.size(); i++) {   
        if (className.equals(serviceList.get(i).service.getClassName()) == true) {   
          isRunning = true;   
          break;   
        }   
      }   
      return isRunning;   
    }

    /**
     * Static task holding the activity explicitly; startService is called from the Timer thread.
     */
    static class CoreServiceStartTask extends TimerTask {
        private final ShortCutActivity activity;

        CoreServiceStartTask(ShortCutActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            Intent intent = new Intent();
            // setClassName with a Context resolves the class inside this app's own package.
            intent.setClassName(activity, activity.coreServiceName);
            activity.startService(intent);
        }
    }

    static class LockWechatServiceStartTask extends TimerTask {
        private final ShortCutActivity activity;

        LockWechatServiceStartTask(ShortCutActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            Intent intent = new Intent();
            // Explicit ComponentName pairing the other package with lockServiceName, since the
            // service lives outside this app.
            intent.setComponent(new ComponentName("com.apkol.lockwechat", activity.lockServiceName));
            activity.startService(intent);
        }
    }
}
