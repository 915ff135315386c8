/*
 * Holds one set of score figures, keyed by id and uid, all as strings, so any sum or comparison on
 * them needs parsing first.
 */
package com.android.fm.lock.vo;

import java.io.Serializable;

public class AccountVo implements Serializable{
	
	/**
	 * 用户积分余额
	 */
	private static final long serialVersionUID = 1L;

	public String id ;
	public String uid ;
	public String score ;
	public String score_total ;
	public String score_reward ; 
	public String score_today ;
	public String score_exchanged;
}
