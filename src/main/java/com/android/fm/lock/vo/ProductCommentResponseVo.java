/*
 * Pairs a success flag and paging info with a list of ProductCommentsVo.
 */
package com.android.fm.lock.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProductCommentResponseVo implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public boolean success;
	public PageInfoVo pageinfo;
	/**
	 * Starts empty, while pageinfo has no default and is null until set.
	 */
	public List<ProductCommentsVo> comments = new ArrayList<ProductCommentsVo>();

}
