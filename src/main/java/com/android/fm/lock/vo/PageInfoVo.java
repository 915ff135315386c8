/*
 * Holds three int paging values, each 0 on a new instance.
 */
package com.android.fm.lock.vo;

import java.io.Serializable;

public class PageInfoVo implements Serializable{

	private static final long serialVersionUID = 1L;
	public int page ;
	public int now ;
	public int count ;
}
