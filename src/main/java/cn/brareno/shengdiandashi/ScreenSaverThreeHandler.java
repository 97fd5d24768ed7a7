package cn.brareno.shengdiandashi;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * 在主线程执行圆环的回弹
 */
public class ScreenSaverThreeHandler extends Handler {
	/**
	 * Weak, so messages still queued after the page closes do not keep it alive.
	 */
	private final WeakReference<ScreenSaverStyleThreeActivity> act;

	public ScreenSaverThreeHandler(ScreenSaverStyleThreeActivity activity) {
		// Main looper, so the layout changes run on the UI thread whichever thread sends them.
		super(Looper.getMainLooper());
		act = new WeakReference<ScreenSaverStyleThreeActivity>(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		ScreenSaverStyleThreeActivity activity = act.get();
		if (activity == null) {
			return;
		}
		View view = (View) msg.obj;
		switch (msg.what) {
		case SwipeBackRunnable.MSG_STEP:
			activity.mLayoutParams.bottomMargin += msg.arg1;
			break;
		case SwipeBackRunnable.MSG_DONE:
			activity.mLayoutParams.bottomMargin = activity.savedBottomMargin;
			activity.mLayoutParams.width = activity.savedWidth;
			activity.mLayoutParams.height = activity.savedHeight;
			activity.roundProgressBar.setDrawType(0);
			activity.mCircleImage.setVisibility(View.VISIBLE);
			break;
		}
		// Both cases must reapply the params, because the view only moves when they are set again.
		view.setLayoutParams(activity.mLayoutParams);
	}
}
