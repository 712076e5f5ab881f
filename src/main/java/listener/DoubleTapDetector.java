package listener;

import eu.norbevia.GestureListener;

/**
 * The gesture listener under the name the audio gallery uses.
 */
public class DoubleTapDetector extends GestureListener {
}
