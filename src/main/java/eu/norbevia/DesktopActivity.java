/*
 * Start screen with three text labels that open the map screen, the media list (AudioListActivity)
 * and the point of interest list. The click listeners are attached in onResume rather than
 * onCreate, so each resume finds the views again and replaces their listeners. Every launch adds
 * FLAG_ACTIVITY_REORDER_TO_FRONT, which brings a running instance of the target forward instead of
 * starting a new one.
 */
package eu.norbevia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import mapobjects.MapPane;

public class DesktopActivity extends Activity{
	
	/**
	 * Holds the intent of the most recent launch; every listener overwrites it.
	 */
	Intent intent;
	Bundle b;
	
	TextView mappaText;
	TextView multimediaText;
	TextView poiText;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// This layout must contain mappaText, multimediaText and poiText, or addListenerText fails
		// on null views.
		setContentView(R.layout.percorsi_sonori);
		
		}
	@Override
	protected void onResume() {
		super.onResume();
		addListenerText();
	}
	
	public void onDestroy() {
		super.onDestroy();
		System.out.println("ondestroy");
		System.gc();
	}
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_desktop, menu);
        return true;
    }
    
    public void addListenerText(){
		mappaText = (TextView) findViewById(R.id.mappaText);
		multimediaText = (TextView) findViewById(R.id.multimediaText);
		poiText = (TextView) findViewById(R.id.poiText);
		
		mappaText.setOnClickListener(new View.OnClickListener(){
			
			public void onClick(View v){
				DesktopActivity.this.intent = new Intent(DesktopActivity.this, MapPane.class);
				DesktopActivity.this.intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				// The map screen gets an empty string under the key "center".
				DesktopActivity.this.intent.putExtra("center", "");
				startActivity(DesktopActivity.this.intent);
			}
		});
		
		multimediaText.setOnClickListener(new View.OnClickListener(){
			
			public void onClick(View v){
				DesktopActivity.this.intent = new Intent(DesktopActivity.this, AudioListActivity.class);
				DesktopActivity.this.intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(DesktopActivity.this.intent);
			}
		});
		
		poiText.setOnClickListener(new View.OnClickListener(){
			
			public void onClick(View v){
				DesktopActivity.this.intent = new Intent(DesktopActivity.this, PoiListActivity.class);
				DesktopActivity.this.intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				DesktopActivity.this.startActivity(DesktopActivity.this.intent);
			}
		});
	
	}
}
