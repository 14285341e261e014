/*
 * Collects key/value pairs in insertion order and renders them as one JSON object string.
 */
package com.lanveria.util;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Map转JSON字符串
 */
public class JsonUtil {

	/**
	 * LinkedHashMap keeps the caller's order, so a sorted TreeMap passed in comes out sorted by
	 * key.
	 */
	private final Map<String, Object> map = new LinkedHashMap<String, Object>();

	public JsonUtil(Map<String, ?> data) {
		map.putAll(data);
	}

	public void put(String key, Object value) {
		map.put(key, value);
	}

	@Override
	public String toString() {
		return new JSONObject(map).toString();
	}
}
