/*
 * Stand-in for Google Play services maps (not served by any registry): keeps the state the app
 * asks of the map and draws nothing.
 */
package com.google.android.gms.maps;

import android.location.Location;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps markers, polylines and the camera; shows the info window's view and the my-location
 * button in the map fragment's view.
 */
public final class GoogleMap implements Marker.InfoWindowHost {
	public static final int MAP_TYPE_HYBRID = 4;

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMyLocationButtonClickListener {
		boolean onMyLocationButtonClick();
	}

	private final FrameLayout container;
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
	private Marker shownMarker;
	private View infoWindow;
	private Button myLocationButton;
	private Location myLocation;
	private InfoWindowAdapter infoWindowAdapter;
	private OnCameraChangeListener cameraChangeListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private OnMyLocationButtonClickListener myLocationButtonClickListener;

	GoogleMap(FrameLayout container) {
		this.container = container;
	}

	/** Nothing is drawn, so the type changes nothing. */
	public void setMapType(int type) {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, this);
		markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options);
		polylines.add(polyline);
		return polyline;
	}

	/** Removes markers, polylines and the info window. */
	public void clear() {
		markers.clear();
		polylines.clear();
		showInfoWindow(null);
	}

	public List<Marker> getMarkers() {
		return markers;
	}

	public List<Polyline> getPolylines() {
		return polylines;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	/** Moves the camera and tells the camera listener. */
	public void moveCamera(CameraUpdate update) {
		camera = new CameraPosition(update.target, Float.isNaN(update.zoom) ? camera.zoom : update.zoom);
		if (cameraChangeListener != null)
			cameraChangeListener.onCameraChange(camera);
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
		showInfoWindow(shownMarker);
	}

	/** Shows the marker's info window (null hides it), built by the adapter when there is one. */
	@Override
	public void showInfoWindow(final Marker marker) {
		if (infoWindow != null)
			container.removeView(infoWindow);
		infoWindow = null;
		shownMarker = marker;
		if (marker == null)
			return;
		if (infoWindowAdapter != null) {
			infoWindow = infoWindowAdapter.getInfoWindow(marker);
			if (infoWindow == null)
				infoWindow = infoWindowAdapter.getInfoContents(marker);
		}
		if (infoWindow == null) {
			TextView text = new TextView(container.getContext());
			text.setText(marker.getTitle() + "\n" + marker.getSnippet());
			infoWindow = text;
		}
		infoWindow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (infoWindowClickListener != null)
					infoWindowClickListener.onInfoWindowClick(marker);
			}
		});
		container.addView(infoWindow);
	}

	/** The marker whose info window is shown, or null. */
	public Marker getShownMarker() {
		return shownMarker;
	}

	/**
	 * Shows or hides the my-location button. A click goes to the listener; when it returns false
	 * and the position is known, the camera moves there.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		if (enabled && myLocationButton == null) {
			myLocationButton = new Button(container.getContext());
			myLocationButton.setText("la mia posizione");
			myLocationButton.setContentDescription("My Location");
			myLocationButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					boolean consumed = myLocationButtonClickListener != null
							&& myLocationButtonClickListener.onMyLocationButtonClick();
					if (!consumed && myLocation != null)
						moveCamera(CameraUpdateFactory.newLatLng(new LatLng(myLocation.getLatitude(),
								myLocation.getLongitude())));
				}
			});
			container.addView(myLocationButton);
		} else if (!enabled && myLocationButton != null) {
			container.removeView(myLocationButton);
			myLocationButton = null;
		}
	}

	public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
		myLocationButtonClickListener = listener;
	}

	/** The device's position, null while unknown. */
	public Location getMyLocation() {
		return myLocation;
	}

	/** Where the device's location service puts the position it found. */
	public void setMyLocation(Location location) {
		myLocation = location;
	}
}
