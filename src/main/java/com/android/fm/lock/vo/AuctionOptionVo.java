/*
 * Holds one entry with its paper and score strings, time and the linked user.
 */
package com.android.fm.lock.vo;

import java.io.Serializable;

public class AuctionOptionVo implements Serializable{
	/**
	 *竞拍记录
	 */
	private static final long serialVersionUID = 1L;
	
	public String id ;
	public String uid;
	public String auction_paper;
	public String auction_score;
	public String auction_time;
	/**
	 * Starts as an empty UserVo, so user's fields can be read without a null check on user itself.
	 */
	public UserVo user = new UserVo();

}
