/*
 * Robolectric tests of audio playback, checked through the static state of MyMediaPlayerService.
 * Playback is driven from a POI page, from the media gallery drawer and by simulated phone calls.
 * The service's statics outlive each test, so setUp and endPlayback both reset them, and
 * endPlayback also destroys a service that is still active. Playback takes two steps: a click
 * makes the app start the service, then runStartedService builds that service from the recorded
 * start intent and checks that it plays in the foreground. stopStartedService checks the matching
 * stop request and tears the service down.
 */
package eu.norbevia;

import static adapter.ConstTest.network;
import static eu.norbevia.PoiTest.idle;
import static eu.norbevia.PoiTest.logo;
import static eu.norbevia.PoiTest.onHost;
import static eu.norbevia.PoiTest.poi;
import static eu.norbevia.PoiTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adapter.Const;

import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import services.MyMediaPlayerService;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {

	/**
	 * Toast expected when play is pressed while another track is still running.
	 */
	private static final String BUSY = "una traccia \u00e8 gia in esecuzione. cancellarla prima di avviarne un'altra utilizzando la notifica";
	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<MyMediaPlayerService> service;

	@Before
	public void setUp() {
		// The inline executor finishes AsyncTask work inside the call that started it, so asserts
		// can follow directly without running a background queue.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		network(true, false);
		reset();
	}

	@After
	public void endPlayback() {
		if (service != null && MyMediaPlayerService.IS_ACTIVE)
			service.destroy();
		reset();
	}

	/**
	 * Puts every static of the service back to idle: inactive, stopped, no player, caller set to
	 * poi, and first song.
	 */
	private static void reset() {
		MyMediaPlayerService.IS_ACTIVE = false;
		MyMediaPlayerService.stateMediaPlayer = MyMediaPlayerService.stop;
		MyMediaPlayerService.mediaPlayer = null;
		MyMediaPlayerService.classIDCaller = MyMediaPlayerService.poi;
		MyMediaPlayerService.songPlaying = 0;
	}

	/** Registers the POI's audio URL from the shipped data, as the device would stream it. */
	private void streamable(String id) {
		// Gives the shadow player a 60000 ms track with no preparation delay for this URL.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audioUrl(id)), new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	private String audioUrl(String id) {
		// The audio URL is the POI's "audio" tag in the parsed POI map.
		return Const.getPointOfInterestMap(app.getResources()).get(id).tags.get("audio");
	}

	/** Runs the service that the app started, as the system would. */
	private Notification runStartedService() {
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(MyMediaPlayerService.class.getName(), started.getComponent().getClassName());
		// The controller only calls create(), so onStartCommand is invoked here by hand to check
		// its return value.
		service = Robolectric.buildService(MyMediaPlayerService.class, started).create();
		// a killed process loses the player, so the system is not to restart the service
		assertEquals(Service.START_NOT_STICKY, service.get().onStartCommand(started, 0, 1));
		// Runs the queued preparation and start on the main looper before the asserts.
		idle();
		assertTrue(MyMediaPlayerService.IS_ACTIVE);
		assertTrue(shadowOf(MyMediaPlayerService.mediaPlayer).isReallyPlaying());
		// The foreground notification shows the title and the track name held in the service's
		// static name.
		Notification notification = shadowOf(service.get()).getLastForegroundNotification();
		assertEquals("Percorsi Sonori", shadowOf(notification).getContentTitle());
		assertEquals(MyMediaPlayerService.name, shadowOf(notification).getContentText());
		return notification;
	}

	private void stopStartedService() {
		assertEquals(MyMediaPlayerService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// Kept before destroy, because destroying clears the static player; the released player
		// must then be in the END state.
		MediaPlayer player = MyMediaPlayerService.mediaPlayer;
		service.destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertFalse(MyMediaPlayerService.IS_ACTIVE);
		assertNull(MyMediaPlayerService.mediaPlayer);
	}

	private static int image(View activityOrView, int id) {
		// Resource id the drawable was created from, which tells a selected icon from a plain one.
		return shadowOf(((ImageView) activityOrView.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private PoiActivity playFromPoiPage(String id) throws Exception {
		streamable(id);
		PoiActivity page = onHost(Robolectric.buildActivity(PoiActivity.class, poi(id)).setup().get());
		page.findViewById(R.id.playImage).performClick();
		idle();
		return page;
	}

	@Test
	public void poiPagePlaysPausesResumesAndStopsItsTrack() throws Exception {
		PoiActivity page = playFromPoiPage("1");
		assertEquals(MyMediaPlayerService.play, MyMediaPlayerService.stateMediaPlayer);
		assertEquals(MyMediaPlayerService.poi, MyMediaPlayerService.classIDCaller);
		assertEquals("1", MyMediaPlayerService.id);
		assertEquals("Arco Boccolicchio", MyMediaPlayerService.name);
		// The notification's content intent reopens the POI page with idPoi 1.
		Intent opens = shadowOf(runStartedService().contentIntent).getSavedIntent();
		assertEquals(PoiActivity.class.getName(), opens.getComponent().getClassName());
		assertEquals("1", opens.getStringExtra("idPoi"));
		View screen = page.getWindow().getDecorView();
		assertEquals(R.drawable.play_ico_sel, image(screen, R.id.playImage));

		page.findViewById(R.id.pauseImage).performClick();
		assertEquals(MyMediaPlayerService.pause, MyMediaPlayerService.stateMediaPlayer);
		assertFalse(shadowOf(MyMediaPlayerService.mediaPlayer).isReallyPlaying());
		assertEquals(R.drawable.pausa_ico_sel, image(screen, R.id.pauseImage));
		page.findViewById(R.id.playImage).performClick();
		assertEquals(MyMediaPlayerService.play, MyMediaPlayerService.stateMediaPlayer);
		assertTrue(shadowOf(MyMediaPlayerService.mediaPlayer).isReallyPlaying());

		// A second page pressing play while track 1 runs gets BUSY, starts no service and leaves
		// id 1 current.
		PoiActivity other = playFromPoiPage("2");
		assertEquals(BUSY, ShadowToast.getTextOfLatestToast());
		assertEquals("1", MyMediaPlayerService.id);
		assertNull(shadowOf(app).getNextStartedService());

		page.findViewById(R.id.stopImage).performClick();
		stopStartedService();
		assertEquals(R.drawable.stop_ico_sel, image(screen, R.id.stopImage));
		// After a real one-second sleep and an idle, the stop icon is back to its plain drawable.
		Thread.sleep(1000);
		idle();
		assertEquals(R.drawable.stop_ico, image(screen, R.id.stopImage));
		assertEquals(MyMediaPlayerService.stop, MyMediaPlayerService.stateMediaPlayer);
		other.finish();
	}

	@Test
	public void poiPlayNeedsNetworkAndReportsATrackThatFailsToPrepare() throws Exception {
		// With no connection, play is refused with a toast and nothing starts.
		network(false, false);
		playFromPoiPage("1");
		assertEquals("nessuna connesione internet disponibile", ShadowToast.getTextOfLatestToast());
		network(true, false);
		// Track 3's source is made to throw, so preparing it fails. The page shows a toast and no
		// service is started.
		ShadowMediaPlayer.addException(DataSource.toDataSource(audioUrl("3")), new IOException("unreachable"));
		PoiActivity page = onHost(Robolectric.buildActivity(PoiActivity.class, poi("3")).setup().get());
		page.findViewById(R.id.playImage).performClick();
		idle();
		assertEquals("contenuto non disponibile. riprova!!!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedService());
		assertFalse(MyMediaPlayerService.IS_ACTIVE);
	}

	/**
	 * Fragment currently in content_frame, read after pending work on the looper has run.
	 */
	private Fragment shown(AudioListActivity list) {
		idle();
		return list.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	@Test
	public void mediaDrawerSwitchesGalleriesWithTitleAndKeepsTheLastOnResume() {
		network(false, false);
		ActivityController<AudioListActivity> controller = Robolectric.buildActivity(AudioListActivity.class).setup();
		AudioListActivity list = controller.get();
		assertTrue(shown(list) instanceof AudioGalleryActivity);
		assertEquals("audioguida", list.getSupportActionBar().getTitle());
		DrawerLayout drawer = (DrawerLayout) list.findViewById(R.id.drawer_layout);
		ListView entries = (ListView) list.findViewById(R.id.left_drawer);
		// Drawer entry i matches the gallery class, title and logo at index i of these arrays.
		Class<?>[] galleries = { AudioGalleryActivity.class, PhotoGalleryActivity.class, VideoGalleryActivity.class };
		String[] titles = { "audioguida", "galleria fotografica", "videoteca popolare" };
		int[] logos = { R.drawable.audio_ico, R.drawable.photo_ico, R.drawable.video_ico };
		// The order 1, 2, 0, 1 visits every entry and ends on the photo gallery, which the resume
		// below must keep.
		for (int i : new int[] { 1, 2, 0, 1 }) {
			drawer.openDrawer(GravityCompat.START);
			settle(drawer);
			// While the drawer is open, the action bar shows the drawer's own title instead of the
			// gallery's.
			assertEquals("MEDIAGALLERY", list.getSupportActionBar().getTitle());
			shadowOf(entries).performItemClick(i);
			settle(drawer);
			assertEquals(galleries[i], shown(list).getClass());
			assertEquals(titles[i], list.getSupportActionBar().getTitle());
			assertEquals(logos[i], logo(list));
		}
		controller.pause().resume();
		assertTrue(shown(list) instanceof PhotoGalleryActivity);
		assertEquals("galleria fotografica", list.getSupportActionBar().getTitle());
		assertEquals(R.drawable.photo_ico, logo(list));
	}

	@Test
	public void audioGalleryListsPlaysAndSkipsTracks() throws Exception {
		AudioListActivity list = onHost(Robolectric.buildActivity(AudioListActivity.class).setup().get());
		View gallery = shown(list).getView();
		ListView tracks = (ListView) gallery.findViewById(R.id.catListView);
		TextView current = (TextView) gallery.findViewById(R.id.selected_track_id);
		// There is one row per shipped POI. Row 3 is 4a because the ids run 1, 2, 3, 4a. Row names
		// are lower case with the id in brackets, and the row view has no description.
		assertEquals(43, tracks.getAdapter().getCount());
		View first = tracks.getAdapter().getView(0, null, tracks);
		assertEquals("arco boccolicchio [1]", ((TextView) first.findViewById(R.id.poiName)).getText().toString());
		assertEquals(R.raw.poi1, image(first, R.id.poiIco));
		assertNull(first.findViewById(R.id.poi_desc));
		assertEquals("punto di interesse 4a [4a]", ((Map<?, ?>) tracks.getAdapter().getItem(3)).get("name"));
		assertEquals("Arco Boccolicchio", current.getText().toString());

		// On the first track, back only shows a toast. Next then moves the selection to POI 2.
		gallery.findViewById(R.id.backImg).performClick();
		assertEquals("questa \u00e8 la prima traccia della playlist", ShadowToast.getTextOfLatestToast());
		gallery.findViewById(R.id.nextImg).performClick();
		assertEquals("Castello Svevo Angioino", current.getText().toString());

		streamable("2");
		gallery.findViewById(R.id.playImg).performClick();
		idle();
		assertEquals(MyMediaPlayerService.gallery, MyMediaPlayerService.classIDCaller);
		// songPlaying is the zero-based track index, so POI 2 gives 1.
		assertEquals(1, MyMediaPlayerService.songPlaying);
		Intent opens = shadowOf(runStartedService().contentIntent).getSavedIntent();
		assertEquals(AudioListActivity.class.getName(), opens.getComponent().getClassName());
		gallery.findViewById(R.id.pauseImg).performClick();
		assertEquals(MyMediaPlayerService.pause, MyMediaPlayerService.stateMediaPlayer);
		gallery.findViewById(R.id.playImg).performClick();
		assertEquals(MyMediaPlayerService.play, MyMediaPlayerService.stateMediaPlayer);

		// Next while a track is playing stops the service and moves the selection to the following
		// POI.
		gallery.findViewById(R.id.nextImg).performClick();
		stopStartedService();
		assertEquals("Stadio Miramare", current.getText().toString());

		streamable("42");
		// Row 42 is the last track, POI 42; clicking it selects that track and plays it.
		shadowOf(tracks).performItemClick(42);
		idle();
		assertEquals("Punto di interesse 42", MyMediaPlayerService.name);
		assertEquals("Punto di interesse 42", current.getText().toString());
		runStartedService();
		gallery.findViewById(R.id.stopImg).performClick();
		stopStartedService();
		// On the last track, next only shows a toast.
		gallery.findViewById(R.id.nextImg).performClick();
		assertEquals("questa \u00e8 l'ultima traccia della playlist", ShadowToast.getTextOfLatestToast());

		// While a POI page's track plays, the gallery's back button gets BUSY and its selection
		// stays on POI 42.
		playFromPoiPage("1");
		runStartedService();
		gallery.findViewById(R.id.backImg).performClick();
		assertEquals(BUSY, ShadowToast.getTextOfLatestToast());
		assertEquals("Punto di interesse 42", current.getText().toString());
	}

	/** A call state change, as the device tells it: to the listeners, and by broadcast. */
	private void call(int state) {
		// Sets the call state on the TelephonyManager shadow and also broadcasts the phone state
		// change, so both listeners and receivers see it.
		shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setCallState(state);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		idle();
	}

	@Test
	public void phoneCallsPauseAndResumeThePlayingTrack() throws Exception {
		// With nothing playing, calls leave the player stopped.
		call(TelephonyManager.CALL_STATE_RINGING);
		assertEquals(MyMediaPlayerService.stop, MyMediaPlayerService.stateMediaPlayer);
		call(TelephonyManager.CALL_STATE_IDLE);
		assertEquals(MyMediaPlayerService.stop, MyMediaPlayerService.stateMediaPlayer);

		playFromPoiPage("1");
		runStartedService();
		// Ringing and off-hook pause the track and idle resumes it; states[i] is the expected
		// state after calls[i].
		int[] calls = { TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK,
				TelephonyManager.CALL_STATE_IDLE, TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.CALL_STATE_IDLE };
		int[] states = { MyMediaPlayerService.pause, MyMediaPlayerService.pause, MyMediaPlayerService.play,
				MyMediaPlayerService.pause, MyMediaPlayerService.play };
		for (int i = 0; i < calls.length; i++) {
			call(calls[i]);
			assertEquals(states[i], MyMediaPlayerService.stateMediaPlayer);
			assertEquals(states[i] == MyMediaPlayerService.play, shadowOf(MyMediaPlayerService.mediaPlayer).isReallyPlaying());
		}
	}
}
