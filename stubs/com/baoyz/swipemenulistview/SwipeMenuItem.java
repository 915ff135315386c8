// Stand-in for the SwipeMenuListView library's SwipeMenuItem: one button of a row's swipe menu.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {
	Drawable background;
	int icon;
	String title;
	int titleColor = Color.WHITE;
	int titleSize = 14;
	int width;

	/** The row views are built with the list's own context. */
	public SwipeMenuItem(Context context) {
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	/** In sp. */
	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	/** In pixels. */
	public void setWidth(int width) {
		this.width = width;
	}
}
