package com.Belnolia.utils;

import com.alibaba.fastjson.JSON;

/**
 * Turns JSON text into the app's objects. A text that is not JSON of the type throws.
 */
public class JsonParser {
	private static JsonParser instance;

	private JsonParser() {
	}

	public static synchronized JsonParser getInstance() {
		if (instance == null) {
			instance = new JsonParser();
		}
		return instance;
	}

	public <T> T fromJson(String json, Class<T> type) {
		return JSON.parseObject(json, type);
	}
}
