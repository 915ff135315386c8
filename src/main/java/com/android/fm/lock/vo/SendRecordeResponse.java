package com.android.fm.lock.vo;

import java.io.Serializable;

/**
 * 红包领取记录
 */
public class SendRecordeResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	public static class SendRecordeResponseVo implements Serializable {

		private static final long serialVersionUID = 1L;

		public String username;
		public String amount;
		public String gettime;

		public String getUsername() {
			return username;
		}

		public String getAmount() {
			return amount;
		}

		public String getGettime() {
			return gettime;
		}
	}
}
