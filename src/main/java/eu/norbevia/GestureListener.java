/*
 * Gesture callbacks that report double taps and confirmed single taps as handled without acting on
 * them.
 */
package eu.norbevia;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class GestureListener extends GestureDetector.SimpleOnGestureListener {
	
    @Override
    public boolean onDoubleTap(final MotionEvent e) {
            return true;
    }
    @Override
    public boolean onSingleTapConfirmed(final MotionEvent e) {
            return true;
    }
}
