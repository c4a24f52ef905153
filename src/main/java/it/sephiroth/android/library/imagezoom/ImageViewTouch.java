package it.sephiroth.android.library.imagezoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Picture that zooms with a pinch or a double tap and pans with a drag while zoomed in. The zoom and
 * pan math is ImageViewTouchBase's; scale 1 is the fitted size.
 */
public class ImageViewTouch extends ImageViewTouchBase {

	private static final float DOUBLE_TAP_SCALE = 3f;

	private CustomViewPager pager;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomTo(Math.max(getMinScale(), getScale() * detector.getScaleFactor()), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				zoomTo(getScale() > 1f ? 1f : DOUBLE_TAP_SCALE, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (getScale() > 1f) {
					scrollBy(-distanceX, -distanceY);
				}
				return true;
			}
		});
	}

	/**
	 * The pager stops turning pages while this picture is zoomed in, so a drag pans it instead.
	 */
	public void setPager(CustomViewPager pager) {
		this.pager = pager;
	}

	@Override
	protected void onZoom(float scale) {
		super.onZoom(scale);
		if (pager != null) {
			pager.setPagingEnabled(scale <= 1f);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		return true;
	}
}
