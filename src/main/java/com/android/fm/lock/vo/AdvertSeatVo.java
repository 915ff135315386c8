/*
 * Holds one seat entry with its title, link and image strings and a skip setting.
 */
package com.android.fm.lock.vo;

import java.io.Serializable;

public class AdvertSeatVo implements Serializable{
	/**
	 * 广告位
	 */
	private static final long serialVersionUID = 414531165126354961L;
	
	public String id;
	public String ad_title;
	public String ad_link;
	public String ad_images;
	/**
	 * ad_isskip is a String rather than a boolean, so any test on it compares text.
	 */
	public String ad_isskip;
}
