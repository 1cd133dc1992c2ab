/*
 * Exercises DataRequester's timestamp-based caching against a loopback server that records each
 * raw query. The /stamped path returns the full FRESH payload only when the query ends in an empty
 * timestamp, and a not-modified reply otherwise, so the tests can tell a cached copy from a
 * fetched one. Cached payloads are read back from the SharedPreferences file
 * "data_requester_cache" under "data_" plus the full URL.
 */
package com.fc.util.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;

import com.fc.util.TestConfig;
import com.fc.util.TestServer;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataRequesterTest {

	private static final String FRESH = "{\"ret\":0,\"timestamp\":\"t 1\",\"v\":\"a\"}";
	private static final String UNSTAMPED = "{\"ret\":0,\"v\":\"b\"}";

	/**
	 * The server thread fills this list in request order. The tests read it only after each
	 * synchronous request has returned.
	 */
	private final List<String> queries = new ArrayList<String>();
	private HttpServer server;
	private Context context;

	/** /stamped answers fresh data to an empty timestamp and not-modified to any other; /plain has no timestamp. */
	@Before
	public void setUp() throws Exception {
		TestConfig.useConfigDir();
		context = RuntimeEnvironment.getApplication();
		server = TestServer.start(0, exchange -> {
			String query = exchange.getRequestURI().getRawQuery();
			queries.add(query);
			boolean stamped = exchange.getRequestURI().getPath().equals("/stamped");
			// The not-modified reply carries ret as the string "1", not a number. /plain always
			// gets UNSTAMPED, which has no timestamp field.
			TestServer.reply(exchange, 200, !stamped ? UNSTAMPED : query.endsWith("timestamp=") ? FRESH : "{\"ret\":\"1\"}");
		});
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void cachesByTimestampAndServesCacheWhenNotModified() {
		String url = TestServer.url(server) + "/stamped?x=1";
		SharedPreferences cache = context.getSharedPreferences("data_requester_cache", Context.MODE_PRIVATE);

		assertEquals(FRESH, DataRequester.from().request(context, url, false));
		assertEquals(FRESH, cache.getString("data_" + url, null));
		assertEquals(FRESH, DataRequester.from().request(context, url, false));
		// The first request sends an empty timestamp. The second sends the stored "t 1",
		// form-encoded as t+1, and gets the not-modified reply, yet still returns FRESH from the
		// cache.
		assertEquals(Arrays.asList("x=1&timestamp=", "x=1&timestamp=t+1"), queries);
	}

	@Test
	public void networkFailureServesTheCachedCopy() {
		String url = TestServer.url(server) + "/stamped?x=1";
		assertEquals(FRESH, DataRequester.from().request(context, url, false));
		// With the server stopped the request cannot connect, and the expected result is still the
		// copy cached by the first call.
		server.stop(0);
		assertEquals(FRESH, DataRequester.from().request(context, url, false));
	}

	@Test
	public void fullCacheIsTrimmedBeforeTheNextEntry() {
		SharedPreferences cache = context.getSharedPreferences("data_requester_cache", Context.MODE_PRIVATE);
		// Seeds a timestamp key and a 600 KiB payload (614400 characters) under "old" names.
		// Storing the next entry is expected to remove that old payload.
		cache.edit().putString("timestamp_old", "t").putString("data_old", "x".repeat(600 * 1024)).commit();
		String url = TestServer.url(server) + "/stamped?x=1";

		assertEquals(FRESH, DataRequester.from().request(context, url, false));
		assertFalse(cache.contains("data_old"));
		assertEquals(FRESH, cache.getString("data_" + url, null));
	}

	@Test
	public void unstampedReplyIsNotKeptAndBlankUrlGivesEmpty() {
		String url = TestServer.url(server) + "/plain?x=1";
		assertEquals(UNSTAMPED, DataRequester.from().request(context, url, false));
		// UNSTAMPED has no timestamp, so its reply is expected to be returned but not stored.
		assertFalse(context.getSharedPreferences("data_requester_cache", Context.MODE_PRIVATE).contains("data_" + url));
		assertEquals("", DataRequester.from().request(context, " ", false));
	}
}
