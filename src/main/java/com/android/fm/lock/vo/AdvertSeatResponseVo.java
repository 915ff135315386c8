/*
 * Pairs a success flag with a list of AdvertSeatVo entries.
 */
package com.android.fm.lock.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AdvertSeatResponseVo implements Serializable{
	/**
	 * 广告位
	 */
	private static final long serialVersionUID = 414531165126354961L;
	
	public boolean success;
	/**
	 * Starts as an empty ArrayList, so a fresh instance can be iterated without a null check.
	 */
	public List<AdvertSeatVo> ad_list = new ArrayList<AdvertSeatVo>();
	
}
