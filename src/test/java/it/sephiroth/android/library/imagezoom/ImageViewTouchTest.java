/*
 * Drives ImageViewTouch with synthetic double taps under Robolectric and checks that zooming in
 * turns the linked pager's paging off, and that zooming back to scale 1 turns it on again.
 */
package it.sephiroth.android.library.imagezoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ImageViewTouchTest {

	/**
	 * Sends down, up, down, up at 0, 60, 120 and 180 ms after time, all at (100, 100), so the
	 * second down falls within the double-tap timeout and onDoubleTap fires.
	 */
	private static void doubleTap(ImageViewTouch touch, long time) {
		for (int i = 0; i < 4; i++) {
			touch.onTouchEvent(MotionEvent.obtain(time, time + i * 60, i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 100, 100, 0));
		}
	}

	@Test
	public void zoomingInStopsPagingUntilBackAtFittedSize() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CustomViewPager pager = new CustomViewPager(activity);
		ImageViewTouch touch = new ImageViewTouch(activity, null);
		touch.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
		touch.setPager(pager);
		activity.setContentView(touch);
		shadowOf(Looper.getMainLooper()).idle();

		doubleTap(touch, 1000);
		assertTrue(touch.getScale() > 1f);
		assertEquals(false, ReflectionHelpers.getField(pager, "pagerEnabled"));

		// Starts a second after the first pair, so the two pairs count as separate gestures.
		doubleTap(touch, 2000);
		assertEquals(1f, touch.getScale(), 0.001f);
		assertEquals(true, ReflectionHelpers.getField(pager, "pagerEnabled"));
	}
}
