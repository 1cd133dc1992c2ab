/*
 * Tests FCCacheConfigUtil's key-value store, kept in cache.db under the config directory and
 * seeded from cache.properties on first open. The first test reads a value, falls back to a
 * default and overwrites a value. The second writes 100 keys while another thread keeps reading,
 * then checks that every write landed.
 */
package com.fc.util.tool.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fc.util.TestConfig;
import com.fc.util.tool.FCCommon;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FCCacheConfigUtilTest {

	@Test
	public void firstOpenSeedsFromPropertiesThenReadsAndWrites() throws Exception {
		String dir = TestConfig.useConfigDir();
		File db = new File(dir + "cache.db");
		// Deleting the database makes the first access seed from the properties file written next.
		db.delete();
		FCCommon.writeFile("host=127.0.0.1\nport=80\n", dir + "cache.properties");
		Context context = RuntimeEnvironment.getApplication();

		assertEquals("127.0.0.1", FCCacheConfigUtil.getConf(context, "host"));
		// The first read is expected to have created the database file.
		assertTrue(db.isFile());
		assertEquals("none", FCCacheConfigUtil.getConf(context, "missing", "none"));

		FCCacheConfigUtil.setConf(context, "port", "8080");
		assertEquals("8080", FCCacheConfigUtil.getConf(context, "port", "none"));
	}

	@Test
	public void writesSurviveConcurrentReads() throws Exception {
		TestConfig.useConfigDir();
		Context context = RuntimeEnvironment.getApplication();
		AtomicBoolean done = new AtomicBoolean();
		// Keeps reading until the writer loop finishes, so reads and writes overlap on the same
		// store.
		Thread reader = new Thread(() -> {
			while (!done.get()) {
				FCCacheConfigUtil.getConf(context, "k0");
			}
		});
		reader.start();
		for (int i = 0; i < 100; i++) {
			FCCacheConfigUtil.setConf(context, "k" + i, "v" + i);
		}
		done.set(true);
		reader.join();
		// Only the keys written by this test are checked, since the database from the previous
		// test may still exist.
		for (int i = 0; i < 100; i++) {
			assertEquals("v" + i, FCCacheConfigUtil.getConf(context, "k" + i));
		}
	}
}
