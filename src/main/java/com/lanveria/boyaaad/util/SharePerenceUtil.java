package com.lanveria.boyaaad.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 广告SDK的本地配置
 */
public class SharePerenceUtil {

	private static final String PREFS_NAME = "lanveria_ad";
	private static final String KEY_SWITCH = "ad_switch";
	private static final String KEY_SWITCH_APPLIST = "ad_switch_applist";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 没有保存过的值为 true (如 "is_first": 还没有上报过安装)
	 */
	public static boolean getBooleanValue(Context context, String key) {
		return prefs(context).getBoolean(key, true);
	}

	public static void saveBoolean(Context context, boolean value, String key) {
		prefs(context).edit().putBoolean(key, value).apply();
	}

	public static void saveSwitchState(Context context, boolean isSwitch) {
		saveBoolean(context, isSwitch, KEY_SWITCH);
	}

	public static void saveSwitchAppListState(Context context, boolean isSwitch) {
		saveBoolean(context, isSwitch, KEY_SWITCH_APPLIST);
	}
}
