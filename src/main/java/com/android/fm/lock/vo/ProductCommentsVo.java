/*
 * Holds one comment with every field as a string; remark_product is a plain string here, not a
 * ProductVo as in CommentsVo.
 */
package com.android.fm.lock.vo;

import java.io.Serializable;

public class ProductCommentsVo  implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public String id;
	public String uid;
	public String headimage;
	public String remark_detail;
	public String nickname;
	public String remark_product;
	public String remark_content;
	public String remark_start;
	public String remark_time;
}
