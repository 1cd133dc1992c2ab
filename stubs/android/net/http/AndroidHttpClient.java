/*
 * Replacement for android.net.http.AndroidHttpClient from Android's legacy Apache HTTP library,
 * which no registry serves. It hands on to httpclient's DefaultHttpClient and only sets the
 * user agent.
 */
package android.net.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient extends DefaultHttpClient {

	public static AndroidHttpClient newInstance(String userAgent) {
		AndroidHttpClient client = new AndroidHttpClient();
		// Android's newInstance also sets timeouts and turns redirects off; this one does neither.
		HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
		return client;
	}
}
