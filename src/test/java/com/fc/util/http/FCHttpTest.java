package com.fc.util.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FCHttpTest {

	private HttpServer server;
	private String base;

	/** Echoes "METHOD query body" on /echo and answers 404 elsewhere. */
	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			if (!exchange.getRequestURI().getPath().equals("/echo")) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = exchange.getRequestBody()) {
				in.transferTo(body);
			}
			byte[] reply = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery()
					+ " " + body).getBytes("UTF-8");
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private static Map<String, String> params() {
		Map<String, String> map = new LinkedHashMap<>();
		map.put("a", "1");
		map.put("b", "x y");
		return map;
	}

	@Test
	public void getSendsUrlEncodedQuery() {
		assertEquals("GET a=1&b=x+y ", FCHttp.httpForGetMethod(base + "/echo", params()));
	}

	@Test
	public void postSendsFormBody() {
		assertEquals("POST null a=1&b=x+y", FCHttp.httpForPostMethod(base + "/echo", params()));
	}

	@Test
	public void errorPaths() {
		assertNull(FCHttp.httpForGetMethod("no-scheme/echo"));
		assertNull(FCHttp.httpForPostMethod("no-scheme/echo", params()));

		String reply = FCHttp.httpForGetMethod(base + "/missing");
		assertEquals("{\"ret\":-1,\"msg\":\"error, status code[ 404 ]\"}", reply);
		assertEquals(-1, new FCHttpResponse(reply).getRet());
	}
}
