/*
 * A fragment that lists the audio points of interest in a fixed order and controls their playback.
 * The track state lives in static fields of MyMediaPlayerService: whether it is active,
 * play/pause/stop, the playing index, the caller id and the player itself. Those fields are read
 * and written here and by the service. Playing a track runs PlayFromWeb, which prepares a
 * MediaPlayer from the node's audio URL off the main thread, then hands it to those fields and
 * starts the service. A 12-second timeout cancels slow loads, and a background thread mirrors the
 * play position into the progress bar.
 */
package eu.norbevia;

import adapter.Const;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import br.zuq.osm.parser.model.OSMNode;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import listener.DoubleTapDetector;

import services.MyMediaPlayerService;

public class AudioGalleryActivity extends Fragment {

    /**
     * Each button swaps between a normal drawable and a _sel variant to show which control is in
     * effect.
     */
    private ImageView playImg, pauseImg, stopImg, backImg, nextImg;
    private TextView selectedTrack;
    ProgressBar pBar;
    /**
     * Player prepared by PlayFromWeb. On success it becomes the service's shared player; on
     * failure it is released and this field is set to null.
     */
    MediaPlayer mediaPlayer;
    /**
     * Loading dialog, created in onPreExecute and dismissed either by onPostExecute or by the
     * timeout in playSong.
     */
    ProgressDialog pd;
    /**
     * List position of the track shown in selectedTrack and acted on by the buttons; it is also
     * the key into itemToPoi.
     */
    private int songPlaying;

