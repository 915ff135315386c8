/*
 * Turns a distance in metres into a label. Up to 50 gives a fixed under-50-metres text, up to 1000
 * gives two decimals with m, and beyond 1000 gives kilometres with two decimals; for example, 75
 * gives 75.00m and 2500 gives 2.50km.
 */
package com.android.fm.lock.util;

import java.text.DecimalFormat;

public class DisUtil {
	public static String getDistance(double distance) {
		String str1;
		DecimalFormat decimalFormat = new DecimalFormat("0.00");// 格式化小数
		if (distance < 100.0) {
			if (distance <= 50.0) {
				str1 = "小于50米";
			} else {
				str1 = new StringBuilder()
						.append(decimalFormat.format(distance)).toString() + "m";
			}
		} else {
			if (distance > 1000.0) {
				str1 = new StringBuilder()
						.append(decimalFormat.format(distance / 1000.0))
						.toString() + "km";
			} else {
				str1 = new StringBuilder()
						.append(decimalFormat.format(distance)).toString() + "m";
			}
		}
		return str1;
	}
}
