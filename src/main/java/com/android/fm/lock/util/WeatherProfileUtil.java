/*
 * Caches the latest weather reading in the private "weatherVo" preferences file and rebuilds a
 * WeatherVo from it. Any key never saved falls back to a fixed default. The setter and getter must
 * agree on the same four keys.
 */
package com.android.fm.lock.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.fm.lock.model.WeatherVo;

public class WeatherProfileUtil {

	/**
	 * 保存天气
	 * @param mContext
	 * @param weatherVo
	 */
	public static void setWeatherData(Context mContext,WeatherVo weatherVo){
		SharedPreferences sp = mContext.getSharedPreferences("weatherVo",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("city", weatherVo.getCity());
		// The PM2.5 value is stored under the key "pm2.5", and getWeatherData reads that same key.
		editor.putString("pm2.5", weatherVo.getPm25());
		editor.putString("temp", weatherVo.getTemperature());
		editor.putString("weather", weatherVo.getWeather());
		editor.commit();
	}
	
	/**
	 * 获取天气
	 * @param mContext
	 * @return
	 */
	public static WeatherVo getWeatherData(Context mContext){
		WeatherVo weatherVo=new WeatherVo();
		SharedPreferences sp = mContext.getSharedPreferences("weatherVo",
				Activity.MODE_PRIVATE);
		// These defaults apply only to absent keys, for example before the first setWeatherData
		// call.
		weatherVo.setCity(sp.getString("city", "长沙"));
		weatherVo.setPm25(sp.getString("pm2.5", "10"));
		weatherVo.setTemperature(sp.getString("temp", "0°C"));
		weatherVo.setWeather((sp.getString("weather", "晴天\ufe0f")));
		
		return weatherVo;
	}
}
