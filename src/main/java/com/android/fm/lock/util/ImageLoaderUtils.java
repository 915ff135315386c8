package com.android.fm.lock.util;

import java.io.File;

import android.content.Context;
import android.os.Environment;

public class ImageLoaderUtils {

	/**
	 * 创建(或取得)存储目录下的文件夹, 没有SD卡时使用应用自身的文件目录
	 * 
	 * @param context
	 * @param dirName
	 *            相对路径, 如 huake/lock_cache
	 * @return
	 */
	public static File createFileDir(Context context, String dirName) {
		File root;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			root = Environment.getExternalStorageDirectory();
		} else {
			root = context.getFilesDir();
		}
		File dir = new File(root, dirName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 删除文件或文件夹下的所有内容
	 * 
	 * @param file
	 * @param delSelf
	 *            是否连同文件夹本身一起删除
	 */
	public static void delFile(File file, boolean delSelf) {
		if (file == null || !file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					delFile(f, true);
				}
			}
		}
		if (delSelf || !file.isDirectory()) {
			file.delete();
		}
	}
}
