/*
 * Collects device identity data: the version and ID strings come from the shared VPDJni object,
 * MAC addresses from the system network services or sysfs address files, and the IP from the Java
 * network-interface list. Failures mostly become return values rather than exceptions: the version
 * and ID getters give null, and the MAC and IP getters give an empty string. The three MAC getters
 * share one normalisation step that uppercases the raw text and cuts it to 17 characters.
 * loadFileAsString is the private helper behind every sysfs read.
 */
package com.fc.util.tool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.VPDJni;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * 设备信息获取相关
 *
 */
public final class FCTvDevice {
	/**
	 * One VPDJni object, created when the class loads, serves both getDeviceVersion and
	 * getDeviceId.
	 */
	private static VPDJni sVpdJni = new VPDJni();
	/**
	 * Private, so the class, which holds only static helpers, cannot be instantiated from outside.
	 */
	private FCTvDevice() {
	}

	public static String getDeviceVersion() {
		String result = null;
		try {
			byte[] temp = sVpdJni.getSoftVersion();
			if (temp != null)  {
				// The bytes are decoded with the platform default charset and then trimmed, which
				// drops spaces, zero bytes and other control characters at either end; a null
				// array leaves the result null.
				result = new String(temp).trim();
			}
		} catch (Exception e) {
			FCLog.e("getDeviceId", e);
		}

		return result;
	}

	public static String getDeviceId() {
		String result = null;
		try {
			// Same pattern as getDeviceVersion: the result is null when the call returns null or
			// throws.
			byte[] temp = sVpdJni.getDeviceid();
			if (temp != null)  {
				result = new String(temp).trim();
			}
		} catch (Exception e) {
			FCLog.e("getDeviceId", e);
		}

		return result;
	}

	/**
	 * get ETH MAC address
	 *
	 * @return the ETH MAC or ""
	 */
	public static String getEthMacAddress() {
		// eth0 is read straight from sysfs; loadFileAsString gives null when the file is missing
		// or cannot be read.
		String msg = loadFileAsString("/sys/class/net/eth0/address");
		FCLog.i("ETH mac read from eth0=" + msg);
		if (msg == null)
			msg = "";
		else {
			msg = msg.toUpperCase();
			// Example: "00:11:22:aa:bb:cc\n" is 18 characters, so uppercasing and cutting to 17
			// gives "00:11:22:AA:BB:CC", with the trailing newline dropped.
			if (msg.length() > 17)
				msg = msg.substring(0, 17);
		}
		return msg;
	}

	/**
	 * <b>function:</b>  get WIFI MAC address
	 * @return  the WIFI MAC or ""
	 */
	public static String getWifiMacAddress(Context cxt) {
		if(cxt == null) {
			FCLog.e("fcUtil not init, context is null");
			return "";
		}
		String msg = "";
		WifiManager wifiMgr = (WifiManager) cxt.getSystemService(Context.WIFI_SERVICE);
		// A null WifiManager or connection info leaves msg empty, which sends the method to the
		// wlan0 fallback below.
		WifiInfo wifiInfo = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
		if (null != wifiInfo) {
			msg = wifiInfo.getMacAddress();
			FCLog.i("WIFI mac read from wifiinfo=" + msg);
		}
		// Falls back to the wlan0 sysfs file when the Wi-Fi API gives null or an empty string.
		if(null == msg || "".equals(msg)) {
			FCLog.i("WifiInfo.getMacAddress() is null");
			msg = loadFileAsString("/sys/class/net/wlan0/address");
			FCLog.i("WIFI mac read from wlan0=" + msg);
		}
		if (msg == null)
			msg = "";
		else {
			msg = msg.toUpperCase();
			if (msg.length() > 17)
				msg = msg.substring(0, 17);
		}
		return msg;
	}

	/**
	 * <b>function:</b>  get the MAC address
	 * @return  ETH MAC, WIFI MAC or ""
	 */
	public static String getMacAddress(Context cxt) {
		if(cxt == null) {
			FCLog.e("fcUtil not init, context is null");
			return "";
		}
		String msg = "";
		ConnectivityManager connMgr = (ConnectivityManager)cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Ethernet wins: Wi-Fi is checked only when the Ethernet network is absent or not
		// connected, and with neither connected msg stays empty, so "" is returned.
		NetworkInfo netInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
		NetworkInfo netWifiInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if(null != netInfo && netInfo.isConnected()) {
			FCLog.i("ETH connect");
			msg = loadFileAsString("/sys/class/net/eth0/address");
			FCLog.i("ETH mac read from eth0=" + msg);
		}
		else if(null != netWifiInfo && netWifiInfo.isConnected()) {
			FCLog.i("WIFI connect");
			WifiManager wifiMgr = (WifiManager) cxt.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
			if (null != wifiInfo) {
				msg = wifiInfo.getMacAddress();
				FCLog.i("WIFI mac read from wifiinfo=" + msg);
			}
			if(null == msg || "".equals(msg)) {
				FCLog.i("WifiInfo.getMacAddress() is null");
				msg = loadFileAsString("/sys/class/net/wlan0/address");
				FCLog.i("WIFI mac read from wlan0=" + msg);
			}
		}
		if (msg == null)
			msg = "";
		else {
			msg = msg.toUpperCase();
			if (msg.length() > 17)
				msg = msg.substring(0, 17);
		}
		return msg;
	}

	/**
	 * Reads the whole file into one string in 1024-character chunks and returns it as is,
	 * including any trailing newline; it gives null when the file does not exist or any read
	 * throws.
	 */
	private static String loadFileAsString(String fileName) {
		try {
			File file = new File(fileName);
			if (file.exists()) {
				StringBuffer fileData = new StringBuffer(1000);
				BufferedReader reader = new BufferedReader(new FileReader(
						fileName));
				char[] buf = new char[1024];
				int numRead = 0;
				while ((numRead = reader.read(buf)) != -1) {
					String readData = String.valueOf(buf, 0, numRead);
					fileData.append(readData);
				}
				reader.close();
				return fileData.toString();
			} else {
				FCLog.e("file [" + fileName + "] not exists");
			}
		} catch (Exception e) {
			FCLog.e("getDeviceId", e);
		}
		return null;
	}

	/**
	 * <b>function:</b>  get IP address
	 * @return  the IP address or ""
	 */
	public static String getIP() {
		try {
			// Walks the interfaces and their addresses in enumeration order and returns the first
			// IPv4 address that is not loopback, skipping IPv6. With several active interfaces,
			// the result depends on the order the system lists them, and "" comes back when none
			// matches.
			Enumeration<NetworkInterface> enNetInterface = NetworkInterface.getNetworkInterfaces();
			while (enNetInterface.hasMoreElements()) {
				NetworkInterface netInterface = enNetInterface.nextElement();
				FCLog.d("DisplayName:" + netInterface.getDisplayName());
				FCLog.d("Name:" + netInterface.getName());
				Enumeration<InetAddress> addresses = netInterface.getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					if (!address.isLoopbackAddress()
							&& InetAddressUtils.isIPv4Address(address
							.getHostAddress())) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			FCLog.e("getIP", e);
		}
		return "";
	}
}
