/*
 * Static helpers that send HTTP GET and POST requests and return the reply body as a string, plus
 * a builder for a ranged GET over HttpURLConnection. Each public GET or POST overload checks the
 * URL with isURLCorrect (the map overloads do so through the overload they call). It then turns an
 * optional parameter map into a query string or form entity, picks a caller-supplied client or a
 * lazily created shared one, and hands off to doHttpForGetMethod or doHttpForPostMethod. Those
 * return the body on status 200 and otherwise a JSON string built from RESPONSE_ERROR_MSG, while
 * null means the URL did not parse or the given client was null.
 */
package com.fc.util.http;

import android.net.http.AndroidHttpClient;

import com.fc.util.Constants;
import com.fc.util.tool.FCLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public final class FCHttp {

	/**
	 * Failure envelope with the same "ret"/"msg" shape as server replies; the message goes in as a
	 * quoted JSON string.
	 */
	private static final String RESPONSE_ERROR_MSG = "{\"ret\":-1,\"msg\":%s}";
	
	/**
	 * Created on the first call of the overloads that take no client, then reused by every later
	 * call of those overloads.
	 */
	private static HttpClient getHttpClient = null;
	private static HttpClient postHttpClient = null;
	
	private FCHttp() {
		// do nothing
	}

	/**
	 * Builds the shared GET client. The pool allows 400 connections in total and 200 per route,
	 * and waits 3 s for a free pooled connection. It uses a 3 s connect timeout and a 15 s read
	 * timeout; the thread-safe manager lets one client serve concurrent requests.
	 */
	private static synchronized HttpClient createGetHttpClient() {
		HttpParams params = new BasicHttpParams();

		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, Constants.UTF8_CHARSET);
		HttpProtocolParams.setUseExpectContinue(params, false);
		HttpProtocolParams
				.setUserAgent(
						params,
						"Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83) AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");

		ConnManagerParams.setMaxTotalConnections(params, 400);
		ConnManagerParams.setTimeout(params, 3000);
		ConnManagerParams
				.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(200));

		// Set the timeout in milliseconds until a connection is established.
		HttpConnectionParams.setConnectionTimeout(params, 3000);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(params, 15000);

		// Only the http scheme on port 80 is registered, so an https URL sent through this client
		// fails inside execute and comes back as the error envelope.
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(
				params, registry);

		return new DefaultHttpClient(manager, params);
	}

	/**
	 * HTTP + GET
	 * 
	 * @param url
	 */
	public static String httpForGetMethod(String url) {
		if (!isURLCorrect(url)) {
			FCLog.e("FCHttp.httpForGetMethod(url) error, url[ " + url + " ]");
			return null;
		}
		
		if (getHttpClient == null) {
			getHttpClient = createGetHttpClient();
		}
		return doHttpForGetMethod(url, getHttpClient);
	}
	
	/**
	 * HTTP + GET
	 * 
	 * @param url
	 * @param httpClient
	 */
	public static String httpForGetMethod(String url, HttpClient httpClient) {
		if (!isURLCorrect(url)) {
			FCLog.e("FCHttp.httpForGetMethod(url) error, url[ " + url + " ]");
			return null;
		}
		
		// A null client gives null, the same result as a bad URL, not the JSON error envelope.
		if (httpClient == null) {
			return null;
		}
		return doHttpForGetMethod(url, httpClient);
	}

	/**
	 * HTTP + GET
	 * 
	 * @param url
	 * @param mapPrams
	 */
	public static String httpForGetMethod(String url, Map<String, String> mapPrams) {
		return httpForGetMethod(appendGetParams(url, mapPrams));
	}
	
	/**
	 * HTTP + GET
	 * 
	 * @param url
	 * @param mapPrams
	 * @param httpClient
	 */
	public static String httpForGetMethod(String url, Map<String, String> mapPrams, HttpClient httpClient) {
		return httpForGetMethod(appendGetParams(url, mapPrams), httpClient);
	}
	
	/**
	 * Shared by both GET overloads, so every reply that passed the URL and client checks ends as
	 * either the raw 200 body or an error envelope. Exceptions from execute or from reading the
	 * body are caught and turned into a message here.
	 */
	private static String doHttpForGetMethod(String url, HttpClient httpClient) {
		String responseMsg = null;
		boolean isOk = false;
		
		HttpGet httpGet = null;
		try {
			httpGet = new HttpGet(url);
			
			HttpResponse response = httpClient.execute(httpGet);
			if (response != null) {
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					isOk = true;
					responseMsg = EntityUtils.toString(response.getEntity());
					// Reads the whole body first, then releases the entity's stream so the pooled
					// connection can be reused.
					response.getEntity().consumeContent();
				} else {
					responseMsg = "error, status code[ " + response.getStatusLine().getStatusCode() + " ]";
				}
			} else {
				responseMsg = "error, response is null";
			}
		} catch (Exception e) {
			FCLog.e("doHttpForGetMethod", e);
			responseMsg = "error, " + e.getMessage();
		} finally {
			if (httpGet != null) {
				// Runs on success, failure and exception alike; aborting after the body is read
				// releases the connection back to the manager.
				httpGet.abort();
				httpGet = null;
			}
		}
		// JSONObject.quote escapes the message and adds the quotes, so a 404 yields
		// {"ret":-1,"msg":"error, status code[ 404 ]"}; an exception without a message yields
		// "error, null".
		return isOk ? responseMsg : String.format(RESPONSE_ERROR_MSG, JSONObject.quote(responseMsg));
	}
	
	/**
	 * HTTP + Post
	 * 
	 * @param url
	 * @param httpEntity
	 */
	public static String httpForPostMethod(String url, HttpEntity httpEntity) {
		if (!isURLCorrect(url)) {
			FCLog.e("FCHttp.httpForPostMethod(url) error, url[ " + url + " ]");
			return null;
		}
		
		// Created once with AndroidHttpClient on the first POST that supplies no client.
		if (postHttpClient == null) {
			postHttpClient = AndroidHttpClient.newInstance("");
		}
		return doHttpForPostMethod(url, httpEntity, postHttpClient);
	}
	
	/**
	 * HTTP + Post
	 * 
	 * @param url
	 * @param httpEntity
	 * @param httpClient
	 */
	public static String httpForPostMethod(String url, HttpEntity httpEntity, HttpClient httpClient) {
		if (!isURLCorrect(url)) {
			FCLog.e("FCHttp.httpForPostMethod(url) error, url[ " + url + " ]");
			return null;
		}
		
		if (httpClient == null) {
			return null;
		}
		return doHttpForPostMethod(url, httpEntity, httpClient);
	}
	
	/**
	 * HTTP + Post
	 * 
	 * @param url
	 * @param postPram
	 */
	public static String httpForPostMethod(String url, Map<String, String> postPram) {
		HttpEntity postEntity = parseMap2HttpEntity(postPram);
		return httpForPostMethod(url, postEntity);
	}
	
	/**
	 * HTTP + Post
	 * 
	 * @param url
	 * @param postPram
	 * @param httpClient
	 */
	public static String httpForPostMethod(String url, Map<String, String> postPram, HttpClient httpClient) {
		HttpEntity postEntity = parseMap2HttpEntity(postPram);
		return httpForPostMethod(url, postEntity, httpClient);
	}
	
	/**
	 * Same status and error handling as doHttpForGetMethod; a null entity, as produced from an
	 * empty map, sends the POST without a body.
	 */
	private static String doHttpForPostMethod(String url, HttpEntity httpEntity, HttpClient httpClient) {
		String responseMsg = null;
		boolean isOk = false;
		HttpPost httpPost = null;
		try {
			httpPost = new HttpPost(url);
			if(httpEntity!=null){
				httpPost.setEntity(httpEntity);
			}

			HttpResponse response = httpClient.execute(httpPost);
			if (response != null) {
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					isOk = true;
					responseMsg = EntityUtils.toString(response.getEntity());
					response.getEntity().consumeContent();
				} else {
					responseMsg = "error, status code[ " + response.getStatusLine().getStatusCode() + " ]";
				}
			} else {
				responseMsg = "error, response is null";
			}
		} catch (Exception e) {
			FCLog.e("doHttpForPostMethod", e);
			responseMsg = "error, " + e.getMessage();
		} finally {
			if (httpPost != null) {
				httpPost.abort();
				httpPost = null;
			}
		}
		return isOk ? responseMsg : String.format(RESPONSE_ERROR_MSG, JSONObject.quote(responseMsg));
	}

	/**
	 * HttpURLConnection
	 * 
	 * @param urlStr
	 * @param offset
	 * @throws MalformedURLException
	 * @throws IOException
	 */
	public static HttpURLConnection httpURLConnection(String urlStr, long offset)
			throws MalformedURLException, IOException {
		// Returns an unconnected connection; the caller opens it, reads the stream and
		// disconnects. Connect and read timeouts are both 5 s.
		URL url = new URL(urlStr);
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setConnectTimeout(5 * 1000);
		con.setReadTimeout(5 * 1000);
		con.setRequestMethod("GET");
		con
				.setRequestProperty(
						"Accept",
						"image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
		con.setRequestProperty("Accept-Language", "zh-CN");
		con.setRequestProperty("Charset", Constants.UTF8_CHARSET);
		
		// Asks for the bytes from offset to the end, so offset 0 requests the whole resource, e.g.
		// "bytes=1024-" resumes after the first 1024 bytes.
		con.setRequestProperty("Range", "bytes=" + offset + "-");
		
		con
				.setRequestProperty(
						"User-Agent",
						"Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
		con.setRequestProperty("Connection", "Keep-Alive");

		return con;
	}
	
	/**
	 * Null or empty maps give a null entity; otherwise the pairs are form-encoded in UTF-8. If
	 * that encoding fails the error is logged and null is returned.
	 */
	private static HttpEntity parseMap2HttpEntity(Map<String, String> map) {
		HttpEntity entity = null;
		if (map != null && !map.isEmpty()) {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			Iterator<Entry<String, String>> iterator = map.entrySet().iterator();
			Entry<String, String> entry = null;
			while (iterator.hasNext()) {
				entry = iterator.next();
				list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}

			// 对请求参数进行编码得到一个HttpEntity实体
			try {
				entity = new UrlEncodedFormEntity(list, Constants.UTF8_CHARSET);
			} catch (UnsupportedEncodingException e) {
				FCLog.e("parseMap2HttpEntity", e);
			}
		}
		return entity;
	}
	
	/**
	 * Values are URL-encoded in UTF-8 and keys go in as given; a null value gives "key=". For
	 * example, {a:"x y"} builds "&a=x+y". An exception stops the loop and returns what was built
	 * so far.
	 */
	private static String parseMap2GetParam(Map<String, String> map) {
		StringBuffer sb = new StringBuffer();
		try {
			if(map != null && !map.isEmpty()){
				Iterator<Entry<String, String>> iterator = map.entrySet().iterator();
				Entry<String, String> entry = null;
				while (iterator.hasNext()) {
					entry = iterator.next();
					sb.append("&").append(entry.getKey()).append("=").append(entry.getValue()==null?"":URLEncoder.encode(entry.getValue(), Constants.UTF8_CHARSET));
				}
				// Drops the leading "&" added before the first pair, so "&a=1&b=2" becomes
				// "a=1&b=2".
				sb.delete(0, 1);
			}
		} catch (Exception e) {}
		return sb.toString();
	}
	
	/**
	 * Appends with "?" unless the URL already ends in "?", or with "&" to a URL that already holds
	 * a query.
	 */
	private static String appendGetParams(String url, Map<String, String> map) {
		String params = parseMap2GetParam(map);
		return (url.lastIndexOf("?") == url.length()-1)? url+params: (url+(url.contains("?")?"&":"?")+params);
	}
	
	public static boolean isURLCorrect(String url) {
		try {
			new URL(url);
			return true;
		} catch (Exception e) {
		}
		return false;
	}

}
