/*
 * Pairs a success flag, message and paging info with an OrderDetailVo list; pageinfo starts null.
 */
package com.android.fm.lock.vo;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailResponseVo {
	
	public boolean success;
	public PageInfoVo pageinfo;
	public List<OrderDetailVo> details = new ArrayList<OrderDetailVo>();
	public String message;

}
