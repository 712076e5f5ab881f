package services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Registers a listener on each broadcast that pauses the shared player when a call rings or goes
 * off-hook, and restarts it on hang-up, where the listener unregisters.
 */
public class MyIntentReceiver extends BroadcastReceiver{
	
	Context context;
	TelephonyManager telManager;
	
	Set<Integer> statiPrecedenti;
	
	@Override
	public void onReceive(Context c, Intent intent) {
		context = c;
		
		//ottengo il TelephonyManager, cioe' l'oggetto che si interfaccia con il sistema per telefono
		telManager = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
		
		//permetto la registrazione della PhoneStateListener ai cambiamenti di stato del telefono
		telManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		
	}
	
	private final PhoneStateListener phoneListener = new PhoneStateListener() {
		
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				//quando si riceve una telefonata
				try{
					// A ring starts a fresh history, so the hang-up check sees only this call.
					statiPrecedenti = new HashSet<Integer>();
					if(MyMediaPlayerService.IS_ACTIVE &&
							MyMediaPlayerService.stateMediaPlayer == MyMediaPlayerService.play){
						MyMediaPlayerService.mediaPlayer.pause();
						// The flag becomes pause so the idle branch knows playback should restart.
						MyMediaPlayerService.stateMediaPlayer = MyMediaPlayerService.pause;
					}
					statiPrecedenti.add(TelephonyManager.CALL_STATE_RINGING);
				}catch(Exception ex){
					
				}
				break;
				
			case TelephonyManager.CALL_STATE_OFFHOOK:
				//quando si e' gia' in chiamata in attesa, dopo aver risposto alla telefonata
				try{
					if(statiPrecedenti == null)
						statiPrecedenti = new HashSet<Integer>();
					// Skipped when ringing already paused playback; an off-hook without ringing,
					// such as an outgoing call, pauses here.
					if(!statiPrecedenti.contains(TelephonyManager.CALL_STATE_RINGING) &&
							MyMediaPlayerService.IS_ACTIVE &&
							MyMediaPlayerService.stateMediaPlayer == MyMediaPlayerService.play){
						MyMediaPlayerService.mediaPlayer.pause();
						MyMediaPlayerService.stateMediaPlayer = MyMediaPlayerService.pause;
					}
					statiPrecedenti.add(TelephonyManager.CALL_STATE_OFFHOOK);
				}catch(Exception ex){
				}
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				//quando si riaggancia
				try{
					// Playback restarts only if the flag still says pause; with neither ringing
					// nor off-hook recorded, nothing changes.
					if(statiPrecedenti.contains(TelephonyManager.CALL_STATE_RINGING)){
						//prima c'era stata una telefonata non risposta
						if(MyMediaPlayerService.IS_ACTIVE &&
								MyMediaPlayerService.stateMediaPlayer == MyMediaPlayerService.pause){
							MyMediaPlayerService.mediaPlayer.start();
							MyMediaPlayerService.stateMediaPlayer = MyMediaPlayerService.play;
						}
					}
					else if(statiPrecedenti.contains(TelephonyManager.CALL_STATE_OFFHOOK)){
						//prima c'era stata una telefonata risposta
						if(MyMediaPlayerService.IS_ACTIVE &&
								MyMediaPlayerService.stateMediaPlayer == MyMediaPlayerService.pause){
							MyMediaPlayerService.mediaPlayer.start();
							MyMediaPlayerService.stateMediaPlayer = MyMediaPlayerService.play;
						}
	
					}
					// The call is over: the next one starts a fresh history.
					statiPrecedenti.clear();
				}catch(Exception ex){
				}
				// The next call's broadcasts register listeners of their own.
				telManager.listen(this, PhoneStateListener.LISTEN_NONE);
			default:
				break;
			}
		}
	};
}
