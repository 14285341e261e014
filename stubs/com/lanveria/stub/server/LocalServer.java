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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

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
		return r;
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
