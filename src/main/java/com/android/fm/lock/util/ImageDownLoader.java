package com.android.fm.lock.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

/**
 * 图片下载器: 内存缓存(LruCache) + 文件缓存(huake/lock_cache), 在线程池中下载, 完成后在主线程回调
 */
public class ImageDownLoader {

	/** 内存缓存, 所有实例共用, 最大为可用内存的1/8 */
	private static LruCache<String, Bitmap> sMemoryCache;

	public LruCache<String, Bitmap> lruCache;

	/** 从文件缓存读取时的目标宽高 */
	private static final int DEFAULT_WIDTH = 480;
	private static final int DEFAULT_HEIGHT = 800;

	private ExecutorService mImageThreadPool;

	private File cacheDir;

	private Handler mHandler = new Handler(Looper.getMainLooper());

	public ImageDownLoader(Context context) {
		synchronized (ImageDownLoader.class) {
			if (sMemoryCache == null) {
				int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
				sMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
					@Override
					protected int sizeOf(String key, Bitmap bitmap) {
						return bitmap.getRowBytes() * bitmap.getHeight();
					}
				};
			}
		}
		lruCache = sMemoryCache;
		cacheDir = ImageLoaderUtils.createFileDir(context, "huake/lock_cache");
	}

	private synchronized ExecutorService getThreadPool() {
		if (mImageThreadPool == null) {
			mImageThreadPool = Executors.newFixedThreadPool(2);
		}
		return mImageThreadPool;
	}

	/**
	 * 先从内存缓存, 再从文件缓存取图片, 都没有时返回null
	 * 
	 * @param url
	 * @return
	 */
	public Bitmap getBitmapCache(String url) {
		if (url == null) {
			return null;
		}
		Bitmap bitmap = lruCache.get(url);
		if (bitmap != null && !bitmap.isRecycled()) {
			return bitmap;
		}
		File file = getCacheFile(url);
		if (file.exists() && file.length() > 0) {
			bitmap = decodeFile(file, DEFAULT_WIDTH, DEFAULT_HEIGHT);
			if (bitmap != null) {
				lruCache.put(url, bitmap);
			}
			return bitmap;
		}
		return null;
	}

	/**
	 * 后台下载图片到缓存, 不回调
	 */
	public void downloadImage(final String url, final int width, final int height) {
		if (url == null) {
			return;
		}
		getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				downloadBitmap(url, width, height);
			}
		});
	}

	/**
	 * 取图片: 有缓存时直接回调, 否则后台下载后在主线程回调(失败时回调null)
	 */
	public void loadImage(final String url, final int width, final int height,
			final AsyncImageLoaderListener listener) {
		Bitmap bitmap = getBitmapCache(url);
		if (bitmap != null) {
			if (listener != null) {
				listener.onImageLoader(bitmap);
			}
			return;
		}
		if (url == null) {
			return;
		}
		getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap result = downloadBitmap(url, width, height);
				if (listener != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onImageLoader(result);
						}
					});
				}
			}
		});
	}

	/**
	 * 取消还未执行的下载任务
	 */
	public synchronized void cancelTasks() {
		if (mImageThreadPool != null) {
			mImageThreadPool.shutdownNow();
			mImageThreadPool = null;
		}
	}

	private File getCacheFile(String url) {
		return new File(cacheDir, String.valueOf(url.hashCode()));
	}

	/**
	 * 按宽高缩小取样读取文件
	 */
	private Bitmap decodeFile(File file, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		int sample = 1;
		if (width > 0 && height > 0) {
			while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}

	/**
	 * 下载图片保存到文件缓存, 按宽高缩小取样后放入内存缓存
	 */
	private Bitmap downloadBitmap(String url, int width, int height) {
		File file = getCacheFile(url);
		File tmp = new File(cacheDir, file.getName() + "." + Thread.currentThread().getId() + ".tmp");
		HttpURLConnection conn = null;
		try {
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(tmp);
			try {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = is.read(buffer)) != -1) {
					if (Thread.currentThread().isInterrupted()) {
						return null;
					}
					os.write(buffer, 0, len);
				}
			} finally {
				os.close();
				is.close();
			}
			if (!tmp.renameTo(file)) {
				return null;
			}
			Bitmap bitmap = decodeFile(file, width, height);
			if (bitmap == null) {
				file.delete();
				return null;
			}
			lruCache.put(url, bitmap);
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			tmp.delete();
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 图片加载完成回调
	 */
	public interface AsyncImageLoaderListener {
		void onImageLoader(Bitmap bitmap);
	}
}
