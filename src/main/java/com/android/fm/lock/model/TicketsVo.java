package com.android.fm.lock.model;

import java.io.Serializable;

/**
 * 优惠券
 */
public class TicketsVo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 发券商家 */
	public static class AdminUserVo implements Serializable {

		private static final long serialVersionUID = 1L;

		/** 商家id */
		public String id;
		public String user_name;
		public String address;
		public String logo;
		public String tel;
	}
}
