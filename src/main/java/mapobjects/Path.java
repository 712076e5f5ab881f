/*
 * Holds one route segment as an array of map coordinates with an id; MapPane draws the array as a
 * polyline.
 */
package mapobjects;

import com.google.android.gms.maps.model.LatLng;

public class Path {
	private LatLng[] geopoints;
	private String id;
	
	public void setGeopoints(LatLng[] geopoints) {
		this.geopoints = geopoints;
	}
	
	public LatLng[] getGeopoints() {
		return geopoints;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getId() {
		return id;
	}
}
