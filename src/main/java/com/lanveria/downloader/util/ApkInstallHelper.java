/*
 * Opens the system installer for an APK and reports to Lua. installApk reads save_path from the
 * message's JSON data and calls install. It then answers the named Lua event with the path on
 * success or null on failure.
 */
package com.lanveria.downloader.util;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.lanveria.app.common.Logger;
import com.lanveria.app.core.HandlerManager;
import com.lanveria.made.AppActivity;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安装APK
 */
public class ApkInstallHelper {

	static final String TAG = "ApkInstallHelper";

	/** msg的data为{"save_path"}: 打开该APK的安装界面, 回给callLuaEvent该路径; 文件不存在时失败 */
	public static void installApk(Context context, Message msg) {
		final String callLuaEvent = msg.getData().getString("callLuaEvent");
		// Stays empty when the JSON is bad or lacks save_path, and install then fails its file
		// check.
		String path = "";
		try {
			path = new JSONObject(msg.getData().getString("data")).getString("save_path");
		} catch (JSONException e) {
			Logger.e(TAG, "installApk " + e);
		}
		// Held in a final local because the Runnable below runs later on the Lua thread.
		final String answer = install(context, path) ? path : null;
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				// answer 为 null 时即回调失败(CallResult 1)
				HandlerManager.getHandlerManager().luaCallEvent(callLuaEvent, answer);
			}
		});
	}

	/** 打开apkPath的安装界面(经ApkFileProvider的content地址), 文件不存在返回false */
	public static boolean install(Context context, String apkPath) {
		File apk = new File(apkPath);
		if (!apk.isFile()) {
			Logger.d(TAG, "install no file " + apkPath);
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(ApkFileProvider.uriFor(context, apk), ApkFileProvider.APK_TYPE);
		// NEW_TASK is needed when context is not an Activity; GRANT_READ_URI_PERMISSION lets the
		// installer read the content URI served by ApkFileProvider.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(intent);
		return true;
	}
}
