/*
 * Resolves this package's launcher activity from the manifest and starts it fully. It then runs
 * 4500 ms of main-looper time and builds whatever activity the splash started next. Finally it
 * prints whether the splash is finishing, the class of the screen reached and each clickable text
 * under that screen's content view.
 */
package eu.norbevia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command (mvn -q test -Dtest=Launcher): starts the manifest's launcher
 * activity under Robolectric, lets the splash run and prints the screen reached.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		Activity splash = Robolectric.buildActivity(
				Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get();
		System.out.println("started " + splash.getClass().getName());
		// Runs main-looper tasks due within 4500 ms, so that work the splash posted in that time
		// has happened before its next started activity is read.
		ShadowLooper.idleMainLooper(4500, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		System.out.println("splash finished: " + splash.isFinishing());
		System.out.println("screen reached: " + screen.getClass().getName());
		print(screen.findViewById(android.R.id.content));
	}

	/**
	 * Depth-first walk: prints each clickable TextView (a Button is one) and recurses into the
	 * children of each ViewGroup.
	 */
	private static void print(View view) {
		if (view instanceof TextView && view.isClickable())
			System.out.println("  entry: " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
