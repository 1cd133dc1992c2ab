/*
 * Tests FCTvDevice's identity helpers: serial and build version from system properties, Wi-Fi MAC
 * from the shadow WifiManager, and Ethernet MAC and IP from the host machine. setUp installs a
 * Wi-Fi connection with a lowercase MAC, so the tests can check that it comes back in upper case.
 */
package com.fc.util.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.fc.util.TestConfig;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class FCTvDeviceTest {

	private Context context;
	private ConnectivityManager connectivity;

	@Before
	public void setUp() {
		TestConfig.useConfigDir();
		context = RuntimeEnvironment.getApplication();
		connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress("aa:bb:cc:dd:ee:0f");
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	@Test
	public void deviceIdAndVersionAreTrimmed() {
		// The leading space and trailing newline are expected to be trimmed from both values.
		ShadowSystemProperties.override("ro.serialno", " SN001\n");
		ShadowSystemProperties.override("ro.build.version.incremental", " 2.0.1 ");
		assertEquals("SN001", FCTvDevice.getDeviceId());
		assertEquals("2.0.1", FCTvDevice.getDeviceVersion());
	}

	@Test
	public void macAddressFollowsTheConnectedNetwork() {
		assertEquals("AA:BB:CC:DD:EE:0F", FCTvDevice.getWifiMacAddress(context));

		// With no networks registered, getMacAddress is expected to return empty. Once a connected
		// Wi-Fi network is set, it is expected to return the Wi-Fi MAC.
		shadowOf(connectivity).clearAllNetworks();
		assertEquals("", FCTvDevice.getMacAddress(context));

		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals("AA:BB:CC:DD:EE:0F", FCTvDevice.getMacAddress(context));
	}

	@Test
	public void ethMacAndIpComeFromTheMachine() throws Exception {
		File eth0 = new File("/sys/class/net/eth0/address");
		String expected = "";
		// The expected value mirrors the host: the first 17 characters of eth0's sysfs address,
		// upper-cased, or empty where that file is absent. Seventeen characters are six
		// colon-separated hex pairs, which drops the file's trailing newline.
		if (eth0.exists()) {
			expected = new String(Files.readAllBytes(eth0.toPath())).toUpperCase();
			expected = expected.substring(0, Math.min(17, expected.length()));
		}
		assertEquals(expected, FCTvDevice.getEthMacAddress());

		String ip = FCTvDevice.getIP();
		// An empty result or a dotted IPv4 address that is not loopback are both accepted, since
		// the host may have no non-loopback address.
		assertTrue(ip, ip.isEmpty() || ip.matches("\\d+\\.\\d+\\.\\d+\\.\\d+") && !ip.startsWith("127."));
	}
}
