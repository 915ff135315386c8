/*
 * On each time-tick broadcast, scans the running services for LockService by class name and starts
 * it when it is absent, so the minute tick doubles as a periodic restart check.
 */
package com.android.fm.recevier;

import java.util.List;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.fm.lock.service.LockService;
import com.android.fm.lock.util.LogUtil;

public class DataChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.e("test","时间变化了....");
		 if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {  
			//检查LockService是否启动
			ActivityManager mActivityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
			 
			boolean isLockServiceRunning=false;

			// Integer.MAX_VALUE asks for every running service the platform reports.
			List<ActivityManager.RunningServiceInfo> serviceList= mActivityManager.getRunningServices(Integer.MAX_VALUE);
			for(int i=0;i<serviceList.size();i++) {
				// The name is a literal string, so moving or renaming LockService would leave this
				// never matching and startService would be called on every tick.
				if("com.android.fm.lock.service.LockService".equals(serviceList.get(i).service.getClassName())){
					isLockServiceRunning=true;
				}
			}
			LogUtil.e("test","Lock Service is Running:"+isLockServiceRunning);
			if(!isLockServiceRunning)
			{
				 Intent i = new Intent();  
				 i.setClass(context,LockService.class);  
				 context.startService(i);
			}
		}
	}
}
