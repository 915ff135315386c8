package com.android.fm.lock.util;

import java.io.File;

public class OperationFileHelper {

	/**
	 * 递归删除文件和文件夹
	 * 
	 * @param file
	 *            要删除的根目录
	 */
	public static void RecursionDeleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			File[] childFile = file.listFiles();
			if (childFile != null) {
				for (File f : childFile) {
					RecursionDeleteFile(f);
				}
			}
		}
		file.delete();
	}
}
