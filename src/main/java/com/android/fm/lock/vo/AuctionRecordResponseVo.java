/*
 * Carries a list of AuctionRecordVo entries with paging info, a success flag, and an int code with
 * message.
 */
package com.android.fm.lock.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AuctionRecordResponseVo implements Serializable{
	public boolean success;
	public List<AuctionRecordVo> auction_order = new ArrayList<AuctionRecordVo>();

	/**
	 * No default, so pageinfo is null until set.
	 */
	public PageInfoVo pageinfo;
	
	public int code;
	public String message;
}
