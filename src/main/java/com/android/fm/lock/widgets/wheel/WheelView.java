package com.android.fm.lock.widgets.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of text items from a WheelAdapter, with the current item between two lines in
 * the middle and an optional label drawn beside it. Drags and flings turn the wheel, which then
 * settles on the nearest item; a cyclic wheel wraps from the last item to the first.
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private String label;
	private int scrollingOffset;

	private final TextPaint itemPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final TextPaint valuePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private final Paint shadowPaint = new Paint();
	private int shadowHeight = -1;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private WheelScroller scroller;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		itemPaint.setColor(0xFF999999);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setColor(0xFF222222);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setFakeBoldText(true);
		linePaint.setColor(0xFFCCCCCC);
		linePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
		setTextSize((int) (18 * context.getResources().getDisplayMetrics().scaledDensity));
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

	public WheelAdapter getAdapter() {
		return adapter;
	}

	/** Sets the items; the current item is kept when it still exists, else the last item is used. */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		scrollingOffset = 0;
		int count = getItemsCount();
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	/** Text size in pixels. */
	public void setTextSize(int size) {
		itemPaint.setTextSize(size);
		valuePaint.setTextSize(size);
		shadowHeight = -1;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		scroller.stopScrolling();
		scrollingOffset = 0;
		changeCurrentItem(index);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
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

	private int getItemHeight() {
		return (int) (valuePaint.getTextSize() * 2);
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

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxLength = adapter == null ? 0 : adapter.getMaximumLength();
		if (maxLength < 0) {
			maxLength = 4;
		}
		float textWidth = valuePaint.measureText("0") * Math.max(2, maxLength);
		float labelWidth = label == null ? 0 : valuePaint.measureText(label);
		int wantedWidth = (int) (textWidth + labelWidth + valuePaint.getTextSize() * 2)
				+ getPaddingLeft() + getPaddingRight();
		int wantedHeight = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		float labelWidth = label == null ? 0 : valuePaint.measureText(label);
		float textCenterX = (getWidth() - labelWidth) / 2f;
		float baselineShift = -(valuePaint.descent() + valuePaint.ascent()) / 2;
		int count = getItemsCount();
		int half = getHeight() / itemHeight / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic && count > 0) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollingOffset;
			boolean selected = Math.abs(y - centerY) < itemHeight / 2f;
			canvas.drawText(text, textCenterX, y + baselineShift, selected ? valuePaint : itemPaint);
		}
		if (label != null && count > 0) {
			String current = adapter.getItem(currentItem);
			float valueWidth = current == null ? 0 : valuePaint.measureText(current);
			valuePaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(label, textCenterX + valueWidth / 2 + valuePaint.getTextSize() / 4,
					centerY + baselineShift, valuePaint);
			valuePaint.setTextAlign(Paint.Align.CENTER);
		}
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
		drawShadows(canvas, itemHeight);
	}

	/** Fades the items towards the top and bottom edges. */
	private void drawShadows(Canvas canvas, int itemHeight) {
		int height = (int) (getHeight() / 2f - itemHeight / 2f);
		if (height <= 0) {
			return;
		}
		if (shadowHeight != height) {
			shadowHeight = height;
			shadowPaint.setShader(new LinearGradient(0, 0, 0, height, 0xEEFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP));
		}
		canvas.drawRect(0, 0, getWidth(), height, shadowPaint);
		canvas.save();
		canvas.rotate(180, getWidth() / 2f, getHeight() / 2f);
		canvas.drawRect(0, 0, getWidth(), height, shadowPaint);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || !isEnabled()) {
			return true;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return scroller.onTouchEvent(event);
	}
}
