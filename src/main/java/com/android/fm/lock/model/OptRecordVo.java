package com.android.fm.lock.model;

import java.io.Serializable;

/**
 * 操作记录
 */
public class OptRecordVo implements Serializable {

	private static final long serialVersionUID = 1L;

	public static class OptRecord implements Serializable {

		private static final long serialVersionUID = 1L;

		/** 时间(毫秒) */
		private long addtime;
		private String targetName;
		private String targetUrl;
		/** 记录类型 */
		private int type;

		public long getAddtime() {
			return addtime;
		}

		public String getTargetName() {
			return targetName;
		}

		public String getTargetUrl() {
			return targetUrl;
		}

		public int getType() {
			return type;
		}
	}
}
