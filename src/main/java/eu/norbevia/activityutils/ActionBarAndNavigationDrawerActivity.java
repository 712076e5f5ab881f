package eu.norbevia.activityutils;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Base activity for screens with a left navigation drawer. A subclass must implement
 * ActionBarAndNavigationDrawerInterface, or the cast in onCreate throws ClassCastException.
 */
public class ActionBarAndNavigationDrawerActivity extends
		ActionBarActivity {

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private ActionBar ab;
	private ActionBarAndNavigationDrawerInterface implementor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This runs inside the subclass's super.onCreate call, so the subclass's option getters
		// must already return usable values at this point.
		implementor = (ActionBarAndNavigationDrawerInterface) this;

		// This class never calls setContentView. The subclass must set a layout containing these
		// ids before calling super.onCreate, or findViewById returns null and the calls below
		// throw.
		mDrawerLayout = (DrawerLayout) findViewById(implementor.getNavigationDrawerOptions().getDrawer_layout());
		mDrawerList = (ListView) findViewById(implementor.getNavigationDrawerOptions().getLeft_drawer());

		// set a custom shadow that overlays the main content when the drawer
		// opens
		mDrawerLayout.setDrawerShadow(implementor.getNavigationDrawerOptions().getDrawer_shadow(),
				GravityCompat.START);
		// set up the drawer's list view with items and click listener
		mDrawerList.setAdapter(new ArrayAdapter<String>(this, implementor.getNavigationDrawerOptions().getDrawer_list_item(), implementor.getNavigationDrawerOptions().getDrawerOptions()));
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		// ActionBarDrawerToggle ties together the the proper interactions
		// between the sliding drawer and the action bar app icon
		mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
		mDrawerLayout, /* DrawerLayout object */
		implementor.getNavigationDrawerOptions().getIc_navigation_drawer(), /*
												 * nav drawer image to replace
												 * 'Up' caret
												 */
		implementor.getNavigationDrawerOptions().getDrawer_open(), /* "open drawer" description for accessibility */
		implementor.getNavigationDrawerOptions().getDrawer_close() /* "close drawer" description for accessibility */
		) {
			// Both callbacks reapply the same action bar settings and differ only in the title, so
			// the open and closed states keep the same logo and home button.
			public void onDrawerClosed(View view) {
				ab = getSupportActionBar();
				ab.setDisplayHomeAsUpEnabled(true);
				ab.setTitle(implementor.getActionBarOptions().getTitleClosed());
				ab.setLogo(implementor.getActionBarOptions().getLogo());
				ab.setHomeButtonEnabled(true);
			}

			public void onDrawerOpened(View drawerView) {
				ab = getSupportActionBar();
				ab.setDisplayHomeAsUpEnabled(true);
				ab.setTitle(implementor.getActionBarOptions().getTitleOpen());
				ab.setLogo(implementor.getActionBarOptions().getLogo());
				ab.setHomeButtonEnabled(true);
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		// The app icon opens the drawer from the start, before any drawer callback has run.
		ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);
		// The drawer always starts closed, whatever state the layout declares.
		mDrawerLayout.closeDrawer(mDrawerList);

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
	public boolean onOptionsItemSelected(MenuItem item) {
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Drawer clicks have no behaviour of their own here; every click is handed unchanged to the
	 * implementing activity.
	 */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			implementor.setOnItemClickOnDrawerAction(parent, view, position, id);
		}
	}

}
