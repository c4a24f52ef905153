/*
 * Tests AdCreator, its single and multi ads, and Device against a StandInServer that answers as
 * the ad server through the HTTP proxy settings. Each test writes its ad lines to a temporary
 * folder, starts the server over it and builds an AdCreator. It then starts a load and waits on
 * AsyncTask's serial executor before reading the ads. The Android id is fixed so that hashed game
 * links can be compared.
 */
package renrirel.lol_cats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdCreatorTest {

	/** SHA-1 of the Android id "abc", in hex. */
	private static final String HASHED_ID = "a9993e364706816aba3e25717850c26c9cd0d89d";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private StandInServer server;
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
	}

	@After
	public void tearDown() throws InterruptedException {
		// Handing out an ad starts a refill: it runs out before the stand-in goes.
		finishBackgroundWork();
		if (server != null) {
			server.stop();
		}
		// Cleared so that later tests connect directly rather than through a stopped server.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** An AdCreator whose ad address reaches the stand-in, serving these ad lines and one banner. */
	private AdCreator adCreatorServing(String... adLines) throws Exception {
		// An ad line's banner field can name cat0.png under /pictures/ on the server.
		Files.copy(new File("src/test/resources/pictures/cat0.png").toPath(), new File(folder.getRoot(), "cat0.png").toPath());
		Files.write(new File(folder.getRoot(), "ads.txt").toPath(), Arrays.asList(adLines));
		server = new StandInServer(folder.getRoot());
		// With the proxy set, plain HTTP requests for the ad address reach the loopback server,
		// which answers /content/ paths with the ads.txt fields as anchors.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(server.port()));
		return new AdCreator(new Device(activity));
	}

	/** Waits for the ad task and then for the banner task that it queues behind it. */
	static void finishBackgroundWork() throws InterruptedException {
		// The serial executor runs tasks one at a time in queue order. A countdown queued behind
		// the ad task therefore runs only after it, and the second countdown waits for the banner
		// task that the ad task queued. Each wait fails the test after 20 seconds.
		for (int i = 0; i < 2; i++) {
			CountDownLatch done = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			assertTrue(done.await(20, TimeUnit.SECONDS));
		}
	}

	@Test
	public void fullScreenAdThatFitsIsHandedOutWithItsBannerAndHashedGameLink() throws Exception {
		// Flag 1 appends the hashed id to the game link, and device type 1 keeps the ad on this
		// phone; 160 is the width of cat0.png.
		AdCreator adCreator = adCreatorServing("--host--/pictures/cat0.png http://affiliate.example/1 http://games.example/1?id= 1 1");
		adCreator.preLoadAd();
		finishBackgroundWork();

		Ad ad = adCreator.getFullScreenAd();
		assertTrue(ad.isFullScreen());
		assertEquals("http://affiliate.example/1", ad.getAffiliateLink());
		assertEquals("http://games.example/1?id=" + HASHED_ID, ad.getGameLink());
		assertEquals(160, ad.getBanner().getWidth());
	}

	@Test
	public void tabletAdIsDroppedOnAPhone() throws Exception {
		// Device type 2 on the default phone device drops the ad, so no full screen ad is left.
		AdCreator adCreator = adCreatorServing("--host--/pictures/cat0.png http://affiliate.example/1 http://games.example/1 0 2");
		adCreator.preLoadAd();
		finishBackgroundWork();

		assertFalse(adCreator.hasAvailableFullScreenAds());
	}

	@Test
	public void multiAdAnswersItsFourAdsByIndex() throws Exception {
		// The first banner names a missing file, so its download gets a 404 and that banner stays
		// null while its other fields are still read.
		AdCreator adCreator = adCreatorServing(
				"--host--/pictures/missing.png http://affiliate.example/0 http://games.example/0?id= 1 0",
				"--host--/pictures/cat0.png http://affiliate.example/1 http://games.example/1 0 1",
				"--host--/pictures/cat0.png http://affiliate.example/2 http://games.example/2 0 2",
				"--host--/pictures/cat0.png http://affiliate.example/3 http://games.example/3 0 0");
		adCreator.preLoadMultiAd();
		finishBackgroundWork();

		Ad ad = adCreator.getMultiAd();
		assertEquals("http://games.example/0?id=" + HASHED_ID, ad.getGameLink(0));
		assertEquals("http://games.example/3", ad.getGameLink(3));
		assertEquals("http://affiliate.example/2", ad.getAffiliateLink(2));
		assertNull(ad.getBanner(0));
		assertEquals(160, ad.getBanner(3).getWidth());
	}

	@Test
	public void unreachableAdPageGivesNoMultiAd() throws Exception {
		AdCreator adCreator = adCreatorServing();
		// Stopped before loading, so the ad page request fails and no multi ad is built.
		server.stop();
		adCreator.preLoadMultiAd();
		finishBackgroundWork();

		assertNull(adCreator.getMultiAd());
	}

	@Test
	public void deviceWithoutTelephonyIsATablet() throws Exception {
		assertFalse(new Device(activity).isTablet());

		// Each Device is new, so it reads the phone type set just before it.
		shadowOf(activity.getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		assertTrue(new Device(activity).isTablet());
	}
}
