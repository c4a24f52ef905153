/*
 * Runs MainActivity under Robolectric: online, a tap on the text hands over to ImageActivity;
 * offline, the screen says so and takes no tap.
 */
package renrirel.lol_cats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void tappingTheTextOpensTheImageScreen() {
		Application app = RuntimeEnvironment.getApplication();
		// Resolving the launcher intent checks that the manifest makes MainActivity the entry
		// point, and the activity is then built with that same intent.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();

		// performClick runs the click listener directly, with no touch events.
		activity.findViewById(R.id.tapTextView).performClick();

		assertEquals(ImageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.mainProgressBar).getVisibility());
		assertTrue(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
	}

	@Test
	public void offlineShowsNoConnectionAndTakesNoTap() {
		// With no active network, the activity sets its no-connection text and leaves both the
		// text and the image view unclickable.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView text = activity.findViewById(R.id.tapTextView);

		assertEquals("No Internet connection", text.getText().toString());
		assertFalse(text.isClickable());
		assertFalse(activity.findViewById(R.id.goddamnImageView).isClickable());
	}
}
