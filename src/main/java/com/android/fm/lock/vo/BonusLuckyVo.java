/*
 * Wraps a success flag, message and a data object holding min_bonus and max_bonus entries.
 */
package com.android.fm.lock.vo;

import java.io.Serializable;

public class BonusLuckyVo implements Serializable{
	
	/**
	 * 红包使用 记录  最佳 手气奖   最差手气奖
	 */
	private static final long serialVersionUID = 1L;

	public boolean success;
	
	public String message;
	
	public BonusLuckyData data;
	
	/**
	 * Non-static inner class, so each BonusLuckyData keeps a reference to its BonusLuckyVo, and
	 * Java serialization writes that enclosing object too.
	 */
	public class BonusLuckyData implements Serializable{
		
		public BoundsLogsVo min_bonus;
		public BoundsLogsVo max_bonus;
		
	}
}
