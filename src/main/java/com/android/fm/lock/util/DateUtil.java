/*
 * Formats times as strings in the device's default time zone. Every overload that takes a value
 * treats it as seconds and multiplies it by 1000. Each pattern except the date-only one in
 * getStringDateY1 ends with a space, so callers get a trailing space.
 */
package com.android.fm.lock.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
	public static String getStringDate() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm ");
		return formatter.format(currentTime);
	}

	public static String getStringDate(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm ");
		return sdf.format(new Date(time*1000));
	}
	public static String getStringDate1(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm ");
		return sdf.format(new Date(time*1000));
	}
	public static String getStringDateY(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm ");
		return sdf.format(new Date(time*1000));
	}
	public static String getStringDateY1(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		return sdf.format(new Date(time*1000));
	}
}
