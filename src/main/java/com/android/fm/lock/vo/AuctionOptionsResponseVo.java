/*
 * Pairs a success flag and a count string with a list of AuctionOptionVo entries.
 */
package com.android.fm.lock.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AuctionOptionsResponseVo implements Serializable{
	/**
	 *竞拍商品列表
	 */
	public boolean success;
	/**
	 * Starts empty; auction_count is a separate string and is not derived from this list's size.
	 */
	public List<AuctionOptionVo> auction_option = new ArrayList<AuctionOptionVo>();
	public String auction_count;

}
