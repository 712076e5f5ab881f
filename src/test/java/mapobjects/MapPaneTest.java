/*
 * Exercises MapPane against the in-memory GoogleMap, which keeps markers, polylines, camera and
 * info window as plain state. open builds a pane from a "center" extra and keeps its controller,
 * activity and map in fields the helpers read, so each open replaces what earlier assertions
 * looked at. Tests cover centring and the info window, stepping along the route, the drawer list,
 * camera limits with the my-location button, and the menu entries.
 */
package mapobjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import adapter.Const;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.zuq.osm.parser.model.OSMNode;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import eu.norbevia.AudioListActivity;
import eu.norbevia.DesktopActivity;
import eu.norbevia.PoiActivity;
import eu.norbevia.PoiListActivity;
import eu.norbevia.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapPaneTest {

	private ActivityController<MapPane> controller;
	private MapPane pane;
	private GoogleMap map;

	private void open(String center) {
		controller = Robolectric.buildActivity(MapPane.class,
				new Intent().putExtra("center", center)).setup();
		pane = controller.get();
		// The map is taken from the pane's own map fragment, so assertions read the same object
		// the pane drew on.
		map = ((SupportMapFragment) pane.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	private OSMNode poi(String id) {
		// The POI's OSMNode from Const's map keyed by id; its lat and lon are strings, parsed in
		// the checks.
		return Const.getPointOfInterestMap(pane.getResources()).get(id);
	}

	/** One marker per POI, the centre's default with its info window, the others azure. */
	private void assertCentredOn(String id) {
		List<Marker> markers = map.getMarkers();
		// 43 markers: ids 1 to 42 with 4 split into 4a and 4b, matching the drawer list.
		assertEquals(43, markers.size());
		for (Marker m : markers)
			if (m.getTitle().equals(id)) {
				assertNull(m.getIcon());
				assertSame(m, map.getShownMarker());
			} else
				assertEquals(BitmapDescriptorFactory.HUE_AZURE, m.getIcon().hue, 0);
		assertEquals(Double.parseDouble(poi(id).lat), map.getCameraPosition().target.latitude, 1e-9);
		assertEquals(Double.parseDouble(poi(id).lon), map.getCameraPosition().target.longitude, 1e-9);
		// Centring sets zoom 17; coordinates are compared within 1e-9 after parsing the node's
		// strings.
		assertEquals(17, map.getCameraPosition().zoom, 0);
	}

	private void assertPath(String from, String to) {
		// A single polyline exists at a time, so each step replaces the previous segment.
		assertEquals(1, map.getPolylines().size());
		List<LatLng> points = map.getPolylines().get(0).getPoints();
		assertEquals(Color.GREEN, map.getPolylines().get(0).getColor());
		// Three green points; only the first latitude and the last longitude are checked, tying
		// the ends to the two POIs.
		assertEquals(3, points.size());
		assertEquals(Double.parseDouble(poi(from).lat), points.get(0).latitude, 1e-9);
		assertEquals(Double.parseDouble(poi(to).lon), points.get(2).longitude, 1e-9);
	}

	@Test
	public void opensOnTheCentreWithItsInfoWindowThatOpensThePoiPage() {
		// An empty centre falls back to POI 1.
		open("");
		assertCentredOn("1");
		View window = pane.getSupportFragmentManager().findFragmentById(R.id.map).getView().findViewById(R.id.title);
		assertEquals("1", ((TextView) window).getText().toString());
		// The title's parent is the info window view, on which the map set the click listener that
		// reports the marker.
		View info = (View) window.getParent();
		assertEquals("> Arco Boccolicchio <", ((TextView) info.findViewById(R.id.desc)).getText().toString());
		info.performClick();
		Intent page = shadowOf(pane).getNextStartedActivity();
		assertEquals(PoiActivity.class.getName(), page.getComponent().getClassName());
		// Clicking the window opens the POI page for the marker's id.
		assertEquals("1", page.getStringExtra("idPoi"));

		open("4b");
		assertCentredOn("4b");
		// A new intent to the same pane recentres it without building a new activity.
		controller.pause().newIntent(new Intent().putExtra("center", "7")).resume();
		assertCentredOn("7");
	}

	@Test
	public void nextAndPreviousStepAlongTheRouteDrawingTheSegment() {
		open("3");
		shadowOf(pane).clickMenuItem(R.id.action_succ);
		assertCentredOn("4a");
		assertPath("3", "4a");
		shadowOf(pane).clickMenuItem(R.id.action_succ);
		// Two more steps go from 4a to 4b to 5, and the segment drawn is the last one, 4b to 5.
		shadowOf(pane).clickMenuItem(R.id.action_succ);
		assertCentredOn("5");
		assertPath("4b", "5");
		shadowOf(pane).clickMenuItem(R.id.action_prec);
		assertCentredOn("4b");
		// Stepping back to 4b keeps the segment from 4b to 5: its ends follow route order, not the
		// direction of the step.
		assertPath("4b", "5");

		open("42");
		shadowOf(pane).clickMenuItem(R.id.action_succ);
		assertEquals("questo è l'ultimo punto di interesse del percorso", ShadowToast.getTextOfLatestToast());
		assertCentredOn("42");
		// At the last POI the step is refused with a toast, the centre stays and no segment is
		// drawn.
		assertEquals(0, map.getPolylines().size());
		open("1");
		shadowOf(pane).clickMenuItem(R.id.action_prec);
		assertEquals("questo è il primo punto di interesse del percorso", ShadowToast.getTextOfLatestToast());
		assertCentredOn("1");
	}

	@Test
	public void drawerListsThePoisInRouteOrderAndRecentres() {
		open("");
		ListView drawer = (ListView) pane.findViewById(R.id.left_drawer);
		assertEquals(43, drawer.getAdapter().getCount());
		assertEquals("1. Arco Boccolicchio", drawer.getAdapter().getItem(0));
		assertEquals("42. Punto di interesse 42", drawer.getAdapter().getItem(42));
		// Labels are the id, a dot and the name; row 3 is 4a, so rows follow route order rather
		// than numeric order.
		assertEquals("4a. Punto di interesse 4a", drawer.getAdapter().getItem(3));
		shadowOf(drawer).performItemClick(3);
		assertCentredOn("4a");
	}

	@Test
	public void cameraStaysInsideTheAreaAndMyLocationButtonTellsWhy() {
		open("2");
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(41.70, 15.80), 15));
		// A move outside the area is undone inside the camera-change listener, which
		// GoogleMap.moveCamera calls: the target goes back to POI 2 while the requested zoom 15
		// stays.
		assertEquals(Double.parseDouble(poi("2").lat), map.getCameraPosition().target.latitude, 1e-9);
		assertEquals(15, map.getCameraPosition().zoom, 0);
		map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(41.625, 15.91)));
		// A target inside the area is kept.
		assertEquals(41.625, map.getCameraPosition().target.latitude, 1e-9);

		View button = findMyLocation();
		button.performClick();
		// With no known position, the button reports that it cannot find one.
		assertEquals("non è possibile rilevare la tua posizione.", ShadowToast.getTextOfLatestToast());
		map.setMyLocation(location(45.0, 9.0));
		button.performClick();
		// A position far outside the area gets a toast instead of a camera move.
		assertEquals("la tua posizione sarà visibile solo all'interno del centro storico di Manfredonia",
				ShadowToast.getTextOfLatestToast());
		map.setMyLocation(location(41.63, 15.92));
		button.performClick();
		// A position inside the area moves the camera there.
		assertEquals(41.63, map.getCameraPosition().target.latitude, 1e-9);

		pane.onLocationChanged(location(41.621, 15.911));
		// A location update inside the area recentres the camera as well.
		assertEquals(15.911, map.getCameraPosition().target.longitude, 1e-9);
	}

	private View findMyLocation() {
		java.util.ArrayList<View> found = new java.util.ArrayList<View>();
		pane.getSupportFragmentManager().findFragmentById(R.id.map).getView()
				.findViewsWithText(found, "My Location", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		// The button is found by the content description GoogleMap gives it; get(0) throws if the
		// pane never enabled it.
		return found.get(0);
	}

	private static Location location(double lat, double lon) {
		Location location = new Location("gps");
		location.setLatitude(lat);
		location.setLongitude(lon);
		return location;
	}

	@Test
	public void menuEntriesOpenHomePoiListAndMedia() {
		open("");
		int[] items = { R.id.action_home, R.id.action_luoghi, R.id.action_media };
		Class<?>[] screens = { DesktopActivity.class, PoiListActivity.class, AudioListActivity.class };
		for (int i = 0; i < items.length; i++) {
			shadowOf(pane).clickMenuItem(items[i]);
			assertEquals(screens[i].getName(), shadowOf(pane).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
