/*
 * Runs ImageActivity under Robolectric against a StandInServer whose search page lists the shipped
 * pictures, and idles the main looper until four of them are downloaded and cached. Each test then
 * checks one behaviour: browsing and paging, the offline message, saving, wallpaper, sharing,
 * rating, or the back key's rate dialog. Menu items are clicked through the activity's Robolectric
 * shadow. Started activities, toasts, dialogs and log lines are read back from Robolectric's
 * shadows.
 */
package renrirel.lol_cats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.internal.os.BackgroundThread;

import it.sephiroth.android.library.imagezoom.CustomViewPager;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ImageActivityTest {

	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new StandInServer(new File("src/test/resources/pictures"));
		System.setProperty("lol_cats.search", server.searchTemplate());
	}

	/** The search setting stays on the stopped stand-in, so no late task reaches the real search. */
	@AfterClass
	public static void stopServer() throws InterruptedException {
		AdCreatorTest.finishBackgroundWork();
		server.stop();
	}

	/** Starts the image screen and runs the main looper until the four pictures are cached. */
	static ImageActivity browse() throws InterruptedException {
		ImageActivity activity = Robolectric.buildActivity(ImageActivity.class).setup().get();
		// At least four, because loading goes on after the first pictures arrive.
		idleUntil(() -> activity.bitmapUrls.size() >= 4);
		return activity;
	}

	/** Runs the main looper until the condition holds, for at most 20 seconds. */
	private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		// Gives up silently at the deadline, leaving the caller's own asserts to fail; the 20 ms
		// sleep lets background downloads post their results before the next idle.
		for (long deadline = System.currentTimeMillis() + 20000; !condition.getAsBoolean() && System.currentTimeMillis() < deadline; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static SharedPreferences rateSettings() {
		// The rateUs flag lives in this preferences file; mode 0 is private.
		return RuntimeEnvironment.getApplication().getSharedPreferences("RateSharedPrefs", 0);
	}

	@Test
	public void browsingShowsTheSearchResultsFromTheCache() throws Exception {
		ImageActivity activity = browse();

		assertTrue(activity.bitmapUrls.size() >= 4);
		// Each picture is cached under its index in bitmapUrls, counting from 0.
		assertTrue(activity.bitmapUrls.get(0).startsWith("http://127.0.0.1:" + server.port() + "/pictures/cat"));
		for (int i = 0; i < activity.bitmapUrls.size(); i++) {
			assertTrue(new File(activity.getCacheDir(), Integer.toString(i)).isFile());
		}
		assertEquals(View.GONE, activity.findViewById(R.id.waitTextView).getVisibility());
		CustomViewPager pager = ReflectionHelpers.getField(activity, "pager");
		assertEquals(activity.bitmapUrls.size(), pager.getAdapter().getCount());
		assertTrue(pager.getChildCount() > 0);
		// On the last page, once laid out, the page that the next download brings is built when it arrives.
		do {
			// The jump may not take effect before layout, so it is retried after each idle until
			// the last page is current.
			pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
			shadowOf(Looper.getMainLooper()).idle();
		} while (pager.getCurrentItem() < pager.getAdapter().getCount() - 1);
		int pages = pager.getAdapter().getCount();
		idleUntil(() -> activity.bitmapUrls.size() > pages);
		// The pager keeps the current page and one page on each side, so the previous page plus
		// the newly built next page make three.
		assertEquals(3, pager.getChildCount());
		// AdView logs each loadAd call and FlurryAgent logs each event, so these logs show that an
		// ad was requested and a picture display was recorded.
		assertFalse(ShadowLog.getLogsForTag("AdView").isEmpty());
		assertTrue(ShadowLog.getLogsForTag("FlurryAgent").stream().anyMatch(log -> log.msg.equals("logEvent ImageDisplayed")));
	}

	@Test
	public void offlineBrowsingSaysLoadingFailed() {
		// With no active network the activity shows its failure text and toast and starts no
		// download.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		ImageActivity activity = Robolectric.buildActivity(ImageActivity.class).setup().get();

		// The toast text is matched exactly as the activity writes it.
		assertEquals("Loading Failed - Check Internet", ((TextView) activity.findViewById(R.id.waitTextView)).getText().toString());
		assertEquals("Services not avaliable Yet. Please restart the Application", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.bitmapUrls.isEmpty());
	}

	@Test
	public void saveImageWritesTheNextFreeName() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "LOLCats");
		folder.mkdirs();
		// Cats_1.jpeg is taken before browsing starts, so the save has to pick another name.
		new File(folder, "Cats_1.jpeg").createNewFile();
		ImageActivity activity = browse();
		// Back on the first page, which the pager kept, so no page is built on the way.
		CustomViewPager pager = ReflectionHelpers.getField(activity, "pager");
		pager.setCurrentItem(1, false);
		pager.setCurrentItem(0, false);

		shadowOf(activity).clickMenuItem(R.id.menuSaveImage);

		// The saved file is matched to cache file 0, the first page's picture, by its decoded
		// width.
		assertEquals(BitmapFactory.decodeFile(new File(activity.getCacheDir(), "0").getPath()).getWidth(),
				BitmapFactory.decodeFile(new File(folder, "Cats_31.jpeg").getPath()).getWidth());
		// The media scanner works on the background thread and logs each file it is handed.
		shadowOf(BackgroundThread.getHandler().getLooper()).idle();
		assertTrue(ShadowLog.getLogsForTag("MediaScannerConnection").stream().anyMatch(log -> log.msg.contains("LOLCats/Cats_31.jpeg")));
		assertEquals("Find your image in the gallery!", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Robolectric 4.18.1's own WallpaperManager shadow names a class that SDK 35 lacks, so this one
	 * takes its place and keeps the wallpaper it is given.
	 */
	@Implements(WallpaperManager.class)
	public static class WallpaperShadow {
		/**
		 * Static so the test can read the bitmap that the activity handed to WallpaperManager;
		 * only setBitmap writes it.
		 */
		static Bitmap wallpaper;

		@Implementation
		protected void setBitmap(Bitmap bitmap) {
			wallpaper = bitmap;
		}
	}

	@Test
	@Config(shadows = WallpaperShadow.class)
	public void wallpaperSetsAndSavesThePicture() throws Exception {
		ImageActivity activity = browse();

		shadowOf(activity).clickMenuItem(R.id.menuWallpaper);

		// The wallpaper is the current picture, 160 pixels wide, and setting it also saves a copy
		// as Cats_0.jpeg.
		assertEquals(160, WallpaperShadow.wallpaper.getWidth());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "LOLCats/Cats_0.jpeg").isFile());
	}

	@Test
	public void shareOpensAChooserWithThePictureAndItsLink() throws Exception {
		ImageActivity activity = browse();

		shadowOf(activity).clickMenuItem(R.id.menuShare);

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the share intent, which carries the current picture's address appended
		// to a share page address as text, and the picture itself as a stream.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://www.catshare.example/lolcats.php?src=" + activity.bitmapUrls.get(0), share.getStringExtra(Intent.EXTRA_TEXT));
		assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void rateUsOpensTheMarketAndStoresTheFlag() throws Exception {
		ImageActivity activity = browse();

		shadowOf(activity).clickMenuItem(R.id.menuRateUs);

		assertEquals("market://details?id=renrirel.lol_cats", shadowOf(activity).getNextStartedActivity().getDataString());
		// Rating from the menu stores the same flag that stops the back-key dialog.
		assertTrue(rateSettings().getBoolean("rateUs", false));
	}

	@Test
	public void moreAppsOpensTheDevelopersPage() throws Exception {
		ImageActivity activity = browse();

		shadowOf(activity).clickMenuItem(R.id.menuRenrirel);

		assertEquals("https://play.google.com/store/apps/developer?id=Renrirel.com", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void backShowsTheRateDialogUntilRated() throws Exception {
		ImageActivity activity = browse();
		// While rateUs is unset, the back key opens the rate dialog.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		dialog.findViewById(R.id.remindLaterBtn).performClick();
		assertTrue(activity.isFinishing());
		// Leaving through either button empties the cache folder.
		assertEquals(0, activity.getCacheDir().list().length);
		assertFalse(rateSettings().getBoolean("rateUs", false));

		// Each browse() builds a fresh activity and refills the cache.
		activity = browse();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.rateClick).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(0, activity.getCacheDir().list().length);
		assertTrue(rateSettings().getBoolean("rateUs", false));
		assertEquals("https://play.google.com/store/apps/details?id=renrirel.lol_cats", shadowOf(activity).getNextStartedActivity().getDataString());

		// Clears the record of the latest dialog, so null below means no dialog opened on this
		// back press.
		ShadowDialog.reset();
		activity = browse();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNull(ShadowDialog.getLatestDialog());
	}
}
