/*
 * Holds one user profile row with personal and contact fields as strings.
 */
package com.android.fm.lock.vo;

import java.io.Serializable;

public class FansVo implements Serializable{

	private static final long serialVersionUID = 1L;
	public String id ;
	public String register_time ;
	public String nickname ;
	public String headimage ;
	public String birthday ;
	public String sex ;
	/**
	 * Defaults to the string "0", so reading it on a fresh instance gives "0" rather than null.
	 */
	public String childcount = "0";
	public String username;
	public String cellphone;
	public String telephone;
}
