/*
 * Builds a new map holding only the listed keys of src whose values are non-null. src is not
 * changed, and keys it lacks are skipped.
 */
package com.lanveria.payment.util;

import java.util.HashMap;

public class CollectionUtil {

	/**
	 * 复制 src 中指定的键，src 中没有（或值为 null）的键不复制
	 */
	public static HashMap<String, String> copyFrom(HashMap<String, String> src, String[] keys) {
		HashMap<String, String> dest = new HashMap<String, String>();
		for (String key : keys) {
			String value = src.get(key);
			if (value != null) {
				dest.put(key, value);
			}
		}
		return dest;
	}
}
