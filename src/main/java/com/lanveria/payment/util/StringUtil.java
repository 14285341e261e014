/*
 * Emptiness check that counts whitespace as empty: trim removes characters up to U+0020, so " \t"
 * is empty.
 */
package com.lanveria.payment.util;

public class StringUtil {

	/**
	 * null、"" 或只有空白时为 true
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
