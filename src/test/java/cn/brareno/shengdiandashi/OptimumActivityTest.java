package cn.brareno.shengdiandashi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import cn.brareno.shengdiandashi.service.CoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OptimumActivityTest {

	@Test
	public void startsCoreServiceAndEachEntryOpensItsScreen() {
		OptimumActivity activity = Robolectric.buildActivity(OptimumActivity.class).setup().get();
		// CoreService is started during setup, so it is the first queued started service.
		assertEquals(CoreService.class.getName(),
				shadowOf(activity).getNextStartedService().getComponent().getClassName());

		// Entries and screens pair up by index; both arrays must keep the same length and order.
		int[] entries = { R.id.entry_style, R.id.entry_purebg, R.id.entry_web };
		Class<?>[] screens = { ScreenSaveStyleSelectActivity.class, PureBackgroundActivity.class, WebActivity.class };
		for (int i = 0; i < entries.length; i++) {
			activity.findViewById(entries[i]).performClick();
			// Each click queues one started activity and this call takes it off the queue.
			assertEquals(screens[i].getName(),
					shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
