package com.android.fm.lock.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

	public static final int NETTYPE_NONE = 0;
	public static final int NETTYPE_WIFI = 1;
	public static final int NETTYPE_MOBILE = 2;

	/**
	 * 获取当前网络类型
	 * 
	 * @param context
	 * @return 0 无网络, 1 WIFI, 2 其他(移动网络等)
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return NETTYPE_NONE;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NETTYPE_NONE;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NETTYPE_WIFI;
		}
		return NETTYPE_MOBILE;
	}

	/**
	 * 网络是否可用
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context) {
		return getNetworkType(context) > NETTYPE_NONE;
	}
}
