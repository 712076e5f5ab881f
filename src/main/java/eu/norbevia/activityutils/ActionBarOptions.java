/*
 * Holds the action bar titles for the open and closed drawer states and a logo drawable ID, which
 * the drawer activity reads in its callbacks.
 */
package eu.norbevia.activityutils;

public class ActionBarOptions {

	String titleOpen;
	String titleClosed;
	int logo;

	public ActionBarOptions(String titleOpen, String titleClosed, int logo) {
		this.titleOpen = titleOpen;
		this.titleClosed = titleClosed;
		this.logo = logo;
	}

	public String getTitleOpen() {
		return titleOpen;
	}

	public String getTitleClosed() {
		return titleClosed;
	}

	public int getLogo() {
		return logo;
	}

}
