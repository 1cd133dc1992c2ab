package com.fc.util.tool.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fc.util.TestConfig;
import com.fc.util.tool.FCCommon;

import java.io.File;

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
		db.delete();
		FCCommon.writeFile("host=127.0.0.1\nport=80\n", dir + "cache.properties");
		Context context = RuntimeEnvironment.getApplication();

		assertEquals("127.0.0.1", FCCacheConfigUtil.getConf(context, "host"));
		assertTrue(db.isFile());
		assertEquals("none", FCCacheConfigUtil.getConf(context, "missing", "none"));

		FCCacheConfigUtil.setConf(context, "port", "8080");
		assertEquals("8080", FCCacheConfigUtil.getConf(context, "port", "none"));
	}
}
