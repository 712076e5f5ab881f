/*
 * Hosts a FragmentTabHost whose tabs depend on the "subject" extra. "multimedia" gives audio,
 * photo and video galleries. "punti di interesse" gives four PoiGalleryActivity tabs, one per
 * category. "selectedPoi" gives an info tab for idPoi plus photo and video. Tabs are built in
 * onPostResume only when toLoad is set, which happens on create and on each new intent; otherwise
 * the remembered tab is just reselected. Change listeners keep the remembered index current in the
 * multimedia and points-of-interest modes, and a rebuild restores it.
 */
package eu.norbevia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

public class TabCategory extends FragmentActivity {
	
	private FragmentTabHost mTabHost;
	/**
	 * Index of the tab to reselect. It is reset to 0 on create, and only the listeners of the
	 * multimedia and points-of-interest modes update it.
	 */
	private int tab;
	/**
	 * When true, the next onPostResume rebuilds all tabs.
	 */
	private boolean toLoad;
	private String subject;
	private int idPoi;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        toLoad = true;
        tab = 0;
        
        setContentView(R.layout.category_tab);
        
        Bundle params = getIntent().getExtras();
        subject = params.getString("subject");
        // getInt gives 0 when the extra is absent.
        idPoi = params.getInt("idPoi");
    }
    
    @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The next onPostResume rebuilds the tabs with the new subject and idPoi.
		subject = intent.getExtras().getString("subject");
		idPoi = intent.getExtras().getInt("idPoi");
		toLoad = true;
	}
    
    @Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPostResume() {
		super.onPostResume();
		/* creazione tabhost */
        
        if(toLoad) {
        	drawTabs();
        	toLoad = false;
        } else {
        	// Tabs already exist, so this only reselects the remembered tab.
        	mTabHost.setCurrentTab(tab);
        }
	}
	
	private void drawTabs() {
		if (mTabHost != null) {
	    	mTabHost.setCurrentTab(tab);
			mTabHost.clearAllTabs();
			// Their fragments go too: a new tab would take back the old one's fragment by its tag.
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			for (Fragment fragment : getSupportFragmentManager().getFragments())
				if (fragment != null)
					ft.remove(fragment);
			ft.commit();
			getSupportFragmentManager().executePendingTransactions();
		}

        /* inizializzazione tabhost */
        
        mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
        // setup must run before any addTab. Fragments are placed in realtabcontent.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // The three subjects are distinct strings, so at most one init runs. Any other subject
        // leaves the host with no tabs.
        if(subject.equals("multimedia"))
        	initMultimedia(li);
        if(subject.equals("punti di interesse"))
        	initPoiType(li);
        if(subject.equals("selectedPoi")) {
        	initSelectedPoi(li, idPoi);
        }
	}
	
	/**
	 * Only the first tab gets an argument: idPoi as an int, which SelectedPoiActivity reads with
	 * getInt. This mode opens on tab 0 and sets no change listener.
	 */
	private void initSelectedPoi(LayoutInflater li, int idPoi) {
        /* backgrund */
        mTabHost.setBackgroundResource(R.drawable.poi_meida_sfondo);
        
        /* creazione tab */
        
        View view = createTabView(li, R.layout.tab_poi, R.drawable.tab_activity_multimedia_ico_audio, "info");
        Bundle b = new Bundle();
        b.putInt("idPoi", idPoi);
		mTabHost.addTab(mTabHost.newTabSpec("audio").setIndicator(view), SelectedPoiActivity.class, b);
		
		view = createTabView(li, R.layout.tab_poi, R.drawable.tab_activity_multimedia_ico_photo, "foto");
		mTabHost.addTab(mTabHost.newTabSpec("photo").setIndicator(view), PhotoGalleryActivity.class, null);
		
		view = createTabView(li, R.layout.tab_poi, R.drawable.tab_activity_multimedia_ico_video, "video");
		mTabHost.addTab(mTabHost.newTabSpec("video").setIndicator(view), VideoGalleryActivity.class, null);
		
		mTabHost.setCurrentTab(0);
	}

	private void initMultimedia(LayoutInflater li) {
		// Captured before the tabs are added, so the final setCurrentTab returns to the tab chosen
		// before the rebuild. For example, if photo was selected, tab is 1.
		int oldTab = tab;
		/* backgrund */
        mTabHost.setBackgroundResource(R.drawable.poi_meida_sfondo);
        
        /* creazione tab */
        
        View view = createTabView(li, R.layout.tab_poi, R.drawable.tab_activity_multimedia_ico_audio, "audio");
		mTabHost.addTab(mTabHost.newTabSpec("audio").setIndicator(view), AudioGalleryActivity.class, null);
		
		view = createTabView(li, R.layout.tab_poi, R.drawable.tab_activity_multimedia_ico_photo, "foto");
		mTabHost.addTab(mTabHost.newTabSpec("photo").setIndicator(view), PhotoGalleryActivity.class, null);
		
		view = createTabView(li, R.layout.tab_poi, R.drawable.tab_activity_multimedia_ico_video, "video");
		mTabHost.addTab(mTabHost.newTabSpec("video").setIndicator(view), VideoGalleryActivity.class, null);
		
		// Tags map to indices in the order the tabs were added: audio 0, photo 1, video 2.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabDesc) {
				if(tabDesc.equals("audio"))
					tab = 0;
				else if(tabDesc.equals("photo"))
					tab = 1;
				else if(tabDesc.equals("video"))
					tab = 2;
			}
		});
		mTabHost.setCurrentTab(oldTab);
	}
	
	private View createTabView(LayoutInflater li, int layoutId, int icoId, String label) {
		// Inflated without a parent, because the tab host attaches it as the indicator.
		View view = li.inflate(layoutId, null);
        ImageView image = (ImageView) view.findViewById(R.id.tabImage);
        image.setImageDrawable(getResources().getDrawable(icoId));
        TextView labelView = (TextView) view.findViewById(R.id.tabLabel);
        labelView.setText(label);
        return view;
	}
	
	private void initPoiType(LayoutInflater li) {
		int oldTab = tab;
		// background
		
		mTabHost.setBackgroundResource(R.drawable.poi_view_sfondo);
		
		// Each tab gets its own Bundle with its category key and the poigallery_view layout.
		Bundle b = new Bundle();
		b.putString("category", "all");
		b.putInt("layActivity", R.layout.poigallery_view);
		
        View view = createTabView(li, R.layout.tab_poi, R.drawable.all_ico, "all");
		mTabHost.addTab(mTabHost.newTabSpec("poi").setIndicator(view), PoiGalleryActivity.class, b);
		
		b = new Bundle();
		b.putString("category", "chiese");
		b.putInt("layActivity", R.layout.poigallery_view);
		
		view = createTabView(li, R.layout.tab_poi, R.drawable.tab_activity_poi_ico_chiese, "chiese");
		mTabHost.addTab(mTabHost.newTabSpec("chiese").setIndicator(view), PoiGalleryActivity.class, b);
		
		b = new Bundle();
		b.putString("category", "palazzi");
		b.putInt("layActivity", R.layout.poigallery_view);
		
		view = createTabView(li, R.layout.tab_poi, R.drawable.tab_activity_poi_ico_monumenti, "palazzi");
		mTabHost.addTab(mTabHost.newTabSpec("monumenti").setIndicator(view), PoiGalleryActivity.class, b);
		
		b = new Bundle();
		b.putString("category", "luoghi");
		b.putInt("layActivity", R.layout.poigallery_view);
		
		view = createTabView(li, R.layout.tab_poi, R.drawable.tab_activity_poi_ico_vicoli, "luoghi");
		mTabHost.addTab(mTabHost.newTabSpec("vicoli").setIndicator(view), PoiGalleryActivity.class, b);
		
		// Tags map to indices in the order the tabs were added: poi 0, chiese 1, monumenti 2,
		// vicoli 3.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabDesc) {
				if(tabDesc.equals("poi"))
					tab = 0;
				else if(tabDesc.equals("chiese"))
					tab = 1;
				else if(tabDesc.equals("monumenti"))
					tab = 2;
				else if(tabDesc.equals("vicoli"))
					tab = 3;
			}
		});
		
		mTabHost.setCurrentTab(oldTab);
	}
}
