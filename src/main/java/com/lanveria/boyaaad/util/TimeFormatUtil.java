package com.lanveria.boyaaad.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化
 */
public class TimeFormatUtil {

	/**
	 * 毫秒时间转成带时区的文字, 如 2024-01-02 03:04:05 +0800
	 */
	public static String getTimeWithZone(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US).format(new Date(millis));
	}
}
