/*
 * Maps a PM2.5 reading to one of six air-quality labels using inclusive upper bounds of 50, 100,
 * 150, 200 and 300; for example, 120 gives index 2.
 */
package com.android.fm.lock.util;

/**
 * pm2.5相关转换
 */
public class PM25Util {

	static String[] pmLevels = new String[] { "优", "良", "轻度污染", "中度污染", "重度污染",
			"严重污染" };

	public static String getPm(int pm) {
		return (pm <= 50 ? pmLevels[0]
				: (pm <= 100 ? pmLevels[1] : (pm <= 150 ? pmLevels[2]
						: (pm <= 200 ? pmLevels[3] : (pm <= 300 ? pmLevels[4]
								: pmLevels[5])))));

	}
}
