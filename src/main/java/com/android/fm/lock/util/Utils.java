package com.android.fm.lock.util;

import java.math.BigDecimal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import com.android.fm.lock.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class Utils {

	/**
	 * 头像等默认图片的显示配置
	 */
	public static DisplayImageOptions getNormalDisplayImageOptions() {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.showImageOnLoading(R.drawable.n_normal_logo)
				.showImageOnFail(R.drawable.n_normal_logo)
				.showImageForEmptyUri(R.drawable.n_normal_logo)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * 广告等大图的显示配置, 不使用占位图
	 */
	public static DisplayImageOptions getOtherDisplayImageOptions() {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * 商品等中等图片的显示配置
	 */
	public static DisplayImageOptions getOtherMediumDisplayImageOptions() {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.showImageOnLoading(R.drawable.normal_loading)
				.showImageOnFail(R.drawable.normal_loading)
				.showImageForEmptyUri(R.drawable.normal_loading)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * 手机号中间四位用*隐藏, 如 138****1234
	 */
	public static String getPhone(String phone) {
		if (phone == null || phone.length() < 11) {
			return phone;
		}
		return phone.substring(0, 3) + "****" + phone.substring(7);
	}

	/**
	 * 保留两位小数(四舍五入)
	 */
	public static double getValueTwoPoint(double value) {
		return new BigDecimal(Double.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * 当前版本号(versionName的主次版本, 如 "1.2.3" 为 1.2), 用于和服务器版本比较
	 */
	public static double getVersionName(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			String version = info.versionName;
			if (version == null) {
				return 0;
			}
			String[] parts = version.trim().split("\\.");
			String num = parts.length > 1 ? parts[0] + "." + parts[1] : parts[0];
			return Double.parseDouble(num);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
}
