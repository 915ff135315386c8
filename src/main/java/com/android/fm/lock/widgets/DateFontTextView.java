package com.android.fm.lock.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView in the thin sans-serif face, used for the large clock digits of the lock screen.
 */
public class DateFontTextView extends TextView {

	public DateFontTextView(Context context) {
		super(context);
		init();
	}

	public DateFontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DateFontTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setTypeface(Typeface.create("sans-serif-thin", Typeface.NORMAL));
	}
}
