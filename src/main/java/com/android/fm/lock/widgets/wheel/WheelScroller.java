package com.android.fm.lock.widgets.wheel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Scroller;

/**
 * Vertical drag and fling handling shared by the wheel views: it reports pixel distances to
 * scroll, asks the wheel to justify itself once the finger is up and any fling has run out, and
 * brackets a whole gesture with onStarted / onFinished.
 */
public class WheelScroller {

	public interface ScrollingListener {
		/** Scroll the wheel content by distance pixels (positive moves it down). */
		void onScroll(int distance);

		void onStarted();

		/** Called when movement stops; the wheel may call scroll() to settle on an item. */
		void onJustify();

		void onFinished();
	}

	private static final int MIN_DELTA_FOR_SCROLLING = 1;
	/** About one frame at 60 fps. */
	private static final long FRAME_DELAY = 16;

	private final ScrollingListener listener;
	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private float lastTouchedY;
	private int lastScrollY;
	private boolean scrollingPerformed;
	private boolean justifying;

	private final Runnable animation = new Runnable() {
		@Override
		public void run() {
			scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			int delta = currY - lastScrollY;
			lastScrollY = currY;
			if (delta != 0) {
				listener.onScroll(delta);
			}
			if (Math.abs(currY - scroller.getFinalY()) < MIN_DELTA_FOR_SCROLLING) {
				scroller.forceFinished(true);
			}
			if (!scroller.isFinished()) {
				handler.postDelayed(this, FRAME_DELAY);
			} else if (justifying) {
				finishScrolling();
			} else {
				justify();
			}
		}
	};

	public WheelScroller(Context context, ScrollingListener listener) {
		this.listener = listener;
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				justifying = false;
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				handler.postDelayed(animation, FRAME_DELAY);
				return true;
			}
		});
		gestureDetector.setIsLongpressEnabled(false);
	}

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchedY = event.getY();
			stopScrolling();
			break;
		case MotionEvent.ACTION_MOVE:
			int distance = (int) (event.getY() - lastTouchedY);
			if (distance != 0) {
				startScrolling();
				listener.onScroll(distance);
				lastTouchedY += distance;
			}
			break;
		}
		gestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
			justify();
		}
		return true;
	}

	/** Scrolls on to the nearest item, given how far (offset) the wheel stands off the current one. */
	public void settle(int offset, int itemHeight) {
		int distance = -offset;
		if (offset > itemHeight / 2) {
			distance = itemHeight - offset;
		} else if (offset < -itemHeight / 2) {
			distance = -itemHeight - offset;
		}
		if (distance != 0) {
			scroll(distance, 300);
		}
	}

	/** Animates a scroll by distance pixels over time milliseconds. */
	public void scroll(int distance, int time) {
		scroller.forceFinished(true);
		handler.removeCallbacks(animation);
		lastScrollY = 0;
		justifying = true;
		scroller.startScroll(0, 0, 0, distance, time);
		startScrolling();
		handler.postDelayed(animation, FRAME_DELAY);
	}

	public void stopScrolling() {
		scroller.forceFinished(true);
		handler.removeCallbacks(animation);
	}

	private void justify() {
		justifying = true;
		listener.onJustify();
		if (scroller.isFinished()) {
			finishScrolling();
		}
	}

	private void startScrolling() {
		if (!scrollingPerformed) {
			scrollingPerformed = true;
			listener.onStarted();
		}
	}

	private void finishScrolling() {
		justifying = false;
		if (scrollingPerformed) {
			scrollingPerformed = false;
			listener.onFinished();
		}
	}
}
