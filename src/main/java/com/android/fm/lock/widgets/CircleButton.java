package com.android.fm.lock.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button drawn as a filled circle of the colour given to setColor, with its text on top.
 */
public class CircleButton extends Button {

	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleButton(Context context) {
		super(context);
		init();
	}

	public CircleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CircleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setBackgroundDrawable(null);
		circlePaint.setStyle(Paint.Style.FILL);
		circlePaint.setColor(Color.GRAY);
	}

	public void setColor(int color) {
		circlePaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, circlePaint);
		super.onDraw(canvas);
	}
}
