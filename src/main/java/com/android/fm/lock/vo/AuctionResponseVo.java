/*
 * Pairs a success flag and paging info with a list of AuctionVo items.
 */
package com.android.fm.lock.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AuctionResponseVo implements Serializable {
	/*
	 * 正在拍卖商品
	 */

	public boolean success;
	/**
	 * Null on a fresh instance, unlike the auction list below, which starts empty.
	 */
	public PageInfoVo pageinfo;
	public List<AuctionVo> auction = new ArrayList<AuctionVo>();
}
