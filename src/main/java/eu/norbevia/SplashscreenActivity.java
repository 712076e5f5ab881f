/*
 * Shows the splash layout, loads the points of interest through Const, then schedules three steps
 * on one Handler. At 500 ms two text views fade in, at 1500 ms an image fades in, and at
 * splashTime DesktopActivity starts and the splash finishes. All three steps share a single
 * AlphaAnimation.
 */
package eu.norbevia;

import adapter.Const;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

public class SplashscreenActivity extends Activity {
	public static final String TAG = "SpalshscreenActivity";
	/**
	 * Delay in milliseconds before DesktopActivity is opened.
	 */
	protected int splashTime = 4500;
	
	/**
	 * Used for the Intent, because inside the Runnable "this" is the Runnable and not the
	 * activity.
	 */
	private Context ctx = this;

	private Handler hand;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Left with Back, the splash opens nothing later.
		hand.removeCallbacksAndMessages(null);
		System.out.println("ondestroy");

		System.gc();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.splash);

		/*
		 * Estraggo tutti i punti di interesse afinchè quando lancio la app e li
		 * carico per la prima volta non si instaura un ritardo
		 */

		Const.getPointOfInterest(getResources());

		/* animazione */
		final Animation in = new AlphaAnimation(0.0f, 1.0f);

		hand = new Handler();
		hand.postDelayed(new Runnable() {
			public void run() {
				TextView first = (TextView) findViewById(R.id.text1);
				// The 500 ms duration is set here, before the first start, and the 1500 ms step
				// reuses the same animation.
				in.setDuration(500);

				first.startAnimation(in);
				first.setText("un progetto a cura");

				final TextView second = (TextView) findViewById(R.id.text2);
				second.startAnimation(in);
				second.setText("di");
			}
		}, 500);
		hand.postDelayed(new Runnable() {
			public void run() {
				final ImageView image = (ImageView) findViewById(R.id.bell);
				image.startAnimation(in);
				image.setImageResource(R.drawable.bell_bell);
			}
		}, 1500);

		hand.postDelayed(new Runnable() {
			public void run() {
				Intent desktop = new Intent(ctx, DesktopActivity.class);
				startActivity(desktop);
				// Finishing removes the splash, so Back from DesktopActivity does not return to
				// it.
				finish();

			}
		}, splashTime);

	}

}
