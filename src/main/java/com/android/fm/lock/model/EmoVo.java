package com.android.fm.lock.model;

import android.graphics.Bitmap;

/**
 * 表情
 */
public class EmoVo {

	private Bitmap bitmap;

	public Bitmap getBitmap() {
		return bitmap;
	}
}
