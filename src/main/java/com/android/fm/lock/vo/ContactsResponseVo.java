/*
 * Carries a ContactVo list named cellphone, with a success flag, a timestamp string, and int match
 * and count values.
 */
package com.android.fm.lock.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContactsResponseVo implements Serializable {
	
	/**
	 * 返回通讯录列表
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Starts empty; count and match are not derived from it.
	 */
	public List<ContactVo> cellphone = new ArrayList<ContactVo>();
	public boolean success;
	public String timestamp;
	public int match;
	public int count;

}
