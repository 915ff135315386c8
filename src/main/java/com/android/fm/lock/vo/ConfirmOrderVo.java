/*
 * Wraps one OrderDetailVo with a success flag; detail is null until set.
 */
package com.android.fm.lock.vo;

import java.io.Serializable;

public class ConfirmOrderVo implements Serializable {
	/**
	 * 确认订单
	 */
	
	private static final long serialVersionUID = -6263197385659790136L;
	
	public boolean success;
	public OrderDetailVo detail;
	
}
