/*
 * Wraps ConnectivityManager and WifiManager queries for the active network's type, its connection
 * state and the Wi-Fi signal level.
 */
package com.lanveria.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * 网络状态工具
 */
public class NetworkUtil {

	/**
	 * 当前连接的网络类型: ConnectivityManager.TYPE_*(0 移动网络, 1 WiFi ...), 没有连接时为 -1
	 */
	public static int getNetworkType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// A network that is present but not yet connected counts as no network and also gives -1.
		if (info == null || !info.isConnected()) {
			return -1;
		}
		return info.getType();
	}

	/**
	 * 当前网络是否已连接
	 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * WiFi信号强度, 分为 levelCount 级, 取值 0 ~ levelCount-1
	 */
	public static int getWifiLevel(Context context, int levelCount) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// calculateSignalLevel maps the RSSI onto levelCount buckets. With levelCount 5, the
		// result lies between 0 for the weakest and 4 for the strongest.
		return WifiManager.calculateSignalLevel(wifiManager.getConnectionInfo().getRssi(), levelCount);
	}

	/**
	 * Package-private so that ToolKit can check isAvailable on the same object. Returns null when
	 * no network is active.
	 */
	static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}
}
