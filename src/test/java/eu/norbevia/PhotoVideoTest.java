/*
 * Robolectric tests of photo download and display on a POI page and in the multimedia tabs, and of
 * the video list. A local HttpServer answers every path with one 2048x1536 JPEG, or with 404 when
 * the path ends with missing, and logs each path it is asked for. HTTP requests reach it because
 * setUp points the JVM's proxy properties at it. AsyncTasks go to a paused executor, so downloads
 * run only when download() flushes the looper, runs the queued background work and flushes again
 * to deliver the results.
 */
package eu.norbevia;

import static adapter.ConstTest.network;
import static eu.norbevia.PoiTest.idle;
import static eu.norbevia.PoiTest.onHost;
import static eu.norbevia.PoiTest.poi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adapter.HorizontalListView;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import services.MyMediaPlayerService;

@RunWith(RobolectricTestRunner.class)
public class PhotoVideoTest {

	private HttpServer server;
	private final List<String> requested = new ArrayList<String>();
	private final PausedExecutorService background = new PausedExecutorService();
	private byte[] photo;
	/**
	 * Path suffix that the server answers with 404. "none" ends no photo name, so every request is
	 * served.
	 */
	private String missing = "none";

	/** A local server stands for the photo host: the JVM reaches it as its HTTP proxy. */
	@Before
	public void setUp() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(background);
		network(true, false);
		// a photo of a camera's size
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Its 2048 width is what assertShowsThePhoto checks on the decoded bitmap.
		ImageIO.write(new BufferedImage(2048, 1536, BufferedImage.TYPE_INT_RGB), "jpg", bytes);
		photo = bytes.toByteArray();
		// Port 0 lets the system choose a free port, which is read back below for the proxy
		// setting.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			requested.add(path);
			boolean found = !path.endsWith(missing);
			exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
			// A length of -1 sends the 404 with no body.
			exchange.sendResponseHeaders(found ? 200 : 404, found ? photo.length : -1);
			try (OutputStream out = exchange.getResponseBody()) {
				if (found)
					out.write(photo);
			}
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@After
	public void tearDown() {
		// Stops the server and clears the proxy, so later tests connect directly.
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		MyMediaPlayerService.IS_ACTIVE = false;
	}

	private void download() {
		idle();
		background.runAll();
		idle();
	}

