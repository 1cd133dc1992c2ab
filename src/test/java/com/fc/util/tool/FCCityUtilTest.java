/*
 * Checks FCCityUtil's city selection and region settings, which are persisted to
 * city_conf.properties in the test config directory. The file is deleted before each test, so
 * every case starts from defaults. A flag selects between the automatic city (0) and the
 * self-chosen city (1).
 */
package com.fc.util.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fc.util.TestConfig;

import java.io.File;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FCCityUtilTest {

	private Context context;
	private String confFile;

	@Before
	public void setUp() {
		confFile = TestConfig.useConfigDir() + "city_conf.properties";
		new File(confFile).delete();
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void cityFlagChoosesAutoOrSelfCity() {
		// Setting only the automatic city leaves the flag at 0. Setting a self city is expected to
		// switch the flag to 1.
		FCCityUtil.setAutoCity(context, "Shenzhen");
		assertEquals("Shenzhen", FCCityUtil.getCity(context));
		assertEquals(0, FCCityUtil.getCityFlag());

		FCCityUtil.setSelfCity(context, "Beijing");
		assertEquals("Beijing", FCCityUtil.getCity(context));
		assertEquals(1, FCCityUtil.getCityFlag());

		FCCityUtil.setCityFlag(context, 0);
		assertEquals("Shenzhen", FCCityUtil.getCity(context));

		// An empty self city is expected to reset the flag to 0 while the previously stored
		// "Beijing" stays in the file.
		FCCityUtil.setSelfCity(context, "");
		assertEquals(0, FCCityUtil.getCityFlag());
		assertEquals("Beijing", FCProperty.getProperties(confFile).getProperty("city_self"));
	}

	@Test
	public void regionControlAndCityCodeRoundTrip() {
		// With no file, the city code defaults to 0 and region control to false.
		assertEquals(0, FCCityUtil.getCityCode());
		assertFalse(FCCityUtil.isRegionControl());

		FCCityUtil.setRegionControl(true);
		FCCityUtil.setCityCode(755);
		assertTrue(FCCityUtil.isRegionControl());
		assertEquals(755, FCCityUtil.getCityCode());

		Properties p = FCProperty.getProperties(confFile);
		// True is stored as "1" and the city code as its decimal text.
		assertEquals("1", p.getProperty("is_control_region"));
		assertEquals("755", p.getProperty("region_code"));
	}
}
