/*
 * Pairs a success flag with a ShortNewsVo list.
 */
package com.android.fm.lock.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShortNewsResponseVo  implements Serializable{
	/**
	 * 列表 请求 response
	 */
	private static final long serialVersionUID = 3117383198791190064L;
	
	public boolean success;
	/**
	 * Starts empty, so a fresh response can be iterated without a null check.
	 */
	public List<ShortNewsVo> news = new ArrayList<ShortNewsVo>();

}
