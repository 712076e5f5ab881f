/*
 * Shows one point of interest chosen by the "idPoi" intent extra: a horizontal gallery of raw
 * thumbnails that download the matching photo when tapped, a text body read from a raw resource,
 * and play, pause and stop controls. The audio controls work through the static fields of
 * MyMediaPlayerService. Each onResume re-reads the id and rebuilds the whole view with initView.
 * Image downloads and audio preparation run in AsyncTasks. Both share the pd dialog field, and
 * each is guarded by a 12-second watchdog. Pause and stop act only when the service's id equals
 * this POI's id.
 */
package eu.norbevia;

import adapter.Const;
import adapter.HorizontalListView;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import br.zuq.osm.parser.model.OSMNode;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import mapobjects.MapPane;

import services.MyMediaPlayerService;

/**
 * gestisce la selezione di uno specifico punto di interesse
 */
public class PoiActivity extends ActionBarActivity {

	/**
	 * Set by initView from the POI list and read by every listener, the title and both tasks.
	 */
	private OSMNode poiSelected;
	private LinearLayout playLayout, stopLayout, mapLayout, videoLayout;
	private ImageView playImg, pauseImg, stopImg, mapImage, videoImage;
	private Context ctx;
	/**
	 * Prepared by PlayFromWeb on a background thread and handed to the service's static field only
	 * when preparation succeeds.
	 */
	MediaPlayer mediaPlayer;
	/**
	 * Holds the most recently shown progress dialog, so the tasks and their watchdogs can dismiss
	 * it.
	 */
	ProgressDialog pd;
	private final int stateMP_Pausing = 3;
	private String idPoi;
	private ActionBar ab;
	/**
	 * Holds the photo URLs split from the "foto" tag, or null when the POI has none; null makes
	 * gallery taps do nothing.
	 */
	private String[] icons;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// onResume runs after onNewIntent and reads getIntent(), so replacing the intent here
		// makes it pick up the new id.
		setIntent(intent);
		Bundle b = intent.getExtras();
		idPoi = b.getString("idPoi");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("ondestroy");
		System.gc();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Bundle b = this.getIntent().getExtras();
		idPoi = b.getString("idPoi");
		ctx = this;
		// Must run before the title is set, because it assigns poiSelected.
		initView();
		// For example, a node with id 7 gets the title "num. 7 - " followed by its category.
		settingActionBar("num. " + poiSelected.id + " - "
				+ Const.getCategoria(poiSelected.tags));

	}

	/**
	 * create in activity bar the icons
	 * */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.action_bar_poi_details, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * manage the selected icon of the activity bar
	 * */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_map:
			goMap();
			break;
		case R.id.action_video:
			// The video gallery is refused while the audio service is running.
			if (MyMediaPlayerService.IS_ACTIVE) {
				Toast.makeText(
						this,
						"è in esecuzione l'audioguida del punto selezionato, per cambiare gallery deve stopparla",
						Toast.LENGTH_LONG).show();
			} else {
				goVideo();
			}
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * initializes the activity bar
	 * */
	private void settingActionBar(String title) {
		// Pulsante home
		ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle(title);
		ab.setLogo(R.drawable.empty);
		ab.setHomeButtonEnabled(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selected_poi);
	}

	/**
	 * initializes the view con the image reloaded by the images
	 * */
	private void initView() {
		// Each row maps "icona" to a raw resource id and, for photos, "url" to the matching entry
		// of icons.
		final ArrayList<ArrayMap<String, Object>> data = new ArrayList<ArrayMap<String, Object>>();

		// Linear scan in which the last node whose id equals idPoi wins; if none matches,
		// poiSelected keeps its earlier value.
		for (OSMNode osmNode : Const.getPointOfInterest(getResources())) {
			if (osmNode.id.equals(idPoi)) {
				poiSelected = osmNode;
			}
		}

		String source = poiSelected.tags.get("source");
		int ico;

		if (poiSelected.tags.get("foto") != null) {
			// A tag "a___b___c" gives three URLs: the first pairs with the raw resource named by
			// source, the second with source + "_1" and the third with source + "_2".
			icons = poiSelected.tags.get("foto").split("___");
			for (int i = 0; i < icons.length; i++) {
				if (i == 0) {
					ico = getResources().getIdentifier(source, "raw",
							"eu.norbevia");
				} else {
					ico = getResources().getIdentifier(source + "_" + i, "raw",
							"eu.norbevia");
				}
				// A photo with no raw thumbnail gets no gallery item, so each item keeps its URL.
				if (ico != 0) {
					ArrayMap<String, Object> poiMap = new ArrayMap<String, Object>();
					poiMap.put("icona", ico);
					poiMap.put("url", icons[i]);
					data.add(poiMap);
				}
			}
		} else {
			// With no photos, one generic "thumb" item is shown, with no URL.
			ico = getResources().getIdentifier("thumb", "raw",
					"eu.norbevia");
			ArrayMap<String, Object> poiMap = new ArrayMap<String, Object>();
			poiMap.put("icona", ico);
			icons = null;
			data.add(poiMap);
		}

		String[] from = { "icona" };
		// SimpleAdapter sets the icon resource onto the mapButton view of each item layout.
		int[] to = { R.id.mapButton };

		SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(), data,
				R.layout.photogallery_item_poi, from, to);

		((HorizontalListView) findViewById(R.id.imageGallery))
				.setAdapter(adapter);

		HorizontalListView lv = (HorizontalListView) findViewById(R.id.imageGallery);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position indexes data, which holds only photos that have a thumbnail, so the URL
				// is read from the row and not from icons[position].
				if(icons != null)
					loadImg((String) data.get(position).get("url"));
			}
		});

		TextView title = (TextView) findViewById(R.id.title);
		TextView content = (TextView) findViewById(R.id.content);

		playImg = (ImageView) findViewById(R.id.playImage);

		// Play is highlighted only while this same POI's track is playing.
		if (MyMediaPlayerService.IS_ACTIVE
				&& MyMediaPlayerService.stateMediaPlayer == MyMediaPlayerService.play
				&& MyMediaPlayerService.id == poiSelected.id) {
			// significa che c'è un brano in riproduzione relativo allo stesso
			// poi: evidenzio il playImg
			playImg.setImageResource(R.drawable.play_ico_sel);
		}
		playLayout = (LinearLayout) findViewById(R.id.playLayout);
		playImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A track of this POI that is paused is resumed on the existing player rather than
				// loaded again.
				if (MyMediaPlayerService.stateMediaPlayer == MyMediaPlayerService.pause
						&& MyMediaPlayerService.id == poiSelected.id) {
					// se il mediaPlayer è in stato di pausing(=2), significa
					// che sto riprendendo la canzone in pausa
					MyMediaPlayerService.stateMediaPlayer = MyMediaPlayerService.play;
					MyMediaPlayerService.mediaPlayer.start();
					pauseImg.setImageResource(R.drawable.pausa_ico);
					stopImg.setImageResource(R.drawable.stop_ico);
					playImg.setImageResource(R.drawable.play_ico_sel);
				} else {
					// in tutti gli altri casi starto una nuova canzone
					playSong();
				}
			}
		});

		pauseImg = (ImageView) findViewById(R.id.pauseImage);
		// When the screen is rebuilt while this POI's track is paused, the pause icon is shown
		// selected.
		if (MyMediaPlayerService.stateMediaPlayer == MyMediaPlayerService.pause
				&& MyMediaPlayerService.id == poiSelected.id) {
			pauseImg.setImageResource(R.drawable.pausa_ico_sel);
		}
		pauseImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// classIDCaller poi is what PlayFromWeb sets, so pause only acts on playback
				// started from this screen.
				if (MyMediaPlayerService.stateMediaPlayer == MyMediaPlayerService.play
						&& MyMediaPlayerService.classIDCaller == MyMediaPlayerService.poi
						&& MyMediaPlayerService.id == poiSelected.id) {
					// significa che c'è la stessa canzone riproducendosi
					MyMediaPlayerService.mediaPlayer.pause();
					MyMediaPlayerService.stateMediaPlayer = MyMediaPlayerService.pause;
					pauseImg.setImageResource(R.drawable.pausa_ico_sel);
					playImg.setImageResource(R.drawable.play_ico);
				}
			}
		});

		stopImg = (ImageView) findViewById(R.id.stopImage);
		stopImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// isPlaying or isPausing
				if ((MyMediaPlayerService.stateMediaPlayer == MyMediaPlayerService.play || MyMediaPlayerService.stateMediaPlayer == MyMediaPlayerService.pause)
						&& MyMediaPlayerService.id == poiSelected.id) {
					// Resets the play and pause icons and briefly selects stop;
					// feedbackButtonPressed restores the stop icon after 800 ms, and the service
					// is then stopped.
					playImg.setImageResource(R.drawable.play_ico);
					pauseImg.setImageResource(R.drawable.pause_ico);
					stopImg.setImageResource(R.drawable.stop_ico_sel);
					feedbackButtonPressed(R.id.stopImage, R.drawable.stop_ico,
							"file stoppato");
					Intent intent = new Intent(getApplicationContext(),
							MyMediaPlayerService.class);
					stopService(intent);
				}
			}
		});

		title.setText(poiSelected.tags.get("name"));
		// The body text comes from the raw resource named source + "_txt"; an identifier of 0
		// means no such resource exists.
		int res = getResources().getIdentifier(source + "_txt", "raw",
				"eu.norbevia");
		if (res == 0) {
			content.setText("Contenuto non disponibile");
		} else {
			content.setText(Const.readRawTextFile(this, res));
		}
	}

	/**
	 * check if there is a network available and calls the function for open
	 * thread download
	 * */
	public void loadImg(String photo) {
		// Network is checked before any download task is started.
		if (Const.haveInternet(this)) {
			loadImageTrd(photo);
		} else {
			Toast.makeText(this, "nessuna connesione internet disponibile",
					Toast.LENGTH_LONG).show();
		}
	}

	public void loadImageTrd(String url) {
		final LoadImage load = new LoadImage();
		load.execute(url);
		Handler handler = new Handler();
		// Twelve seconds after execute, a task that is still running is cancelled with
		// interruption. AsyncTask then skips onPostExecute, so no image screen opens, and the
		// dialog is dismissed here instead.
		handler.postDelayed(new Runnable() {
			public void run() {
				if (load.getStatus() == AsyncTask.Status.RUNNING) {
					load.cancel(true);
					pd.dismiss();
					Toast.makeText(PoiActivity.this,
							"immagine non disponibile", Toast.LENGTH_LONG)
							.show();
				}
			}
		}, 12000);
	}

	/**
	 * go to map activity
	 * */
	private void goMap() {
		// The audio icons are reset before leaving. The map is centered on this POI's id, and
		// REORDER_TO_FRONT brings an existing map activity forward instead of stacking a new one.
		pauseImg.setImageResource(R.drawable.pausa_ico);
		stopImg.setImageResource(R.drawable.stop_ico);
		playImg.setImageResource(R.drawable.play_ico);
		Intent intent = new Intent(this, MapPane.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("center", poiSelected.id);
		startActivity(intent);
	}

	/**
	 * go to web Browser for show the video
	 * */
	private void goVideo() {
		// The "video" tag holds a URI that is opened with ACTION_VIEW by whichever app handles it.
		if (poiSelected.tags.get("video") == null) {
			Toast.makeText(ctx,
					"nessun video disponibile per questo punto di interesse",
					Toast.LENGTH_LONG).show();
		} else {
			if (Const.haveInternet(ctx)) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(poiSelected.tags
						.get("video")));
				startActivity(i);
			} else {
				Toast.makeText(ctx, "nessuna connesione internet disponibile",
						Toast.LENGTH_LONG).show();
			}

		}
	}

	/**
	 * plays the audio
	 * */
	private void playSong() {
		if (Const.haveInternet(ctx)) {
			// Only one track may run at a time, so a new one is refused while the service is
			// active.
			if (MyMediaPlayerService.IS_ACTIVE) {
				Toast.makeText(
						ctx,
						"una traccia è gia in esecuzione. cancellarla prima di avviarne un'altra utilizzando la notifica",
						Toast.LENGTH_LONG).show();
			} else {
				final PlayFromWeb play = new PlayFromWeb();
				play.execute();
				Handler handler = new Handler();
				// Uses the same 12-second watchdog as image loading; a cancelled task never
				// reaches onPostExecute.
				handler.postDelayed(new Runnable() {
					public void run() {
						if (play.getStatus() == AsyncTask.Status.RUNNING) {
							play.cancel(true);
							Toast.makeText(ctx,
									"contenuto non disponibile. riprova!!!",
									Toast.LENGTH_SHORT).show();
							pd.dismiss();

						}
					}
				}, 12000);

			}
		} else {
			Toast.makeText(ctx, "nessuna connesione internet disponibile",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * after a short delay sets the given image on the given button
	 * */
	private void feedbackButtonPressed(final int imageId,
			final int imageRes, String testo) {
		// The Handler is created on the calling UI thread, so the posted runnable touches the view
		// there; the TimerTask itself runs on the Timer's own thread.
		final Handler handler = new Handler();
		final Timer t = new Timer();
		t.schedule(new TimerTask() {
			@Override
			public void run() {
				// The timer's one task: cancelling lets its thread end after it.
				t.cancel();
				handler.post(new Runnable() {
					@Override
					public void run() {
						ImageView image = (ImageView) findViewById(imageId);
						image.setImageResource(imageRes);
					}
				});
			}
		}, 800);
	}

	/**
	 * downloads the image and opens it in OnlyImageActivity
	 * */
	private class LoadImage extends AsyncTask<String, Void, Drawable> {

		@Override
		protected void onPreExecute() {
			// The dialog is indeterminate and not cancelable, and it is stored in the shared pd
			// field so the watchdog can dismiss it.
			pd = ProgressDialog.show(ctx, null, null, true, false);
			pd.setContentView(R.layout.progress_dialog_loyout);
		}

		@Override
		protected Drawable doInBackground(String... args) {
			Drawable d = null;
			// try-with-resources closes the stream. Any failure leaves d null, which onPostExecute
			// reports with a toast.
			try (InputStream in = (InputStream) new URL(args[0]).getContent()) {
				d = Drawable.createFromStream(in, "src name");
			} catch (Exception e) {
				System.out.println("Exception = " + e);
			}
			return d;
		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}

		@Override
		protected void onPostExecute(Drawable result) {
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			if (result != null) {
				Intent i = new Intent(PoiActivity.this,
						OnlyImageActivity.class);
				Bundle b = new Bundle();
				Bitmap bitmap = ((BitmapDrawable) result).getBitmap();

				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// Re-encoded as JPEG at quality 100 and kept in a file whose path goes to
				// OnlyImageActivity under "immagine".
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

				b.putString("immagine", OnlyImageActivity.save(PoiActivity.this, stream.toByteArray()));
				i.putExtras(b);
				startActivity(i);
			} else {
				Toast.makeText(PoiActivity.this, "immagine non disponibile",
						Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * prepares the selected audio from the web and hands it to the media
	 * player service
	 * */
	private class PlayFromWeb extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(ctx, null, null, true, false);
			pd.setContentView(R.layout.progress_dialog_loyout);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// The "audio" tag is used as the data source. prepare() blocks this background
				// thread until the stream is ready.
				String PATH_TO_FILE = poiSelected.tags.get("audio");
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setDataSource(PATH_TO_FILE);
				mediaPlayer.prepare();
				// The state stays stop until onPostExecute marks the track as playing.
				MyMediaPlayerService.stateMediaPlayer = MyMediaPlayerService.stop;
			} catch (Exception e) {
				mediaPlayer.release();
				return false;
			}
			// A player that the watchdog gave up on is never handed on.
			if (isCancelled())
				mediaPlayer.release();
			return true;
		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			if (result) {
				// These static fields are filled before startService, so they describe the new
				// track. State play marks it as playing, and classIDCaller poi marks it as started
				// from this screen.
				MyMediaPlayerService.mediaPlayer = mediaPlayer;
				MyMediaPlayerService.stateMediaPlayer = MyMediaPlayerService.play;
				MyMediaPlayerService.classIDCaller = MyMediaPlayerService.poi;
				MyMediaPlayerService.id = poiSelected.id;
				MyMediaPlayerService.name = poiSelected.tags.get("name");
				Intent intent = new Intent(getApplicationContext(),
						MyMediaPlayerService.class);
				startService(intent);
				playImg.setImageResource(R.drawable.play_ico_sel);
			} else {
				Toast.makeText(ctx, "contenuto non disponibile. riprova!!!",
						Toast.LENGTH_SHORT).show();
				// After a failed preparation the player reference is dropped.
				mediaPlayer = null;
			}
		}
	}
}
