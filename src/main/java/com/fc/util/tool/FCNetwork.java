/*
 * Reports whether the device has a network and, through isNetworkActives, whether an HTTP
 * connection actually succeeds. isNetworkActive is true when either the active network is
 * available and connected, or Wi-Fi is enabled with a non-zero IP address. Only then does
 * connectionNetwork try each URL in URLS with a three-second connect timeout.
 */
package com.fc.util.tool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.HttpURLConnection;
import java.net.URL;

public final class FCNetwork {

    /**
     * Probe targets; reaching any one of them counts as success.
     */
    private static final String URLS[] = {"http://www.baidu.com",};

    private FCNetwork(){}

    /**
     * 判断网络能否正常链接
     */
    public static boolean isNetworkActives(Context context) {
        boolean result = false;
        if (isNetworkActive(context)) {
            result = connectionNetwork();
        }
        return result;
    }

    /**
     * 网络链接状态
     */
    public static boolean isNetworkActive(Context context){
        // False only when both checks fail.
        if(!isConnectivityAvailable(context) && !isWiFiAvailable(context)){
            return false;
        }
        return true;
    }

    /**
     * 当前活动网络是否可用且已连接
     */
    public static boolean isConnectivityAvailable(Context context) {
        boolean result = false;
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null) {
                result = info.isAvailable() && info.isConnected();
            }
        }
        return result;
    }

    /**
     * WiFi是否开启且已分配IP
     */
    public static boolean isWiFiAvailable(Context inContext) {
        boolean result = false;
        WifiManager mWifiManager = (WifiManager) inContext
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        // An address of 0 means none is assigned, and a null WifiInfo is treated the same way.
        int ipAddress = wifiInfo == null ? 0 : wifiInfo.getIpAddress();
        result = mWifiManager.isWifiEnabled() && ipAddress != 0;

        return result;
    }

    /**
     * 链接网络，只要一个链接上则表示成功
     */
    private static boolean connectionNetwork(){
        boolean result = false;
        // The loop does not stop at the first success; every URL is tried, and result stays true
        // once any connects.
        for(String url : URLS){
            FCLog.d("connection url :" + url);
            HttpURLConnection httpConn = null;
            try {
                httpConn = (HttpURLConnection) new URL(url).openConnection();
                // Only the connect timeout is set, and the connection is opened without reading a
                // response.
                httpConn.setConnectTimeout(CONN_TIMEOUT);
                httpConn.connect();
                result = true;
            } catch (Exception e) {
                FCLog.e("connectionNetwork", e);
            }finally {
                if(httpConn != null){
                    httpConn.disconnect();
                }
                httpConn = null;
            }
        }
        return result;
    }

    /**
     * Connect timeout in milliseconds.
     */
    private static final int CONN_TIMEOUT = 3000;
}
