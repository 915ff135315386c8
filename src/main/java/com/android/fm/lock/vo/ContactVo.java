/*
 * Holds one contact's name, phone, sort key, register time and profile fields, plus a Bitmap
 * photo.
 */
package com.android.fm.lock.vo;

import android.graphics.Bitmap;

import java.io.Serializable;

public class ContactVo implements Serializable {
	
	private static final long serialVersionUID = 1L;

	public String name;
	public String cellphone;
	public String sort;
	/**
	 * status is the only int field; the others are strings apart from photo.
	 */
	public int status;
	public String register_time; 
	public String headimage;
	public String nickname;
	public Bitmap photo;
}
