package com.android.fm.lock.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal progress bar with its value written at the head of the reached part. The value shown
 * is progress * mPercent / max followed by the suffix: with the defaults (100, "%") a percentage,
 * with setMax(30), setmPercent(3) and setSuffix("S") the seconds elapsed out of 3.
 */
public class NumberProgressBar extends View {

	private int max = 100;
	private int progress = 0;
	private int mPercent = 100;
	private String suffix = "%";

	private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float reachedHeight;
	private float unreachedHeight;
	private float textOffset;

	public NumberProgressBar(Context context) {
		super(context);
		init();
	}

	public NumberProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public NumberProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
		reachedHeight = 1.5f * density;
		unreachedHeight = 1f * density;
		textOffset = 3f * density;
		reachedPaint.setColor(0xFFFF3D7F);
		unreachedPaint.setColor(0xFFCCCCCC);
		textPaint.setColor(0xFFFF3D7F);
		textPaint.setTextSize(10 * scaledDensity);
	}

	public void setMax(int max) {
		if (max > 0) {
			this.max = max;
			invalidate();
		}
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix == null ? "" : suffix;
		invalidate();
	}

	public void setmPercent(int percent) {
		this.mPercent = percent;
		invalidate();
	}

	public void incrementProgressBy(int by) {
		if (by > 0) {
			progress = Math.min(max, progress + by);
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int wanted = (int) Math.max(textPaint.descent() - textPaint.ascent(),
				Math.max(reachedHeight, unreachedHeight)) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(wanted, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		String text = (progress * mPercent / max) + suffix;
		float textWidth = textPaint.measureText(text);
		float left = getPaddingLeft();
		float right = getWidth() - getPaddingRight();
		float centerY = getHeight() / 2f;
		float available = right - left - textWidth - 2 * textOffset;
		float reachedEnd = left + Math.max(0, available) * progress / max;
		if (progress > 0) {
			canvas.drawRect(left, centerY - reachedHeight / 2, reachedEnd, centerY + reachedHeight / 2, reachedPaint);
		}
		float textStart = progress > 0 ? reachedEnd + textOffset : left;
		float textBaseline = centerY - (textPaint.descent() + textPaint.ascent()) / 2;
		canvas.drawText(text, textStart, textBaseline, textPaint);
		float unreachedStart = textStart + textWidth + textOffset;
		if (unreachedStart < right) {
			canvas.drawRect(unreachedStart, centerY - unreachedHeight / 2, right, centerY + unreachedHeight / 2, unreachedPaint);
		}
	}
}
