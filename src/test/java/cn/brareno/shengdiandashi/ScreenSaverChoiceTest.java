package cn.brareno.shengdiandashi;

import static cn.brareno.shengdiandashi.TestSupport.app;
import static cn.brareno.shengdiandashi.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import cn.brareno.shengdiandashi.service.CoreService;

import com.apkol.utils.SharedPrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenSaverChoiceTest {

	@Test
	public void tappedStyleIsStoredAndChecked() {
		ScreenSaveStyleSelectActivity activity = Robolectric.buildActivity(ScreenSaveStyleSelectActivity.class).setup().get();
		// Style 1 is checked when no style has been stored.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.check1).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.check3).getVisibility());

		activity.findViewById(R.id.stylelayout3).performClick();
		// The choice is stored as an int under "ScreenSaveStyle".
		assertEquals(3, SharedPrefsHelper.getInstance(app()).getInt("ScreenSaveStyle", 1));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.check1).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.check3).getVisibility());

		ScreenSaveStyleSelectActivity reopened = Robolectric.buildActivity(ScreenSaveStyleSelectActivity.class).setup().get();
		assertEquals(View.VISIBLE, reopened.findViewById(R.id.check3).getVisibility());
		reopened.findViewById(R.id.backlayout).performClick();
		assertTrue(reopened.isFinishing());
	}

	@Test
	public void plugInOpensTheChosenScreenSaverUnlessTurnedOff() {
		// Stored style 2 opens ScreenSaverStyleThreeActivity, so stored numbers and class names
		// are one apart.
		SharedPrefsHelper.getInstance(app()).putInt("ScreenSaveStyle", 2);
		Robolectric.buildService(CoreService.class).create();

		app().sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
		idle();
		Intent opened = shadowOf(app()).getNextStartedActivity();
		assertEquals(ScreenSaverStyleThreeActivity.class.getName(), opened.getComponent().getClassName());
		// The start comes from a service context, which needs a new task.
		assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		// Turning "ScreenSaverEnabled" off stops later plug-ins from opening any screen saver.
		SharedPrefsHelper.getInstance(app()).putBoolean("ScreenSaverEnabled", false);
		app().sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
		idle();
		assertNull(shadowOf(app()).getNextStartedActivity());
	}
}
