/*
 * Checks FCHttp's GET and POST helpers against a loopback server that is started fresh for each
 * test. The server echoes the request method, raw query and body, so each assertion sees exactly
 * what was sent. Malformed URLs are expected to yield null. A non-200 status is expected to yield
 * a JSON error string that FCHttpResponse parses to ret -1.
 */
package com.fc.util.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fc.util.TestServer;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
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
		// Port 0 lets the system pick a free port, so base has to be read back from the running
		// server rather than assumed.
		server = TestServer.start(0, exchange -> {
			if (!exchange.getRequestURI().getPath().equals("/echo")) {
				TestServer.reply(exchange, 404, "");
				return;
			}
			try (InputStream in = exchange.getRequestBody()) {
				// A GET has no body, so its echo ends in a trailing space. A POST to /echo has no
				// query, so getRawQuery returns null and the echo shows the text "null".
				TestServer.reply(exchange, 200, exchange.getRequestMethod() + " "
						+ exchange.getRequestURI().getRawQuery() + " " + new String(in.readAllBytes(), "UTF-8"));
			}
		});
		base = TestServer.url(server);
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
		// The value "x y" is expected to be form-encoded as x+y, with the parameters in the map's
		// insertion order. With an existing query q=0, the parameters are expected to follow it
		// after an ampersand.
		assertEquals("GET a=1&b=x+y ", FCHttp.httpForGetMethod(base + "/echo", params()));
		assertEquals("GET q=0&a=1&b=x+y ", FCHttp.httpForGetMethod(base + "/echo?q=0", params()));
	}

	@Test
	public void postSendsFormBody() {
		assertEquals("POST null a=1&b=x+y", FCHttp.httpForPostMethod(base + "/echo", params()));
	}

	@Test
	public void errorPaths() {
		assertNull(FCHttp.httpForGetMethod("no-scheme/echo"));
		assertNull(FCHttp.httpForPostMethod("no-scheme/echo", params()));

		// A path other than /echo makes the server answer 404. The helper is expected to turn that
		// status into the error JSON below instead of returning the empty body.
		String reply = FCHttp.httpForGetMethod(base + "/missing");
		assertEquals("{\"ret\":-1,\"msg\":\"error, status code[ 404 ]\"}", reply);
		assertEquals(-1, new FCHttpResponse(reply).getRet());
	}
}
