/*
 * Bundles the drawer's row texts with the integer resource IDs that
 * ActionBarAndNavigationDrawerActivity uses: two view IDs for findViewById, a shadow drawable, a
 * row layout, the toggle icon and two accessibility strings.
 */
package eu.norbevia.activityutils;

public class NavigationDrawerOptions {

	/**
	 * Handed straight to the ArrayAdapter, so the drawer shows one row per element in array order.
	 */
	private String[] drawerOptions;
	private int drawer_layout;
	private int left_drawer;
	private int drawer_shadow;
	private int drawer_list_item;
	private int ic_navigation_drawer;
	private int drawer_open;
	private int drawer_close;

	/**
	 * Every value is stored as given, with no checks, and each getter returns it unchanged.
	 */
	public NavigationDrawerOptions(String[] drawerOptions, int drawer_layout,
			int left_drawer, int drawer_shadow, int drawer_list_item,
			int ic_navigation_drawer, int drawer_open, int drawer_close) {
		this.drawerOptions = drawerOptions;
		this.drawer_layout = drawer_layout;
		this.left_drawer = left_drawer;
		this.drawer_shadow = drawer_shadow;
		this.drawer_list_item = drawer_list_item;
		this.ic_navigation_drawer = ic_navigation_drawer;
		this.drawer_open = drawer_open;
		this.drawer_close = drawer_close;
	}

	public String[] getDrawerOptions() {
		return drawerOptions;
	}

	public int getDrawer_layout() {
		return drawer_layout;
	}

	public int getLeft_drawer() {
		return left_drawer;
	}

	public int getDrawer_shadow() {
		return drawer_shadow;
	}

	public int getDrawer_list_item() {
		return drawer_list_item;
	}

	public int getIc_navigation_drawer() {
		return ic_navigation_drawer;
	}

	public int getDrawer_open() {
		return drawer_open;
	}

	public int getDrawer_close() {
		return drawer_close;
	}

}
