package com.android.fm.lock.model;

import com.shizhefei.db.annotations.Id;
import com.shizhefei.db.annotations.Table;

import java.io.Serializable;

/**
 * 锁屏天气，只缓存一行(固定_id)，每次更新覆盖
 */
@Table(name = "weather_vo")
public class WeatherVo implements Serializable {

	private static final long serialVersionUID = 1L;
	@Id
	public int _id = 1;

	private String city;
	private String date;
	private String weather;
	private String temperature;
	private String pm25;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getWeather() {
		return weather;
	}

	public void setWeather(String weather) {
		this.weather = weather;
	}

	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public String getPm25() {
		return pm25;
	}

	public void setPm25(String pm25) {
		this.pm25 = pm25;
	}

	@Override
	public String toString() {
		return "WeatherVo [city=" + city + ", date=" + date + ", weather=" + weather + ", temperature="
				+ temperature + ", pm25=" + pm25 + "]";
	}
}
