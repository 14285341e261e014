/*
 * Drives the ad SDK end to end through Lua commands run by Steps against LocalServer, and checks
 * both the requests the SDK sent and the views it put on screen. Each test starts from setUp.
 * launch or started then acts as a fresh process: it nulls the SDK's static singletons and window
 * fields, records mark and launches the game. From that point sent and awaitRequests see only
 * requests received after mark. show(n) makes the Lua call with open set to n, and pump lets
 * simulated time pass so that posted work, services and server replies run. Tests that change the
 * CHANNEL metadata do so before launching.
 */
package com.lanveria.boyaaad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanveria.boyaaad.admanager.AdDataManagement;
import com.lanveria.boyaaad.admanager.AdWallManager;
import com.lanveria.boyaaad.broadcast.DownloadCompleteBroadcastReceiver;
import com.lanveria.boyaaad.dao.DaoFactory;
import com.lanveria.boyaaad.service.FloatWindowService;
import com.lanveria.boyaaad.util.CacheSdcard;
import com.lanveria.boyaaad.util.ImageCache;
import com.lanveria.boyaaad.util.ScreenAdapterUtil;
import com.lanveria.boyaaad.widget.BannerAdView;
import com.lanveria.boyaaad.widget.FloatWindowSmallView;
import com.lanveria.boyaaad.widget.InterstitialAdView;
import com.lanveria.boyaaad.widget.MyWindowManager;
import com.lanveria.boyaaad.widget.SudokuView;
import com.lanveria.launcher.Steps;
import com.lanveria.stub.server.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The ad SDK as Lua's showLanveriaADConfig drives it, against the ad server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {

	private Application app;
	/**
	 * Size of LocalServer.received() at the latest launch; sent skips everything before it, so a
	 * second launch within one test sees only its own requests.
	 */
	private int mark;

	@Before
	public void setUp() throws Exception {
		LocalServer.start();
		// Points the ad server address property at LocalServer's /adserver/ path before anything
		// launches.
		System.setProperty("lanveria.ad.server", LocalServer.url("/adserver/"));
		// downLoadHashMap is static, and one test asserts its exact values and its emptiness, so
		// entries from an earlier test are removed first.
		DownloadCompleteBroadcastReceiver.downLoadHashMap.clear();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void startsOnceWithTheChannelCredentials() throws Exception {
		started();
		awaitRequests("/adserver/report/install", 1);
		// Two open 0 calls after start-up must not lead to a second init request, hence exactly
		// one below.
		show(0);
		show(0);
		assertEquals(1, sent("/adserver/init").size());
		assertTrue(sent("/adserver/init").get(0).bodyText().contains("app_key=cdd01&app_sec=k3y01&channel=cdd01"));
		assertTrue(sent("/adserver/ads").get(0).bodyText().contains("ad_types=1%2C2%2C3"));
		AdDataManagement ad = AdDataManagement.getInstance();
		// With open 0, all three states are NROMAL and neither the banner nor the interstitial
		// view is on screen.
		assertEquals(AdDataManagement.NROMAL, ad.getAppWallState());
		assertEquals(AdDataManagement.NROMAL, ad.getAppInterstitialState());
		assertEquals(AdDataManagement.NROMAL, ad.getAppBannerState());
		assertNull(Steps.shown(BannerAdView.class));
		assertNull(Steps.shown(InterstitialAdView.class));
	}

	@Test
	public void floatingButtonOpensTheWallAndReportsExposure() throws Exception {
		GridView grid = openWall();
		assertEquals(4, grid.getAdapter().getCount());
		// Opening the wall sends one exposure event report whose body contains both 101 and 104.
		awaitRequests("/adserver/report/event", 1);
		String report = sent("/adserver/report/event").get(0).bodyText();
		assertTrue(report.contains("event_type=exposure"));
		assertTrue(report.contains("101") && report.contains("104"));
		// open 0 afterwards takes both the floating button and the wall off screen.
		show(0);
		assertNull(Steps.shown(FloatWindowSmallView.class));
		assertNull(Steps.shown(SudokuView.class));
	}

	@Test
	public void wallAdOpensItsLinkOrDownloadsItsApp() throws Exception {
		GridView grid = openWall();
		// Item 1 opens a link: the click starts an ACTION_VIEW intent whose URL goes through the
		// server's click report path.
		grid.performItemClick(null, 1, 1);
		Steps.settle();
		Intent browse = Steps.started().get(Steps.started().size() - 1);
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertTrue(browse.getDataString().startsWith(LocalServer.url("/adserver/report/click?")));

		// Item 0 is an app: the click queues one DownloadManager request, records its id under the
		// name WallGame1, and sends a click event as the second event report.
		grid.performItemClick(null, 0, 0);
		ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(1, downloads.getRequestCount());
		assertEquals(Arrays.asList("WallGame1"), new ArrayList<String>(DownloadCompleteBroadcastReceiver.downLoadHashMap.values()));
		awaitRequests("/adserver/report/event", 2);
		assertTrue(sent("/adserver/report/event").get(1).bodyText().contains("event_type=click"));
		long id = DownloadCompleteBroadcastReceiver.downLoadHashMap.keySet().iterator().next();
		// Simulates DownloadManager finishing that id; the receiver then drops the entry, leaving
		// the map empty.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		Steps.settle();
		assertTrue(DownloadCompleteBroadcastReceiver.downLoadHashMap.isEmpty());
	}

	@Test
	public void bannerShowsTheSlideshowAndItsButtonsAnswer() throws Exception {
		started();
		show(3);
		BannerAdView banner = Steps.shown(BannerAdView.class);
		assertNotNull(banner);
		// The banner's Gallery holds three posters, and showing it reports an event containing
		// 301.
		assertEquals(3, ((Gallery) banner.findViewById(R.id.bsg_poster)).getAdapter().getCount());
		awaitRequests("/adserver/report/event", 1);
		assertTrue(sent("/adserver/report/event").get(0).bodyText().contains("301"));
		// Asked again while it shows, the same banner stays up alone.
		show(3);
		// Continue removes the banner but leaves the activity running, while exit below finishes
		// the front activity.
		banner.findViewById(R.id.btn_ad_banner_continue).performClick();
		Steps.settle();
		assertNull(Steps.shown(BannerAdView.class));
		assertFalse(Steps.front().isFinishing());
		show(3);
		Steps.shown(BannerAdView.class).findViewById(R.id.btn_ad_banner_exit).performClick();
		assertTrue(Steps.front().isFinishing());
	}

	@Test
	public void interstitialShowsTheCachedAdImage() throws Exception {
		started();
		show(2);
		InterstitialAdView view = Steps.shown(InterstitialAdView.class);
		ImageView image = (ImageView) view.findViewById(R.id.image_interstitial_ad);
		// The image arrives asynchronously, so this polls up to 50 times 200 ms, 10 s of simulated
		// time, until the drawable holds the 320-pixel-wide bitmap.
		for (int i = 0; i < 50 && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() != 320; i++) {
			pump(200);
		}
		assertEquals(320, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		assertTrue(view.findViewById(R.id.btn_interstitial_exit).isShown());
		assertFalse(view.findViewById(R.id.interstitial_error_tv).isShown());
	}

	@Test
	public void interstitialWithoutAnAdShowsItsErrorText() throws Exception {
		// Under this channel the test expects no interstitial ad, so the view shows the no-ad tip
		// instead of an image.
		channel("cdd02-k3y02");
		started();
		show(2);
		TextView error = (TextView) Steps.shown(InterstitialAdView.class).findViewById(R.id.interstitial_error_tv);
		assertTrue(error.isShown());
		assertEquals(app.getString(R.string.lanveria_ad_no_ad_tip), error.getText().toString());
	}

	@Test
	public void failedReportsAreKeptAndSentAtTheNextStartInstallOnce() throws Exception {
		started();
		awaitRequests("/adserver/report/install", 1);
		// With the server down, the exposure report from show(3) fails; the loop waits until that
		// event lands in the local event store.
		LocalServer.stop();
		try {
			show(3);
			for (int i = 0; i < 50 && DaoFactory.getLocalEventDao().getAllLocalReportEntityList("exposure").isEmpty(); i++) {
				pump(200);
			}
		} finally {
			// Restarted in finally so the rest of the test still has a server even if the wait
			// above fails.
			LocalServer.start();
		}
		assertEquals(1, DaoFactory.getLocalEventDao().getAllLocalReportEntityList("exposure").size());
		// A second started() is a new process with a new mark, so only its requests count: the
		// stored event goes out as a batch with its event_time, the store empties, and the install
		// report is not sent again.
		started();
		awaitRequests("/adserver/report/batch", 1);
		String batch = sent("/adserver/report/batch").get(0).bodyText();
		assertTrue(batch.contains("event_type=exposure") && batch.contains("event_time"));
		pump(500);
		assertTrue(DaoFactory.getLocalEventDao().getAllLocalReportEntityList("exposure").isEmpty());
		assertTrue(sent("/adserver/report/install").isEmpty());
	}

	@Test
	public void adsOffLeaveEveryStateErrorAndShowNothing() throws Exception {
		channel("cdd03-k3y03");
		// launch rather than started, since with ads off no /adserver/ads request ever comes.
		launch();
		awaitRequests("/adserver/init", 1);
		pump(500);
		show(1);
		show(2);
		show(3);
		pump(1000);
		AdDataManagement ad = AdDataManagement.getInstance();
		assertEquals(AdDataManagement.ERROR, ad.getAppWallState());
		assertEquals(AdDataManagement.ERROR, ad.getAppInterstitialState());
		assertEquals(AdDataManagement.ERROR, ad.getAppBannerState());
		assertTrue(sent("/adserver/ads").isEmpty());
		assertNull(Steps.shown(FloatWindowSmallView.class));
		assertNull(Steps.shown(InterstitialAdView.class));
		assertNull(Steps.shown(BannerAdView.class));
	}

	/** A load of one address from memory, on the instance whose download of another is finishing. */
	@Test
	public void imageCacheGivesTheImageOfTheAddressAskedFor() throws Exception {
		String banner = LocalServer.url("/ad/img/banner1.png");
		String wall = LocalServer.url("/ad/img/wall1.png");
		ScreenAdapterUtil.init(app.getResources().getDisplayMetrics());
		final ImageCache cache = new ImageCache();
		cache.clearCache();
		// The wall image has no cached file, so loading it below must download on another thread;
		// the banner file is copied in so the first banner load reads it from disk.
		new File(CacheSdcard.IMAGE_PATH + CacheSdcard.getIMageName(wall) + ".png").delete();
		new File(CacheSdcard.IMAGE_PATH).mkdirs();
		Files.copy(new File(LocalServer.dataDir(), "ad/img/banner1.png").toPath(),
				new File(CacheSdcard.IMAGE_PATH + CacheSdcard.getIMageName(banner) + ".png").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		// This first banner load comes from the copied file; the second load below is the memory
		// lookup under test.
		assertEquals(320, cache.loadBitmap(banner, 0, false).getWidth());
		// The banner's memory lookup waits, at its log line, for the wall's download thread to finish.
		final Thread caller = Thread.currentThread();
		final Thread[] downloader = new Thread[1];
		final boolean[] waited = new boolean[1];
		final CountDownLatch downloaded = new CountDownLatch(1);
		// ShadowLog prints every log line to this stream, so overriding println lets the test
		// pause the calling thread at a chosen log line.
		PrintStream old = ShadowLog.stream;
		ShadowLog.stream = new PrintStream(System.out) {
			@Override
			public void println(String line) {
				// A line tagged AsyncLoaderImage from any thread other than the caller comes from
				// the download thread; that thread is recorded and the latch is released.
				if (line.contains("AsyncLoaderImage") && Thread.currentThread() != caller) {
					downloader[0] = Thread.currentThread();
					downloaded.countDown();
				} else if (line.contains("AsyncLoaderImage") && !waited[0]) {
					waited[0] = true;
					try {
						assertTrue(downloaded.await(10, TimeUnit.SECONDS));
						downloader[0].join(10000);
					} catch (InterruptedException e) {
						throw new AssertionError(e);
					}
				}
			}
		};
		try {
			cache.loadBitmap(wall, 0, true);
			Bitmap got = cache.loadBitmap(banner, 0, false);
			// The download thread has ended before the banner's result returns, and that result is
			// still the 320-wide banner.
			assertFalse(downloader[0].isAlive());
			assertEquals(320, got.getWidth());
		} finally {
			// Restored so later tests log normally.
			ShadowLog.stream = old;
		}
	}

	/** Lua: showLanveriaADConfig {"open":n}. */
	private void show(int open) {
		// Across these tests open 1 brings up the floating wall button, 2 the interstitial and 3
		// the banner, while 0 takes them down; the 200 ms pump lets the call's posted work run.
		Steps.run("set showLanveriaADConfig showLanveriaADConfig_parm {\"open\":" + open + "}");
		Steps.run("call showLanveriaADConfig");
		pump(200);
	}

	/** Android starts the game in a new process; the SDK starts with it. */
	private void launch() throws Exception {
		newProcess();
		// mark is taken after newProcess but before the launch, so the start-up requests of this
		// launch are counted.
		mark = LocalServer.received().size();
		Steps.launch();
	}

	/** Launched, and the ads arrived. */
	private void started() throws Exception {
		launch();
		// Once the ads request has arrived, 500 ms lets its reply be handled before the test goes
		// on.
		awaitRequests("/adserver/ads", 1);
		pump(500);
	}

	/** The game as built for another channel (its CHANNEL metadata). */
	private void channel(String channel) {
		// Edits the installed package info's metadata in place; the tests call this before
		// launching.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString("CHANNEL", channel);
	}

	private GridView openWall() throws Exception {
		started();
		show(1);
		// 1000 ms lets FloatWindowService start and add the floating button.
		pump(1000);
		FloatWindowSmallView button = Steps.shown(FloatWindowSmallView.class);
		assertNotNull(button);
		long t = SystemClock.uptimeMillis();
		// A down and then an up at (5, 5), 50 ms apart, make a tap on the floating button, which
		// opens the SudokuView wall.
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		pump(200);
		return (GridView) Steps.shown(SudokuView.class).findViewById(R.id.gv_app);
	}

	/** Lets time pass; Android starts the services asked for (FloatWindowService). */
	private void pump(int ms) {
		Steps.run("wait " + ms);
	}

	private void awaitRequests(String path, int n) {
		// At most 50 pumps of 200 ms, 10 s simulated; the final check wants exactly n, so
		// awaitRequests(path, 1) also fails if two requests arrived.
		for (int i = 0; i < 50 && sent(path).size() < n; i++) {
			pump(200);
		}
		assertEquals(path, n, sent(path).size());
	}

	private List<LocalServer.Request> sent(String path) {
		List<LocalServer.Request> all = LocalServer.received();
		List<LocalServer.Request> out = new ArrayList<LocalServer.Request>();
		for (LocalServer.Request r : all.subList(mark, all.size())) {
			if (r.path.equals(path)) {
				out.add(r);
			}
		}
		return out;
	}


	/** A new process: the SDK's singletons and windows are gone. */
	private static void newProcess() throws Exception {
		// Nulling these static fields makes the next launch build the singletons and windows
		// afresh.
		forget(AdDataManagement.class, "uniqueInstance");
		forget(AdWallManager.class, "uniqueInstance");
		forget(MyWindowManager.class, "smallWindow");
		forget(MyWindowManager.class, "sidebarWindow");
	}

	private static void forget(Class<?> c, String field) throws Exception {
		Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		// Works for static fields only: the receiver is null, and a non-static field would throw.
		f.set(null, null);
	}
}
