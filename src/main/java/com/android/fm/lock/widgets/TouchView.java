package com.android.fm.lock.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

/**
 * Frame around the home banner. While a finger is on it the banner's auto-scroll timer is
 * cancelled and restarted on release, and horizontal drags go to the banner instead of the
 * enclosing side menu, except a rightward drag on the first page, which still opens the menu.
 * Vertical drags are left to the enclosing scroll view.
 */
public class TouchView extends FrameLayout {

	public interface TimerCallback {
		void startTimer();

		void cancleTimer();
	}

	private TimerCallback callback;
	private BannerViewPager child_viewpager;
	private final int touchSlop;
	private float downX, downY;

	public TouchView(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public TouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public TouchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setCallback(TimerCallback callback) {
		this.callback = callback;
	}

	public void setChild_viewpager(BannerViewPager child_viewpager) {
		this.child_viewpager = child_viewpager;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The banner runs first, so a release below overrides any hold the pager itself asked for.
		boolean handled = super.dispatchTouchEvent(ev);
		ViewParent parent = getParent();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			if (callback != null) {
				callback.cancleTimer();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			float dy = ev.getY() - downY;
			boolean vertical = Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx);
			boolean openingMenu = dx > touchSlop && Math.abs(dx) > Math.abs(dy)
					&& child_viewpager != null && child_viewpager.getCurrentItem() == 0;
			if ((vertical || openingMenu) && parent != null) {
				parent.requestDisallowInterceptTouchEvent(false);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (callback != null) {
				callback.startTimer();
			}
			break;
		}
		// Keep the gesture even when the banner has no page to take it, so the timer restarts.
		return handled || ev.getActionMasked() == MotionEvent.ACTION_DOWN;
	}
}
