/*
 * Holds one comment entry with user, content, time and reply strings.
 */
package com.android.fm.lock.vo;

import java.io.Serializable;

public class CommentsVo implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public String id ;
	/**
	 * A full ProductVo here, whereas ProductCommentsVo stores remark_product as a String.
	 */
	public ProductVo remark_product ;
	public String uid ;
	public String remark_content ;
	public String nickname ; 
	public String headimage ;
	public String remark_detail ;
	public String remark_start ;
	public String remark_time ;
	public String remark_reply;

}
