package com.android.fm.lock.util;

public class TimeUtil {

	/**
	 * 把毫秒时长格式化为"x天x小时x分x秒"，为0的天数不显示
	 */
	public static String formatDuring(long mss) {
		if (mss < 0) {
			mss = 0;
		}
		long days = mss / (1000 * 60 * 60 * 24);
		long hours = (mss % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
		long minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);
		long seconds = (mss % (1000 * 60)) / 1000;
		StringBuilder sb = new StringBuilder();
		if (days > 0) {
			sb.append(days).append("天");
		}
		sb.append(hours).append("小时").append(minutes).append("分").append(seconds).append("秒");
		return sb.toString();
	}
}
