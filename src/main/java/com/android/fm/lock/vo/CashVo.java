/*
 * Holds amount, bonus, used and frozen as strings, so any sum across them needs parsing first.
 */
package com.android.fm.lock.vo;

import java.io.Serializable;

/**
 * 红包账户
 */
public class CashVo implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public String id ;
	public String uid ;
	public String amount ;
	public String bonus ;
	public String used ;
	public String frozen ;

}