	/**
	 * The image OnlyImageActivity shows for the intent it was opened with. The intent keeps to the
	 * few KB that Android's guide allows data sent with an intent: more can fail its binder call.
	 */
	private void assertShowsThePhoto(Intent opened) {
		assertEquals(OnlyImageActivity.class.getName(), opened.getComponent().getClassName());
		Parcel parcel = Parcel.obtain();
		opened.writeToParcel(parcel, 0);
		// The intent must carry a path, not the picture, so its parcel stays under 4096 bytes.
		assertTrue(parcel.dataSize() + " bytes", parcel.dataSize() < 4096);
		parcel.recycle();
		Activity image = Robolectric.buildActivity(OnlyImageActivity.class, opened).setup().get();
		// OnlyImageActivity's content view is one ImageView, the first child of the content frame.
		ImageView view = (ImageView) ((android.view.ViewGroup) image.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(2048, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void poiThumbnailDownloadsItsPhotoAndShowsIt() throws Exception {
		PoiActivity page = onHost(Robolectric.buildActivity(PoiActivity.class, poi("1")).setup().get());
		HorizontalListView thumbnails = (HorizontalListView) page.findViewById(R.id.imageGallery);
		idle();
		// Thumbnail 1 fetches poi1_1.jpg, the only request so far.
		thumbnails.getChildAt(1).performClick();
		download();
		assertEquals("[/foto/poi1_1.jpg]", requested.toString());
		assertShowsThePhoto(shadowOf(page).getNextStartedActivity());

		// When thumbnail 0's file returns 404, a toast is shown and no activity opens.
		missing = "poi1_0.jpg";
		thumbnails.getChildAt(0).performClick();
		download();
		assertEquals("immagine non disponibile", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(page).getNextStartedActivity());

		// When offline, the click shows a toast at once and makes no request.
		network(false, false);
		thumbnails.getChildAt(0).performClick();
		assertEquals("nessuna connesione internet disponibile", ShadowToast.getTextOfLatestToast());

		network(true, false);
		// POI 4b's first thumbnail sends no request, so the count stays at 2, and it opens
		// nothing.
		page = Robolectric.buildActivity(PoiActivity.class, poi("4b")).setup().get();
		idle();
		((HorizontalListView) page.findViewById(R.id.imageGallery)).getChildAt(0).performClick();
		download();
		assertEquals(2, requested.size());
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	/** Whether the page shows a downloaded photo rather than its placeholder. */
	private static boolean loaded(ViewPager pager, int page) {
		// Pages are found by their position tag; photo_non_disp is the placeholder drawable.
		return shadowOf(((ImageView) pager.findViewWithTag(page)).getDrawable()).getCreatedFromResId() != R.drawable.photo_non_disp;
	}

	@Test
	public void photoGalleryLoadsTheSelectedPageAndOpensIt() throws Exception {
		TabCategory tabs = Robolectric.buildActivity(TabCategory.class,
				new Intent().putExtra("subject", "multimedia")).setup().get();
		FragmentTabHost host = (FragmentTabHost) tabs.findViewById(android.R.id.tabhost);
		// Tab 1 holds the photo gallery, whose fragment is tagged "photo".
		host.setCurrentTab(1);
		download();
		View gallery = tabs.getSupportFragmentManager().findFragmentByTag("photo").getView();
		HorizontalListView thumbnails = (HorizontalListView) gallery.findViewById(R.id.imageGallery);
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.ImageButton01);
		assertEquals(9, thumbnails.getAdapter().getCount());
		assertEquals(9, pager.getAdapter().getCount());
		// Opening the gallery fetches only the first page's photo.
		assertEquals(1, requested.size());
		assertTrue(loaded(pager, 0));

		// Every .jpg now returns 404. Selecting thumbnail 1 still moves the pager to page 1, shows
		// a toast and leaves the placeholder.
		missing = ".jpg";
		thumbnails.getChildAt(1).performClick();
		download();
		assertEquals(1, pager.getCurrentItem());
		assertEquals("immagine non disponibile. riprova", ShadowToast.getTextOfLatestToast());
		assertTrue(!loaded(pager, 1));
		// the photo loaded before still opens
		pager.findViewWithTag(0).performClick();
		assertShowsThePhoto(shadowOf(tabs).getNextStartedActivity());

		missing = "none";
		thumbnails.getChildAt(1).performClick();
		download();
		// The retry, with files served again, is the third request; page 1 then shows its photo
		// and opens too.
		assertEquals(3, requested.size());
		assertTrue(loaded(pager, 1));
		pager.findViewWithTag(1).performClick();
		assertShowsThePhoto(shadowOf(tabs).getNextStartedActivity());
	}

	@Test
	public void videoGalleryOpensTheRowsVideoOrSaysWhyNot() {
		ActivityController<TabCategory> controller = Robolectric.buildActivity(TabCategory.class,
				new Intent().putExtra("subject", "multimedia")).setup();
		TabCategory tabs = controller.get();
		FragmentTabHost host = (FragmentTabHost) tabs.findViewById(android.R.id.tabhost);
		host.setCurrentTab(2);
		idle();
		ListView videos = (ListView) tabs.getSupportFragmentManager().findFragmentByTag("video").getView()
				.findViewById(R.id.catListView);
		// Eight video rows. Row 7's title, description and video_8 icon come from the list's data.
		assertEquals(8, videos.getAdapter().getCount());
		Map<?, ?> row = (Map<?, ?>) videos.getAdapter().getItem(7);
		assertEquals("sig.ra Donati", row.get("title"));
		assertTrue(row.get("desc").toString().startsWith("Estratto dell'intervista alla signora Donati"));
		assertEquals(tabs.getResources().getIdentifier("video_8", "drawable", "eu.norbevia"), row.get("ico"));

		shadowOf(videos).performItemClick(7);
		Intent video = shadowOf(tabs).getNextStartedActivity();
		// A row click opens the row's video address with ACTION_VIEW.
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("http://www.youtube.com/watch?v=0N72Ola0gvA", video.getDataString());
		// While the audio service is flagged active, a video is refused with a toast. When
		// offline, another toast is shown, and neither case starts an activity.
		MyMediaPlayerService.IS_ACTIVE = true;
		shadowOf(videos).performItemClick(0);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("è in esecuzione l'audioguida"));
		network(false, false);
		shadowOf(videos).performItemClick(0);
		assertEquals("nessuna connesione internet disponibile", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(tabs).getNextStartedActivity());

		// A full stop and restart keeps the video tab selected. Switching to tab 0 then shows the
		// audio gallery fragment.
		controller.pause().stop().restart().start().resume().postResume();
		assertEquals(2, host.getCurrentTab());
		host.setCurrentTab(0);
		idle();
		assertTrue(tabs.getSupportFragmentManager().findFragmentByTag("audio") instanceof AudioGalleryActivity);
	}
}
