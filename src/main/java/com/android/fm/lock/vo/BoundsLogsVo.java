/*
 * Holds one log entry with amount, action, user display fields and two luck flags; toString prints
 * only id, username and both flags.
 */
package com.android.fm.lock.vo;

import java.io.Serializable;

public class BoundsLogsVo implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public String id;
	public String uid;
	public String bonus_id;
	public String addtime;
	public String amount;
	public String action;
	public int cat_id;
	
	public String username; //用户名字
	public String comment_content;
	/**
	 * nickname and store default to empty strings, while username, comment_content and headimage
	 * default to null.
	 */
	public String nickname = "";
	public String store = "";
	
	/**
	 * Both flags start false and nothing in this class sets them.
	 */
	public boolean isBestLucky = false;
	public boolean isBadLucky = false;
	
	
	@Override
	public String toString() {
		return "BoundsLogsVo [id=" + id + ", username=" + username
				+ ", isBestLucky=" + isBestLucky + ", isBadLucky="
				+ isBadLucky + "]";
	}
	public String headimage;
}
