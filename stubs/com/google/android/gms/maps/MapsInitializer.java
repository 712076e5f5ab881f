/*
 * Stand-in for Google Play services maps (not served by any registry): keeps the state the app
 * asks of the map and draws nothing.
 */
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

public final class MapsInitializer {
	/** Nothing to set up: the stand-in needs no Play services. */
	public static void initialize(Context context) throws GooglePlayServicesNotAvailableException {
	}
}
