/*
 * Holds process-wide state: a static reference to itself, a list of open activities that can be
 * finished together, and shared window layout params. onCreate stores the instance, starts JPush
 * in debug mode keeping at most three recent notifications, and configures the global ImageLoader.
 * It then starts LockService and installs CrashHandler only when API.isLogDebug is false.
 * getInstance and the image loader depend on onCreate, so other components should use them only
 * after the application has been created.
 */
package com.android.fm.lock.application;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocation;
import com.android.fm.lock.cash.CrashHandler;
import com.android.fm.lock.http.API;
import com.android.fm.lock.service.LockService;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.LinkedList;

public class FMApplication extends Application {

	/**
	 * Assigned in onCreate; getInstance returns it from then on.
	 */
	private static FMApplication instance=null;
	public boolean isRestart=true;
	public AMapLocation mBdLocation;
	 // 记录当前的窗口信息状态
    private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
    
	// 添加一个list列表 用于存放添加的Activity
	LinkedList<Activity> activities = new LinkedList<Activity>();

	/**
	 * Returns the application Android created (stored in onCreate); only a call made before
	 * that gets a bare FMApplication without a Context.
	 */
	public static FMApplication getInstance(){
		if(instance==null){
			instance=new FMApplication();
		}
		return instance;
	}
	
	/**
	 * 向list列表添加Activity
	 * @param activity
	 */
	public void addActivity(Activity activity){
		// contains compares with equals, so adding the same activity twice keeps a single entry.
		if(!activities.contains(activity)){
			activities.add(activity);
			Log.d("test", "add activity...");
		}
	}
	
	/**
	 * 清除list列表中的Activity
	 */
	public void clearActivity(){
		Log.d("test", "clear activity..."+activities.size());
		// Every tracked activity is asked to finish first, and only then is the list emptied,
		// which drops the references so finished activities are not held.
		for(Activity activity:activities){
			activity.finish();
		}
		activities.clear();
	}
	
	@Override
	public void onCreate() {
		 super.onCreate();
		 instance=this;
         JPushInterface.setDebugMode(true);
         JPushInterface.init(this);
         JPushInterface.setLatestNotificationNumber(this,3);
         // Configured here, before LockService starts, so that adapters and the service can call
         // displayImage afterwards.
         initImageLoader(this);
 		// 启动主服务
 		Intent intent = new Intent(this, LockService.class);
 		startService(intent);
	    if(!API.isLogDebug){
		    CrashHandler crashHandler = CrashHandler.getInstance();    
	        crashHandler.init(this);    
	    }

	}
	
	void initImageLoader(Context mContext){

		 File cacheDir = StorageUtils.getOwnCacheDirectory(mContext, "huake/cache");
		// Three download threads run below normal priority, decoded bitmaps are capped at 480x800
		// for the memory cache, and LIFO order loads the most recently requested images first,
		// which suits fast scrolling.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				mContext)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.threadPoolSize(3)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCacheExtraOptions(480, 800)
				.diskCacheExtraOptions(480, 800, null)
				.diskCache(new UnlimitedDiscCache(cacheDir))
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.memoryCache(new WeakMemoryCache()).diskCacheSize(50 * 1024 * 1024)// 硬盘缓存50MB
				.diskCacheFileCount(100) // 缓存的文件数量
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.imageDownloader(new BaseImageDownloader(mContext)).writeDebugLogs()
				.build();
		ImageLoader.getInstance().init(config);
	}
	
	public WindowManager.LayoutParams getMywmParams()
	{
		return wmParams;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setStrictMode() {
		// VERSION.SDK is a string, so it is parsed to an int before the comparison.
		if (Integer.valueOf(android.os.Build.VERSION.SDK) > 3) {
			Log.d("test", "Enabling StrictMode policy over Sample application");
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
					.detectAll().penaltyLog().penaltyDeath().build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
					.detectAll().penaltyLog().build());
		}
	}


}
