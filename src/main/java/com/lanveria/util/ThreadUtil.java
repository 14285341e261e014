/*
 * On a new thread, tries to read each listed sound file to its end and sorts the paths into read
 * and failed. It then posts a JSON summary back to Lua on the Lua thread. An argument that does
 * not parse leaves the result null, which reaches Lua as a fail reply.
 */
package com.lanveria.util;

import com.lanveria.app.common.Logger;
import com.lanveria.app.core.HandlerManager;
import com.lanveria.made.AppActivity;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 工作线程任务
 */
public class ThreadUtil {

	/**
	 * 预加载音频: json 为 {"files":[路径...]}, 在工作线程把每个文件读入一遍,
	 * 完成后回调Lua preloadSound {"loaded":[...],"failed":[...]}; 参数有误时回调失败
	 */
	public void doPreloadSound(final String json) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = null;
				try {
					JSONArray files = new JSONObject(json).getJSONArray("files");
					JSONArray loaded = new JSONArray();
					JSONArray failed = new JSONArray();
					// Order is kept within each array, and a path listed twice is read and
					// reported twice.
					for (int i = 0; i < files.length(); i++) {
						String path = files.getString(i);
						if (readAll(path)) {
							loaded.put(path);
						} else {
							failed.put(path);
						}
					}
					// The TreeMap sorts its keys, so the reply always has "failed" before
					// "loaded".
					TreeMap<String, Object> map = new TreeMap<String, Object>();
					map.put("loaded", loaded);
					map.put("failed", failed);
					result = new JsonUtil(map).toString();
				} catch (Exception e) {
					// Any exception, including a JSON error, leaves result null.
					Logger.e("ThreadUtil", "preloadSound: " + e);
				}
				final String answer = result;
				AppActivity.mActivity.runOnLuaThread(new Runnable() {
					@Override
					public void run() {
						// answer 为 null 时即回调失败(CallResult 1)
						HandlerManager.getHandlerManager().luaCallEvent(HandlerManager.kPreloadSound, answer);
					}
				});
			}
		}).start();
	}

	/**
	 * Returns false on any IOException, whether opening or reading. An empty file still counts as
	 * loaded.
	 */
	private static boolean readAll(String path) {
		try {
			InputStream in = new FileInputStream(path);
			try {
				byte[] buffer = new byte[8192];
				// The data is discarded; only whether the whole file can be read matters.
				while (in.read(buffer) != -1) {
				}
			} finally {
				in.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
