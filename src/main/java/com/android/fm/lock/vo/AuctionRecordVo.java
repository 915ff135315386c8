/*
 * Holds one auction order with id, score, count and status strings, a long add time and a
 * ProductVo snapshot.
 */
package com.android.fm.lock.vo;

import java.io.Serializable;

public class AuctionRecordVo implements Serializable{
	/**
	 * 竞拍成功   记录
	 */
	private static final long serialVersionUID = 1L;
	
	public String id ;
	public String auction_aid;
	public String auction_pid;
	public String auction_score; //分数
	public String auction_dispose;
	public long auction_addtime;
	public String uid;
	public String auction_paper; //保价
	public String auction_count;
	/**
	 * The snapshot starts as an empty ProductVo, while deliver below has no default and is null
	 * until set.
	 */
	public ProductVo auction_product_snapshot = new ProductVo();;
	public String auction_status;
	
	public AddressVo deliver; //收货人信息
	
}
