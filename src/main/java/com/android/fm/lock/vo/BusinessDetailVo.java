/*
 * Holds one business record with its contact, location, review and image fields, and does not
 * implement Serializable.
 */
package com.android.fm.lock.vo;

public class BusinessDetailVo {

	public String id;
	public String parentid;
	public String user_name;
	public String address;
	public String link_quotient;
	public String is_reviewed;
	public String latitude;
	public String longitude;
	public String description;
	/**
	 * No default, so shop_images is null until set.
	 */
	public String[] shop_images;
	public String logo;
	public String tel;
	public String integral;
	public String contact;
	public String login_name;
}
