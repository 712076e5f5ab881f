/*
 * Robolectric tests of Const's static helpers: the route order of stop ids, category strings from
 * tag maps, the path between consecutive stops built from the shipped raw resources, and the
 * internet check. OSMParser is also tested on the shipped POI file. network() is public and static
 * so that other test classes can set the active network on the shadowed ConnectivityManager before
 * running code that checks haveInternet.
 */
package adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import br.zuq.osm.parser.OSMParser;
import br.zuq.osm.parser.model.OSMNode;

import com.google.android.gms.maps.model.LatLng;

import eu.norbevia.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import mapobjects.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ConstTest {

	/** Sets the device's active network: none (null), connected or not, roaming or not. */
	public static void network(Boolean connected, boolean roaming) {
		Context ctx = RuntimeEnvironment.getApplication();
		// Null leaves no active network. Otherwise a Wi-Fi info is built whose detailed state and
		// connected flag both follow the argument.
		NetworkInfo info = connected == null ? null : ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, connected);
		if (info != null)
			info.setRoaming(roaming);
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	@Test
	public void routeOrderRunsThroughFourAAndFourB() {
		// Each neighbouring pair is checked both ways, so 3 leads to 4a, 4a to 4b and 4b to 5, and
		// getPredPoi walks back the same steps.
		String[] route = { "1", "2", "3", "4a", "4b", "5", "6" };
		for (int i = 0; i + 1 < route.length; i++) {
			assertEquals(route[i + 1], Const.getNextPoi(route[i]));
			assertEquals(route[i], Const.getPredPoi(route[i + 1]));
		}
		// Ids just outside the checked chain also resolve: 0 moves on to 1, and 41 moves on to 42.
		assertEquals("1", Const.getNextPoi("0"));
		assertEquals("42", Const.getNextPoi("41"));
		assertEquals("42", Const.getNextPoi(""));
		assertEquals("1", Const.getPredPoi(""));
	}

	@Test
	public void categoryFromTags() {
		// Each matching category name is followed by a space, as in "palazzi chiese ". The cinema
		// case expects "luoghi" with no trailing space, and a bar with a name matches no category
		// at all.
		assertEquals("palazzi chiese ", Const.getCategoria(tags("historic", "church", "amenity", "place_of_worship")));
		assertEquals("luoghi", Const.getCategoria(tags("amenity", "cinema", "highway", "pedestrian")));
		assertEquals("luoghi ", Const.getCategoria(tags("highway", "pedestrian")));
		assertEquals("luoghi ", Const.getCategoria(tags("leisure", "park")));
		assertEquals("palazzi luoghi ", Const.getCategoria(tags("historic", "tower", "man_made", "tower")));
		assertEquals("", Const.getCategoria(tags("amenity", "bar", "name", "x")));
	}

	@Test
	public void pathLeavesEachStopAlongTheShippedPoints() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		Map<String, OSMNode> pois = Const.getPointOfInterestMap(res);
		Map<String, OSMNode> segments = new HashMap<String, OSMNode>();
		for (OSMNode n : OSMParser.parse(res.openRawResource(R.raw.poi_path)).getNodes())
			segments.put(n.id, n);
		// Each row is the start stop, the expected path id and the end stop. The path's three
		// points are the start POI, the one middle point stored as "lat,lon" under tag 1 of the
		// segment node in poi_path, and the end POI.
		String[][] cases = { { "3", "3-4a", "4a" }, { "4a", "4a-4b", "4b" }, { "4b", "4b-5", "5" }, { "7", "7-8", "8" } };
		for (String[] c : cases) {
			Path path = Const.getPath(c[0], res);
			assertEquals(c[1], path.getId());
			LatLng[] points = path.getGeopoints();
			assertEquals(3, points.length);
			assertEquals(Double.parseDouble(pois.get(c[0]).lat), points[0].latitude, 1e-9);
			assertEquals(Double.parseDouble(pois.get(c[2]).lon), points[2].longitude, 1e-9);
			assertEquals(segments.get(c[1]).tags.get("1"), points[1].latitude + "," + points[1].longitude);
		}
	}

	@Test
	public void internetOnlyWhenConnectedAndNotRoaming() {
		Context ctx = RuntimeEnvironment.getApplication();
		network(null, false);
		assertFalse(Const.haveInternet(ctx));
		network(false, false);
		assertFalse(Const.haveInternet(ctx));
		// Roaming counts as no internet even when the network is connected.
		network(true, true);
		assertFalse(Const.haveInternet(ctx));
		network(true, false);
		assertTrue(Const.haveInternet(ctx));
	}

	@Test
	public void osmReaderReadsTheShippedPois() throws Exception {
		Set<OSMNode> nodes = OSMParser.parse(RuntimeEnvironment.getApplication().getResources()
				.openRawResource(R.raw.poi_template)).getNodes();
		// 43 nodes are shipped. Walking getNextPoi from 1 must remove each id up to 42 exactly
		// once, which leaves only 42 in the sorted set.
		assertEquals(43, nodes.size());
		Set<String> ids = new TreeSet<String>();
		for (OSMNode n : nodes) {
			ids.add(n.id);
			if (n.id.equals("2")) {
				assertEquals("Castello Svevo Angioino", n.tags.get("name"));
				assertEquals("castle", n.tags.get("historic"));
				assertTrue(Double.parseDouble(n.lat) > 41.6);
			}
		}
		for (String id = "1"; !id.equals("42"); id = Const.getNextPoi(id))
			assertTrue(id, ids.remove(id));
		assertEquals("[42]", ids.toString());
	}

	/**
	 * Builds a tag map from arguments that alternate key and value.
	 */
	private static Map<String, String> tags(String... kv) {
		Map<String, String> tags = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2)
			tags.put(kv[i], kv[i + 1]);
		return tags;
	}
}
