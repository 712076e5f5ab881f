/*
 * Contract that the drawer activity casts itself to: it supplies the drawer and action bar options
 * and receives each drawer row click with the list's arguments.
 */
package eu.norbevia.activityutils;

import android.view.View;
import android.widget.AdapterView;

public interface ActionBarAndNavigationDrawerInterface {
	
	public abstract void setOnItemClickOnDrawerAction(AdapterView<?> parent, View view, int position, long id);

	public abstract ActionBarOptions getActionBarOptions();

	public abstract NavigationDrawerOptions getNavigationDrawerOptions();

	public abstract int getLayout();

}
