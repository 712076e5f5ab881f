/*
 * Checks that a minimal subclass of ActionBarAndNavigationDrawerActivity gets a working drawer
 * from the options it returns: its entries, the click callback, the titles shown while open and
 * closed, and the home item that toggles it. Drawer slides are run to their end with
 * PoiTest.settle.
 */
package eu.norbevia.activityutils;

import static eu.norbevia.PoiTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import eu.norbevia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawerBaseTest {

	/** A screen built on the base activity, as the base class expects its subclasses to be. */
	public static class DrawerScreen extends ActionBarAndNavigationDrawerActivity implements
			ActionBarAndNavigationDrawerInterface {
		/**
		 * -1 means no drawer row has been clicked; a click stores its position.
		 */
		int clicked = -1;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// Setting the layout before super.onCreate puts drawer_layout and left_drawer in the
			// view tree before the base class's onCreate runs.
			setContentView(getLayout());
			super.onCreate(savedInstanceState);
		}

		public void setOnItemClickOnDrawerAction(AdapterView<?> parent, View view, int position, long id) {
			clicked = position;
		}

		public ActionBarOptions getActionBarOptions() {
			// The test finds "scegli" as the title while the drawer is open and "scelto" once it
			// has closed.
			return new ActionBarOptions("scegli", "scelto", R.drawable.all_ico);
		}

		public NavigationDrawerOptions getNavigationDrawerOptions() {
			// Two entries give the drawer list two rows; the ids named here must exist in the
			// layout from getLayout.
			return new NavigationDrawerOptions(new String[] { "prima", "seconda" }, R.id.drawer_layout,
					R.id.left_drawer, R.drawable.drawer_shadow, R.layout.poi_drawer_list_item,
					R.drawable.ic_navigation_drawer, R.string.drawer_open, R.string.drawer_close);
		}

		public int getLayout() {
			// poi_list_activity holds the drawer_layout and left_drawer ids the options name.
			return R.layout.poi_list_activity;
		}
	}

	@Test
	public void subclassGetsTheDrawerFromItsOptions() {
		DrawerScreen screen = Robolectric.buildActivity(DrawerScreen.class).setup().get();
		DrawerLayout drawer = (DrawerLayout) screen.findViewById(R.id.drawer_layout);
		ListView rows = (ListView) screen.findViewById(R.id.left_drawer);
		assertFalse(drawer.isDrawerOpen(GravityCompat.START));
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("seconda", rows.getAdapter().getItem(1));

		drawer.openDrawer(GravityCompat.START);
		settle(drawer);
		assertEquals("scegli", screen.getSupportActionBar().getTitle());
		shadowOf(rows).performItemClick(1);
		assertEquals(1, screen.clicked);
		drawer.closeDrawer(GravityCompat.START);
		settle(drawer);
		assertEquals("scelto", screen.getSupportActionBar().getTitle());
	}

	@Test
	public void homeItemTogglesTheDrawer() {
		DrawerScreen screen = Robolectric.buildActivity(DrawerScreen.class).setup().get();
		DrawerLayout drawer = (DrawerLayout) screen.findViewById(R.id.drawer_layout);
		int shown = screen.getSupportActionBar().getDisplayOptions();
		assertTrue((shown & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		// clickMenuItem returns true because the home item is handled; each click flips the
		// drawer, open and then closed.
		assertTrue(shadowOf(screen).clickMenuItem(android.R.id.home));
		settle(drawer);
		assertTrue(drawer.isDrawerOpen(GravityCompat.START));
		assertTrue(shadowOf(screen).clickMenuItem(android.R.id.home));
		settle(drawer);
		assertFalse(drawer.isDrawerOpen(GravityCompat.START));
	}
}
