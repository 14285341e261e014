/*
 * Stand-in for the pay server (payCnHost): not the real service. Under /pay/ it answers the calls
 * the payment SDK makes, from stubs/server-data/pay/pay.json:
 *   appv2/channels                      pay config (pay list, urls, payMoney)
 *   product/get                         goods list of a pmode
 *   payment/create, pmodepayment/limit,
 *   upayment/limit                      creates an order (an ORDER id it makes, plus the pmode's fields)
 *   web/order                           the web pay page (alipay_url) the SDK opens for an order
 * "${host}" in the data becomes this server's address, "${productId}" the request's productId.
 * Replies are {"code":200,"result":...}, or {"code":4xx,"msg":...} for a bad request.
 */
package com.lanveria.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayServer implements HttpHandler {

	private static final String[] ORDER_KEYS = { "sid", "appid", "sitemid", "mid", "pmode", "amt" };
	private static int orderSeq = 0;

	@Override
	public void handle(HttpExchange ex) throws IOException {
		LocalServer.Request r = LocalServer.record(ex);
		Map<String, String> q = parseQuery(r.query);
		String path = r.path.substring("/pay/".length());
		try {
			JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(LocalServer.dataDir(), "pay/pay.json").toPath()),
					StandardCharsets.UTF_8).replace("${host}", LocalServer.url("")));
			JSONObject reply;
			if (path.equals("appv2/channels")) {
				reply = missing(q, "sid", "appid");
				if (reply == null) {
					reply = ok(data.getJSONObject("channels"));
				}
			} else if (path.equals("product/get")) {
				reply = missing(q, "sid", "appid", "pmode");
				if (reply == null) {
					JSONArray goods = data.getJSONObject("goods").optJSONArray(q.get("pmode"));
					reply = ok(goods == null ? new JSONArray() : goods);
				}
			} else if (path.equals("payment/create") || path.equals("pmodepayment/limit") || path.equals("upayment/limit")) {
				reply = missing(q, ORDER_KEYS);
				if (reply == null) {
					reply = createOrder(data.getJSONObject("orders"), q);
				}
			} else if (path.equals("web/order") && q.get("order") != null) {
				LocalServer.reply(ex, 200, "<html><body><p>order " + q.get("order") + "</p><p>pmode " + q.get("pmode")
						+ ", amount " + q.get("amt") + "</p></body></html>");
				return;
			} else {
				LocalServer.reply(ex, 404, "not found");
				return;
			}
			LocalServer.reply(ex, 200, reply.toString());
		} catch (JSONException e) {
			LocalServer.reply(ex, 500, e.toString());
		}
	}

	private static JSONObject createOrder(JSONObject orders, Map<String, String> q) throws JSONException {
		JSONObject fields = orders.optJSONObject(q.get("pmode"));
		if (fields == null) {
			return error(403, "pmode " + q.get("pmode") + " is not open");
		}
		try {
			if (Double.parseDouble(q.get("amt")) <= 0) {
				return error(400, "bad amt");
			}
		} catch (NumberFormatException e) {
			return error(400, "bad amt");
		}
		JSONObject result = new JSONObject();
		for (java.util.Iterator<String> it = fields.keys(); it.hasNext();) {
			String key = it.next();
			String productId = q.get("productId") == null ? "" : q.get("productId");
			result.put(key, fields.getString(key).replace("${productId}", productId));
		}
		synchronized (PayServer.class) {
			orderSeq++;
			result.put("ORDER", q.get("pmode") + System.currentTimeMillis() % 100000000L + String.format("%03d", orderSeq % 1000));
		}
		return ok(result);
	}

	private static JSONObject missing(Map<String, String> q, String... keys) throws JSONException {
		for (String key : keys) {
			if (q.get(key) == null || q.get(key).length() == 0) {
				return error(400, key + " missing");
			}
		}
		return null;
	}

	private static JSONObject ok(Object result) throws JSONException {
		return new JSONObject().put("code", 200).put("result", result);
	}

	private static JSONObject error(int code, String msg) throws JSONException {
		return new JSONObject().put("code", code).put("msg", msg);
	}

	private static Map<String, String> parseQuery(String query) {
		Map<String, String> map = new HashMap<String, String>();
		if (query == null) {
			return map;
		}
		for (String pair : query.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				map.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}
}
