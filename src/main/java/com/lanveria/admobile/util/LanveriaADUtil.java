/*
 * Turns a game event into JSON and posts it to a report server on a new background thread. push
 * copies the caller's params into a key-sorted map, adds type, package name and a seconds
 * timestamp, serializes the map, and hands the body to send. send opens the connection, writes the
 * body and logs either the response code or the exception. The caller gets nothing back and is
 * never told the outcome.
 */
package com.lanveria.admobile.util;

import android.content.Context;

import com.lanveria.app.common.Logger;
import com.lanveria.util.JsonUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * 游戏事件上报到自家统计服务器: 1 打开游戏, 2 注册, 3 登录, 4 开始游戏, 5 付费。
 * 服务器地址见 REPORT_URL。
 */
public class LanveriaADUtil {

	private static final String TAG = "LanveriaADUtil";

	/** 统计服务器地址, 系统属性 lanveria.report.url 可以把它指向别的机器 */
	private static final String REPORT_URL = "YOUR_REPORT_URL";

	public static void push(Context context, HashMap<String, String> params, int type) {
		// A params entry named type, package or time is overwritten, because those three are put
		// after the copy.
		TreeMap<String, Object> event = new TreeMap<String, Object>(params);
		event.put("type", type);
		event.put("package", context.getPackageName());
		// Whole seconds: a clock reading of 12345678 ms is sent as 12345.
		event.put("time", System.currentTimeMillis() / 1000);
		final String body = new JsonUtil(event).toString();
		// 网络请求不能在UI线程
		new Thread(new Runnable() {
			@Override
			public void run() {
				send(body);
			}
		}).start();
	}

	private static void send(String body) {
		HttpURLConnection conn = null;
		try {
			// The system property is read on every send, so setting it redirects later events
			// without touching REPORT_URL.
			conn = (HttpURLConnection) new URL(System.getProperty("lanveria.report.url", REPORT_URL)).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream os = conn.getOutputStream();
			os.write(body.getBytes("UTF-8"));
			os.close();
			// getResponseCode waits for the server's reply; any code, including an error status,
			// is only logged.
			Logger.d(TAG, "push " + body + " -> " + conn.getResponseCode());
		} catch (IOException e) {
			// An I/O failure is only logged; the event is not retried.
			Logger.e(TAG, "push " + body + " failed: " + e);
		} finally {
			// disconnect runs after both success and failure; conn stays null only when the URL
			// could not be opened.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
