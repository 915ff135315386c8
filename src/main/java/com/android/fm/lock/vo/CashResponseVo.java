/*
 * Wraps one CashVo, explicitly null by default, with a success flag and message.
 */
package com.android.fm.lock.vo;

import java.io.Serializable;

public class CashResponseVo implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public CashVo  data = null;
	
	public boolean success;
	
	public String message;

}
