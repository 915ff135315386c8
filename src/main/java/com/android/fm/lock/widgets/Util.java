/*
 * Converts a dp count to whole pixels using the display's density.
 */
package com.android.fm.lock.widgets;

import android.content.res.Resources;
import android.util.TypedValue;

public class Util {
	public static int dpToPx(Resources res,int dp){
        // The cast truncates; 10 dp at density 1.5 gives 15.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
    }
}
