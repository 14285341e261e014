/*
 * Reports network state through ConnectivityManager. getMProxyType names the active connection,
 * isNetworkAvailable checks every network, and isActiveNetworkAvailable hands off to NetworkUtil.
 */
package com.lanveria.made;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanveria.util.NetworkUtil;

/**
 * 接入点(APN)与网络状态
 */
public class APNUtil {

	/**
	 * 当前接入方式: "wifi", 移动网络时为APN名(如 cmwap、cmnet, 取不到时为 "mobile"), 没有连接时为 "none"
	 */
	public static String getMProxyType(Context context) {
		NetworkInfo info = getConnectivityManager(context).getActiveNetworkInfo();
		// No active network, or one not connected, gives "none" before any type check.
		if (info == null || !info.isConnected()) {
			return "none";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		String apn = info.getExtraInfo();
		// Every connected non-Wi-Fi type ends here. Extra info is lowercased, so "CMNET" becomes
		// "cmnet", and null extra info gives "mobile".
		return apn != null ? apn.toLowerCase() : "mobile";
	}

	/**
	 * 是否有任何一个网络已连接
	 */
	public static boolean isNetworkAvailable(Context context) {
		// Checks all networks, not only the active one, so this can be true while the active
		// network is down.
		NetworkInfo[] infos = getConnectivityManager(context).getAllNetworkInfo();
		if (infos != null) {
			for (NetworkInfo info : infos) {
				if (info != null && info.isConnected()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 当前使用的网络是否已连接
	 */
	public static boolean isActiveNetworkAvailable(Context context) {
		return NetworkUtil.isNetworkAvailable(context);
	}

	private static ConnectivityManager getConnectivityManager(Context context) {
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
}
