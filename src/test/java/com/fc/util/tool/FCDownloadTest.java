/*
 * Tests FCDownload's resumable download into a ".temp" file beside the target path, against a
 * loopback server that records each Range header. In these tests, each request carries "bytes=N-",
 * where N is the temp file's current length. The server answers 200 with all of CONTENT for an
 * offset of 0, and 206 with the remainder otherwise. The size limit argument and an already
 * complete temp file decide whether a download happens at all.
 */
package com.fc.util.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fc.util.TestConfig;
import com.fc.util.TestServer;
import com.fc.util.http.FCHttpResponse;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FCDownloadTest {

	private static final String CONTENT = "0123456789";

	/**
	 * Holds Range headers in arrival order, including requests to /missing.
	 */
	private final List<String> ranges = new ArrayList<String>();
	private HttpServer server;
	private String url;
	private String dir;

	/** Serves CONTENT, and from a "Range: bytes=N-" offset above 0 only the rest with 206; /missing is 404. */
	@Before
	public void setUp() throws Exception {
		dir = TestConfig.useConfigDir();
		server = TestServer.start(0, exchange -> {
			String range = exchange.getRequestHeaders().getFirst("Range");
			ranges.add(range);
			if (exchange.getRequestURI().getPath().equals("/missing")) {
				TestServer.reply(exchange, 404, "");
				return;
			}
			// Strips "bytes=" and the trailing dash, so "bytes=4-" gives 4. The handler requires
			// every request to carry a Range header.
			int offset = Integer.parseInt(range.substring("bytes=".length(), range.length() - 1));
			TestServer.reply(exchange, offset == 0 ? 200 : 206, CONTENT.substring(offset));
		});
		url = TestServer.url(server) + "/file";
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private File temp(String name, String content) throws Exception {
		// Deleting first makes each case start with no temp file or with exactly the given bytes.
		File file = new File(dir + name + ".temp");
		file.delete();
		if (content != null) {
			Files.write(file.toPath(), content.getBytes("UTF-8"));
		}
		return file;
	}

	@Test
	public void downloadsAndResumesIntoTempFile() throws Exception {
		File fresh = temp("fresh", null);
		assertEquals(0, FCDownload.getInstance().downLoad(url, dir + "fresh", 100).getRet());
		assertEquals(CONTENT, new String(Files.readAllBytes(fresh.toPath()), "UTF-8"));

		File partial = temp("partial", "0123");
		// The temp file holds "0123", which is 4 bytes, so the request asks for bytes=4-. The 206
		// reply "456789" is then expected to be appended to complete the content.
		assertEquals(0, FCDownload.getInstance().downLoad(url, dir + "partial", 100).getRet());
		assertEquals(CONTENT, new String(Files.readAllBytes(partial.toPath()), "UTF-8"));
		assertEquals(Arrays.asList("bytes=0-", "bytes=4-"), ranges);
	}

	@Test
	public void refusesOverLimitAndMissingAndSkipsComplete() throws Exception {
		File big = temp("big", null);
		// CONTENT is 10 bytes against a limit of 5, so the download is expected to be refused with
		// ret -1 and a message naming the limit, and no temp file should remain.
		FCHttpResponse res = FCDownload.getInstance().downLoad(url, dir + "big", 5);
		assertEquals(-1, res.getRet());
		assertTrue(res.getMsg(), res.getMsg().contains("limit=5"));
		assertFalse(big.exists());

		File missing = temp("missing", null);
		assertEquals(-1, FCDownload.getInstance().downLoad(TestServer.url(server) + "/missing", dir + "missing", 100).getRet());
		assertFalse(missing.exists());

		temp("done", "01234");
		// The temp file already holds 5 bytes with a limit of 5, so the call is expected to return
		// null. Two server requests in total across the three calls is the expected count.
		assertNull(FCDownload.getInstance().downLoad(url, dir + "done", 5));
		assertEquals(2, ranges.size());
	}
}
