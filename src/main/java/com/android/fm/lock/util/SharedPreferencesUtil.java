package com.android.fm.lock.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

public class SharedPreferencesUtil {

	private static final String FILE_NAME = "share_data";

	private static SharedPreferencesUtil instance;

	private SharedPreferences sp;

	private SharedPreferencesUtil(Context context) {
		sp = context.getApplicationContext().getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE);
	}

	public static synchronized SharedPreferencesUtil getInstance(Context context) {
		if (instance == null) {
			instance = new SharedPreferencesUtil(context);
		}
		return instance;
	}

	public boolean getBooleanFromShare(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void saveBooleanToShare(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	/**
	 * 将可序列化对象以Base64字符串保存到指定的SharedPreferences文件
	 * 
	 * @param context
	 * @param fileName
	 * @param key
	 * @param object
	 *            须实现Serializable
	 */
	public static void saveObjectToShare(Context context, String fileName, String key, Object object) {
		SharedPreferences share = context.getSharedPreferences(fileName, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		if (object == null) {
			editor.remove(key).commit();
			return;
		}
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(object);
			oos.close();
			editor.putString(key, Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));
			editor.commit();
		} catch (IOException e) {
			e.printStackTrace();
			editor.remove(key).commit();
		}
	}
}
