/*
 * Pairs paging info and a success flag with a CommentsVo list.
 */
package com.android.fm.lock.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommentResponseVo implements Serializable{
	/**
	 * 评论
	 */
	private static final long serialVersionUID = 1L;
	
	public PageInfoVo pageinfo;
	public boolean success;
	/**
	 * Starts empty, while pageinfo above has no default and is null until set.
	 */
	public List<CommentsVo> comments = new ArrayList<CommentsVo>();
}
