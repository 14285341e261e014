/*
 * Stand-in for the outside servers the game talks to: one HTTP server on 127.0.0.1. It is not any
 * real service. GET serves files from its data folder (stubs/server-data); any other request that
 * no route takes is stored, so a run can read back what was sent. Routes for the servers that answer
 * (ad server, pay server, sign-in) are registered in start().
 */
package com.lanveria.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LocalServer {

	/** One request as the server received it. */
	public static final class Request {
		public final String method;
		public final String path;
		public final String query;
		public final String contentType;
		public final byte[] body;

		Request(String method, String path, String query, String contentType, byte[] body) {
			this.method = method;
			this.path = path;
			this.query = query;
			this.contentType = contentType;
			this.body = body;
		}

		public String bodyText() {
			return new String(body, StandardCharsets.UTF_8);
		}

		@Override
		public String toString() {
			return method + " " + path + (query == null ? "" : "?" + query) + " (" + body.length + " bytes)";
		}
	}

	private static HttpServer server;
	private static final List<Request> received = new ArrayList<Request>();

	private LocalServer() {
	}

	public static int port() {
		return Integer.getInteger("localserver.port", 18080);
	}

	public static File dataDir() {
		return new File(System.getProperty("localserver.data", "stubs/server-data"));
	}

	/** http://127.0.0.1:port followed by path. */
	public static String url(String path) {
		return "http://127.0.0.1:" + port() + path;
	}

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port()), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				Request r = record(ex);
				if ("GET".equals(r.method)) {
					File f = new File(dataDir(), r.path);
					if (f.isFile()) {
						reply(ex, 200, Files.readAllBytes(f.toPath()));
					} else {
						reply(ex, 404, "not found".getBytes(StandardCharsets.UTF_8));
					}
				} else {
					reply(ex, 200, "{\"ret\":0,\"size\":" + r.body.length + "}");
				}
			}
		});
		// the servers that answer
		route("/adserver/", new AdServer());
		route("/signin/twitter/oauth", new TwitterOAuthServer());
		route("/pay/", new PayServer());
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** Adds a route: requests whose path starts with prefix go to handler (after record()). */
	public static synchronized void route(String prefix, HttpHandler handler) {
		server.createContext(prefix, handler);
	}

	/** Reads the request body and keeps the request in the list of what was received. */
	public static Request record(HttpExchange ex) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		Request r = new Request(ex.getRequestMethod(), ex.getRequestURI().getPath(),
				ex.getRequestURI().getRawQuery(), ex.getRequestHeaders().getFirst("Content-Type"), out.toByteArray());
		synchronized (received) {
			received.add(r);
		}
		System.out.println("request " + r.method + " " + r.path + fields(r));
		return r;
	}

	/** The query and form fields, or the parts of a multipart body (a file as its name and size), each shortened. */
	private static String fields(Request r) {
		List<String> all = new ArrayList<String>();
		String type = r.contentType == null ? "" : r.contentType;
		form(r.query, all);
		if (type.startsWith("multipart/")) {
			String body = new String(r.body, StandardCharsets.ISO_8859_1);
			for (String part : body.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
				int head = part.indexOf("\r\n\r\n");
				Matcher name = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(part);
				if (head < 0 || !name.find() || name.start() > head) {
					continue;
				}
				// the part's content, less the line end before the next boundary
				String value = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
				all.add(name.group(1) + "=" + (name.group(3) == null ? shorten(new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8))
						: shorten(name.group(3)) + " (" + value.length() + " bytes)"));
			}
		} else if (type.startsWith("application/x-www-form-urlencoded")) {
			form(r.bodyText(), all);
		} else if (r.body.length > 0) {
			all.add("(" + r.body.length + " bytes)");
		}
		StringBuilder line = new StringBuilder();
		for (String f : all) {
			line.append(' ').append(f);
		}
		return line.toString();
	}

	private static void form(String text, List<String> all) {
		for (String f : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
			all.add(shorten(URLDecoder.decode(f, StandardCharsets.UTF_8)));
		}
	}

	private static String shorten(String text) {
		return text.length() > 40 ? text.substring(0, 37) + "..." : text;
	}

	public static List<Request> received() {
		synchronized (received) {
			return new ArrayList<Request>(received);
		}
	}

	public static void reply(HttpExchange ex, int status, String text) throws IOException {
		reply(ex, status, text.getBytes(StandardCharsets.UTF_8));
	}

	public static void reply(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}
}
