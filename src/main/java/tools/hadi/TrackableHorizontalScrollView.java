/*
 * Wraps HorizontalScrollView with a flag. While the flag is cleared, it blocks user dragging,
 * touch interception, scrollTo, the smooth-scroll helper and automatic scrolling toward a child
 * rectangle. While the flag is set, each override defers to the superclass.
 */
package tools.hadi;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * A trackable and interceptable HorizontalScrollView
 * 
 */
public class TrackableHorizontalScrollView extends HorizontalScrollView {

	private boolean mScrollable = true;

	public TrackableHorizontalScrollView(Context context) {
		super(context);
	}

	public TrackableHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TrackableHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollingEnabled(boolean enabled) {
		mScrollable = enabled;
	}

	public boolean isScrollable() {
		return mScrollable;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean ret;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// When disabled, a down event returns false, so this view does not take the gesture
			// and gets none of its later events.
			ret = mScrollable ? super.onTouchEvent(ev) : mScrollable;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
		default:
			// Every other action reaches the superclass, so a gesture that began while enabled
			// finishes normally.
			ret = super.onTouchEvent(ev);
			break;

		}
		return ret;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Never intercepting while disabled leaves the whole gesture to the children.
		return !mScrollable ? false : super.onInterceptTouchEvent(ev);
	}

	@Override
	public void scrollTo(int x, int y) {
		// Ignoring the call keeps the scroll position fixed.
		if (mScrollable)
			super.scrollTo(x, y);
	}

	/**
	 * If the scrolling is enabled will perform a smooth scrolling to the
	 * specified destination horizontal and vertical values
	 */
	public final void smooothScrollToIfEnabled(int x, int y) {
		if (mScrollable)
			smoothScrollTo(x, y);
	}

	@Override
	protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
		// A zero delta means focus changes and child rectangle requests no longer scroll the view.
		return !mScrollable ? 0 : super
				.computeScrollDeltaToGetChildRectOnScreen(rect);
	}
}
