package com.android.fm.lock.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Side-menu container: the first child is the menu, the second the main content. Opening the pane
 * slides the content to the right and shrinks it, revealing the menu behind it; a rightward drag
 * on the closed content opens it, a leftward drag or a tap on the open content closes it. The logo
 * image set with setLogoImageView fades out as the menu opens.
 */
public class ResideLayout extends ViewGroup {

	private static final float SLIDE_RATIO = 0.7f;
	private static final float CONTENT_MIN_SCALE = 0.75f;
	private static final long ANIMATION_DURATION = 250;

	private ImageView logoImageView;
	private float slideOffset;
	private boolean open;
	private ValueAnimator animator;

	private final int touchSlop;
	private final int minFlingVelocity;
	private VelocityTracker velocityTracker;
	private float downX, downY, lastX;
	private boolean dragging;

	public ResideLayout(Context context) {
		this(context, null);
	}

	public ResideLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ResideLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
	}

	public void setLogoImageView(ImageView logoImageView) {
		this.logoImageView = logoImageView;
		applyOffset();
	}

	public boolean isOpen() {
		return open;
	}

	public void openPane() {
		open = true;
		animateTo(1f);
	}

	public void closePane() {
		open = false;
		animateTo(0f);
	}

	private View getMenuView() {
		return getChildCount() > 0 ? getChildAt(0) : null;
	}

	private View getContentView() {
		return getChildCount() > 1 ? getChildAt(1) : null;
	}

	private float getSlideRange() {
		return getWidth() * SLIDE_RATIO;
	}

	private void animateTo(float target) {
		if (animator != null) {
			animator.cancel();
		}
		animator = ValueAnimator.ofFloat(slideOffset, target);
		animator.setDuration((long) (ANIMATION_DURATION * Math.abs(target - slideOffset)) + 1);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setSlideOffset((Float) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	private void setSlideOffset(float offset) {
		slideOffset = Math.max(0f, Math.min(1f, offset));
		applyOffset();
	}

	private void applyOffset() {
		View menu = getMenuView();
		View content = getContentView();
		float range = getSlideRange();
		if (content != null) {
			float scale = 1f - (1f - CONTENT_MIN_SCALE) * slideOffset;
			content.setPivotX(0);
			content.setPivotY(content.getHeight() / 2f);
			content.setScaleX(scale);
			content.setScaleY(scale);
			content.setTranslationX(range * slideOffset);
		}
		if (menu != null) {
			menu.setVisibility(slideOffset > 0 ? View.VISIBLE : View.INVISIBLE);
			menu.setAlpha(slideOffset);
			menu.setTranslationX(-range / 3 * (1f - slideOffset));
		}
		if (logoImageView != null) {
			logoImageView.setAlpha(1f - slideOffset);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
		}
		applyOffset();
	}

	/** Whether x lies on the shown (shifted) content. */
	private boolean isOnContent(float x) {
		return x >= getSlideRange() * slideOffset;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			dragging = false;
			// While open, the content only serves to close the menu.
			return open && isOnContent(downX);
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			float dy = ev.getY() - downY;
			if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)
					&& ((!open && dx > 0) || (open && dx < 0))) {
				dragging = true;
				lastX = ev.getX();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			downY = ev.getY();
			if (animator != null) {
				animator.cancel();
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(x - downX) > touchSlop) {
				dragging = true;
			}
			if (dragging && getSlideRange() > 0) {
				setSlideOffset(slideOffset + (x - lastX) / getSlideRange());
			}
			lastX = x;
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				velocityTracker.computeCurrentVelocity(1000);
				float velocity = velocityTracker.getXVelocity();
				if (velocity > minFlingVelocity || (velocity > -minFlingVelocity && slideOffset > 0.5f)) {
					openPane();
				} else {
					closePane();
				}
			} else if (open && isOnContent(x)) {
				closePane();
			} else {
				animateTo(open ? 1f : 0f);
			}
			endTouch();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (slideOffset > 0.5f) {
				openPane();
			} else {
				closePane();
			}
			endTouch();
			break;
		}
		return true;
	}

	private void endTouch() {
		dragging = false;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}
}
