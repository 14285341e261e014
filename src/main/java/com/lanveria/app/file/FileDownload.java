/*
 * Downloads a URL to a file on a background thread and reports the outcome to Lua. doDownload
 * parses the JSON request, and onDoDownload starts the worker thread. download does the blocking
 * HTTP request and file write. The result map is then sent on the Lua thread, through
 * HandlerManager, as the named Lua event.
 */
package com.lanveria.app.file;

import com.lanveria.app.common.Logger;
import com.lanveria.app.core.HandlerManager;
import com.lanveria.made.AppActivity;
import com.lanveria.util.JsonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载文件到指定路径, 结果{"flag":1|0,"httpUrl","savePath"}回给Lua
 */
public class FileDownload {

	static final String TAG = "FileDownload";

	/** json: {"httpUrl","savePath","timeout"(毫秒, 可省)}, 缺项时按下载失败回复 */
	public void doDownload(String json, String callLuaEvent) {
		JSONObject obj;
		try {
			obj = new JSONObject(json);
		} catch (JSONException e) {
			// Malformed JSON becomes an empty object, so the opt calls give "" and 0, and the
			// request is answered with flag 0 instead of throwing.
			obj = new JSONObject();
		}
		onDoDownload(obj.optString("httpUrl"), obj.optString("savePath"), obj.optInt("timeout"), callLuaEvent);
	}

	public void onDoDownload(final String httpUrl, final String savePath, final int timeout, final String callLuaEvent) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final TreeMap<String, Object> result = new TreeMap<String, Object>();
				// A success sends {"flag":1,"httpUrl":...,"savePath":...}; any failure sends the
				// same keys with flag 0.
				result.put("flag", download(httpUrl, savePath, timeout) ? 1 : 0);
				result.put("httpUrl", httpUrl);
				result.put("savePath", savePath);
				// The Lua event is delivered on the Lua thread, not on this worker.
				AppActivity.mActivity.runOnLuaThread(new Runnable() {
					@Override
					public void run() {
						HandlerManager.getHandlerManager().luaCallEvent(callLuaEvent, new JsonUtil(result).toString());
					}
				});
			}
		}).start();
	}

	/** 同步下载httpUrl到savePath(timeout毫秒, 0为不限), 成功返回true */
	public static boolean download(String httpUrl, String savePath, int timeout) {
		File file = new File(savePath);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(httpUrl).openConnection();
			// A timeout of 0 waits without limit, both for the connection and for each read.
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			// Only 200 counts as success; any other status returns false before the file is
			// opened.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Logger.d(TAG, "download " + httpUrl + ": " + conn.getResponseCode());
				return false;
			}
			File parent = file.getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				// read returns -1 at end of stream, which ends the loop.
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
			} finally {
				// Both streams are closed even when a write fails partway.
				out.close();
				in.close();
			}
			Logger.d(TAG, "download " + httpUrl + " -> " + savePath);
			return true;
		} catch (IOException e) {
			Logger.e(TAG, "download " + httpUrl + ": " + e);
			// A partly written file is deleted after an I/O error, so savePath never keeps a
			// truncated download.
			file.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
