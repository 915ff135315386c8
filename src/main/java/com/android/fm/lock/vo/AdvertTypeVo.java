/*
 * Holds an id and title pair, both strings, with no behaviour of its own.
 */
package com.android.fm.lock.vo;

import java.io.Serializable;

public class AdvertTypeVo implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public String id;
	public String title;

}
