/*
 * Fills a fresh ActivityManager.MemoryInfo on each call and sends it to Lua. It goes either as a
 * JSON object of four values or as a single value under a fixed event name. getMemory uses the
 * caller's event name and the activity, while the other methods use the context they are given.
 * Sizes are in bytes, and lowMemory is sent as 1 or 0.
 */
package com.lanveria.util;

import android.app.ActivityManager;
import android.content.Context;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.made.AppActivity;

import java.util.TreeMap;

/**
 * 系统内存信息(字节), 结果以调用名为事件回调给Lua
 */
public class MemoryUtil {

	/** {"availMem","lowMemory"(1/0),"threshold","totalMem"} */
	public static void getMemory(String event) {
		HandlerManager.getHandlerManager().luaCallEvent(event, getMemoryJson(AppActivity.mActivity));
	}

	public static void getTotalMemoryInfosForLua(Context context) {
		HandlerManager.getHandlerManager().luaCallEvent("getTotalMemoryInfosForLua", getMemoryJson(context));
	}

	public static void getTotalMemoryForLua(Context context) {
		HandlerManager.getHandlerManager().luaCallEvent("getTotalMemoryForLua",
				String.valueOf(getMemoryInfo(context).totalMem));
	}

	public static void getAvailMemoryForLua(Context context) {
		HandlerManager.getHandlerManager().luaCallEvent("getAvailMemoryForLua",
				String.valueOf(getMemoryInfo(context).availMem));
	}

	public static void getIsLowMemoryForLua(Context context) {
		HandlerManager.getHandlerManager().luaCallEvent("getIsLowMemoryForLua",
				getMemoryInfo(context).lowMemory ? "1" : "0");
	}

	public static void getMemoryThresholdForLua(Context context) {
		HandlerManager.getHandlerManager().luaCallEvent("getMemoryThresholdForLua",
				String.valueOf(getMemoryInfo(context).threshold));
	}

	private static String getMemoryJson(Context context) {
		ActivityManager.MemoryInfo info = getMemoryInfo(context);
		// The TreeMap sorts its keys and JsonUtil keeps that order, so the JSON always reads
		// availMem, lowMemory, threshold, totalMem.
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("totalMem", info.totalMem);
		map.put("availMem", info.availMem);
		// Sent as a number, matching the "1"/"0" strings that getIsLowMemoryForLua sends.
		map.put("lowMemory", info.lowMemory ? 1 : 0);
		map.put("threshold", info.threshold);
		return new JsonUtil(map).toString();
	}

	private static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
		// The system fills this object in place. A new one per call means no value carries over
		// from an earlier query.
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
		return info;
	}
}
