/*
 * Holds one category as a cid and title string pair.
 */
package com.android.fm.lock.vo;

import java.io.Serializable;

public class CategoryVo implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public String cid ;
	public String title ;

}
