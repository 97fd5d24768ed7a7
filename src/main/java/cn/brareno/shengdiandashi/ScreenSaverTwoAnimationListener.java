package cn.brareno.shengdiandashi;

import android.view.View;
import android.view.animation.Animation;

/**
 * 滑出结束后隐藏屏保并关闭页面
 */
public class ScreenSaverTwoAnimationListener extends AnimationListenerHelper {

	public ScreenSaverTwoAnimationListener(ScreenSaverStyleTwoActivity activity) {
		super(activity);
	}

	/**
	 * Order matters: backLayout is hidden first, then the base finishes the page.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		((ScreenSaverStyleTwoActivity) activity).backLayout.setVisibility(View.GONE);
		super.onAnimationEnd(animation);
	}
}
