package services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import eu.norbevia.AudioListActivity;
import eu.norbevia.PoiActivity;
import eu.norbevia.R;

/**
 * Foreground service that starts the static mediaPlayer set up elsewhere; MyIntentReceiver also
 * reads and changes its static state.
 */
public class MyMediaPlayerService extends Service{
	
	public static boolean IS_ACTIVE=false;
	
	final public static int stop = 0;
	final public static int play = 1;
	final public static int pause = 2;
	
	public static int stateMediaPlayer = stop; //si potra' assumere i valori stop, play e pause
	
	public static MediaPlayer mediaPlayer = null;

	public static int songPlaying=0;
	
	public static String name;
	
	public static String id;
	
	final static public int poi = 0;
	
	final static public int gallery = 1;
	
	public static int classIDCaller;
	
	/**
	 * Notification id for startForeground; reusing it makes each play replace the same
	 * notification.
	 */
	private static int classID = 2;
	
	private PendingIntent pi;
	
	ProgressDialog pd;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		IS_ACTIVE=true;
		
		// On resume from pause, the old foreground notification is removed before play posts a new
		// one.
		if(stateMediaPlayer == pause)
			stopForeground(true);
		play(classIDCaller);
		
		
		// The player lives in static fields that a killed process loses, so the system must not
		// restart the service without it.
		return START_NOT_STICKY;
	}
	
	private void play(int classIDCaller) {
		stateMediaPlayer = play;
		
		Intent intent;
		
		// Any other caller value leaves pi as an earlier call set it, or null the first time.
		switch(classIDCaller){
		
		case poi:
			intent = new Intent(this, PoiActivity.class);
			
			//indico che si vuole riaprire soltanto un'istanza della classe. Vedi android:launchMode e cerca launchModes
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			//passo l'id del poi che sta riproducendo 
			Bundle b = new Bundle();
			b.putString("idPoi", id);
			intent.putExtras(b);
			
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
			// extras with the current id.
			pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT); 

			break;
			
		case gallery:
			
			intent = new Intent(this, AudioListActivity.class);
			
			//indico che si vuole riaprire soltanto un'istanza della classe. Vedi android:launchMode e cerca launchModes
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			//passo l'id del poi che sta riproducendo 
			b = new Bundle();
			b.putString("idPoi", id);
			intent.putExtras(b);
			
			pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT); 
			
			break;
		}


		Notification noti = new NotificationCompat.Builder(getApplicationContext())
				.setContentTitle("Percorsi Sonori")
				.setContentText(name)
				.setSmallIcon(R.drawable.audio_ico)
				.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.bellbell))
				.setContentIntent(pi)
				.build();
		
		mediaPlayer.start();
		startForeground(classID, noti);
	}
	
	@Override
	public void onDestroy() {
		stop();
	}
	
	private void stop() {
		// Nulling after release lets stop run twice without touching a released player.
		if(mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		
		stateMediaPlayer = stop;
		IS_ACTIVE = false;
		stopForeground(true);
	}
}
