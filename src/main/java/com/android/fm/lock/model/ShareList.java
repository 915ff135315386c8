package com.android.fm.lock.model;

import java.io.Serializable;

/**
 * 分享列表项
 */
public class ShareList implements Serializable {

	private static final long serialVersionUID = 1L;

	private String content;
	private Picture picture;

	public String getContent() {
		return content;
	}

	public Picture getPicture() {
		return picture;
	}
}
