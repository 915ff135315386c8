/*
 * Runs a service whose only work is to register a receiver for the minute time tick when the
 * service is created. It refuses binding by returning null from onBind.
 */
package com.android.fm.lock.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.android.fm.lock.util.LogUtil;
import com.android.fm.recevier.DataChangeReceiver;

public class TimeService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		LogUtil.e("test", "TimeService cronBindeate....");
		return null;
	}

	@Override 
	public void onCreate() {
		  super.onCreate();
		  LogUtil.e("test", "TimeService create....");
		  
	        DataChangeReceiver receiver = new DataChangeReceiver();
	        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
	        registerReceiver(receiver, filter);
	}

}
