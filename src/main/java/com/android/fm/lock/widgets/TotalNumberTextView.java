/*
 * A TextView that takes its text color from the total_number_color resource. The one-argument and
 * three-argument constructors also set the size to 40 sp; the XML constructor keeps whatever size
 * the attributes give.
 */
package com.android.fm.lock.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.android.fm.lock.R;

public class TotalNumberTextView extends TextView {

    int fontSize = 40;

	public TotalNumberTextView(Context context) {
		super(context);
		
		context.getAssets();
		
		// setTextSize(float) reads the value in sp, so this is 40 sp.
		setTextSize(fontSize);
		setTextColor(context.getResources().getColor(R.color.total_number_color));
	}

	public TotalNumberTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		context.getAssets();
		setTextColor(context.getResources().getColor(R.color.total_number_color));
	}

	public TotalNumberTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		context.getAssets();
		
		setTextSize(fontSize);
		setTextColor(context.getResources().getColor(R.color.total_number_color));
	}
	
}
