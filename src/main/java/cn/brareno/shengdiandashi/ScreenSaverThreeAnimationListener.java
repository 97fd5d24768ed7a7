package cn.brareno.shengdiandashi;

/**
 * Adds nothing to the base, so the page closes when the animation ends.
 */
public class ScreenSaverThreeAnimationListener extends AnimationListenerHelper {

	public ScreenSaverThreeAnimationListener(ScreenSaverStyleThreeActivity activity) {
		super(activity);
	}
}
