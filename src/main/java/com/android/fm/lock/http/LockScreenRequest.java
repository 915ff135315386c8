package com.android.fm.lock.http;

import android.app.Activity;

import com.android.fm.lock.model.WeatherVo;
import com.android.fm.lock.util.LogUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.shizhefei.db.DBExecutor;
import com.shizhefei.db.sql.SqlFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class LockScreenRequest {
	
	private static AsyncHttpClient client = new AsyncHttpClient();
	static {
		client.setTimeout(40*1000);
	}
	DBExecutor dbExecutor;
	WeatherVo weatherVo = null;

	public WeatherVo getWeatherDataRequest(Activity context,String city) {
		dbExecutor = DBExecutor.getInstance(context);
		String url = API.WEATHER_URL+city;
		client.get(context, url, null, new BaseJsonHttpResponseHandler() {
			
			@Override
			protected Object parseResponse(String rawJsonData, boolean isFailure)
					throws Throwable {
				return null;
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, Object response) {
				try {
					Weather weather_data = (Weather) JsonUtil.jsonToBean(rawJsonResponse, Weather.class);
					if(weather_data.status == 1000){
						weatherVo = new WeatherVo();
						weatherVo.setCity(weather_data.data.city);
						weatherVo.setDate(String.valueOf(System.currentTimeMillis()));
						weatherVo.setWeather(weather_data.data.forecast.get(0).type);
						weatherVo.setTemperature(weather_data.data.wendu+"°");
						weatherVo.setPm25(weather_data.data.aqi);
						boolean flag = dbExecutor.execute(SqlFactory.updateOrInsertById(weatherVo));
						LogUtil.d("test", "flag:"+flag);
						initWeatherCallback.initWeather(weatherVo);
					}
				} catch (Exception e) {
					LogUtil.d("test", "exception:"+e.toString());
				}
				
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData, Object response) {
				
			}
		});
		return weatherVo;
	}

	public class Weather implements Serializable{
		private static final long serialVersionUID = -5965056408994904439L;
		/**data*/
		public WeatherVo  data;
		/**status*/
		public int  status;
		
		
		public class WeatherVo{
			/**城市*/
			public String  city;
			/**温度*/
			public String  wendu;
			/**pm25*/
			public String  aqi;
			
			public List<WeatherChildVo> forecast = new ArrayList<WeatherChildVo>();
			
			
			public class WeatherChildVo{
				/**type*/
				public String  type;
				
			}
		}
	}
	
	public interface InitWeatherCallback{
		void initWeather(WeatherVo weatherVo);
	}
	InitWeatherCallback initWeatherCallback;

	public InitWeatherCallback getInitWeatherCallback() {
		return initWeatherCallback;
	}

	public void setInitWeatherCallback(InitWeatherCallback initWeatherCallback) {
		this.initWeatherCallback = initWeatherCallback;
	}
}
