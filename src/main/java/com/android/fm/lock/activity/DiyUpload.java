package com.android.fm.lock.activity;

/**
 * A DIY book entry: its thumbnail path and the title the user types for it.
 */
public class DiyUpload {
	public String title;
	public String thumb_img;

	public void setTitle(String title) {
		this.title = title;
	}
}
