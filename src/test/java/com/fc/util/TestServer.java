package com.fc.util;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/** A loopback HTTP server for the tests, and a reply helper for its handlers. */
public final class TestServer {

	private TestServer() {
	}

	/** Starts a server on 127.0.0.1 at the given port (0 for any) handling every path. */
	public static HttpServer start(int port, HttpHandler handler) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", handler);
		server.start();
		return server;
	}

	public static String url(HttpServer server) {
		// Reads the bound port, so a server started on port 0 reports the port it really got.
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public static void reply(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		// An empty body is sent with length -1, which HttpServer takes as no body; 0 would mean
		// chunked output of any length.
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
