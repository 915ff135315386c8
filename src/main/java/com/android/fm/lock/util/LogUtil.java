/*
 * Passes debug and error messages to Android's Log only while API.isLogDebug is true.
 */
package com.android.fm.lock.util;

import android.util.Log;

import com.android.fm.lock.http.API;

public class LogUtil {
	
	public static void d(String tag,String msg){
		if(API.isLogDebug)
		 Log.d(tag, msg);
	}
	public static void e(String tag,String msg){
		if(API.isLogDebug){
			Log.e(tag, msg);
		}
	}
}
