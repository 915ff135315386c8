/*
 * Pairs an in-memory Bitmap with a path and id string for one image.
 */
package com.android.fm.lock.vo;

import android.graphics.Bitmap;

import java.io.Serializable;

public class UploadData  implements Serializable {
	/**
	 * 上传 图像使用的 数据模型
	 */
	private static final long serialVersionUID = 1L;
	
	public Bitmap bitmap;
	public String path;
	public String id;
}
