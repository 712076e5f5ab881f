/*
 * Lists points of interest, filtered by a category chosen in a navigation drawer, and opens
 * PoiActivity with the id of the tapped row. onCreate builds the drawer and its toggle. onResume
 * and drawer taps both turn the selected drawer position into a category key, call loadPoi and
 * bind the rows to the list view. loadPoi also refills arrayNode with the listed ids in row order,
 * and the row click listeners read that shared array. The toggle callbacks set the action bar
 * title and logo from the same selected position.
 */
package eu.norbevia;

import adapter.Const;

import android.content.Intent;
import android.content.res.Configuration;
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
import android.widget.SimpleAdapter;

import br.zuq.osm.parser.model.OSMNode;

import eu.norbevia.activityutils.ActionBarAndNavigationDrawerInterface;
import eu.norbevia.activityutils.ActionBarOptions;
import eu.norbevia.activityutils.NavigationDrawerOptions;

import java.util.ArrayList;
import java.util.Map;

public class PoiListActivity extends ActionBarActivity implements ActionBarAndNavigationDrawerInterface {
	
	/**
	 * Selected drawer position, 0 to 3. It picks the category key, the title from categorie and
	 * the logo. It starts at 0, so the first resume shows every category.
	 */
	int catAttiva;
	/**
	 * Ids of the listed points of interest, in row order, replaced on each loadPoi call. Its
	 * length is the size of the whole map, so when a filter is active the slots past the last row
	 * stay null.
	 */
	String[] arrayNode;
	/**
	 * Drawer labels. Each label's index is the catAttiva value that selects it.
	 */
	String[] categorie;
	
	/* navigation drawer */
	protected DrawerLayout mDrawerLayout;
    protected ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private ActionBar ab;
    
    /* listener for navigation drawer */
    private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	// Stored so that onDrawerClosed and later resumes show the same title, logo and
        	// filter.
        	catAttiva = position;
        	
        	String cat;
        	// Positions 1 to 3 map to the keys that loadPoi matches by substring, and any other
        	// position gives "all". For example, tapping "palazzi ed edifici storici" at position
        	// 2 gives "palazzi".
        	switch(position) {
    			case 1: cat = "chiese";
    			break;
    			case 2: cat = "palazzi";
    			break;
    			case 3: cat = "luoghi";
    			break;
    			default: cat = "all";
    			break;
    		}
        	
        	ArrayList<ArrayMap<String, Object>> data = loadPoi(cat);
    		
    		// Keys are paired by index with the view ids: title to poiName, cod to poi_name, desc
    		// to poi_desc, and the int resource id under ico to poiIco.
    		String[] from = {"title", "cod", "desc", "ico"};
            
