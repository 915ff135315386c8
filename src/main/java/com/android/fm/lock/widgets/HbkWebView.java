package com.android.fm.lock.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView of the in-app browser screens; the screens configure its settings and clients.
 */
public class HbkWebView extends WebView {

	public HbkWebView(Context context) {
		super(context);
	}

	public HbkWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HbkWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
