// Stand-in for the pullableview library's PullToRefreshLayout: holds one pullable content view
// (PullableListView, PullableScrollView or any view). Dragging the content down from its top past
// a threshold calls onRefresh, dragging it up from its end calls onLoadMore; the content stays
// pulled aside until refreshFinish/loadmoreFinish.
package com.pulltorefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class PullToRefreshLayout extends FrameLayout {

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	private OnRefreshListener listener;
	private final int threshold;
	private final int touchSlop;
	private float downY;
	/** 1 while pulling down, -1 while pulling up, 0 otherwise. */
	private int pull;
	/** Set from a triggered pull until its refreshFinish/loadmoreFinish. */
	private boolean busy;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		threshold = (int) (60 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/** Ends a refresh; result is 0 on success. */
	public void refreshFinish(int result) {
		finish();
	}

	/** Ends a load-more; result is 0 on success. */
	public void loadmoreFinish(int result) {
		finish();
	}

	private void finish() {
		busy = false;
		View content = content();
		if (content != null) {
			content.animate().translationY(0);
		}
	}

	private View content() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof PullableListView || child instanceof PullableScrollView) {
				return child;
			}
		}
		return getChildAt(0);
	}

	private boolean canPull(View content, boolean down) {
		if (content instanceof PullableListView) {
			PullableListView list = (PullableListView) content;
			if (!(down ? list.canPullDown : list.canPullUp)) {
				return false;
			}
		} else if (content instanceof PullableScrollView) {
			PullableScrollView scroll = (PullableScrollView) content;
			if (!(down ? scroll.canPullDown : scroll.canPullUp)) {
				return false;
			}
		}
		return !content.canScrollVertically(down ? -1 : 1);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		View content = content();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pull = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (pull == 0 && !busy && listener != null && content != null) {
				float dy = ev.getY() - downY;
				if (dy > touchSlop && canPull(content, true)) {
					pull = 1;
				} else if (dy < -touchSlop && canPull(content, false)) {
					pull = -1;
				}
				if (pull != 0) {
					downY = ev.getY();
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
				}
			}
			if (pull != 0) {
				float distance = (ev.getY() - downY) * pull;
				content.setTranslationY(pull * Math.max(distance, 0) / 2);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pull != 0) {
				busy = ev.getActionMasked() == MotionEvent.ACTION_UP && (ev.getY() - downY) * pull >= threshold;
				content.animate().translationY(busy ? pull * threshold / 2f : 0);
				int pulled = pull;
				pull = 0;
				if (busy) {
					if (pulled > 0) {
						listener.onRefresh(this);
					} else {
						listener.onLoadMore(this);
					}
				}
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
