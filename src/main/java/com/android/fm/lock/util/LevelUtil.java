/*
 * Maps a points value to a level name from the level_array string resource by checking a fixed
 * list of upper bounds in order.
 */
package com.android.fm.lock.util;

import android.app.Activity;

import com.android.fm.lock.R;

public class LevelUtil {
	public static String getLevel(Activity act,int value) {
		String[] level_array = act.getResources().getStringArray(
				R.array.level_array);
		String level = "";
		// The bounds are exclusive. For example, 120000 is not below 10000, 50000 or 100000 but is
		// below 150000, so it gets index 3. Negative values get index 0, and 2,500,000 or more
		// gets an empty string. The array needs at least 16 entries.
		if (value < 10000) {
			level = level_array[0];
		} else if (value < 50000) {
			level = level_array[1];
		} else if (value < 100000) {
			level = level_array[2];
		} else if (value < 150000) {
			level = level_array[3];
		} else if (value < 200000) {
			level = level_array[4];
		} else if (value < 250000) {
			level = level_array[5];
		} else if (value < 300000) {
			level = level_array[6];
		} else if (value < 350000) {
			level = level_array[7];
		} else if (value < 400000) {
			level = level_array[8];
		} else if (value < 450000) {
			level = level_array[9];
		} else if (value < 500000) {
			level = level_array[10];
		} else if (value < 700000) {
			level = level_array[11];
		} else if (value < 900000) {
			level = level_array[12];
		} else if (value < 1500000) {
			level = level_array[13];
		} else if (value < 2000000) {
			level = level_array[14];
		} else if (value < 2500000) {
			level = level_array[15];
		}
		return level;
	}
}
