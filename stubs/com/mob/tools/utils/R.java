// Stand-in for MobTools' R helper (bundled with ShareSDK): getCachePath gives the app's cache
// directory (or a sub-folder of it), created if missing, ending with a separator.
package com.mob.tools.utils;

import java.io.File;

import android.content.Context;

public class R {

	public static String getCachePath(Context context, String category) {
		File dir = context.getCacheDir();
		if (category != null) {
			dir = new File(dir, category);
		}
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}
}
