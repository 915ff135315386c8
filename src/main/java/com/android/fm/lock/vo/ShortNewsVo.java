/*
 * Holds one news item with id, type, title, link, author, content and status strings, a long
 * publish value, a view counter and an image holder.
 */
package com.android.fm.lock.vo;

import java.io.Serializable;

public class ShortNewsVo implements Serializable{

	/**
	 * 文章
	 */
	private static final long serialVersionUID = 1L;

	public String news_id;

	public String news_guid;

	public String news_type;

	public String news_title;

	public String news_link;

	public String news_author;

	/**
	 * A long starting at 0L, while view_times below is an int starting at 0.
	 */
	public long news_public = 0L;

	public String news_content;

	public String news_status;

	public String news_display;

	public int view_times = 0;
	
	public String news_description;

	/**
	 * No default, so news_images is null until set; inside it, news_wallpaper starts as an empty
	 * string while cover stays null.
	 */
	public NewsImageVo news_images;

	/**
	 * NewsImageVo is Serializable, so a ShortNewsVo with it set can be serialised.
	 */
	public class NewsImageVo implements Serializable {
		public String news_wallpaper = "";
		public String cover;
	}

}
