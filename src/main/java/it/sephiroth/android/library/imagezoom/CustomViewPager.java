/*
 * A ViewPager whose swiping can be switched off. While paging is disabled, both touch handlers
 * return false without calling the pager, so it neither intercepts nor consumes touches.
 */
package it.sephiroth.android.library.imagezoom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context) {
		super(context);
	}

	/**
	 * Starts true, so a new pager swipes normally until setPagingEnabled(false) is called.
	 */
	private boolean pagerEnabled = true;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (pagerEnabled)
			return super.onTouchEvent(event);
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (pagerEnabled)
			return super.onInterceptTouchEvent(event);
		return false;
	}

	public void setPagingEnabled(boolean enabled) {
		pagerEnabled = enabled;
	}
}
