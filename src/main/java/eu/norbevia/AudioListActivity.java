/*
 * Hosts one of three media gallery fragments (audio, photo, video) in a content frame, with the
 * choice made from a navigation drawer list. onCreate builds the drawer from the category labels
 * and a drawer options object, and the drawer toggle switches the action bar between a general
 * heading while the drawer is open and the active category while it is closed. The index catAttiva
 * is the shared state: the drawer click listener sets it and commits the matching fragment, and
 * onResume reads it to rebuild the title, logo and fragment whenever the activity comes back to
 * the front.
 */
package eu.norbevia;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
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

import eu.norbevia.activityutils.ActionBarAndNavigationDrawerInterface;
import eu.norbevia.activityutils.ActionBarOptions;
import eu.norbevia.activityutils.NavigationDrawerOptions;

public class AudioListActivity extends ActionBarActivity implements ActionBarAndNavigationDrawerInterface{
	
	/**
	 * Drawer labels in position order; a position must match the switch cases used everywhere
	 * below (0 audio, 1 photo, 2 video).
	 */
	String[] categorie;
	protected DrawerLayout mDrawerLayout;
	protected ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private ActionBar ab;
	
	/**
	 * Active category index, 0 by Java default, so the audio gallery shows first. A value outside
	 * 0 to 2 would make categorie[catAttiva] throw.
	 */
	int catAttiva;

