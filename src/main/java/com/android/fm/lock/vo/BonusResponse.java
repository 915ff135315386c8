/*
 * Pairs a success flag and an allcount total with a list of BonusResponseVo items.
 */
package com.android.fm.lock.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 红包列表
 */
public class BonusResponse implements Serializable{
	public boolean success;
	public List<BonusResponseVo> data = new ArrayList<BonusResponseVo>();
	/**
	 * Starts at 0 and is not derived from data.size().
	 */
	public int allcount = 0;

}
