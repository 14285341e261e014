/*
 * Stand-in for the old Facebook SDK's Facebook class and the Facebook sign-in service: not the real
 * SDK. authorize() signs in and opens a session with a new access token; the user is the one the
 * graph data names: the local HTTP stand-in serves the graph (stubs/server-data/signin/fb/, e.g. "me").
 * logout() ends the session with the service (auth.expireSession).
 */
package com.lanveria.entry.fb.gfackbook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanveria.stub.server.LocalServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);
	}

	private final String appId;
	private String accessToken;

	public Facebook(String appId) {
		this.appId = appId;
	}

	/** Signs the user in; an app without an id cannot. */
	public void authorize(Activity activity, DialogListener listener) {
		if (appId == null || appId.length() == 0) {
			listener.onFacebookError(new FacebookError("no app id"));
			return;
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		synchronized (this) {
			accessToken = token;
		}
		Bundle values = new Bundle();
		values.putString("access_token", token);
		listener.onComplete(values);
	}

	private synchronized String getAccessToken() {
		return accessToken;
	}

	/** GET of a graph path with the session's token; an answer with "error" is a FacebookError. */
	String request(String graphPath) throws IOException {
		String token = getAccessToken();
		if (token == null) {
			throw new FacebookError("not signed in");
		}
		HttpURLConnection c = open(graphPath + "?access_token=" + token);
		String response = read(c);
		try {
			JSONObject o = new JSONObject(response);
			if (o.has("error")) {
				throw new FacebookError(o.optString("error"));
			}
		} catch (JSONException e) {
			throw new FacebookError("bad answer: " + response);
		}
		return response;
	}

	/** Ends the session with the service; "true" when one was open. */
	public String logout(Context context) throws IOException {
		String token;
		synchronized (this) {
			token = accessToken;
			accessToken = null;
		}
		if (token == null) {
			return "false";
		}
		HttpURLConnection c = open("auth.expireSession");
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		OutputStream os = c.getOutputStream();
		os.write(("access_token=" + URLEncoder.encode(token, "UTF-8")).getBytes("UTF-8"));
		os.close();
		read(c);
		return "true";
	}

	private static HttpURLConnection open(String path) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(LocalServer.url("/signin/fb/" + path)).openConnection();
		c.setConnectTimeout(5000);
		c.setReadTimeout(5000);
		return c;
	}

	private static String read(HttpURLConnection c) throws IOException {
		try {
			InputStream in = c.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			c.disconnect();
		}
	}
}
