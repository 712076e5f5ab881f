/*
 * Checks the start-up path: the splash screen's timed texts and image, its hand-off to the desktop
 * after 4500 ms, and the desktop's three entries each starting its screen. Times are offsets from
 * an uptime taken before the splash is built, and the main looper is advanced to each offset in
 * turn.
 */
package eu.norbevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import mapobjects.MapPane;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashFadesInAndOpensDesktopAfterFourAndAHalfSeconds() {
		long start = SystemClock.uptimeMillis();
		Activity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
		TextView first = splash.findViewById(R.id.text1);
		ImageView bell = splash.findViewById(R.id.bell);
		assertEquals("", first.getText().toString());

		idleUntil(start + 500);
		assertEquals("un progetto a cura", first.getText().toString());
		assertEquals("di", ((TextView) splash.findViewById(R.id.text2)).getText().toString());
		assertNull(bell.getDrawable());

		idleUntil(start + 1500);
		assertEquals(R.drawable.bell_bell, shadowOf(bell.getDrawable()).getCreatedFromResId());

		// 4499 and 4500 pin the hand-off to the exact millisecond: one step earlier nothing has
		// started and the splash is not finishing.
		idleUntil(start + 4499);
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(splash.isFinishing());

		idleUntil(start + 4500);
		assertEquals(DesktopActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	private static void idleUntil(long uptime) {
		// Advances only the gap from the current uptime, and calls are made in rising order so
		// each gap is positive; after idleUntil(start + 500), idleUntil(start + 1500) advances
		// 1000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(uptime - SystemClock.uptimeMillis()));
	}

	@Test
	public void desktopEntriesOpenTheirScreens() {
		Activity desktop = Robolectric.buildActivity(DesktopActivity.class).setup().get();
		int[] entries = { R.id.mappaText, R.id.multimediaText, R.id.poiText };
		Class<?>[] screens = { MapPane.class, AudioListActivity.class, PoiListActivity.class };
		for (int i = 0; i < entries.length; i++) {
			desktop.findViewById(entries[i]).performClick();
			Intent intent = shadowOf(desktop).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			// Each entry sets FLAG_ACTIVITY_REORDER_TO_FRONT, so an open instance of that screen
			// is brought forward instead of stacked again.
			assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
			Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup().get();
			ShadowLooper.idleMainLooper();
			// Building each screen from its intent and idling checks that it does not finish
			// itself at once.
			assertFalse(screen.isFinishing());
		}
	}
}