    		SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(), data,
    				R.layout.poigallery_item,
    	            from, new int[]{R.id.poiName, R.id.poi_name, R.id.poi_desc, R.id.poiIco});
    		ListView listView = (ListView) findViewById(R.id.catListView);
    		listView.setAdapter(adapter);
    		// Replaces any earlier row listener. The list now holds the rows of the new category,
    		// and arrayNode was refilled in the same order.
    		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    		{
    		    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    		    {
    		        Intent intent = new Intent(PoiListActivity.this, PoiActivity.class);
    		        Bundle b = new Bundle();
    		        // position is the row position. It matches arrayNode because loadPoi fills the
    		        // rows and the ids in the same order.
    		        b.putString("idPoi", arrayNode[position]);
    		        intent.putExtras(b);
    		        startActivity(intent);
    		    }
    		});
    		
            // Closing the drawer fires onDrawerClosed, which updates the title and logo for the
            // new catAttiva.
            mDrawerLayout.closeDrawer(mDrawerList);
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before the drawer adapter is built, because that adapter and
		// getNavigationDrawerOptions both use this array.
		categorie = new String[]{"tutte le categorie", "chiese ed edifici religiosi", "palazzi ed edifici storici", "luoghi e vicoli"};
		super.onCreate(savedInstanceState);
		setContentView(getLayout());
		
		/* navigatiation drawer */
		mDrawerLayout = (DrawerLayout)findViewById(getNavigationDrawerOptions().getDrawer_layout());
        mDrawerList = (ListView)findViewById(getNavigationDrawerOptions().getLeft_drawer());
        mDrawerLayout.setDrawerShadow(getNavigationDrawerOptions().getDrawer_shadow(), GravityCompat.START);
        // The drawer rows come from categorie, so a tapped drawer position matches the catAttiva
        // values used everywhere else.
        mDrawerList.setAdapter(new ArrayAdapter(
                this, getNavigationDrawerOptions().getDrawer_list_item(), categorie));
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        mDrawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                mDrawerLayout,         /* DrawerLayout object */
                getNavigationDrawerOptions().getIc_navigation_drawer(),  /* nav drawer image to replace 'Up' caret */
                getNavigationDrawerOptions().getDrawer_open(),  /* "open drawer" description for accessibility */
                getNavigationDrawerOptions().getDrawer_close()  /* "close drawer" description for accessibility */
                ) {
            // Restores the title and logo of the current category once the drawer shuts.
            public void onDrawerClosed(View view) {
            	ab = getSupportActionBar();
        		ab.setDisplayHomeAsUpEnabled(true);
        		ab.setTitle(categorie[catAttiva]);
        		switch(catAttiva) { 
	        		case 1: ab.setLogo(R.drawable.chiese_ico);
	        		break;
	        		case 2: ab.setLogo(R.drawable.history_ico);
	        		break;
	        		case 3: ab.setLogo(R.drawable.vicoli_ico);
	        		break;
	        		default: ab.setLogo(R.drawable.all_ico);
	        		break;
        		}
	            ab.setHomeButtonEnabled(true);
            }

            // While the drawer is open, the action bar shows the heading "CATEGORIE" and an empty
            // logo in place of the category.
            public void onDrawerOpened(View drawerView) {
    			ab = getSupportActionBar();
    	        ab.setDisplayHomeAsUpEnabled(true);
    	        ab.setTitle("CATEGORIE");
        		ab.setLogo(R.drawable.empty);
    	        ab.setHomeButtonEnabled(true);
            }
        };
        // Without this registration the toggle gets no drawer events, and neither title callback
        // would run.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerLayout.closeDrawer(mDrawerList);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		categorie = new String[]{"tutte le categorie", "chiese ed edifici religiosi", "palazzi ed edifici storici", "luoghi e vicoli"};
		
		/* actionbar */
		ab = getSupportActionBar();

		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle(categorie[catAttiva]);
        ab.setHomeButtonEnabled(true);
        
        String cat;
    	// Same position-to-key mapping as the drawer listener, but it also sets the logo. Position
    	// 0 takes its logo from getActionBarOptions, which is all_ico.
    	switch(catAttiva) {
			case 1: cat = "chiese";
					ab.setLogo(R.drawable.chiese_ico);
			break;
			case 2: cat = "palazzi";
					ab.setLogo(R.drawable.history_ico);
			break;
			case 3: cat = "luoghi";
					ab.setLogo(R.drawable.vicoli_ico);
			break;
			default: cat = "all";
					ab.setLogo(getActionBarOptions().getLogo());
			break;
		}
    	
    	// Rebuilt on every resume, so returning from PoiActivity reloads the list for the current
    	// category.
    	ArrayList<ArrayMap<String, Object>> data = loadPoi(cat);
		
		String[] from = {"title", "cod", "desc", "ico"};
        
		SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(), data,
				R.layout.poigallery_item,
	            from, new int[]{R.id.poiName, R.id.poi_name, R.id.poi_desc, R.id.poiIco});
		ListView listView = (ListView) findViewById(R.id.catListView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		    {
		        Intent intent = new Intent(PoiListActivity.this, PoiActivity.class);
		        Bundle b = new Bundle();
		        b.putString("idPoi", arrayNode[position]);
		        intent.putExtras(b);
		        startActivity(intent);
		    }
		});
	}

	/**
	 * Walks the ids by calling Const.getNextPoi, starting from "0" and feeding each result back
	 * in. It stops after handling the node whose id is "42", and that node is included. Each
	 * matching node becomes one row, so rows follow the getNextPoi order.
	 */
	private ArrayList<ArrayMap<String, Object>> loadPoi(String cat) {
    	ArrayList<ArrayMap<String, Object>> data = new ArrayList<ArrayMap<String, Object>>();
    	Map<String, OSMNode> mapPoi = Const.getPointOfInterestMap(getResources());
    	// Only the first cont slots are filled. Each new call discards the previous ids.
    	arrayNode = new String[mapPoi.keySet().size()];
    	String id = "0";
    	int cont = 0;
    	while(!id.equals("42")) {
    		id = Const.getNextPoi(id);
    		OSMNode osmNode = mapPoi.get(id);
    		ArrayMap<String, Object> poiMap = new ArrayMap<String, Object>();
			
			Map<String, String> tags = osmNode.tags;
			String source = tags.get("source");
			String categoria = Const.getCategoria(tags);

			boolean toPut;
			// "all" accepts every node. Any other key matches when the getCategoria string
			// contains it, so "chiese" accepts any category text that includes "chiese".
			if(cat.equals("all"))
				toPut = true;
			else
				toPut = categoria.contains(cat);
			
			if(toPut) {
				// The id is written at the same index as the row about to be added, which keeps
				// list positions aligned with arrayNode.
				arrayNode[cont++] = id;
				// For example, node 123 in category "chiese" shows "123 - chiese".
				poiMap.put("cod", osmNode.id + " - " + categoria);
				poiMap.put("title", tags.get("name"));
				poiMap.put("desc", tags.get("description"));
				// Looks up a raw resource named by the node's source tag. getIdentifier returns 0
				// when no such resource exists, and then the raw "thumb" resource is used.
				int ico = getResources().getIdentifier(source, "raw", "eu.norbevia");
				if(ico == 0)
					ico = getResources().getIdentifier("thumb", "raw", "eu.norbevia");
				poiMap.put("ico", ico);
	    		data.add(poiMap);
			}
		}
    	return data;
    }
	
	public void setOnItemClickOnDrawerAction(AdapterView<?> parent,
            View view, int position, long id) {
		
	}
	
	@Override
	public ActionBarOptions getActionBarOptions() {
		// Supplies the logo that onResume shows for position 0.
		return new ActionBarOptions("scegli le categorie", "tutte le categorie", R.drawable.all_ico);
	}

	@Override
	public NavigationDrawerOptions getNavigationDrawerOptions() {
		// Built fresh on each call from the current categorie array.
		return new NavigationDrawerOptions(categorie, R.id.drawer_layout, R.id.left_drawer,
				R.drawable.drawer_shadow, R.layout.poi_drawer_list_item, R.drawable.ic_navigation_drawer,
				R.string.drawer_open, R.string.drawer_close);
	}

	@Override
	public int getLayout() {
		return R.layout.poi_list_activity;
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
        // Pass any configuration change to the drawer toggls
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.action_bar_poi_list, menu);
        return super.onCreateOptionsMenu(menu);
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
}
