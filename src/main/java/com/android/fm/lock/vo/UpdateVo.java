/*
 * Holds update data with android and ios strings, content text and an important flag that is false
 * by default.
 */
package com.android.fm.lock.vo;

import java.io.Serializable;

public class UpdateVo implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * A double, so values compare numerically: 1.10 and 1.1 are the same value.
	 */
	public double version ;
	public String android ;
	public String ios ;
	public String content ;
	public boolean important ;

}
