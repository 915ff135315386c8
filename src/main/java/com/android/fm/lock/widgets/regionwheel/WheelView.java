package com.android.fm.lock.widgets.regionwheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.android.fm.lock.widgets.wheel.WheelScroller;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Vertical wheel whose items are views from a WheelViewAdapter (used for region pickers). The
 * current item sits between two lines in the middle; drags and flings turn the wheel, which then
 * settles on the nearest item, and a tap on an item reports it to the clicking listeners. Empty
 * items from the adapter fill the slots before the first and after the last item of a non-cyclic
 * wheel. The wheel redraws when the adapter notifies a data change.
 */
public class WheelView extends View {

	private WheelViewAdapter viewAdapter;
	private int currentItem;
	private int visibleItems = 5;
	private boolean cyclic;
	private int scrollingOffset;

	private final LinearLayout itemsLayout;
	/** The view of the current item inside itemsLayout. */
	private View currentView;
	private final LinkedList<View> itemCache = new LinkedList<View>();
	private final LinkedList<View> emptyCache = new LinkedList<View>();
	/** For each child of itemsLayout, whether it is an empty (filler) item. */
	private final List<Boolean> emptyChildren = new ArrayList<Boolean>();

	private final Paint linePaint = new Paint();
	private final Paint shadowPaint = new Paint();
	private int shadowHeight = -1;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();
	private WheelScroller scroller;
	private final int touchSlop;
	private float downY;

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged();
		}

		@Override
		public void onInvalidated() {
			dataChanged();
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		linePaint.setColor(0xFFCCCCCC);
		linePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
		scroller = new WheelScroller(context, new WheelScroller.ScrollingListener() {
			@Override
			public void onScroll(int distance) {
				doScroll(distance);
			}

			@Override
			public void onStarted() {
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingStarted(WheelView.this);
				}
			}

			@Override
			public void onJustify() {
				scroller.settle(scrollingOffset, getItemHeight());
			}

			@Override
			public void onFinished() {
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(WheelView.this);
				}
			}
		});
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		itemCache.clear();
		emptyCache.clear();
		dataChanged();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * With animated set, the wheel turns to the item (the shorter way round on a cyclic wheel);
	 * otherwise it jumps there.
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (animated) {
			int steps = currentItem - index;
			if (cyclic && Math.abs(steps) > count / 2) {
				steps += steps > 0 ? -count : count;
			}
			scroller.scroll(steps * getItemHeight() - scrollingOffset, 400);
		} else {
			scroller.stopScrolling();
			scrollingOffset = 0;
			changeCurrentItem(index);
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private void dataChanged() {
		scrollingOffset = 0;
		int count = getItemsCount();
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		requestLayout();
		invalidate();
	}

	private void changeCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (cyclic) {
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(index, count - 1));
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
		}
	}

	private void doScroll(int delta) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		scrollingOffset += delta;
		int steps = scrollingOffset / itemHeight;
		int position = currentItem - steps;
		if (!cyclic) {
			if (position < 0) {
				steps = currentItem;
				position = 0;
			} else if (position >= count) {
				steps = currentItem - (count - 1);
				position = count - 1;
			}
		}
		int offset = scrollingOffset;
		changeCurrentItem(position);
		scrollingOffset = offset - steps * itemHeight;
		if (!cyclic && ((currentItem == 0 && scrollingOffset > 0)
				|| (currentItem == count - 1 && scrollingOffset < 0))) {
			scrollingOffset = 0;
		}
		invalidate();
	}

	/** Fills itemsLayout with the views around the current item, reusing the previous ones. */
	private void buildItems() {
		for (int i = 0; i < itemsLayout.getChildCount(); i++) {
			(emptyChildren.get(i) ? emptyCache : itemCache).add(itemsLayout.getChildAt(i));
		}
		itemsLayout.removeAllViews();
		emptyChildren.clear();
		currentView = null;
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		int half = visibleItems / 2 + 1;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			int index = cyclic ? ((i % count) + count) % count : i;
			boolean empty = index < 0 || index >= count;
			View view = empty ? viewAdapter.getEmptyItem(emptyCache.poll(), itemsLayout)
					: viewAdapter.getItem(index, itemCache.poll(), itemsLayout);
			if (view == null || view.getParent() != null) {
				continue;
			}
			itemsLayout.addView(view);
			emptyChildren.add(empty);
			if (i == currentItem) {
				currentView = view;
			}
		}
	}

	private void layoutItems(int width) {
		itemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		itemsLayout.layout(0, 0, width, itemsLayout.getMeasuredHeight());
	}

	private int getItemHeight() {
		if (currentView != null && currentView.getMeasuredHeight() > 0) {
			return currentView.getMeasuredHeight();
		}
		int height = getHeight() > 0 ? getHeight() : getMeasuredHeight();
		return height > 0 ? Math.max(1, height / visibleItems) : 1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		buildItems();
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int width;
		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else {
			itemsLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			width = itemsLayout.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
			if (widthMode == MeasureSpec.AT_MOST) {
				width = Math.min(width, widthSize);
			}
		}
		layoutItems(Math.max(0, width - getPaddingLeft() - getPaddingRight()));
		int wantedHeight = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(wantedHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (getItemsCount() > 0) {
			buildItems();
			layoutItems(getWidth() - getPaddingLeft() - getPaddingRight());
		}
		if (currentView != null) {
			// The current item's view is centred vertically.
			int top = currentView.getTop() + (currentView.getHeight() - getHeight()) / 2;
			canvas.save();
			canvas.translate(getPaddingLeft(), -top + scrollingOffset);
			itemsLayout.draw(canvas);
			canvas.restore();
		}
		int itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
		int height = (int) (centerY - itemHeight / 2f);
		if (height > 0) {
			if (shadowHeight != height) {
				shadowHeight = height;
				shadowPaint.setShader(new LinearGradient(0, 0, 0, height, 0xEEFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP));
			}
			canvas.drawRect(0, 0, getWidth(), height, shadowPaint);
			canvas.save();
			canvas.rotate(180, getWidth() / 2f, centerY);
			canvas.drawRect(0, 0, getWidth(), height, shadowPaint);
			canvas.restore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (viewAdapter == null || !isEnabled()) {
			return true;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (Math.abs(event.getY() - downY) < touchSlop) {
				int itemHeight = getItemHeight();
				float distance = event.getY() - getHeight() / 2f;
				int steps = (int) ((distance + (distance > 0 ? itemHeight / 2f : -itemHeight / 2f)) / itemHeight);
				int index = currentItem + steps;
				int count = getItemsCount();
				if (cyclic && count > 0) {
					index = ((index % count) + count) % count;
				}
				if (index >= 0 && index < count) {
					for (OnWheelClickedListener listener : clickingListeners) {
						listener.onItemClicked(this, index);
					}
				}
			}
			break;
		}
		return scroller.onTouchEvent(event);
	}
}
