/*
 * Reads fields from a JSONObject without throwing. Each getter returns its default when the object
 * is null, the key is absent or the value cannot be converted, and it logs only the conversion
 * failure. The two-argument overloads use "", 0L and 0 as defaults.
 */
package com.zaldemex.iautolinkpro.util;

import org.json.JSONObject;

public class JsonUtil {

	private static final String TAG = "JsonUtil";
	
	public static String getString(JSONObject json, String key) {
		return getString(json, key, "");
	}
	
	public static String getString(JSONObject json, String key, String defaultValue) {
		String result = defaultValue;
		if (null != json && json.has(key)) {
			try {
				result = json.getString(key);
			} catch (Exception e) {
				Logger.getLogger().e(TAG, "read json value failed", e);
			}
		}
		return result;
	}
	
	public static Long getLong(JSONObject json, String key) {
		return getLong(json, key, 0l);
	}
	
	public static Long getLong(JSONObject json, String key, Long defaultValue) {
		Long result = defaultValue;
		if (null != json && json.has(key)) {
			try {
				// getLong also accepts numeric strings, so "42" gives 42. A value such as "abc"
				// throws, and the default is kept.
				result = json.getLong(key);
			} catch (Exception e) {
				Logger.getLogger().e(TAG, "read json value failed", e);
			}
		}
		return result;
	}
	
	public static Integer getInt(JSONObject json, String key) {
		return getInt(json, key, 0);
	}
	
	public static Integer getInt(JSONObject json, String key, Integer defaultValue) {
		Integer result = defaultValue;
		if (null != json && json.has(key)) {
			try {
				result = json.getInt(key);
			} catch (Exception e) {
				Logger.getLogger().e(TAG, "read json value failed", e);
			}
		}
		return result;
	}
	
	/**
	 * The private constructor keeps this static-only helper from being instantiated.
	 */
	private JsonUtil(){
		
	}
}
