package com.android.fm.lock.widgets.wheel;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Height of the activity's display, read once at construction.
 */
public class ScreenInfo {
	private final int height;

	public ScreenInfo(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		height = metrics.heightPixels;
	}

	public int getHeight() {
		return height;
	}
}
