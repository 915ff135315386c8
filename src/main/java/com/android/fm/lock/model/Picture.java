package com.android.fm.lock.model;

import java.io.Serializable;

/**
 * 图片
 */
public class Picture implements Serializable {

	private static final long serialVersionUID = 1L;

	private String thumb_img;

	public String getThumb_img() {
		return thumb_img;
	}
}
