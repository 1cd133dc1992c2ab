/*
 * Tests FCConfigParamsUtil's four parameter sources. App online params are fetched, by api key,
 * from the server named in the fc.config.server property. Platform online params and common params
 * live in ConfParams.db, and app local params are read back from their own setter. Online values
 * are expected to be filled only when the server answers ret 0 with a data map. Platform and
 * common values under the same name are expected to stay separate.
 */
package com.fc.util.tool.confparams;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fc.util.TestConfig;
import com.fc.util.TestServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class FCConfigParamsUtilTest {

	private Context context;
	private String dir;

	@Before
	public void setUp() {
		dir = TestConfig.useConfigDir();
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void appOnlineParamsComeFromTheConfigServer() throws Exception {
		List<String> queries = new ArrayList<String>();
		HttpServer server = TestServer.start(0, exchange -> {
			String query = exchange.getRequestURI().getRawQuery();
			queries.add(query);
			TestServer.reply(exchange, 200, query.startsWith("apikey=app+key&")
					? "{\"ret\":0,\"data\":{\"a\":\"1\",\"b\":\"two\"}}" : "{\"ret\":-1}");
		});
		try {
			// No fc.config.server is set yet, so this initialization has nowhere to fetch from and
			// the default is returned.
			FCConfigParamsUtil.initAppOnlineConfParams(context, "app key");
			assertEquals("def", FCConfigParamsUtil.getAppOnlineConfParams(context, "a", "def"));

			// The override applies for the rest of this sandbox. The server returns data only for
			// a query starting with apikey=app+key.
			ShadowSystemProperties.override("fc.config.server", TestServer.url(server) + "/conf");
			// The key "other" gets ret -1, so a stays unset.
			FCConfigParamsUtil.initAppOnlineConfParams(context, "other");
			assertEquals("def", FCConfigParamsUtil.getAppOnlineConfParams(context, "a", "def"));

			FCConfigParamsUtil.initAppOnlineConfParams(context, "app key");
			assertEquals("1", FCConfigParamsUtil.getAppOnlineConfParams(context, "a", "def"));
			assertEquals("two", FCConfigParamsUtil.getAppOnlineConfParams(context, "b", "def"));
			assertEquals("def", FCConfigParamsUtil.getAppOnlineConfParams(context, "c", "def"));
			// Exactly two queries show that the first initialization sent nothing. The space in
			// "app key" is form-encoded as +, and each request sends an empty timestamp.
			assertEquals(Arrays.asList("apikey=other&timestamp=", "apikey=app+key&timestamp="), queries);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void platformAndCommonParamsKeepTheirTypes() {
		// The direct insert below relies on the library calls above having created ConfParams.db
		// and its platform_conf table.
		new File(dir + "ConfParams.db").delete();
		FCConfigParamsUtil.setCommonConfParams(context, "volume", "common");
		assertEquals("common", FCConfigParamsUtil.getCommonConfparams(context, "volume", "def"));
		assertEquals("def", FCConfigParamsUtil.getPlatformOnlineConfParams(context, "volume", "def"));

		SQLiteDatabase db = SQLiteDatabase.openDatabase(dir + "ConfParams.db", null, SQLiteDatabase.OPEN_READWRITE);
		try {
			// Writes a platform row straight into the table. Reading it back should return
			// "online", while the common value under the same name stays "common".
			db.execSQL("INSERT INTO platform_conf(_name, _value, _type) VALUES(?, ?, ?)", new Object[] {"volume", "online", 1});
		} finally {
			db.close();
		}
		assertEquals("online", FCConfigParamsUtil.getPlatformOnlineConfParams(context, "volume", "def"));
		assertEquals("common", FCConfigParamsUtil.getCommonConfparams(context, "volume", "def"));
	}

	@Test
	public void writesSurviveConcurrentReads() throws Exception {
		AtomicBoolean done = new AtomicBoolean();
		Thread reader = new Thread(() -> {
			while (!done.get()) {
				// Keeps reading common params until the writer loop ends, so reads overlap the 100
				// writes.
				FCConfigParamsUtil.getCommonConfparams(context, "k0", "def");
			}
		});
		reader.start();
		for (int i = 0; i < 100; i++) {
			FCConfigParamsUtil.setCommonConfParams(context, "k" + i, "v" + i);
		}
		done.set(true);
		reader.join();
		for (int i = 0; i < 100; i++) {
			assertEquals("v" + i, FCConfigParamsUtil.getCommonConfparams(context, "k" + i, "def"));
		}
	}

	@Test
	public void appLocalParamsRoundTrip() {
		// A set value is expected to read back as written, and a key never set to return the
		// supplied default.
		FCConfigParamsUtil.setAppLocalConfParams(context, "theme", "dark");
		assertEquals("dark", FCConfigParamsUtil.getAppLocalConfParams(context, "theme", "light"));
		assertEquals("light", FCConfigParamsUtil.getAppLocalConfParams(context, "other", "light"));
	}
}
