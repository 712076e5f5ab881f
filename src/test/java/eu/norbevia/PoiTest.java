/*
 * Drives the point-of-interest screens under Robolectric: the list with its category drawer, a
 * POI's page with its gallery, map and video menu items, and the tabbed category screen. Tests
 * build an activity, act on it through shadows, and read the next started intent to follow a click
 * into the next screen, which is then built from that intent. Static helpers here resolve raw
 * resources, run the main looper and settle drawers, and DrawerBaseTest reuses settle.
 * MyMediaPlayerService.IS_ACTIVE is static state shared across tests, cleared after every test.
 */
package eu.norbevia;

import static adapter.ConstTest.network;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adapter.Const;
import adapter.HorizontalListView;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import mapobjects.MapPane;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import services.MyMediaPlayerService;

@RunWith(RobolectricTestRunner.class)
public class PoiTest {

	@After
	public void resetService() {
		// The flag is a static field, so a test that fails between setting and clearing it would
		// leave later tests seeing the audio guide as running.
		MyMediaPlayerService.IS_ACTIVE = false;
	}

	static int raw(String name) {
		// getIdentifier returns 0 when no raw resource has that name, so an assertion against a
		// missing resource compares with 0 rather than failing here.
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "raw", "eu.norbevia");
	}

	static void idle() {
		// Runs only the tasks already due on the main looper; the clock does not move, so delayed
		// work stays queued.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the drawer's slide to its end: Robolectric draws nothing, so nothing else scrolls it. */
	public static void settle(DrawerLayout drawer) {
		// Forty 16 ms steps advance 640 ms of looper time, and after each step computeScroll moves
		// the drawer toward its target, so a slide longer than that would be left partway.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
			drawer.computeScroll();
		}
	}

	/**
	 * appcompat's TintResources loads drawable classes through the system class loader, which on a
	 * device holds the framework and under Robolectric does not: hand it the framework's loader.
	 */
	static <T extends Activity> T onHost(T activity) throws Exception {
		// Both fields are private to Resources and looked up by name, so a platform lacking either
		// makes getDeclaredField throw, which the throws clause passes on.
		Class<?> resources = android.content.res.Resources.class;
		java.lang.reflect.Field loader = resources.getDeclaredField("mClassLoader");
		java.lang.reflect.Field inflater = resources.getDeclaredField("mDrawableInflater");
		loader.setAccessible(true);
		inflater.setAccessible(true);
		loader.set(activity.getResources(), resources.getClassLoader());
		inflater.set(activity.getResources(), null);
		return activity;
	}

	/** The logo the action bar shows. */
	static int logo(Activity activity) {
		// The action bar here is appcompat's Toolbar under the action_bar id; the shadow of its
		// logo drawable gives the resource id it was built from, so tests compare it with
		// R.drawable values.
		return shadowOf(((android.support.v7.widget.Toolbar) activity.findViewById(
				android.support.v7.appcompat.R.id.action_bar)).getLogo()).getCreatedFromResId();
	}

	static Intent poi(String id) {
		// The intent has no component, since buildActivity supplies the class; the id goes in as a
		// String extra.
		return new Intent().putExtra("idPoi", id);
	}

	@Test
	public void listShowsAllPoisAndDrawerCategoryFiltersTitlesAndOpensTheRowsPoi() {
		ActivityController<PoiListActivity> controller = Robolectric.buildActivity(PoiListActivity.class).setup();
		PoiListActivity list = controller.get();
		ListView rows = (ListView) list.findViewById(R.id.catListView);
		// 43 rows means every POI is listed while no category is chosen.
		assertEquals(43, rows.getAdapter().getCount());
		String id = "1";
		// Starting from "1", getNextPoi gives each following id, so this checks that the rows
		// follow that order and each code begins with its id and " - ".
		for (int i = 0; i < 43; i++, id = Const.getNextPoi(id))
			assertTrue(((Map<?, ?>) rows.getAdapter().getItem(i)).get("cod").toString().startsWith(id + " - "));
		Map<?, ?> first = (Map<?, ?>) rows.getAdapter().getItem(0);
		assertEquals("Arco Boccolicchio", first.get("title"));
		assertEquals("Tappa 1 del percorso nel centro storico", first.get("desc"));
		assertEquals(raw("poi1"), first.get("ico"));
		// The seventh row's icon is the raw "thumb" resource, not one named after its POI.
		assertEquals(raw("thumb"), ((Map<?, ?>) rows.getAdapter().getItem(6)).get("ico"));

		DrawerLayout drawer = (DrawerLayout) list.findViewById(R.id.drawer_layout);
		drawer.openDrawer(GravityCompat.START);
		// Settling before the click lets the opening slide finish, and settling after it lets any
		// close the click starts finish, so the title read next is the final one.
		settle(drawer);
		ListView categories = (ListView) list.findViewById(R.id.left_drawer);
		shadowOf(categories).performItemClick(1);
		settle(drawer);
		// Category position 1 sets the action bar's title and logo to the churches category.
		assertEquals("chiese ed edifici religiosi", list.getSupportActionBar().getTitle());
		assertEquals(R.drawable.chiese_ico, logo(list));
		// Looked up again so the check reads whichever list view is in the layout after filtering.
		rows = (ListView) list.findViewById(R.id.catListView);
		// The loop alone would pass on an empty list; the clicks on rows 0 and 1 below need at
		// least two church rows.
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			assertTrue(((Map<?, ?>) rows.getAdapter().getItem(i)).get("cod").toString().contains("chiese"));
		shadowOf(rows).performItemClick(0);
		// Building PoiActivity from the intent the click started shows that the first church row
		// is POI 4a.
		PoiActivity church = Robolectric.buildActivity(PoiActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		assertEquals("num. 4a - chiese ", church.getSupportActionBar().getTitle());

		// A pause and resume must keep the filter: title, logo and rows still belong to the
		// churches category.
		controller.pause().resume();
		rows = (ListView) list.findViewById(R.id.catListView);
		assertEquals("chiese ed edifici religiosi", list.getSupportActionBar().getTitle());
		assertEquals(R.drawable.chiese_ico, logo(list));
		assertTrue(((Map<?, ?>) rows.getAdapter().getItem(1)).get("cod").toString().contains("chiese"));
		shadowOf(rows).performItemClick(1);
		// The second church row carries "7" in its idPoi extra.
		assertEquals("7", shadowOf(list).getNextStartedActivity().getStringExtra("idPoi"));
	}

	@Test
	public void poiPageShowsTextTitleThumbnailsAndOpensTheMap() {
		PoiActivity page = Robolectric.buildActivity(PoiActivity.class, poi("1")).setup().get();
		assertEquals("Arco Boccolicchio", ((TextView) page.findViewById(R.id.title)).getText().toString());
		// The content is compared with the raw poi1_txt file read through Const, so the page shows
		// that file's text as it is.
		assertEquals(Const.readRawTextFile(page, raw("poi1_txt")), ((TextView) page.findViewById(R.id.content)).getText().toString());
		assertEquals("num. 1 - palazzi ", page.getSupportActionBar().getTitle());
		HorizontalListView gallery = (HorizontalListView) page.findViewById(R.id.imageGallery);
		// Two gallery entries, the second one's "icona" being the raw poi1_1 resource.
		assertEquals(2, gallery.getAdapter().getCount());
		assertEquals(raw("poi1_1"), ((Map<?, ?>) gallery.getAdapter().getItem(1)).get("icona"));

		shadowOf(page).clickMenuItem(R.id.action_map);
		Intent map = shadowOf(page).getNextStartedActivity();
		assertEquals(MapPane.class.getName(), map.getComponent().getClassName());
		// The map is started with the POI's id as its "center" extra.
		assertEquals("1", map.getStringExtra("center"));

		page = Robolectric.buildActivity(PoiActivity.class, poi("4b")).setup().get();
		// POI 4b has no text: the page shows a fixed message, and its gallery holds only the
		// "thumb" image.
		assertEquals("Contenuto non disponibile", ((TextView) page.findViewById(R.id.content)).getText().toString());
		assertEquals("num. 4b - luoghi ", page.getSupportActionBar().getTitle());
		gallery = (HorizontalListView) page.findViewById(R.id.imageGallery);
		assertEquals(1, gallery.getAdapter().getCount());
		assertEquals(raw("thumb"), ((Map<?, ?>) gallery.getAdapter().getItem(0)).get("icona"));
	}

	@Test
	public void videoMenuOpensTheVideoOrSaysWhyNot() {
		// network comes from ConstTest and sets the connectivity the app reads; with its first
		// argument false, as further down, the app reports no internet connection.
		network(true, false);
		ActionBarActivity page = Robolectric.buildActivity(PoiActivity.class, poi("2")).setup().get();
		shadowOf(page).clickMenuItem(R.id.action_video);
		Intent video = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		// POI 2 has a video: the menu item starts an ACTION_VIEW intent on its YouTube address.
		assertEquals("http://www.youtube.com/watch?v=anR3ZbM_eS8", video.getDataString());

		MyMediaPlayerService.IS_ACTIVE = true;
		shadowOf(page).clickMenuItem(R.id.action_video);
		// While the audio guide service is flagged as running, the video is refused with a toast.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("è in esecuzione l'audioguida"));
		MyMediaPlayerService.IS_ACTIVE = false;

		network(false, false);
		shadowOf(page).clickMenuItem(R.id.action_video);
		assertEquals("nessuna connesione internet disponibile", ShadowToast.getTextOfLatestToast());

		page = Robolectric.buildActivity(PoiActivity.class, poi("1")).setup().get();
		shadowOf(page).clickMenuItem(R.id.action_video);
		// Connectivity is still off here, yet POI 1 gets the no-video message, so the check for a
		// video comes before the connectivity check.
		assertEquals("nessun video disponibile per questo punto di interesse", ShadowToast.getTextOfLatestToast());
		// Nothing was started for POI 1.
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void poiTabsFilterByCategoryOpenTheRowsPoiAndKeepTheTab() {
		ActivityController<TabCategory> controller = Robolectric.buildActivity(TabCategory.class,
				new Intent().putExtra("subject", "punti di interesse")).setup();
		TabCategory tabs = controller.get();
		FragmentTabHost host = tabs.findViewById(android.R.id.tabhost);
		String[] tags = { "poi", "chiese", "monumenti", "vicoli" };
		// Tags and category substrings are paired by index; the first substring is "", which every
		// code contains, so rows on the "poi" tab pass whatever their category.
		String[] cats = { "", "chiese", "palazzi", "luoghi" };
		for (int t = 0; t < tags.length; t++) {
			host.setCurrentTab(t);
			// Switching tab commits a fragment transaction on the main looper; idling runs it so
			// the tab's fragment has a view to search.
			idle();
			ListView rows = tabs.getSupportFragmentManager().findFragmentByTag(tags[t]).getView()
					.findViewById(R.id.catListView);
			for (int i = 0; i < rows.getAdapter().getCount(); i++)
				assertTrue(((Map<?, ?>) rows.getAdapter().getItem(i)).get("cod").toString().contains(cats[t]));
		}
		host.setCurrentTab(1);
		idle();
		ListView churches = tabs.getSupportFragmentManager().findFragmentByTag("chiese").getView()
				.findViewById(R.id.catListView);
		shadowOf(churches).performItemClick(0);
		// The first row in the churches tab is POI 4a, as in the list screen.
		assertEquals("4a", shadowOf(tabs).getNextStartedActivity().getStringExtra("idPoi"));

		// A full stop and restart must leave the churches tab, index 1, selected.
		controller.pause().stop().restart().start().resume().postResume();
		assertEquals(1, host.getCurrentTab());
	}

	@Test
	public void selectedPoiTabShowsNameCategoryAndTextOfTheLatestIntent() {
		// idPoi is an int extra here, unlike the String ids in the other tests, and the tab still
		// shows POI 2.
		ActivityController<TabCategory> controller = Robolectric.buildActivity(TabCategory.class,
				new Intent().putExtra("subject", "selectedPoi").putExtra("idPoi", 2)).setup();
		TabCategory tabs = controller.get();
		// The selected POI's name, its code with category and its raw text all sit in the fragment
		// tagged "audio".
		android.view.View info = tabs.getSupportFragmentManager().findFragmentByTag("audio").getView();
		assertEquals("Castello Svevo Angioino", ((TextView) info.findViewById(R.id.title)).getText().toString());
		assertEquals("2 - palazzi ", ((TextView) info.findViewById(R.id.desc)).getText().toString());
		assertEquals(Const.readRawTextFile(tabs, raw("poi2_txt")), ((TextView) info.findViewById(R.id.content)).getText().toString());

		// the activity reused for another POI shows that one
		controller.pause().newIntent(new Intent().putExtra("subject", "selectedPoi").putExtra("idPoi", 3)).resume();
		// Runs the queued main-looper work so the view read next shows POI 3.
		idle();
		info = tabs.getSupportFragmentManager().findFragmentByTag("audio").getView();
		assertEquals("Stadio Miramare", ((TextView) info.findViewById(R.id.title)).getText().toString());
	}
}
