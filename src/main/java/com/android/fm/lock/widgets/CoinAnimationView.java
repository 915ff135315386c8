package com.android.fm.lock.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * Full-window overlay of gold coins raining down, shown when points are earned. The coins move
 * while isStart is true; callers set it to false (and hide the view) to stop the animation.
 */
public class CoinAnimationView extends View {

	private static final int COIN_COUNT = 24;
	private static final long FRAME_DELAY = 16;

	public boolean isStart = true;

	private final Random random = new Random();
	private final Paint coinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float[] coinX = new float[COIN_COUNT];
	private final float[] coinY = new float[COIN_COUNT];
	private final float[] coinSpeed = new float[COIN_COUNT];
	private float coinRadius;
	private boolean placed;

	public CoinAnimationView(Context context) {
		super(context);
		init();
	}

	public CoinAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		coinPaint.setColor(0xFFFFD700);
		rimPaint.setColor(0xFFDAA520);
		rimPaint.setStyle(Paint.Style.STROKE);
		coinRadius = 12 * getResources().getDisplayMetrics().density;
		rimPaint.setStrokeWidth(coinRadius / 4);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (!placed && w > 0 && h > 0) {
			// Coins start above the top edge at staggered heights so they arrive one after another.
			for (int i = 0; i < COIN_COUNT; i++) {
				coinX[i] = coinRadius + random.nextFloat() * Math.max(1, w - 2 * coinRadius);
				coinY[i] = -coinRadius - random.nextFloat() * h;
				coinSpeed[i] = h / 60f * (0.6f + random.nextFloat() * 0.8f);
			}
			placed = true;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!placed) {
			return;
		}
		int height = getHeight();
		for (int i = 0; i < COIN_COUNT; i++) {
			canvas.drawCircle(coinX[i], coinY[i], coinRadius, coinPaint);
			canvas.drawCircle(coinX[i], coinY[i], coinRadius * 0.7f, rimPaint);
			if (isStart) {
				coinY[i] += coinSpeed[i];
				if (coinY[i] - coinRadius > height) {
					coinX[i] = coinRadius + random.nextFloat() * Math.max(1, getWidth() - 2 * coinRadius);
					coinY[i] = -coinRadius;
				}
			}
		}
		if (isStart) {
			postInvalidateDelayed(FRAME_DELAY);
		}
	}
}
