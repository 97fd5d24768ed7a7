package cn.brareno.shengdiandashi;

import android.view.View;

/**
 * 松手后把圆环一步步移回原处, 最后通知回弹结束
 */
public class SwipeBackRunnable implements Runnable {
	static final int MSG_STEP = 1;
	static final int MSG_DONE = 2;
	private static final int STEP = 10;

	private final ScreenSaverStyleThreeActivity activity;
	private final int height;
	private final View view;

	public SwipeBackRunnable(ScreenSaverStyleThreeActivity activity, int height, View view) {
		this.activity = activity;
		this.height = height;
		this.view = view;
	}

	@Override
	public void run() {
		int moved = 0;
		// The steps add up to exactly height. For height 25 it sends 10, 10, 5. Zero or a negative
		// height sends none.
		while (moved < height) {
			int step = Math.min(STEP, height - moved);
			moved += step;
			activity.handler.obtainMessage(MSG_STEP, step, 0, view).sendToTarget();
			try {
				// Sleeps between steps, so this must not run on the main thread.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				break;
			}
		}
		// Sent even after an interrupt, so the ring is always restored.
		activity.handler.obtainMessage(MSG_DONE, view).sendToTarget();
	}
}
