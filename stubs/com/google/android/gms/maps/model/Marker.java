/*
 * Stand-in for Google Play services maps (not served by any registry): keeps the state the app
 * asks of the map and draws nothing.
 */
package com.google.android.gms.maps.model;

public final class Marker {
	/** Told when the marker asks for its info window. */
	public interface InfoWindowHost {
		void showInfoWindow(Marker marker);
	}

	private final MarkerOptions options;
	private final InfoWindowHost host;

	public Marker(MarkerOptions options, InfoWindowHost host) {
		this.options = options;
		this.host = host;
	}

	public String getTitle() {
		return options.title;
	}

	public String getSnippet() {
		return options.snippet;
	}

	public LatLng getPosition() {
		return options.position;
	}

	/** The marker's image; null for the default (red) marker. */
	public BitmapDescriptor getIcon() {
		return options.icon;
	}

	public void showInfoWindow() {
		host.showInfoWindow(this);
	}
}
