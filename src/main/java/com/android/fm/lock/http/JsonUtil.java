package com.android.fm.lock.http;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;

/**
 * Turns the server's JSON replies into the app's VO classes, or reads one top-level value.
 */
public class JsonUtil {

	private static final Gson gson = new Gson();

	public static <T> T jsonToBean(String json, Class<T> cls) {
		return gson.fromJson(json, cls);
	}

	/**
	 * The top-level value under key: a Boolean, String, Number, or null when the key is missing.
	 */
	public static Object getJsonValue(String json, String key) {
		try {
			return new JSONObject(json).opt(key);
		} catch (JSONException e) {
			return null;
		}
	}
}
