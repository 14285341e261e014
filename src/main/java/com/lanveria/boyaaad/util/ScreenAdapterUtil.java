package com.lanveria.boyaaad.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与密度
 */
public class ScreenAdapterUtil {

	public static float density = 1;
	public static int width;
	public static int height;

	public static void init(DisplayMetrics dm) {
		density = dm.density;
		width = dm.widthPixels;
		height = dm.heightPixels;
	}

	/**
	 * 是否横屏
	 */
	public static boolean isScreenChange(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
}
