/*
 * Stand-in for the in-house ad server that com.lanveria.boyaaad talks to: not the real server. It
 * answers init, ad data, event reports, batch reports and the install report in the shapes the SDK's
 * JsonParseUtil reads, from stubs/server-data/ad/adserver.json, checks each request's app and secret,
 * and sends a click on to the ad's link. Paths in the data that start with / are made absolute on
 * this server (LocalServer serves the images from its data folder).
 */
package com.lanveria.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdServer implements HttpHandler {

	@Override
	public void handle(HttpExchange ex) throws IOException {
		LocalServer.Request r = LocalServer.record(ex);
		Map<String, String> p = parse("GET".equals(r.method) ? r.query : r.bodyText());
		String action = r.path.substring("/adserver/".length());
		try {
			JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(LocalServer.dataDir(),
					"ad/adserver.json").toPath()), StandardCharsets.UTF_8));
			JSONObject app = data.getJSONObject("apps").optJSONObject(String.valueOf(p.get("app_key")));
			if (app == null) {
				LocalServer.reply(ex, 200, error(1001, "app", "unknown app_key"));
				return;
			}
			if (!app.getString("sec").equals(p.get("app_sec"))) {
				LocalServer.reply(ex, 200, error(1002, "app", "bad app_sec"));
				return;
			}
			if (action.equals("init")) {
				LocalServer.reply(ex, 200, init(app, p).toString());
			} else if (action.equals("ads")) {
				LocalServer.reply(ex, 200, ads(data.getJSONArray("ads"), app, p).toString());
			} else if (action.equals("report/event") || action.equals("report/batch")) {
				String type = p.get("event_type");
				JSONArray events = new JSONArray(String.valueOf(p.get("data")));
				if (!"exposure".equals(type) && !"click".equals(type)) {
					LocalServer.reply(ex, 200, error(1003, "report", "bad event_type"));
					return;
				}
				for (int i = 0; i < events.length(); i++) {
					JSONObject e = events.getJSONObject(i);
					e.getString("adcampaign_id");
					e.get("adgroup_id");
					if (action.equals("report/batch")) {
						e.getLong("event_time");
					}
				}
				LocalServer.reply(ex, 200, new JSONObject().put("ret", 0).put("count", events.length()).toString());
			} else if (action.equals("report/install")) {
				LocalServer.reply(ex, 200, new JSONObject().put("ret", 0).toString());
			} else if (action.equals("report/click")) {
				String link = linkOf(data.getJSONArray("ads"), new JSONArray(String.valueOf(p.get("data")))
						.getJSONObject(0).getInt("adgroup_id"));
				if (link == null) {
					LocalServer.reply(ex, 404, "no such ad");
				} else {
					ex.getResponseHeaders().set("Location", link);
					LocalServer.reply(ex, 302, new byte[0]);
				}
			} else {
				LocalServer.reply(ex, 404, "not found");
			}
		} catch (JSONException e) {
			LocalServer.reply(ex, 200, error(1000, "request", String.valueOf(e.getMessage())));
		}
	}

	private static JSONObject init(JSONObject app, Map<String, String> p) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("app_id", app.getLong("app_id"));
		o.put("package_name", String.valueOf(p.get("package_name")));
		o.put("status", app.getInt("status"));
		o.put("ad_status", app.getInt("ad_status"));
		o.put("report_mode", app.getString("report_mode"));
		o.put("server_name", LocalServer.url("/"));
		o.put("server_path", LocalServer.url("/adserver/"));
		o.put("image_cache_time", app.getLong("image_cache_time"));
		o.put("report_domain", LocalServer.url("/adserver/report"));
		o.put("server_timestamp", System.currentTimeMillis() / 1000);
		o.put("ad_types", app.getJSONArray("ad_types"));
		return o;
	}

	/** The ads of the asked types the app may show; the wall is cut to the page size asked. */
	private static JSONArray ads(JSONArray all, JSONObject app, Map<String, String> p) throws JSONException {
		List<String> asked = Arrays.asList(String.valueOf(p.get("ad_types")).split(","));
		String allowed = app.getJSONArray("ad_types").toString();
		JSONArray out = new JSONArray();
		if (app.getInt("ad_status") != 1) {
			return out;
		}
		for (int i = 0; i < all.length(); i++) {
			JSONObject ad = (JSONObject) absolute(all.getJSONObject(i));
			String type = String.valueOf(ad.getInt("ad_type"));
			if (!asked.contains(type) || !allowed.contains("\"" + type + "\"")) {
				continue;
			}
			if (type.equals("1") && p.get("limit") != null) {
				JSONArray items = ad.getJSONArray("items");
				JSONArray page = new JSONArray();
				for (int k = 0; k < items.length() && k < Integer.parseInt(p.get("limit")); k++) {
					page.put(items.get(k));
				}
				ad.put("items", page);
			}
			out.put(ad);
		}
		return out;
	}

	private static String linkOf(JSONArray all, int adgroupId) throws JSONException {
		for (int i = 0; i < all.length(); i++) {
			JSONObject ad = all.getJSONObject(i);
			JSONArray items = ad.optJSONArray("items");
			if (items == null) {
				items = new JSONArray().put(ad);
			}
			for (int k = 0; k < items.length(); k++) {
				if (items.getJSONObject(k).getInt("adgroup_id") == adgroupId) {
					return (String) absolute(items.getJSONObject(k).getString("link_url"));
				}
			}
		}
		return null;
	}

	/** A copy in which every text starting with / is a URL on this server. */
	private static Object absolute(Object v) throws JSONException {
		if (v instanceof JSONObject) {
			JSONObject o = (JSONObject) v;
			JSONObject copy = new JSONObject();
			for (Iterator<String> keys = o.keys(); keys.hasNext();) {
				String k = keys.next();
				copy.put(k, absolute(o.get(k)));
			}
			return copy;
		}
		if (v instanceof JSONArray) {
			JSONArray a = (JSONArray) v;
			JSONArray copy = new JSONArray();
			for (int i = 0; i < a.length(); i++) {
				copy.put(absolute(a.get(i)));
			}
			return copy;
		}
		if (v instanceof String && ((String) v).startsWith("/")) {
			return LocalServer.url((String) v);
		}
		return v;
	}

	private static String error(int code, String type, String message) {
		try {
			return new JSONObject().put("error", new JSONObject().put("code", code).put("type", type)
					.put("message", message)).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> parse(String form) throws UnsupportedEncodingException {
		Map<String, String> p = new HashMap<String, String>();
		if (form == null || form.isEmpty()) {
			return p;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return p;
	}
}
