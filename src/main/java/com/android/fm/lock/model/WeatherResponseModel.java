package com.android.fm.lock.model;

import java.io.Serializable;

/**
 * 天气接口返回
 */
public class WeatherResponseModel implements Serializable {

	private static final long serialVersionUID = 1L;
}
