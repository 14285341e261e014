/*
 * Stand-in for Twitter's OAuth 1.0a sign-in service: not the real service. Plays the three steps
 * twitter4j takes (request_token, the authenticate page, access_token) under /signin/twitter/oauth/.
 * The authenticate page signs in the test user that its data names (stubs/server-data/signin/twitter/user,
 * {"user_id","screen_name"}) as a user who has already allowed the app, so it sends the browser
 * straight back to the app's callback with a verifier. Signatures are not checked. twitter4j's OAuth
 * settings (system properties twitter4j.oauth.*) point at it from the pom.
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
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class TwitterOAuthServer implements HttpHandler {

	private static final Pattern PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");
	/** request token -> callback, then -> verifier once the user has signed in */
	private final Map<String, String> callbacks = new HashMap<String, String>();
	private final Map<String, String> verifiers = new HashMap<String, String>();

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		LocalServer.Request r = LocalServer.record(ex);
		// twitter4j sends oauth_callback and oauth_verifier in the form body, the rest in the header
		Map<String, String> oauth = oauthParams(ex.getRequestHeaders().getFirst("Authorization"));
		for (String kv : r.bodyText().split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0) {
				oauth.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
			}
		}
		if (r.path.endsWith("/request_token")) {
			String callback = oauth.get("oauth_callback");
			if (oauth.get("oauth_consumer_key") == null || callback == null) {
				LocalServer.reply(ex, 401, "missing consumer key or callback");
				return;
			}
			String token = newToken();
			callbacks.put(token, callback);
			LocalServer.reply(ex, 200, "oauth_token=" + token + "&oauth_token_secret=" + newToken()
					+ "&oauth_callback_confirmed=true");
		} else if (r.path.endsWith("/authenticate")) {
			String token = queryParam(r.query, "oauth_token");
			String callback = callbacks.get(token);
			if (callback == null) {
				LocalServer.reply(ex, 401, "unknown request token");
				return;
			}
			String verifier = newToken();
			verifiers.put(token, verifier);
			ex.getResponseHeaders().set("Location", callback + (callback.contains("?") ? "&" : "?")
					+ "oauth_token=" + token + "&oauth_verifier=" + verifier);
			LocalServer.reply(ex, 302, new byte[0]);
		} else if (r.path.endsWith("/access_token")) {
			String token = oauth.get("oauth_token");
			String verifier = verifiers.remove(token);
			if (verifier == null || !verifier.equals(oauth.get("oauth_verifier"))) {
				LocalServer.reply(ex, 401, "bad request token or verifier");
				return;
			}
			callbacks.remove(token);
			JSONObject user;
			try {
				user = new JSONObject(new String(Files.readAllBytes(
						new File(LocalServer.dataDir(), "signin/twitter/user").toPath()), StandardCharsets.UTF_8));
			} catch (JSONException e) {
				LocalServer.reply(ex, 500, "bad user data");
				return;
			}
			String userId = user.optString("user_id");
			LocalServer.reply(ex, 200, "oauth_token=" + userId + "-" + newToken() + "&oauth_token_secret=" + newToken()
					+ "&user_id=" + userId + "&screen_name=" + user.optString("screen_name"));
		} else {
			LocalServer.reply(ex, 404, "not found");
		}
	}

	private static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** The parameters of an "OAuth k="v", ..." Authorization header, decoded. */
	private static Map<String, String> oauthParams(String header) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		if (header != null) {
			Matcher mt = PARAM.matcher(header);
			while (mt.find()) {
				m.put(mt.group(1), URLDecoder.decode(mt.group(2), "UTF-8"));
			}
		}
		return m;
	}

	private static String queryParam(String query, String name) throws IOException {
		if (query != null) {
			for (String kv : query.split("&")) {
				int eq = kv.indexOf('=');
				if (eq > 0 && kv.substring(0, eq).equals(name)) {
					return URLDecoder.decode(kv.substring(eq + 1), "UTF-8");
				}
			}
		}
		return null;
	}
}
