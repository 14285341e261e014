/*
 * Talks HTTP to a server in two ways. loadPic downloads and decodes one image on the caller's
 * thread. postFile sends a file with text fields as a multipart form on its own thread, then hands
 * the reply text, or null on any failure, to a Lua event on the Lua thread. Both use the same
 * connect and read timeout and disconnect in a finally block, whether they succeed or fail.
 */
package com.lanveria.app.php;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanveria.app.common.Logger;
import com.lanveria.app.core.HandlerManager;
import com.lanveria.made.AppActivity;
import com.lanveria.payment.util.IOUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * 与PHP服务器的HTTP交互: 下载图片, 以表单(multipart)上传文件
 */
public class PHPPost {

	static final String TAG = "PHPPost";
	/**
	 * Milliseconds, set separately as the connect timeout and the read timeout, so each phase gets
	 * its own 10 second limit.
	 */
	private static final int TIMEOUT = 10000;

	/** 下载图片, 失败返回null */
	public static Bitmap loadPic(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// Any status other than 200, even another 2xx, returns null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Logger.d(TAG, "loadPic " + url + ": " + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				// decodeStream itself yields null when the bytes are not a decodable image, so
				// callers get null for that case as well.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Logger.e(TAG, "loadPic " + url + ": " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 在工作线程把path处的文件以fileField字段连同fields(值为null的不发)以multipart表单POST到url,
	 * 服务器的应答在Lua线程回给event; 文件不存在或请求失败时回调失败
	 */
	public static void postFile(final String url, final Map<String, String> fields, final String fileField, final String path,
			final String event) {
		// One new thread per call keeps the network work off the caller. The result is not
		// delivered from this worker but posted through runOnLuaThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String result = post(url, fields, fileField, new File(path));
				AppActivity.mActivity.runOnLuaThread(new Runnable() {
					@Override
					public void run() {
						// result 为 null 时即回调失败(CallResult 1)
						HandlerManager.getHandlerManager().luaCallEvent(event, result);
					}
				});
			}
		}).start();
	}

	private static String post(String url, Map<String, String> fields, String fileField, File file) {
		// isFile rejects a missing path and a directory alike, before any connection is opened.
		if (!file.isFile()) {
			Logger.d(TAG, "postFile no file " + file);
			return null;
		}
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		for (Map.Entry<String, String> field : fields.entrySet()) {
			if (field.getValue() != null) {
				// Text parts are sent as UTF-8 plain text, and entries whose value is null are
				// left out of the form entirely.
				builder.addTextBody(field.getKey(), field.getValue(), ContentType.create("text/plain", Consts.UTF_8));
			}
		}
		// The file goes in last as a binary part, with its own file name as the form's filename.
		builder.addBinaryBody(fileField, file, ContentType.DEFAULT_BINARY, file.getName());
		HttpEntity entity = builder.build();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			// The header must come from the built entity because it carries the multipart boundary
			// used when writing the body; without it the server could not split the parts.
			conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
			OutputStream out = conn.getOutputStream();
			try {
				entity.writeTo(out);
			} finally {
				out.close();
			}
			// getResponseCode completes the request after the body is written and blocks until the
			// status arrives.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Logger.d(TAG, "postFile " + url + ": " + conn.getResponseCode());
				return null;
			}
			// The whole reply is read and decoded as UTF-8 before it is logged and returned.
			String reply = new String(IOUtils.parseIsToByteArray(conn.getInputStream()), "UTF-8");
			Logger.d(TAG, "postFile " + url + ": " + reply);
			return reply;
		} catch (IOException e) {
			Logger.e(TAG, "postFile " + url + ": " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
