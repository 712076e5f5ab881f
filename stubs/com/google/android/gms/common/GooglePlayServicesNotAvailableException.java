/*
 * Stand-in for Google Play services maps (not served by any registry): keeps the state the app
 * asks of the map and draws nothing.
 */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
	public final int errorCode;

	public GooglePlayServicesNotAvailableException(int errorCode) {
		this.errorCode = errorCode;
	}
}
