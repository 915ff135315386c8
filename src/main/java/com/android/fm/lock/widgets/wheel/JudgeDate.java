package com.android.fm.lock.widgets.wheel;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Checks whether a string is a real date in a given SimpleDateFormat pattern.
 */
public class JudgeDate {

	/**
	 * True when the whole of date parses strictly with pattern (no lenient roll-over such as
	 * month 13 or day 32).
	 */
	public static boolean isDate(String date, String pattern) {
		if (date == null || pattern == null) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setLenient(false);
		ParsePosition position = new ParsePosition(0);
		return format.parse(date, position) != null && position.getIndex() == date.length();
	}
}
