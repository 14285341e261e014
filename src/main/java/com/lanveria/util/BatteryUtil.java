/*
 * Reads the sticky battery broadcast and replies to Lua, under the event name the caller passes,
 * with the charge as a whole percentage.
 */
package com.lanveria.util;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.made.AppActivity;

/**
 * 电量
 */
public class BatteryUtil {

	/**
	 * 把电量百分比(0-100)回调给Lua; 取不到电池信息时回调失败
	 */
	public static void getBatteryLevel(String event) {
		// Registering a null receiver only returns the last sticky ACTION_BATTERY_CHANGED intent,
		// so there is nothing to unregister afterwards.
		Intent battery = AppActivity.mActivity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int level = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		if (level < 0 || scale <= 0) {
			HandlerManager.getHandlerManager().luaCallEventFail(event, null);
			return;
		}
		// Integer division truncates: level 57 on a scale of 200 gives 5700 / 200 = 28.
		HandlerManager.getHandlerManager().luaCallEvent(event, String.valueOf(level * 100 / scale));
	}
}
