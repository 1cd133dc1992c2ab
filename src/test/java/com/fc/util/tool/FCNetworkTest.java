/*
 * Tests FCNetwork's two checks. isNetworkActive reads the shadow connectivity and Wi-Fi state.
 * isNetworkActives probes over HTTP and is expected to succeed only while a loopback server on
 * port 80 answers.
 */
package com.fc.util.tool;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.fc.util.TestConfig;
import com.fc.util.TestServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The probe host resolves to 127.0.0.1 through src/test/resources/hosts (surefire's argLine). */
@RunWith(RobolectricTestRunner.class)
public class FCNetworkTest {

	private Context context;

	@Before
	public void setUp() {
		TestConfig.useConfigDir();
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void activeFollowsConnectivityState() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info and Wi-Fi disabled, nothing counts as connected.
		shadowOf(cm).setActiveNetworkInfo(null);
		((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		assertFalse(FCNetwork.isNetworkActive(context));

		// A connected ethernet NetworkInfo alone is expected to be enough for the network to count
		// as active.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(FCNetwork.isNetworkActive(context));
	}

	@Test
	public void activesProbesTheUrl() throws Exception {
		// This runs before anything listens on port 80, so the probe is expected to fail.
		assertFalse(FCNetwork.isNetworkActives(context));
		// Port 80 is fixed rather than 0 because the probe must reach the default HTTP port. The
		// test needs that port to be free on the host.
		HttpServer server = TestServer.start(80, exchange -> TestServer.reply(exchange, 200, ""));
		try {
			assertTrue(FCNetwork.isNetworkActives(context));
		} finally {
			server.stop(0);
		}
	}
}
