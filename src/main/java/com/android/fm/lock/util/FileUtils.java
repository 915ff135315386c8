package com.android.fm.lock.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片文件的保存和读取, 文件放在应用的存储目录下(有SD卡时为 SD卡/huake/image)
 */
public class FileUtils {

	private String mStorageDirectory;

	public FileUtils(Context context) {
		mStorageDirectory = ImageLoaderUtils.createFileDir(context, "huake/image").getAbsolutePath();
	}

	/**
	 * 获取存储图片的目录
	 * 
	 * @return
	 */
	public String getStorageDirectory() {
		return mStorageDirectory;
	}

	/**
	 * 保存图片到存储目录, 质量100
	 * 
	 * @param fileName
	 * @param bitmap
	 * @throws IOException
	 */
	public void savaBitmap(String fileName, Bitmap bitmap) throws IOException {
		savaBitmap(fileName, bitmap, 100);
	}

	/**
	 * 以JPEG格式保存图片到存储目录
	 * 
	 * @param fileName
	 * @param bitmap
	 * @param quality
	 *            0-100
	 * @throws IOException
	 */
	public void savaBitmap(String fileName, Bitmap bitmap, int quality) throws IOException {
		if (bitmap == null) {
			return;
		}
		File folderFile = new File(mStorageDirectory);
		if (!folderFile.exists()) {
			folderFile.mkdirs();
		}
		File file = new File(mStorageDirectory, fileName);
		file.createNewFile();
		FileOutputStream fos = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
			fos.flush();
		} finally {
			fos.close();
		}
	}

	/**
	 * 从存储目录读取图片, 不存在时返回null
	 * 
	 * @param fileName
	 * @return
	 */
	public Bitmap getBitmap(String fileName) {
		File file = new File(mStorageDirectory, fileName);
		if (!file.exists() || file.length() == 0) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}
}
