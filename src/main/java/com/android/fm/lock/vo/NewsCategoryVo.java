/*
 * Holds one category with an int id, title, icon and a subscribe flag that is false by default.
 */
package com.android.fm.lock.vo;

import java.io.Serializable;

public class NewsCategoryVo implements Serializable{

	private static final long serialVersionUID = 1L;

	public int id;

	public String title;

	public String icon;
	
	public boolean subscribe;

}
