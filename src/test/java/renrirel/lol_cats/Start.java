/*
 * Walks the app under Robolectric from the launcher intent to the image screen, with a
 * StandInServer behind the search setting. Along the way it prints the launch text, the page
 * count, whether the wait text shows, and the size of the picture on screen.
 */
package renrirel.lol_cats;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/**
 * Starts the app as Android would, with Robolectric as its host and the stand-in server over the
 * shipped pictures as the web, and prints what its screens show. Not one of the tests: run it with
 * mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		StandInServer server = new StandInServer(new File("src/test/resources/pictures"));
		System.setProperty("lol_cats.search", server.searchTemplate());
		Application app = RuntimeEnvironment.getApplication();

		Activity main = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		TextView text = main.findViewById(R.id.tapTextView);
		System.out.println("Launch screen: " + text.getText());
		text.performClick();

		// The tap left ImageActivity's intent on the application shadow, and that screen is
		// launched the same way as the first.
		Activity images = launch(shadowOf(app).getNextStartedActivity());
		ViewPager pager = ReflectionHelpers.getField(images, "pager");
		// Idles the main looper every 50 ms until the pager has built a page, giving up after 20
		// seconds; one more idle then finishes the pending layout.
		for (long deadline = System.currentTimeMillis() + 20000; pager.getChildCount() == 0 && System.currentTimeMillis() < deadline; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Image screen: " + pager.getAdapter().getCount() + " pages, wait text "
				+ (images.findViewById(R.id.waitTextView).getVisibility() == View.VISIBLE ? "shown" : "gone"));
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// Pages sit side by side and the pager scrolls to the current one, so the page whose
			// left edge equals the scroll offset is the one on screen.
			if (page.getLeft() == pager.getScrollX()) {
				// The picture is the second child of the page's myFrame.
				ImageViewTouch picture = (ImageViewTouch) ((ViewGroup) page.findViewById(R.id.myFrame)).getChildAt(1);
				System.out.println("Current picture: " + picture.getDrawable().getIntrinsicWidth() + "x" + picture.getDrawable().getIntrinsicHeight());
			}
		}
		server.stop();
	}

	private static Activity launch(Intent intent) throws Exception {
		// The component's class name in the intent picks the activity class, and the intent is
		// passed on so the activity receives it.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}
}
