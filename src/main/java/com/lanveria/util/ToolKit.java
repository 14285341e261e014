/*
 * Answers Lua's network-state queries with "1"/"0" on fixed HandlerManager events. It also builds
 * the store-page intent and opens the system wireless settings.
 */
package com.lanveria.util;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.made.AppActivity;

/**
 * 网络查询与商店跳转
 */
public class ToolKit {

	private static final String GOOGLE_PLAY_PACKAGE = "com.android.vending";

	/**
	 * 打开 Google Play 中本应用页面的 Intent; 没有安装 Google Play 时返回 null
	 */
	public static Intent getGooglePlayIntent(Context context) {
		// The market URI with the app's own package names its store listing. setPackage limits
		// resolution to the Google Play app, so other handlers of the URI are ignored.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
		intent.setPackage(GOOGLE_PLAY_PACKAGE);
		// No activity can take the intent, so callers get null instead of an intent whose start
		// would throw ActivityNotFoundException.
		if (intent.resolveActivity(context.getPackageManager()) == null) {
			return null;
		}
		return intent;
	}

	/**
	 * 网络是否可用(可以建立连接), 回调Lua "1"/"0"
	 */
	public static void GetNetworkAvailability() {
		NetworkInfo info = NetworkUtil.getActiveNetworkInfo(AppActivity.mActivity);
		// isAvailable is checked here, whereas GetNetworkActivity checks isConnected. A network
		// can be available yet not connected, so the two events can disagree.
		HandlerManager.getHandlerManager().luaCallEvent(HandlerManager.kGetNetworkAvailability,
				info != null && info.isAvailable() ? "1" : "0");
	}

	/**
	 * 网络是否已连接, 回调Lua "1"/"0"
	 */
	public static void GetNetworkActivity() {
		HandlerManager.getHandlerManager().luaCallEvent(HandlerManager.kGetNetworkActivity,
				NetworkUtil.isNetworkAvailable(AppActivity.mActivity) ? "1" : "0");
	}

	/**
	 * 打开系统网络设置
	 */
	public static void setNetworkMethod() {
		AppActivity.mActivity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}
}