	@Override
	public void onBackPressed () {
		super.onBackPressed();
	}
	/**
	 * Stores the delivered intent so that later getIntent calls return it rather than the one that
	 * first created the activity.
	 */
	protected void onNewIntent(android.content.Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	public void onDestroy() {
		super.onDestroy();
		System.out.println("ondestroy");
		System.gc();
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The labels must exist before getNavigationDrawerOptions and the list adapter below read
		// them.
		categorie = new String[] {"audioguida", "galleria fotografica", "videoteca popolare"};
		
		super.onCreate(savedInstanceState);
		setContentView(getLayout());
		
		
		// Each getNavigationDrawerOptions call builds a new options object; only its resource ids
		// are used here.
		mDrawerLayout = (DrawerLayout) findViewById(this.getNavigationDrawerOptions().getDrawer_layout());
        mDrawerList = (ListView) findViewById(this.getNavigationDrawerOptions().getLeft_drawer());
 
        mDrawerLayout.setDrawerShadow(this.getNavigationDrawerOptions().getDrawer_shadow(), GravityCompat.START);
 
        mDrawerList.setAdapter(new ArrayAdapter<String>(this, this.getNavigationDrawerOptions().getDrawer_list_item(), categorie));
        
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        
        
        // The anonymous subclass overrides the open and closed callbacks so the action bar follows
        // the drawer state.
        mDrawerToggle = new ActionBarDrawerToggle(this,
                mDrawerLayout,
                this.getNavigationDrawerOptions().getIc_navigation_drawer(), 
                this.getNavigationDrawerOptions().getDrawer_open(), 
                this.getNavigationDrawerOptions().getDrawer_close() ) { 
            // Restores the heading of the active category, e.g. catAttiva 1 gives the title
            // "galleria fotografica" and the photo icon as logo.
            public void onDrawerClosed(View view) {
            	ab = getSupportActionBar();
            	
            	ab.setDisplayHomeAsUpEnabled(true);
            	
            	ab.setTitle(categorie[catAttiva]);
            	switch(catAttiva){
            	case 0: 
            		ab.setLogo(R.drawable.audio_ico);
            		break;
            	case 1:
            		ab.setLogo(R.drawable.photo_ico);
            		break;
            	case 2:
            		ab.setLogo(R.drawable.video_ico);
            		break;
            	}
            	ab.setHomeButtonEnabled(true);
            }
            
            
 
            // While the drawer is open, a fixed heading and an empty logo replace the category.
            public void onDrawerOpened(View drawerView) { 
                ab = getSupportActionBar(); 
                ab.setDisplayHomeAsUpEnabled(true);

                ab.setTitle("MEDIAGALLERY");
				ab.setLogo(R.drawable.empty);
                
                ab.setHomeButtonEnabled(true);
                
            }
        };
        
        // Without registering the toggle as listener, neither callback above would run; the drawer
        // is then closed so it starts hidden.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerLayout.closeDrawer(mDrawerList);
		
	}
	
	/**
	 * Runs on every return to the front: it refills the labels, fetches the action bar and always
	 * puts a new fragment for catAttiva in content_frame. commitAllowingStateLoss lets the commit
	 * go ahead even after the activity state has been saved.
	 */
	@Override
    protected void onResume() {
        super.onResume();
        
        categorie = new String[] {"audioguida", "galleria fotografica", "videoteca popolare"};
        ab = getSupportActionBar();
		
		ab.setDisplayHomeAsUpEnabled(true);
		
		ab.setTitle(categorie[catAttiva]);
		
		ab.setHomeButtonEnabled(true);
        
        Fragment newFragment;
        
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		
		switch(catAttiva){
		case 0:
			ab.setLogo(R.drawable.audio_ico);
			newFragment = new AudioGalleryActivity();
			transaction.replace(R.id.content_frame, newFragment);
			transaction.commitAllowingStateLoss();
			break;
		case 1:
			ab.setLogo(R.drawable.photo_ico);
			newFragment = new PhotoGalleryActivity();
			transaction.replace(R.id.content_frame, newFragment);
			transaction.commitAllowingStateLoss();
			break;
		case 2:
			ab.setLogo(R.drawable.video_ico);
			newFragment = new VideoGalleryActivity();
			transaction.replace(R.id.content_frame, newFragment);
			transaction.commitAllowingStateLoss();
			break;
		}
    }
	
	/**
	 * Stores the tapped position, sets the logo and commits the matching fragment; closing the
	 * drawer then fires onDrawerClosed, which sets the title. It relies on ab, which onResume has
	 * already assigned before the user can tap.
	 */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	catAttiva = position;
        	
        	Fragment newFragment;
 
    		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    		
    		switch(position){
    		case 0:
    			ab.setLogo(R.drawable.audio_ico);
    			newFragment = new AudioGalleryActivity();
    			transaction.replace(R.id.content_frame, newFragment);
    			transaction.commit();
    			break;
    		case 1:
    			ab.setLogo(R.drawable.photo_ico);
    			newFragment = new PhotoGalleryActivity();
    			transaction.replace(R.id.content_frame, newFragment);
    			transaction.commit();
    			break;
    		case 2:
    			ab.setLogo(R.drawable.video_ico);
    			newFragment = new VideoGalleryActivity();
    			transaction.replace(R.id.content_frame, newFragment);
    			transaction.commit();
    			break;
    		}
    		mDrawerLayout.closeDrawer(mDrawerList);
        }
    }

	/**
	 * Left empty; drawer taps are handled by DrawerItemClickListener instead.
	 */
	@Override
	public void setOnItemClickOnDrawerAction(AdapterView<?> parent, View view, int position, long id) {
		
	}
	/**
	 * Syncs the drawer indicator with the drawer's restored open or closed state once creation has
	 * finished.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		 mDrawerToggle.syncState();
	}
 
    /**
     * The toggle must hear configuration changes to redraw its indicator.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
     
        getMenuInflater().inflate(R.menu.action_bar_poi_list, menu);
        return super.onCreateOptionsMenu(menu);
      
    }
    /**
     * Home button taps are consumed by the toggle, which opens or closes the drawer.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
       
       if (mDrawerToggle.onOptionsItemSelected(item)) {
           return true;
       }
      
       return super.onOptionsItemSelected(item);
    }

	@Override
	public ActionBarOptions getActionBarOptions() {
		return new ActionBarOptions("scegli le categorie", "tutte le categorie", R.drawable.all_ico);
	}

	@Override
	public NavigationDrawerOptions getNavigationDrawerOptions() {
		// The object holds a reference to the current categorie array together with the drawer ids
		// used in onCreate.
		return new NavigationDrawerOptions(categorie,R.id.drawer_layout, R.id.left_drawer, R.drawable.drawer_shadow, R.layout.media_drawer_list_item, R.drawable.ic_navigation_drawer, R.string.drawer_open, R.string.drawer_close);
	}

	@Override
	public int getLayout() {
		return R.layout.audio_activity_list;
	}
}
