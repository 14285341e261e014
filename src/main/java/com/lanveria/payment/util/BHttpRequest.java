/*
 * Blocking GET helper. requestNewGet builds the query string and tries the URL once. On an
 * IOException, it retries the same path on the other hosts from BConstant.getBackupHosts in table
 * order and returns the first reply. Any HTTP status, error codes included, counts as a reply and
 * is returned in the map.
 */
package com.lanveria.payment.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 支付服务器的 HTTP 请求（阻塞，在工作线程调用）
 */
public class BHttpRequest {

	private static final String TAG = BHttpRequest.class.getSimpleName();

	/**
	 * GET 请求，params 作为查询参数。返回 {"code": HTTP 状态码(Integer), "result": 响应内容(String)}，
	 * 连不上服务器时返回 null。所用域名在备用域名表（BConstant.getBackupHosts）中而连不上时，依次换用表中其他域名。
	 */
	public static HashMap<String, Object> requestNewGet(Context context, String url, HashMap<String, String> params) {
		String fullUrl = url + (url.indexOf('?') < 0 ? "?" : "&") + buildQuery(params);
		try {
			return get(fullUrl);
		} catch (IOException e) {
			BDebug.d(TAG, url + " : " + e);
		}
		String[] hosts = BConstant.getBackupHosts();
		for (String host : hosts) {
			// Only a URL starting with one of the table's hosts is retried. The first matching
			// host is cut off and the remainder is kept as the path. A URL matching no host
			// returns null after its first failure.
			if (fullUrl.startsWith(host)) {
				String path = fullUrl.substring(host.length());
				for (String backupHost : hosts) {
					if (backupHost.equals(host)) {
						continue;
					}
					try {
						return get(backupHost + path);
					} catch (IOException e) {
						BDebug.d(TAG, backupHost + path + " : " + e);
					}
				}
				// Stops after the first matching host, so the path is not tried a second time.
				break;
			}
		}
		return null;
	}

	private static HashMap<String, Object> get(String url) throws IOException {
		BDebug.d(TAG, "GET " + url);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(BConstant.TIME_OUT);
			conn.setReadTimeout(BConstant.TIME_OUT);
			int code = conn.getResponseCode();
			// Statuses of 400 and above are read from the error stream, which can be null; the
			// body is then "".
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			String body = in == null ? "" : new String(IOUtils.parseIsToByteArray(in), "UTF-8");
			HashMap<String, Object> result = new HashMap<String, Object>();
			result.put("code", code);
			result.put("result", body);
			return result;
		} finally {
			conn.disconnect();
		}
	}

	private static String buildQuery(HashMap<String, String> params) {
		StringBuilder query = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (query.length() > 0) {
					query.append('&');
				}
				// Keys and values are form-encoded, so a space becomes +. Values must be non-null,
				// which BUtility.conversionMap ensures for maps passed through it.
				query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 总是支持
		}
		return query.toString();
	}
}
