/*
 * Holds one auction item with its owner, score strings, linked ProductVo and AdvertVo, status, and
 * four long time values.
 */
package com.android.fm.lock.vo;

import java.io.Serializable;

public class AuctionVo implements Serializable{
	
	/**
	 * 拍卖物品
	 */
	private static final long serialVersionUID = 1L;
	
	public String id;
	/**
	 * auction_owner, auction_product and auction_adv have no defaults and stay null until set.
	 */
	public UserVo auction_owner;
	public String auction_paper;
	public String auction_score;
	public String auction_score_base;
	public String auction_score_twice;
	public String auction_pid;
	public ProductVo auction_product;
	public AdvertVo auction_adv;
	public String auction_status;
	
	public long auction_time;
	public long auction_begin;
	public long auction_end;
	public long system_time;
    
}
