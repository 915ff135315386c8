/*
 * A TextView that sets its text size to 80 sp in every constructor, so a size given in XML
 * attributes is overridden when the view is created.
 */
package com.android.fm.lock.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class NumberTextView extends TextView{
	int fontSize = 80;

	public NumberTextView(Context context) {
		super(context);
		context.getAssets();
		this.setTextSize(fontSize);
	}

	public NumberTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		context.getAssets();
		this.setTextSize(fontSize);
	}

	public NumberTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		context.getAssets();
		this.setTextSize(fontSize);
	}
	
}
