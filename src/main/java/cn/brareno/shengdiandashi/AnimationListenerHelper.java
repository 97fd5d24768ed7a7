package cn.brareno.shengdiandashi;

import android.app.Activity;
import android.view.animation.Animation;

/**
 * 屏保滑出结束后关闭页面
 */
public class AnimationListenerHelper implements Animation.AnimationListener {
	/**
	 * Held strongly, so the activity stays alive as long as the animation keeps this listener.
	 */
	final Activity activity;

	public AnimationListenerHelper(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Closes the page only after the slide-out ends, so the exit is seen in full.
		activity.finish();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
