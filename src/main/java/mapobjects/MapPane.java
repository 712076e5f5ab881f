/*
 * Shows a route of points of interest on a Google map inside a navigation-drawer activity.
 * onCreate loads the nodes into poiMap keyed by id and lists them in the drawer. onResume builds
 * the map, reads the area corners and draws markers around the id held in center. Drawer picks,
 * the previous and next action items and new intents all change center and redraw through
 * disegnaPoi. goNext and goBack also draw a green path segment, and the camera listener keeps the
 * view inside the verticeSW and verticeNE area.
 */
package mapobjects;

import adapter.Const;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.zuq.osm.parser.model.OSMNode;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMyLocationButtonClickListener;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import eu.norbevia.AudioListActivity;
import eu.norbevia.DesktopActivity;
import eu.norbevia.PoiActivity;
import eu.norbevia.PoiListActivity;
import eu.norbevia.R;

import java.util.Map;

public class MapPane extends ActionBarActivity implements LocationListener {

	private GoogleMap map;
	private ActionBar ab;
	private CharSequence mTitle;
	/**
	 * OSM nodes keyed by their id string, filled by loadPoi; each null check in this class
	 * rebuilds it the same way.
	 */
	private Map<String, OSMNode> poiMap;
	private Context ctx;
	/**
	 * Id of the point being shown; disegnaPoi centers on and highlights the marker with this id,
	 * and the camera listener snaps back to it.
	 */
	private String center;
	private String[] poiTitles;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Corners of the allowed area, parsed from string resources in onResume; isInManfredonia and
	 * defaultMap read them, so they must be set before the camera listener fires.
	 */
	private LatLng verticeSW;
	private LatLng verticeNE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_activity);

		// On a fresh instance poiMap is still null here, so the nodes are loaded before the drawer
		// titles are built from them.
		if (poiMap == null) {
			poiMap = new ArrayMap<String, OSMNode>();
			loadPoi();
		}

		center = getIntent().getExtras().getString("center");
		mTitle = "mappa del centro";

		// The array has one slot per loaded node, and rows are filled in chain order.
		poiTitles = new String[poiMap.size()];
		String id = "0";
		int i = 0;
		// Walks the id chain from "0" with Const.getNextPoi and stores "id. name" for each id; the
		// test runs after the write, so the entry for "42" is the last one stored.
		while (!id.equals("42")) {
			id = Const.getNextPoi(id);
			poiTitles[i++] = new StringBuilder(id).append(". ")
					.append(poiMap.get(id).tags.get("name")).toString();
		}

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);

		// set a custom shadow that overlays the main content when the drawer
		// opens
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);
		// set up the drawer's list view with items and click listener
		mDrawerList.setAdapter(new ArrayAdapter<String>(this,
				R.layout.map_drawer_list_item, poiTitles));
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		// ActionBarDrawerToggle ties together the the proper interactions
		// between the sliding drawer and the action bar app icon
		mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
		mDrawerLayout, /* DrawerLayout object */
		R.drawable.ic_navigation_drawer, /*
										 * nav drawer image to replace 'Up'
										 * caret
										 */
		R.string.drawer_open, /* "open drawer" description for accessibility */
		R.string.drawer_close /* "close drawer" description for accessibility */
		) {
			// Closing the drawer puts back the map title kept in mTitle.
			public void onDrawerClosed(View view) {
				settingActionBar(mTitle.toString());
			}

			public void onDrawerOpened(View drawerView) {
				settingActionBar("punti di interesse");
			}
		};
		// Registering the toggle as the drawer listener makes the two callbacks above run and
		// keeps the app icon in step with the drawer.
		mDrawerLayout.setDrawerListener(mDrawerToggle);

	}

	/**
	 * Fetches the map from the fragment, switches it to hybrid tiles, closes the drawer, clears
	 * every marker and line, then redraws the markers around center.
	 */
	private void setMap() {
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		map = mapFragment.getMap();
		try {
			// Prepares the Maps classes such as BitmapDescriptorFactory, used for the azure
			// markers; if Play Services is missing, the stack trace is printed and setup goes on.
			MapsInitializer.initialize(this);
		} catch (GooglePlayServicesNotAvailableException e) {
			e.printStackTrace();
		}
		map.setMapType(GoogleMap.MAP_TYPE_HYBRID);

		mDrawerLayout.closeDrawer(mDrawerList);
		map.clear();
		if (poiMap == null) {
			poiMap = new ArrayMap<String, OSMNode>();
			loadPoi();
		}
		disegnaPoi();

	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}

	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Drawer row p maps to the id reached by p getNextPoi steps from "1". For example, at
			// position 2, n is 3, the loop runs for i=1 and i=2, so it takes two steps; at
			// position 0 the test 1<1 fails at once and the id stays "1".
			String oId = "1";
			int n = position + 1;
			int i = 0;
			while (++i < n) {
				oId = Const.getNextPoi(oId);
			}
			center = oId;
			// setMap clears and redraws, so the chosen point becomes the highlighted, centered
			// marker.
			setMap();
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggles
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.action_bar_poi, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * After handling a custom item, the method still falls through to the superclass result rather
	 * than returning true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		// Handle your other action bar items...
		switch (item.getItemId()) {
		case R.id.action_home:
			goHome();
			break;
		case R.id.action_prec:
			goBack();
			break;
		case R.id.action_succ:
			goNext();
			break;
		case R.id.action_luoghi:
			goPoi();
			break;
		case R.id.action_media:
			goMedia();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The map must exist before defaultMap, the listeners and the marker drawing below; the
		// corners are parsed after it because setMap does not use them.
		setMap();
		verticeSW = new LatLng(Double.parseDouble(getResources().getString(R.string.area_verticeSW_lat)), Double.parseDouble(getResources().getString(R.string.area_verticeSW_lng)));
		verticeNE = new LatLng(Double.parseDouble(getResources().getString(R.string.area_verticeNE_lat)), Double.parseDouble(getResources().getString(R.string.area_verticeNE_lng)));
		ctx = this;
		// An empty extra falls back to "1". This runs after setMap, so that first draw may
		// highlight nothing; the clear and redraw further down replace it.
		if (center.equals(""))
			center = "1";
		// Sets a wide view first; disegnaPoi then moves the camera to the center marker at the
		// maximum zoom.
		defaultMap();
		if (poiMap == null) {
			poiMap = new ArrayMap<String, OSMNode>();
			loadPoi();
		}
		settingActionBar(mTitle.toString());
		map.clear();
		disegnaPoi();
		setMyPosition();
	}

	private void setMyPosition() {
		// Whenever the camera target leaves the area, it jumps back to the current center point at
		// the current zoom, so panning cannot leave the area.
		map.setOnCameraChangeListener(new OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition position) {
				if (!isInManfredonia(position.target))
					map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
							Double.parseDouble(
									poiMap.get(center).lat),
							Double.parseDouble(
									poiMap.get(center).lon)),
							map.getCameraPosition().zoom));
			}
		});

		map.setMyLocationEnabled(true);
		// Returning true stops the map's own move-to-my-location. That happens when there is no
		// fix or the fix is outside the area, and each case shows a toast. Only a fix inside the
		// area returns false and lets the map center on the user.
		map.setOnMyLocationButtonClickListener(new OnMyLocationButtonClickListener() {
			@Override
			public boolean onMyLocationButtonClick() {
				boolean isToast;
				if (map.getMyLocation() != null) {
					isToast = true;
					if (!isInManfredonia(new LatLng(map.getMyLocation()
							.getLatitude(), map.getMyLocation().getLongitude())))
						Toast.makeText(
								ctx,
								"la tua posizione sarà visibile solo all'interno del centro storico di Manfredonia",
								Toast.LENGTH_SHORT).show();
					else
						isToast = false;
				} else {
					isToast = true;
					Toast.makeText(ctx,
							"non è possibile rilevare la tua posizione.",
							Toast.LENGTH_SHORT).show();
				}
				return isToast;
			}
		});
	}

	/**
	 * The bounds are strict. With SW (10, 20) and NE (11, 21), the point (10.5, 20.5) is inside,
	 * while (10, 20.5) is outside because it lies on the south edge.
	 */
	public boolean isInManfredonia(LatLng meLoc) {
		return verticeNE.latitude > meLoc.latitude
				&& meLoc.latitude > verticeSW.latitude
				&& verticeNE.longitude > meLoc.longitude
				&& meLoc.longitude > verticeSW.longitude;
	}

	/**
	 * Used for both drawer states and on resume, so every title change also resets the up arrow,
	 * the home button and the logo.
	 */
	private void settingActionBar(String title) {
		ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle(title);
		ab.setLogo(R.drawable.empty);
		ab.setHomeButtonEnabled(true);
	}

	/**
	 * Takes the new center from the intent extras, with an empty value meaning "1", and draws the
	 * markers without clearing the map or moving the drawer.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		center = intent.getExtras().getString("center");
		if (center.equals(""))
			center = "1";
		if (poiMap == null) {
			poiMap = new ArrayMap<String, OSMNode>();
			loadPoi();
		}
		disegnaPoi();
	}

	/**
	 * The id is the key, so a node whose id repeats replaces the one loaded before it.
	 */
	private void loadPoi() {
		for (OSMNode osmNode : Const.getPointOfInterest(getResources())) {
			poiMap.put(osmNode.id, osmNode);
		}
	}

	private void defaultMap() {
		// Aims at the midpoint of the two corners, one zoom level past the minimum; for example,
		// an area_min_zoom of 15 gives zoom 16.
		LatLng centerMap = new LatLng((verticeNE.latitude+verticeSW.latitude)/2, (verticeNE.longitude+verticeSW.longitude)/2);
		int zoom = Integer.parseInt(getResources().getString(R.string.area_min_zoom))+1;
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(centerMap, zoom));
	}

	private void disegnaPoi() {
		String id, lat, lon, name;
		for (OSMNode osmNode : poiMap.values()) {
			id = osmNode.id;
			lat = osmNode.lat;
			lon = osmNode.lon;
			name = "";
			if (osmNode.tags.get("name") != null)
				name = osmNode.tags.get("name");
			// The center point gets the default marker with its info window open and the camera at
			// the maximum zoom; every other point gets an azure marker.
			if (id.equals(center)) {
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
						Double.parseDouble(lat), Double.parseDouble(lon)),
						Integer.parseInt(getResources().getString(
								R.string.area_max_zoom))));
				// The title holds the id, which the info window click passes on as idPoi; the
				// snippet holds the name, or "" when the node has no name tag.
				map.addMarker(new MarkerOptions()
						.title(id)
						.snippet(name)
						.position(
								new LatLng(Double.parseDouble(lat), Double
										.parseDouble(lon)))).showInfoWindow();
			} else {
				map.addMarker(new MarkerOptions()
						.title(id)
						.snippet(name)
						.icon(BitmapDescriptorFactory
								.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
						.position(
								new LatLng(Double.parseDouble(lat), Double
										.parseDouble(lon))));
			}

			// Runs once per node; each call replaces the map's previous listeners with identical
			// ones.
			settingListener();
		}
	}

	private void settingListener() {
		map.setOnInfoWindowClickListener(new OnInfoWindowClickListener() {

			@Override
			public void onInfoWindowClick(Marker marker) {
				// Opens the point's detail screen, passing the marker title, which is the id, as
				// idPoi.
				Intent intent = new Intent(MapPane.this, PoiActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				Bundle b = new Bundle();
				b.putString("idPoi", marker.getTitle());
				intent.putExtras(b);
				startActivity(intent);
			}
		});

		map.setInfoWindowAdapter(new InfoWindowAdapter() {
			@Override
			public View getInfoWindow(Marker marker) {
				// Returning null keeps the map's default window frame and fills it with the view
				// from getInfoContents.
				return null;
			}

			@Override
			public View getInfoContents(Marker marker) {
				View v = getLayoutInflater().inflate(
						R.layout.custom_infowindow, null);
				TextView title = (TextView) v.findViewById(R.id.title);
				TextView desc = (TextView) v.findViewById(R.id.desc);

				title.setText(marker.getTitle());
				// A node without a name shows as "> <".
				desc.setText("> " + marker.getSnippet() + " <");
				return v;
			}
		});
	}

	public void goNext() {
		// At id "42", only a toast is shown and neither center nor the map changes.
		if (center.equals("42"))
			Toast.makeText(ctx,
					"questo è l'ultimo punto di interesse del percorso",
					Toast.LENGTH_SHORT).show();
		else {
			map.clear();
			// The segment is looked up by the point being left, not the new one.
			String old = center; // var per memorizzare il punto di partenza del path
			center = Const.getNextPoi(center);
			if (poiMap == null) {
				poiMap = new ArrayMap<String, OSMNode>();
				loadPoi();
			}
			disegnaPoi();
			// The path is drawn after disegnaPoi because map.clear above removes every earlier
			// line.
			disegnaPath(Const.getPath(old, getResources()));
		}
	}

	private void disegnaPath(Path path) {
		// Joins the path's points, in array order, into one green polyline.
		map.addPolyline(new PolylineOptions().add(path.getGeopoints()).color(Color.GREEN));
	}

	public void goBack() {
		if (center.equals("1"))
			Toast.makeText(ctx,
					"questo è il primo punto di interesse del percorso",
					Toast.LENGTH_SHORT).show();
		else {
			map.clear();
			// Uses the segment keyed by the earlier id, the same one goNext draws when moving
			// forward from that id.
			center = Const.getPredPoi(center);
			if (poiMap == null) {
				poiMap = new ArrayMap<String, OSMNode>();
				loadPoi();
			}
			disegnaPoi();
			disegnaPath(Const.getPath(center, getResources()));
		}
	}

	public void goHome() {
		// REORDER_TO_FRONT brings an existing instance of the target forward instead of stacking a
		// new one.
		Intent desktop = new Intent(this, DesktopActivity.class);
		desktop.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(desktop);
	}
	
	public void goPoi() {
		Intent intent = new Intent(this, PoiListActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}
	
	public void goMedia() {
		Intent intent = new Intent(this, AudioListActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	@Override
	public void onLocationChanged(Location location) {
		// Recenters on each reported fix and keeps the current zoom.
		map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location
				.getLatitude(), location.getLongitude())));
	}

	public void onDestroy() {
		super.onDestroy();
		System.out.println("ondestroy");
		System.gc();
	}

}