    /**
     * Maps a list row position to its OSMNode, in the same order the rows are added, so a clicked
     * position finds its node directly.
     */
    private Map<Integer,OSMNode> itemToPoi;

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("ondestroy");
        System.gc();
    }

    /**
     * Kept so feedbackButtonPressed can find a button by id after the delay.
     */
    View mainView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        songPlaying = 0;
        mainView = inflater.inflate(R.layout.audiogallery_view, container, false);

        playImg = (ImageView) mainView.findViewById(R.id.playImg);
        pauseImg = (ImageView) mainView.findViewById(R.id.pauseImg);
        stopImg = (ImageView) mainView.findViewById(R.id.stopImg);
        backImg = (ImageView) mainView.findViewById(R.id.backImg);
        nextImg = (ImageView) mainView.findViewById(R.id.nextImg);

        pBar = (ProgressBar) mainView.findViewById(R.id.pBar);

        // Taking the service's index means a recreated view shows the track the service last
        // recorded, not row 0.
        songPlaying = MyMediaPlayerService.songPlaying;

        selectedTrack = (TextView) mainView.findViewById(R.id.selected_track_id);

        // verifico stato
        if ((MyMediaPlayerService.IS_ACTIVE == true)
                && (MyMediaPlayerService.stateMediaPlayer == MyMediaPlayerService.play)
                && (MyMediaPlayerService.songPlaying == songPlaying)
                && (MyMediaPlayerService.classIDCaller == MyMediaPlayerService.gallery)
                ) {
            // Reached only when the service is active and playing this track for the gallery, so
            // the icons show play as the current control.
            pauseImg.setImageResource(R.drawable.pausa_ico);
            playImg.setImageResource(R.drawable.play_ico_sel);
        }

        // INIZIO - accedo al PLAY
        playImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A paused track that is also this fragment's track is resumed on the shared
                // player without reloading. Any other case goes through playSong, which refuses
                // while the service is active.
                if ((MyMediaPlayerService.stateMediaPlayer == MyMediaPlayerService.pause)
                        && (MyMediaPlayerService.songPlaying == songPlaying)
                        ) {
                    MyMediaPlayerService.stateMediaPlayer = MyMediaPlayerService.play;
                    MyMediaPlayerService.mediaPlayer.start();

                    pauseImg.setImageResource(R.drawable.pausa_ico);
                    stopImg.setImageResource(R.drawable.stop_ico);
                    playImg.setImageResource(R.drawable.play_ico_sel);
                } else
                    playSong(songPlaying);
            }
        });
        // FINE - accedo al PLAY

        if ((MyMediaPlayerService.stateMediaPlayer == MyMediaPlayerService.pause)
                && (MyMediaPlayerService.songPlaying == songPlaying)
                && (MyMediaPlayerService.classIDCaller == MyMediaPlayerService.gallery)
                ) {
            // Restores the bar for a paused track as a whole percent: 30000 ms into a 120000 ms
            // track gives 3000000 / 120000 = 25. Integer division drops any fraction.
            pBar.setProgress((MyMediaPlayerService.mediaPlayer
                    .getCurrentPosition() * 100)
                    / MyMediaPlayerService.mediaPlayer.getDuration());
            pauseImg.setImageResource(R.drawable.pausa_ico_sel);
            playImg.setImageResource(R.drawable.play_ico);
        }

        // INIZIO - accedo al PAUSE
        pauseImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((MyMediaPlayerService.stateMediaPlayer == MyMediaPlayerService.play)
                        && (MyMediaPlayerService.classIDCaller == MyMediaPlayerService.gallery)
                        && (MyMediaPlayerService.songPlaying == songPlaying)
                        ) {
                    // The player is paused before the shared state changes; the progress thread
                    // keeps looping while the state is pause.
                    MyMediaPlayerService.mediaPlayer.pause();
                    MyMediaPlayerService.stateMediaPlayer = MyMediaPlayerService.pause;

                    pauseImg.setImageResource(R.drawable.pausa_ico_sel);
                    playImg.setImageResource(R.drawable.play_ico);
                }
            }
        });
        // FINE - accedo al PAUSE

        // INIZIO - accedo allo STOP
        stopImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((MyMediaPlayerService.stateMediaPlayer == MyMediaPlayerService.play) || MyMediaPlayerService.stateMediaPlayer == MyMediaPlayerService.pause)
                        && (MyMediaPlayerService.songPlaying == songPlaying)
                        && (MyMediaPlayerService.classIDCaller == MyMediaPlayerService.gallery)
                        ) {

                    // Setting state stop before stopping the service also ends the progress
                    // thread's loop.
                    MyMediaPlayerService.stateMediaPlayer = MyMediaPlayerService.stop;
                    pBar.setProgress(0);

                    pauseImg.setImageResource(R.drawable.pausa_ico);
                    playImg.setImageResource(R.drawable.play_ico);
                    stopImg.setImageResource(R.drawable.stop_ico_sel);

                    // The stop icon goes back to normal 800 ms later; the selected look is only a
                    // brief press feedback.
                    feedbackButtonPressed(R.id.stopImg, R.drawable.stop_ico,
                            "file stoppato");

                    Intent svc = new Intent(getActivity()
                            .getApplicationContext(), MyMediaPlayerService.class);
                    getActivity().stopService(svc);
                }
            }
        });
        // FINE - accedo allo STOP

        // BACK
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moving through the playlist is allowed while the gallery owns playback or no
                // track is active; otherwise a track started elsewhere must be cancelled from its
                // notification first.
                if (MyMediaPlayerService.classIDCaller == MyMediaPlayerService.gallery || !MyMediaPlayerService.IS_ACTIVE) {
                    // 1 - abilitare solo se traccia esistente
                    if ((songPlaying - 1) >= 0) {
                        // If this track is loaded, it is stopped before the index moves. Setting
                        // stop first ends the progress thread and keeps the old track from playing
                        // under the new title.
                        if (((MyMediaPlayerService.stateMediaPlayer == MyMediaPlayerService.play) || MyMediaPlayerService.stateMediaPlayer == MyMediaPlayerService.pause)
                                && (MyMediaPlayerService.songPlaying == songPlaying)
                                ) {
                            MyMediaPlayerService.stateMediaPlayer = MyMediaPlayerService.stop;
                            pBar.setProgress(0);
                            Intent svc = new Intent(getActivity()
                                    .getApplicationContext(), MyMediaPlayerService.class);
                            getActivity().stopService(svc);
                        }
                        pauseImg.setImageResource(R.drawable.pause_ico);
                        playImg.setImageResource(R.drawable.play_ico);
                        backImg.setImageResource(R.drawable.back_ico_sel);
                        feedbackButtonPressed(R.id.backImg, R.drawable.back_ico,
                                "file precedente caricato");

                        // Back only changes the selection, so a new track needs play pressed. For
                        // example, index 3 becomes 2 and settingTrackInfo shows node 2's name.
                        songPlaying--;

                        settingTrackInfo();
                    } else
                        Toast.makeText(v.getContext(),
                                "questa \u00e8 la prima traccia della playlist",
                                Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(
                            v.getContext(),
                            "una traccia \u00e8 gia in esecuzione. cancellarla prima di avviarne un'altra utilizzando la notifica",
                            Toast.LENGTH_LONG).show();

            }
        });
        // FINE - back

        // NEXT
        nextImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (MyMediaPlayerService.classIDCaller == MyMediaPlayerService.gallery || !MyMediaPlayerService.IS_ACTIVE) {
                    // 1 - abilitare solo se traccia esistente
                    int mapSize = Const.getPointOfInterest(getResources()).size();
                    if (songPlaying + 1 < mapSize) {
                        // Unlike back, this also requires the caller to be gallery before
                        // stopping. Either way the index moves and playback does not restart.
                        if (((MyMediaPlayerService.stateMediaPlayer == MyMediaPlayerService.play) || MyMediaPlayerService.stateMediaPlayer == MyMediaPlayerService.pause)
                                && MyMediaPlayerService.songPlaying == songPlaying
                                && MyMediaPlayerService.classIDCaller == MyMediaPlayerService.gallery
                                ) {

                            MyMediaPlayerService.stateMediaPlayer = MyMediaPlayerService.stop;
                            pBar.setProgress(0);
                            Intent svc = new Intent(getActivity()
                                    .getApplicationContext(), MyMediaPlayerService.class);
                            getActivity().stopService(svc);
                        }

                        pauseImg.setImageResource(R.drawable.pause_ico);
                        playImg.setImageResource(R.drawable.play_ico);
                        nextImg.setImageResource(R.drawable.next_ico_sel);
                        feedbackButtonPressed(R.id.nextImg, R.drawable.next_ico,
                                "file successivo caricato");

                        // Increments the index and updates the title through settingTrackInfo;
                        // play must be pressed to load the new track.
                        songPlaying++;

                        settingTrackInfo();
                    } else
                        Toast.makeText(v.getContext(),
                                "questa \u00e8 l'ultima traccia della playlist",
                                Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(
                            v.getContext(),
                            "una traccia \u00e8 gia in esecuzione. cancellarla prima di avviarne un'altra utilizzando la notifica",
                            Toast.LENGTH_LONG).show();
            }
        });

        // FINE - next

        ArrayList<ArrayMap<String, Object>> res = new ArrayList<ArrayMap<String, Object>>();

        // Row position counter, used as the itemToPoi key and matching each row's index in res.
        int cont = 0;
        Map<String, OSMNode> mapPoi = Const.getPointOfInterestMap(getResources());
        String id = "0"; // id primo POI
        itemToPoi = new ArrayMap<>();
        // The id is advanced before each lookup, so the first row is whatever Const.getNextPoi
        // returns after "0". The loop stops after the row for id "42" has been added.
        while(!id.equals("42")) { // 42 è l'ultimo id
            id = Const.getNextPoi(id); // prossimo POI
            OSMNode osmNode = mapPoi.get(id);
            // Storing the node under the same counter as its row lets clicks and songPlaying
            // resolve to the node without searching.
            itemToPoi.put(cont, osmNode);// associo index item a OSMNode
            cont++;
            ArrayMap<String, Object> poiMap = new ArrayMap<String, Object>();
            // tags
            Map<String, String> tags = osmNode.tags;
            String cod = osmNode.id;
            String source = tags.get("source");
            String name = tags.get("name");

            String durata = Const.audio_time[0];

            // The row title is the lowercased name tag followed by the node id in brackets.
            poiMap.put("name", name.toLowerCase()+" ["+cod+"]");
            poiMap.put("desc", "durata: " + durata.replace(":","'") + "\"");
            // The node's source tag is looked up as a raw resource name in the package.
            // getIdentifier returns 0 when no resource matches, and then the "thumb" resource is
            // used.
            int ico = getResources().getIdentifier(source, "raw", "eu.norbevia");
            if(ico==0) ico = getResources().getIdentifier("thumb", "raw", "eu.norbevia");
            poiMap.put("ico", ico);
            res.add(poiMap);
        }

        // Only name and ico are bound to the row views, so the stored desc entry is not shown in
        // the list.
        String[] from = { "name", "ico" };

        SimpleAdapter adapter = new SimpleAdapter(getActivity()
                .getApplicationContext(), res, R.layout.audiogallery_item,
                from, new int[] { R.id.poiName,
                R.id.poiIco });

        // Called only after itemToPoi is filled, since settingTrackInfo reads the node for
        // songPlaying.
        settingTrackInfo();

        ListView myList = (ListView) mainView.findViewById(R.id.catListView);

        myList.setAdapter(adapter);

        DoubleTapDetector doubleTapDetector = new DoubleTapDetector();

        myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // Tapping the row that is currently loaded stops the service and resets the icons.
                // playSong then runs in every case; it only shows a toast if the service still
                // reports itself active.
                if ((MyMediaPlayerService.stateMediaPlayer == MyMediaPlayerService.play || MyMediaPlayerService.stateMediaPlayer == MyMediaPlayerService.pause)
                        && MyMediaPlayerService.songPlaying == position
                        ) {
                    Intent svc = new Intent(getActivity()
                            .getApplicationContext(), MyMediaPlayerService.class);
                    getActivity().stopService(svc);

                    pauseImg.setImageResource(R.drawable.pause_ico);
                    playImg.setImageResource(R.drawable.play_ico);

                    songPlaying = position;

                    settingTrackInfo();
                }

                playSong(position);
            }
        });

        // When the gallery owns playback, the progress thread restarts so a recreated view keeps
        // tracking the shared player.
        if (MyMediaPlayerService.classIDCaller == MyMediaPlayerService.gallery) startProgressBarThread();
        return mainView;
    }

    private void settingTrackInfo() {
        // Resolves the current index to its node and shows the node's name tag as the selected
        // track title.
        OSMNode osmNode = itemToPoi.get(songPlaying);

        Map<String, String> tags = osmNode.tags;
        String name = tags.get("name");

        selectedTrack.setText(name) ;
    }

    private void playSong(int position) {
        // Without a connection nothing is loaded, since the audio comes from a URL.
        if (Const.haveInternet(getActivity())) {
            if (MyMediaPlayerService.IS_ACTIVE) {
                Toast.makeText(
                        getActivity().getApplicationContext(),
                        "una traccia \u00e8 gia in esecuzione. cancellarla prima di avviarne un'altra utilizzando la notifica",
                        Toast.LENGTH_LONG).show();
            } else {
                // songPlaying must be set before the task starts, because doInBackground reads it
                // to choose the audio URL.
                songPlaying = position;

                PlayFromWeb play = new PlayFromWeb();
                play.execute();

                Handler handler = new Handler();
                // After 12 seconds a load still running is cancelled with interruption. The dialog
                // is dismissed here, because a cancelled AsyncTask does not call onPostExecute.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (play.getStatus() == AsyncTask.Status.RUNNING) {
                            play.cancel(true);
                            Toast.makeText(
                                    getActivity(),
                                    "contenuto non disponibile. riprova!!!",
                                    Toast.LENGTH_SHORT).show();

                            pd.dismiss();
                        }
                    }
                }, 12000); // millisecondi dopo i quali il caricamento ancora in corso viene annullato
            }
        } else {
            Toast.makeText(getActivity(),
                    "nessuna connesione internet disponibile", Toast.LENGTH_LONG)
                    .show();
        }
    }

    private void feedbackButtonPressed(final int imageId, final int imageRes,
                                       String testoNotifica) {
        // ripristino l'immagine del pulsante dopo il feedback

        Handler handler = new Handler();
        // A Timer fires once after 800 ms on its own thread. The Handler, created on the calling
        // thread, posts the image change back to that thread.
        Timer t = new Timer();

        t.schedule(new TimerTask() {
            public void run() {
                // The timer's one task: cancelling lets its thread end after it.
                t.cancel();
                // The drawable is restored through the handler rather than from the timer thread.
                handler.post(new Runnable() {
                    public void run() {
                        ImageView image = (ImageView) mainView
                                .findViewById(imageId);
                        image.setImageResource(imageRes);
                    }
                });
            }
        }, 800);
    }

    private void startProgressBarThread() {
        // aggiorna la barra finché il player è in riproduzione o in pausa
        Thread progressThread = new Thread() {
            // Runs until the shared state leaves play and pause, then resets the bar to 0.
            public void run() {
                // The loop runs while the shared state is play (set on start) or pause (set on
                // pause). It ends when stop, back, next or the load task sets it to stop, and then
                // the bar is reset.
                while ((MyMediaPlayerService.stateMediaPlayer == MyMediaPlayerService.play)
                        || (MyMediaPlayerService.stateMediaPlayer == MyMediaPlayerService.pause)) {
                    // Same percent as on view creation: current position × 100 / duration,
                    // recomputed on each pass.
                    pBar.setProgress((MyMediaPlayerService.mediaPlayer
                            .getCurrentPosition() * 100)
                            / MyMediaPlayerService.mediaPlayer.getDuration());
                }
                pBar.setProgress(0);
            }
        };
        progressThread.start();
    }

    /**
     * Loads one track: a dialog is shown, the player is prepared in the background, and on success
     * it is handed to the service.
     */
    private class PlayFromWeb extends AsyncTask<Void, Void, Boolean> {
        private PlayFromWeb() {

        }

        @Override
        protected void onPreExecute() {
            // The dialog has no title or message, is indeterminate and cannot be cancelled by the
            // user; its layout is replaced right after.
            pd = ProgressDialog.show(getActivity(), null, null, true,
                    false);
            pd.setContentView(R.layout.progress_dialog_loyout);
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                // The stream address is the node's audio tag, read for the index that playSong
                // set.
                String PATH_TO_FILE =  itemToPoi.get(songPlaying).tags.get("audio");

                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(PATH_TO_FILE);
                // prepare blocks until the stream is ready, which is why this runs in
                // doInBackground and why playSong has a timeout.
                mediaPlayer.prepare(); // Might take long! (for buffering, etc)
                // Setting stop here ends any progress thread still looping on an earlier track
                // before onPostExecute starts a new one.
                MyMediaPlayerService.stateMediaPlayer = MyMediaPlayerService.stop;

            } catch (Exception e) {
                // Any failure during setup releases the player, and the result false sends
                // onPostExecute to the error toast.
                mediaPlayer.release();
                return false;
            }
            // A player that the timeout gave up on is never handed on.
            if (isCancelled())
                mediaPlayer.release();
            return true;
        }

        @Override
        protected void onProgressUpdate(Void... value) {
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The dialog may already have been dismissed by the timeout, so it is checked before
            // dismissing.
            if ((pd != null) && pd.isShowing()) {
                pd.dismiss();
            }

            if (result) {
                // The shared fields are filled before startService, so the service and the button
                // handlers see the new player, state, caller, index and name.
                MyMediaPlayerService.mediaPlayer = mediaPlayer;
                MyMediaPlayerService.stateMediaPlayer = MyMediaPlayerService.play;
                // Caller id gallery marks playback as started by this fragment. The pause, stop,
                // back and next handlers act on the service only while it is still gallery; back
                // and next also move through the playlist while no track is active.
                MyMediaPlayerService.classIDCaller = MyMediaPlayerService.gallery;
                // Storing the index lets the button checks and a recreated view know which row is
                // loaded.
                MyMediaPlayerService.songPlaying = songPlaying;
                MyMediaPlayerService.name = itemToPoi.get(songPlaying).tags.get("name");

                // create service
                Intent svc = new Intent(getActivity()
                        .getApplicationContext(), MyMediaPlayerService.class);
                // The service is started only after the shared fields are set.
                getActivity().startService(svc);

                playImg.setImageResource(R.drawable.play_ico_sel);

                settingTrackInfo(); // refresh della view

                // A new progress thread is started for this track; the state was set to play just
                // above, so its loop runs.
                startProgressBarThread();
            } else {
                Toast.makeText(getActivity(),
                        "contenuto non disponibile. riprova!!!",
                        Toast.LENGTH_SHORT).show();
                // On failure the player field is cleared, since doInBackground has already
                // released it.
                mediaPlayer = null;
            }

            // In both outcomes the pause icon returns to its normal look.
            pauseImg.setImageResource(R.drawable.pause_ico);
        }
    }
}
