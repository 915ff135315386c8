// Stand-in for the GlowPadView library's GlowPadView: a handle in the centre that the user drags
// out to one of the targets on a ring around it; reaching a target and letting go reports
// onTrigger with the target's index. The targets are the app's four lock drawables, in ring
// order from the right going anticlockwise: 0 ic_item_unlock (right), 1 ic_item_shop_xml (up),
// 2 ic_item_internet (left), 3 ic_item_earn (down).
package com.fima.glowpadview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class GlowPadView extends View {

	public interface OnTriggerListener {
		void onGrabbed(View v, int handle);

		void onReleased(View v, int handle);

		void onTrigger(View v, int target);

		void onGrabbedStateChange(View v, int handle);

		void onFinishFinalAnimation();
	}

	private static final String[] TARGETS = { "ic_item_unlock", "ic_item_shop_xml", "ic_item_internet", "ic_item_earn" };
	private static final int HANDLE = 1;

	private final int[] targetIds = new int[TARGETS.length];
	private final Drawable[] targetDrawables = new Drawable[TARGETS.length];
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float handleRadius;
	private OnTriggerListener onTriggerListener;
	private boolean vibrateEnabled;
	private boolean showTargetsOnIdle = true;
	private boolean grabbed;
	private int activeTarget = -1;
	private float handleX, handleY;
	private float pingFraction = 1;

	public GlowPadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		handleRadius = 32 * getResources().getDisplayMetrics().density;
		for (int i = 0; i < TARGETS.length; i++) {
			targetIds[i] = getResources().getIdentifier(TARGETS[i], "drawable", context.getPackageName());
			targetDrawables[i] = targetIds[i] != 0 ? context.getDrawable(targetIds[i]).mutate() : null;
		}
	}

	public void setOnTriggerListener(OnTriggerListener listener) {
		onTriggerListener = listener;
	}

	public void setVibrateEnabled(boolean enabled) {
		vibrateEnabled = enabled;
	}

	public void setShowTargetsOnIdle(boolean show) {
		showTargetsOnIdle = show;
		invalidate();
	}

	public int getResourceIdForTarget(int index) {
		return index >= 0 && index < targetIds.length ? targetIds[index] : 0;
	}

	/** Sends a ring out from the handle to hint that it can be dragged. */
	public void ping() {
		ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
		animator.setDuration(1000);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				pingFraction = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	/** Drops the handle back in the centre and hides the targets; it returns at once either way. */
	public void reset(boolean animate) {
		grabbed = false;
		activeTarget = -1;
		handleX = getWidth() / 2f;
		handleY = getHeight() / 2f;
		invalidate();
	}

	private float ringRadius() {
		return Math.min(getWidth(), getHeight()) / 2f - handleRadius;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		handleX = w / 2f;
		handleY = h / 2f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		float dx = event.getX() - cx, dy = event.getY() - cy;
		float distance = (float) Math.hypot(dx, dy);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (distance > handleRadius * 1.5f) {
				return false;
			}
			grabbed = true;
			if (onTriggerListener != null) {
				onTriggerListener.onGrabbed(this, HANDLE);
				onTriggerListener.onGrabbedStateChange(this, HANDLE);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!grabbed) {
				return false;
			}
			float ring = ringRadius();
			float scale = distance > ring ? ring / distance : 1;
			handleX = cx + dx * scale;
			handleY = cy + dy * scale;
			activeTarget = -1;
			if (distance >= ring * 0.75f) {
				double angle = Math.atan2(-dy, dx);
				double step = 2 * Math.PI / TARGETS.length;
				activeTarget = (int) ((Math.round(angle / step) + TARGETS.length) % TARGETS.length);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!grabbed) {
				return false;
			}
			int target = event.getActionMasked() == MotionEvent.ACTION_UP ? activeTarget : -1;
			reset(false);
			if (onTriggerListener != null) {
				onTriggerListener.onReleased(this, HANDLE);
				onTriggerListener.onGrabbedStateChange(this, 0);
			}
			if (target >= 0) {
				if (vibrateEnabled) {
					((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(30);
				}
				if (onTriggerListener != null) {
					onTriggerListener.onTrigger(this, target);
				}
			}
			if (onTriggerListener != null) {
				onTriggerListener.onFinishFinalAnimation();
			}
			break;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		if (grabbed || showTargetsOnIdle) {
			float ring = ringRadius();
			for (int i = 0; i < TARGETS.length; i++) {
				Drawable drawable = targetDrawables[i];
				if (drawable == null) {
					continue;
				}
				double angle = 2 * Math.PI * i / TARGETS.length;
				int x = (int) (cx + ring * Math.cos(angle)), y = (int) (cy - ring * Math.sin(angle));
				int half = (int) handleRadius;
				drawable.setBounds(x - half, y - half, x + half, y + half);
				drawable.setAlpha(i == activeTarget ? 255 : 150);
				drawable.draw(canvas);
			}
		}
		if (pingFraction < 1) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(handleRadius / 8);
			paint.setColor(Color.WHITE);
			paint.setAlpha((int) (255 * (1 - pingFraction)));
			canvas.drawCircle(cx, cy, handleRadius * (1 + pingFraction * 2), paint);
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		paint.setAlpha(grabbed ? 230 : 180);
		canvas.drawCircle(handleX, handleY, handleRadius, paint);
	}
}
